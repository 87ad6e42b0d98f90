package com.brabelor.lib;

import android.content.Context;
import android.content.Intent;

import com.brabelor.R;

/**
 * Entry point of the ad wall: init, then setUserId, then showAdsyncList.
 */
public class BrabelorSession {

    private static String sListUrl;
    private static String sUserId;

    public static void init(Context context) {
        sListUrl = context.getString(R.string.as2_sdk_list_url);
    }

    /**
     * The user's id on the ad server; sent with every list request.
     */
    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void showAdsyncList(Context context, String title) {
        Intent intent = new Intent(context, AdListActivity.class);
        intent.putExtra(AdListActivity.EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    static String getListUrl() {
        return sListUrl;
    }

    static String getUserId() {
        return sUserId;
    }
}
