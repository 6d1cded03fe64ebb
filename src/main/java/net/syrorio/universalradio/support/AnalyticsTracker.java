/*
 * Lazily created singleton that wraps FirebaseAnalytics and records page visits as "PAGE_VISIT"
 * events.
 */
package net.syrorio.universalradio.support;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private FirebaseAnalytics firebaseAnalytics;

    private AnalyticsTracker(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public void logPageVisit(Class<?> pageClass) {
        Bundle params = new Bundle();
        // The simple class name is used, so two pages with the same class name in different
        // packages are counted as the same item.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, pageClass.getSimpleName());
        firebaseAnalytics.logEvent("PAGE_VISIT", params);
    }
}
