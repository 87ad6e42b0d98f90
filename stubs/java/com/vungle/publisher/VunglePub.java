package com.vungle.publisher;

import android.content.Context;

/**
 * Stand-in for the Vungle video ad SDK (no registry serves it; ad services are not rebuilt):
 * no ad is ever playable, so the app shows its "no video" state and plays nothing.
 */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
    }

    public boolean isAdPlayable() {
        return false;
    }

    public void playAd(AdConfig config) {
    }
}
