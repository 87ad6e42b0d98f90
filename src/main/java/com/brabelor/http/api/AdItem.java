package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;

public class AdItem implements Serializable {

    @SerializedName("ad_no")
    int mAdNo;

    @SerializedName("ad_subject")
    String mAdSubject;

    /**
     * Kept as a string and parsed only when read through getFrontPoint().
     */
    @SerializedName("front_point")
    String mFrontPoint;

    @SerializedName("color")
    String mColor;

    @SerializedName("ad_type")
    String mAdType;

    @SerializedName("reward_flag")
    String mRewardFlag;

    @SerializedName("ad_action")
    String mAdAction;

    @SerializedName("action_type")
    String mAdActionType;

    @SerializedName("age_limit")
    int mAgeLimit;

    @SerializedName("age_limit_max")
    String mAgeLimitMax;

    @SerializedName("gender")
    String mGender;

    @SerializedName("thumb_img")
    String mThumbImg;

    @SerializedName("detail_url")
    String mDetailUrl;

    @SerializedName("click_code")
    int mClickCode;

    @SerializedName("ad_url")
    String mAdUrl;

    @SerializedName("ad_url_sub")
    String mAdUrlSub;

    @SerializedName("alert_msg")
    String mAlertMsg;

    public int getAdNo() {
        return mAdNo;
    }

    public String getAdSubject() {
        return mAdSubject;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public String getThumbImg(){
        return mThumbImg;
    }

    public String getFrontPoint(){
        // Parses the point string and groups its digits by three, so "1234567" becomes "1,234,567"
        // with the default locale's separator. A null or non-numeric value throws
        // NumberFormatException.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(Integer.valueOf(mFrontPoint));
    }

    public int getClickCode(){
        return mClickCode;
    }

    public int getAgeLimit() {
        return mAgeLimit;
    }

    public String getAgeLimitMax() {
        return mAgeLimitMax;
    }

    public String getGender() {
        return mGender;
    }

    public String getAdAction(){
        return mAdAction;
    }

    public String getAdActionType(){
        return mAdActionType;
    }

    public String getAdType() {
        return mAdType;
    }

    public String getColor(){
        return mColor;
    }

    public String getRewardFlag(){
        return mRewardFlag;
    }

    public String getAdUrl(){
        return mAdUrl;
    }

    public String getAdUrlSub(){
        return mAdUrlSub;
    }

    public String getAlertMsg(){
        return mAlertMsg;
    }
}
