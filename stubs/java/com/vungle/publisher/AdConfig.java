package com.vungle.publisher;

/**
 * Stand-in for the Vungle video ad settings (no registry serves it; ad services are not rebuilt):
 * no ad is ever played, so the settings go nowhere.
 */
public class AdConfig {

    public void setIncentivized(boolean incentivized) {
    }

    public void setIncentivizedUserId(String userId) {
    }

    public void setIncentivizedCancelDialogTitle(String title) {
    }

    public void setIncentivizedCancelDialogBodyText(String text) {
    }

    public void setIncentivizedCancelDialogCloseButtonText(String text) {
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String text) {
    }
}
