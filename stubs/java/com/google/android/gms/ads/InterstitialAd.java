package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob full-screen ad (no registry serves it; ad services are not rebuilt):
 * a load succeeds at once and reports onAdLoaded; show() displays nothing and reports onAdClosed.
 */
public class InterstitialAd {
    private AdListener listener = null;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
