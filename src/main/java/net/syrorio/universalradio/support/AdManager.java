/*
 * Process-wide singleton that starts the mobile ads SDK once and loads banner and full-screen ads.
 * Two one-way flags can switch off either ad kind. loadInterstitial must run before
 * showInterstitial, because the full-screen ad object is created only there. loadBanner changes
 * the banner's visibility as load results arrive.
 */
package net.syrorio.universalradio.support;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.seldedex.R;

public class AdManager {

    /**
     * Created on the first getInstance call. MobileAds.initialize therefore runs once per process.
     */
    private static AdManager instance;
    /**
     * Stays null until loadInterstitial runs with interstitials still enabled.
     */
    private InterstitialAd interstitialAd; // Full screen ad
    private boolean bannerDisabled = false;
    private boolean interstitialDisabled = false;

    private AdManager(Context context) {
        // Initialize by setting the app id
        MobileAds.initialize(context, context.getResources().getString(R.string.app_ad_id));
    }

    /**
     * Only the first call's Context is used for initialization. Later arguments are ignored.
     */
    public static AdManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new AdManager(applicationContext);
        }
        return instance;
    }

    /**
     * Nothing in this class sets the flag back to false, so the banner stays disabled for the life
     * of the process.
     */
    public void disableBanner() {
        bannerDisabled = true;
    }

    public void disableInterstitial() {
        interstitialDisabled = true;
    }

    public boolean showInterstitial() {
        // Returns true only when the interstitial is enabled and fully loaded. Callers can use
        // false to go on without an ad.
        if (!interstitialDisabled && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        } else return false;
    }

    public void loadInterstitial(Activity sourceActivity) {
        if (!interstitialDisabled) {   // not need to load ads if it's already disabled
            // Each call builds a new ad object bound to the given Activity and replaces any
            // earlier one, including one that already finished loading.
            interstitialAd = new InterstitialAd(sourceActivity);
            interstitialAd.setAdUnitId(sourceActivity.getResources().getString(R.string.test_interstitial_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public void loadBanner(final AdView adView) {
        // A disabled banner is hidden with GONE, so it takes up no layout space.
        if (bannerDisabled) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // The banner shows only after a successful load and collapses to GONE on failure, so a
            // failed request leaves no empty ad area.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

}
