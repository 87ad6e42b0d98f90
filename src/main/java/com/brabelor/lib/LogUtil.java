/*
 * Writes debug-level logcat messages, every one under the tag "brabelor".
 */
package com.brabelor.lib;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "brabelor";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
