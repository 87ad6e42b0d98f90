package com.tnkfactory.ad;

import android.content.Context;

/**
 * Stand-in for the TNK offerwall SDK (no registry serves it; ad services are not rebuilt):
 * the ad list is never shown.
 */
public class TnkSession {

    public static void setUserName(Context context, String userName) {
    }

    public static void showAdList(Context context, String title) {
    }
}
