package com.igaworks;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the IGAWorks common SDK (no registry serves it; ad services are not rebuilt):
 * its calls return and do nothing.
 */
public class IgawCommon {

    public static void startApplication(Context context) {
    }

    public static void startSession(Activity activity) {
    }

    public static void endSession() {
    }

    public static void setUserId(String userId) {
    }
}
