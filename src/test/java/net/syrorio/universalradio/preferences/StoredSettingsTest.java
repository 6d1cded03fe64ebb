/*
 * Checks RemoteConfigStore and AppPrefs against the shared Robolectric application. setUp clears
 * the singletons so that each test gets a new store. fullConfig fills every String setter of
 * RadioConfig through reflection, and the tests compare the store's getters before a save, after a
 * full save and after a save of an empty config. The tests also expect a stream URL put into
 * AppSettings to win over the saved remote one, and a stored time to read back at full long width.
 */
package net.syrorio.universalradio.preferences;

import static org.junit.Assert.*;
import static support.RadioTestSupport.app;

import app.config.values.StreamUrl;
import com.seldedex.R;
import java.lang.reflect.Method;
import net.syrorio.universalradio.model.RadioConfig;
import net.syrorio.universalradio.support.AppSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.RadioTestSupport;

@RunWith(RobolectricTestRunner.class)
public class StoredSettingsTest {

    private RemoteConfigStore store;

    @Before
    public void setUp() {
        // Must run before getInstance; otherwise getInstance could hand back the instance built
        // for an earlier test.
        RadioTestSupport.resetSingletons();
        store = RemoteConfigStore.getInstance(app());
    }

    private RadioConfig fullConfig() throws Exception {
        RadioConfig config = new RadioConfig();
        for (Method m : RadioConfig.class.getMethods()) {
            if (m.getName().startsWith("set") && m.getParameterTypes()[0] == String.class) {
                m.invoke(config, "http://" + m.getName() + ".example");
            }
        }
        return config;
    }

    /**
     * Shared by the never-saved state and the state after an all-null save, so both must give
     * identical defaults.
     */
    private void assertFallbacks() {
        assertEquals(app().getString(R.string.logo_url), store.getLogoUrl());
        assertEquals(app().getString(R.string.app_name), store.getRadioName());
        assertEquals(StreamUrl.STREAM_URL_MAIN.getUrl(), store.getStreamUrl());
        assertEquals("", store.getWebsiteHost());
        assertEquals("1.0.0", store.getAppVersion());
    }

    @Test
    public void gettersFallBackBeforeASaveAndWhenAFieldIsNull() throws Exception {
        assertFallbacks();
        assertFalse(store.isSettingsSaved());
        store.saveConfig(app(), fullConfig());
        // A RadioConfig whose fields are all null must not leave the previous full save's values
        // behind; the getters go back to the fallbacks.
        store.saveConfig(app(), new RadioConfig());
        assertFallbacks();
    }

    @Test
    public void saveConfigStoresEveryFieldUnderItsOwnKey() throws Exception {
        RadioConfig config = fullConfig();
        store.saveConfig(app(), config);
        // Pairs each String getter of RadioConfig with the same-named getter on the store. A new
        // RadioConfig field therefore fails this test with NoSuchMethodException until the store
        // gets a matching getter.
        for (Method m : RadioConfig.class.getMethods()) {
            if (m.getName().startsWith("get") && m.getReturnType() == String.class) {
                assertEquals(m.invoke(config),
                        RemoteConfigStore.class.getMethod(m.getName()).invoke(store));
            }
        }
        assertEquals("setWebsiteUrl.example", store.getWebsiteHost());
        assertTrue(store.isSettingsSaved());
    }

    @Test
    public void storedStreamUrlOverridesTheRemoteConfig() throws Exception {
        AppPrefs prefs = AppPrefs.getInstance();
        store.saveConfig(app(), fullConfig());
        // After a save AppPrefs reports the remote stream URL; once streamUrl is put through
        // AppSettings, the same call must return that URL instead.
        assertEquals("http://setStreamUrl.example", prefs.getStreamUrl(app()));
        AppSettings settings = new AppSettings(app());
        settings.putSetting("streamUrl", "http://own.example/live");
        assertEquals("http://own.example/live", settings.getSetting("streamUrl", null));
        assertEquals("http://own.example/live", prefs.getStreamUrl(app()));
    }

    @Test
    public void storedTimeIsZeroUntilSet() {
        AppPrefs prefs = AppPrefs.getInstance();
        assertEquals(0, prefs.getTime(app()));
        // 5 000 000 000 is above Integer.MAX_VALUE, so the round trip shows the time is kept as a
        // long and not cut to an int.
        prefs.setTime(app(), 5_000_000_000L);
        assertEquals(5_000_000_000L, prefs.getTime(app()));
    }
}
