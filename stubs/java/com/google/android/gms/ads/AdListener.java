package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad listener (no registry serves it): InterstitialAd reports to it.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
