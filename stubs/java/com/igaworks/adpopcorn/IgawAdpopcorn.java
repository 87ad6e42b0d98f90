package com.igaworks.adpopcorn;

import android.content.Context;

/**
 * Stand-in for the IGAWorks Adpopcorn offerwall (no registry serves it; ad services are not
 * rebuilt): opening the offerwall shows no ad and returns.
 */
public class IgawAdpopcorn {

    public static void openOfferWall(Context context) {
    }
}
