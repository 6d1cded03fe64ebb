/*
 * Static helpers that each start one intent or act on the given activity; none of them keeps
 * state.
 */
package net.syrorio.universalradio.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import net.syrorio.universalradio.RadioService;

/**
 * App-wide actions: sharing, store page, exit and platform checks.
 */
public class AppIdentity {

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title lets the system use its default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Opens this app in the store app, or in the browser when no store app is installed.
     */
    public static void startUpdate(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme is handled only by a store app. Without one, startActivity throws
            // ActivityNotFoundException, and the catch opens the store's web page for the same
            // package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Stops playback when a service is given, then closes every activity of this task.
     */
    public static void exitApp(Activity activity, RadioService service) {
        if (service != null) {
            // Playback stops before the activities finish, so audio does not keep playing in the
            // service after the screens close.
            service.stopPlayback();
        }
        activity.finishAffinity();
    }
}
