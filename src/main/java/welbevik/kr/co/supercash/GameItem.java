/*
 * Bean for one game row: five string fields, each with a getter and a setter that store and return
 * the value as given.
 */
package welbevik.kr.co.supercash;

/**
 * One game of the game list (SuperGameActivity, GameAdapter).
 */
public class GameItem {

    private String idx;
    private String title;
    private String contents;
    /**
     * isNew is a string, not a boolean, so a flag test must compare text.
     */
    private String isNew;
    /**
     * cash is text too and needs parsing before any sum.
     */
    private String cash;

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }
}
