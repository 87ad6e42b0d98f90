package com.brabelor.lib;

/**
 * Row taps of the ad list, handled by the screen that shows it.
 */
public interface HolderInterface {

    void startDetailWeb(String detUrl, int adNo);

    /**
     * Opens an ad's landing page or the footer's enquiry page.
     */
    void startWeb(String url);
}
