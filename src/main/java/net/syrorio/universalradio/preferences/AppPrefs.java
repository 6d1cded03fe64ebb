/*
 * Lazily created singleton over the "prefAppSettings" preferences file, which stores a stream
 * address and a saved time value. Each call takes a Context and opens the file itself, so the
 * instance holds no state apart from the singleton reference.
 */
package net.syrorio.universalradio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import net.syrorio.universalradio.constants.Defaults;

/**
 * Connection to shared preferences for saving settings and user-data.
 */
public class AppPrefs implements Defaults {

    private static AppPrefs instance;

    private AppPrefs() {

    }

    public static AppPrefs getInstance() {
        if (instance == null) instance = new AppPrefs();
        return instance;
    }

    public String getStreamUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefAppSettings", Context.MODE_PRIVATE);
        // Two-level fallback: a stream saved in app settings wins. Otherwise the remote-config
        // stream is used, which in turn falls back to the built-in main stream.
        return prefs.getString("streamUrl", RemoteConfigStore.getInstance(context).getStreamUrl());
    }

    public void setTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences("prefAppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong("timeKey", time);
        prefsEditor.apply();
    }

    public long getTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefAppSettings", Context.MODE_PRIVATE);
        // Returns 0 until setTime has been called at least once.
        return prefs.getLong("timeKey", 0);
    }
}
