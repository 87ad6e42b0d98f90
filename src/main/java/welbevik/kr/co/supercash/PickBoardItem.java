/*
 * Plain holder for one pick-board card: the card number, nickname, goods type and time as strings,
 * plus an int screen type. Values are set and read through bean accessors that neither check nor
 * convert them, so unset strings read null.
 */
package welbevik.kr.co.supercash;

/**
 * One card of the pick board. screenType 0: face down, 1: opened (PickBoardFragment).
 */
public class PickBoardItem {

    private String cardNo;
    /**
     * As an int it reads 0 until set, so an item built without a type counts as face down.
     */
    private int screenType;
    private String nickname;
    private String goodType;
    private String time;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGoodType() {
        return goodType;
    }

    public void setGoodType(String goodType) {
        this.goodType = goodType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
