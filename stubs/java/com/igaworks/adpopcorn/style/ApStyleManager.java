package com.igaworks.adpopcorn.style;

/**
 * Stand-in for the IGAWorks Adpopcorn offerwall styling (no registry serves it; ad services are
 * not rebuilt): the offerwall is never shown, so its title goes nowhere.
 */
public class ApStyleManager {

    public static void setOfferwallTitle(String title) {
    }
}
