package com.nextapps.naswall;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the NAS Wall offerwall SDK (no registry serves it; ad services are not rebuilt):
 * opening the wall shows no ad and returns.
 */
public class NASWall {

    public static void init(Context context, boolean testMode) {
    }

    public static void open(Activity activity, String userData) {
    }
}
