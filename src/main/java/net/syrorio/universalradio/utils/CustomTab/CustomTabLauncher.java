/*
 * Builds a default custom tab intent on each call and launches the parsed url with it.
 */
package net.syrorio.universalradio.utils.CustomTab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens web pages in a custom tab.
 */
public class CustomTabLauncher {

    /**
     * Works from any context, including the application context, since the tab starts in a new
     * task.
     */
    public static void openUrl(Context context, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the default tab look, since the builder is given no toolbar colour or other
        // options.
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
