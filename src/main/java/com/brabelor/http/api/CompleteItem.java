/*
 * Entry of the list response's "completes" array, filled by Gson through the serialized names;
 * each getter returns its field unchanged, with no parsing or defaults beyond Java's.
 */
package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompleteItem implements Serializable {

    /**
     * A missing ad_no leaves 0, since Gson only sets keys present in the JSON.
     */
    @SerializedName("ad_no")
    int mAdNo;

    @SerializedName("ad_subject")
    String mAdSubject;

    /**
     * The raw digit string; CompleteHolder formats it.
     */
    @SerializedName("front_point")
    String mFrontPoint;

    @SerializedName("thumb_img")
    String mThumbImg;

    @SerializedName("detail_url")
    String mDetUrl;

    public int getAdNo() {
        return mAdNo;
    }

    public String getAdSubject() {
        return mAdSubject;
    }

    public String getFrontPoint() {
        return mFrontPoint;
    }

    public String getThumbImg() {
        return mThumbImg;
    }

    public String getDetUrl() {
        return mDetUrl;
    }
}
