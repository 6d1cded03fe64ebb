// Stand-in for Firebase Analytics' FirebaseAnalytics (firebase-analytics is not served here).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes each event to the log under the tag "FirebaseAnalytics" instead of sending it.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs the name and every key=value of params, e.g. "PAGE_VISIT {item_name=MainActivity}".
     */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : params.keySet()) {
                text.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, text.append('}').toString());
    }

    /**
     * Names of event parameters.
     */
    public static class Param {
        /**
         * Only ITEM_NAME is defined; the real Param class holds many more names.
         */
        public static final String ITEM_NAME = "item_name";
    }
}
