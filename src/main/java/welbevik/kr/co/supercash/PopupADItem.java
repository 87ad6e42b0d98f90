/*
 * Plain holder for one popup ad: six strings with no checks. PopupADPagerAdapter reads them to
 * fill a page, and copies idx, type and move into view tags for click handling.
 */
package welbevik.kr.co.supercash;

public class PopupADItem
{
    private String adIdx;
    private String adTitle;
    private String adUrl;
    private String adButtonText;
    private String adType;
    /**
     * Passed unchanged, with adIdx and adType, to the ad listener when the ad's image or button is
     * tapped.
     */
    private String adMove;

    public String getAdIdx() {
        return adIdx;
    }

    public void setAdIdx(String adIdx) {
        this.adIdx = adIdx;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdButtonText() {
        return adButtonText;
    }

    public void setAdButtonText(String adButtonText) {
        this.adButtonText = adButtonText;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdMove() {
        return adMove;
    }

    public void setAdMove(String adMove) {
        this.adMove = adMove;
    }
}
