/*
 * Persists a RadioConfig in the "prefRemoteConfig" preferences file and reads each field back with
 * a default. saveConfig writes every field in one batch and sets a "settings_saved" flag in the
 * same batch. Each getter reads one key. Most getters fall back to an empty string, while the
 * logo, the radio name and the stream fall back to built-in resources. The app version falls back
 * to "1.0.0". getWebsiteHost passes the stored address through ContentUtils.extractHost.
 */
package net.syrorio.universalradio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldedex.R;

import app.config.values.StreamUrl;
import net.syrorio.universalradio.constants.Defaults;
import net.syrorio.universalradio.model.RadioConfig;
import net.syrorio.universalradio.support.ContentUtils;

public class RemoteConfigStore implements Defaults {

    /**
     * Kept only so getLogoUrl and getRadioName can resolve their default string resources.
     */
    private Context context;
    private SharedPreferences prefs;

    // Singleton pattern
    private static RemoteConfigStore instance;

    /**
     * The constructor is public, so code can create extra instances besides the shared one. All
     * instances read and write the same preferences file.
     */
    public RemoteConfigStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("prefRemoteConfig", Context.MODE_PRIVATE);
    }

    /**
     * The Context from the first call is stored for the life of the process. Contexts passed in
     * later calls are ignored.
     */
    public static RemoteConfigStore getInstance(Context context) {
        if (instance == null) instance = new RemoteConfigStore(context);
        return instance;
    }

    public String getAppVersion() {
        return prefs.getString("app_version", "1.0.0");
    }

    /**
     * The context argument goes unused. Writes go to the prefs opened in the constructor.
     */
    public void saveConfig(Context context, RadioConfig config) {

        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putInt("no_of_config", config.getConfigCount());
        prefsEditor.putString("_radio_name", config.getRadioName());
        prefsEditor.putString("_logo_url", config.getLogoUrl());
        prefsEditor.putString("_stream_url", config.getStreamUrl());
        prefsEditor.putString("_website_url", config.getWebsiteUrl());

        prefsEditor.putString("_contact_mail", config.getContactMail());
        prefsEditor.putString("_contact_number", config.getContactNumber());

        prefsEditor.putString("_facebook_url", config.getFacebookUrl());
        prefsEditor.putString("_twitter_url", config.getTwitterUrl());
        prefsEditor.putString("_instagram_url", config.getInstagramUrl());
        prefsEditor.putString("_google_plus_url", config.getGooglePlusUrl());
        prefsEditor.putString("_pinterest_url", config.getPinterestUrl());
        prefsEditor.putString("_periscope_url", config.getPeriscopeUrl());
        prefsEditor.putString("_linkedin_url", config.getLinkedinUrl());
        prefsEditor.putString("_youtube_url", config.getYoutubeUrl());
        prefsEditor.putString("_whatsapp_no", config.getWhatsappNo());
        prefsEditor.putString("_line_url", config.getLineUrl());
        prefsEditor.putString("_mixcloud_url", config.getMixcloudUrl());
        prefsEditor.putString("app_version", config.getAppVersion());

        // This flag is written in the same batch as the fields, so isSettingsSaved becomes true
        // only once a full config has been applied.
        prefsEditor.putBoolean("settings_saved", true);

        // apply updates the in-memory values at once and writes to disk in the background, so
        // getters called right after see the new values.
        prefsEditor.apply();
    }

    public String getContactMail() {
        return prefs.getString("_contact_mail", "");
    }

    public String getContactNumber() {
        return prefs.getString("_contact_number", "");
    }

    public String getWebsiteHost() {
        // An empty stored address comes back as "". An address with a scheme yields just its host
        // name. A bare host name with no scheme parses but gives a null host. An address that
        // fails to parse is returned unchanged.
        return ContentUtils.extractHost(prefs.getString("_website_url", ""));
    }

    public String getFacebookUrl() {
        return prefs.getString("_facebook_url", "");
    }

    public String getGooglePlusUrl() {
        return prefs.getString("_google_plus_url", "");
    }

    public String getInstagramUrl() {
        return prefs.getString("_instagram_url", "");
    }

    /**
     * Stays false until saveConfig has run at least once.
     */
    public boolean isSettingsSaved() {
        return prefs.getBoolean("settings_saved", false);
    }

    public String getLineUrl() {
        return prefs.getString("_line_url", "");
    }

    public String getLinkedinUrl() {
        return prefs.getString("_linkedin_url", "");
    }

    public String getLogoUrl() {
        // Unlike the social addresses, the logo and the radio name fall back to string resources,
        // so they are never empty until a config stores an empty value.
        return prefs.getString("_logo_url", context.getString(R.string.logo_url));
    }

    public String getMixcloudUrl() {
        return prefs.getString("_mixcloud_url", "");
    }

    public String getPeriscopeUrl() {
        return prefs.getString("_periscope_url", "");
    }

    public String getPinterestUrl() {
        return prefs.getString("_pinterest_url", "");
    }

    public String getRadioName() {
        return prefs.getString("_radio_name", context.getString(R.string.app_name));
    }

    public String getStreamUrl() {
        // If no config has ever been saved, this is the built-in main stream, which
        // AppPrefs.getStreamUrl relies on as its last fallback.
        return prefs.getString("_stream_url", StreamUrl.STREAM_URL_MAIN.getUrl());
    }

    public String getTwitterUrl() {
        return prefs.getString("_twitter_url", "");
    }

    public String getWebsiteUrl() {
        return prefs.getString("_website_url", "");
    }

    public String getWhatsappNo() {
        return prefs.getString("_whatsapp_no", "");
    }

    public String getYoutubeUrl() {
        return prefs.getString("_youtube_url", "");
    }
}
