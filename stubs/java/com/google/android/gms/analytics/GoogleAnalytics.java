package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics entry point (no registry serves it): an analytics service,
 * whose trackers send nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance = null;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
