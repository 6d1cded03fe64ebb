// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served here).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * There is no ad network here, so initialising does nothing.
 */
public class MobileAds {

    private MobileAds() {
    }

    /**
     * Unlike the real SDK, this sets nothing up.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
