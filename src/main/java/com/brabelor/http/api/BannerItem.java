/*
 * Banner entry that Gson fills from the list response's "banners" array by the serialized names;
 * the getters return the fields as stored, and nothing in this class sets them.
 */
package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerItem implements Serializable {

    /**
     * Absolute row position of the banner in the ad list.
     */
    @SerializedName("seq")
    int mSeq;

    @SerializedName("img_url")
    String mImgUrl;

    @SerializedName("link_url")
    String mLinkUrl;

    public int getSeq() {
        return mSeq;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }
}
