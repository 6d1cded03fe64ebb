// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served here).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad. There is no ad network, so it never loads and show does nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // Always false; a real InterstitialAd becomes loaded after a successful load.
        return false;
    }

    public void show() {
    }
}
