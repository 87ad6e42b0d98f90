/*
 * Plain serializable value object for one event ad, passed between screens as an intent extra and
 * read by the list adapter. Every field starts as an empty string and changes only through its
 * setter.
 */
package welbevik.kr.co.supercash;

import java.io.Serializable;

public class EventAdItem implements Serializable {
    /**
     * Acts as the ad's id: the adapter parses it as a long, and both event screens send it with
     * every request.
     */
    private String adIdx = "";
    private String adType = "";
    private String adTitle = "";
    private String adDesc = "";
    private String adThumb = "";
    private String adLink = "";

    public EventAdItem() {
        super();
    }

    public String getAdIdx() {
        return adIdx;
    }

    public void setAdIdx(String adIdx) {
        this.adIdx = adIdx;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdThumb() {
        return adThumb;
    }

    public void setAdThumb(String adThumb) {
        this.adThumb = adThumb;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public void setAdLink(String adLink) { this.adLink = adLink; }

    public String getAdLink() { return this.adLink; }
}
