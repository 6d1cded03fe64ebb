package net.syrorio.universalradio.support;

import android.content.Context;
import android.content.SharedPreferences;

import net.syrorio.universalradio.constants.Defaults;

/**
 * Provides access to application preference
 */
public class AppSettings implements Defaults {

    private SharedPreferences prefs;


    public AppSettings(Context context) {
        // Same "prefAppSettings" file as AppPrefs, so "streamUrl" or "timeKey" here are the values
        // AppPrefs reads and writes.
        prefs = context.getSharedPreferences("prefAppSettings", Context.MODE_PRIVATE);
    }

    /**
     * Returns the preference value, returns defaultValue if no proper value set
     *
     * @param key          key for the value
     * @param defaultValue default value for returning
     * @return stored value or defaultValue
     */
    public String getSetting(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Use to persist the preference
     *
     * @param key   key to store with
     * @param value value to store
     */
    public void putSetting(String key, String value) {
        // apply() writes to disk in the background. getSetting sees the new value at once.
        prefs.edit().putString(key, value).apply();
    }
}
