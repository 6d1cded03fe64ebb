/*
 * Checks MainActivity's edge rules by calling its methods directly, without going through the
 * service. It covers how status strings are parsed and reset per PlaybackState, and which
 * permission flags each request result changes. It also covers which menu links appear and in what
 * order, and when interstitials may show. Finally it checks how share and exit behave when
 * stopped, and how the permission prompt is limited to once a day. Config is saved before launch,
 * and main-looper idling decides when posted work and recreations are observed.
 */
package com.seldedex.activity;

import static com.seldedex.R.id.*;
import static net.syrorio.universalradio.PlaybackState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.RadioTestSupport.*;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Proxy;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.syrorio.universalradio.support.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityRulesTest extends MainActivityTestBase {

    @Test
    public void statusSplitsTitleArtistOrFallsBackToStation() {
        saveConfig(config -> {
            config.setRadioName("Test FM");
            config.setWebsiteUrl("http://test.example/");
        });
        launch();
        // A status is the title, a tilde, the artist, then <br> and the logo URL. HTML entities
        // are decoded, so &amp; shows as &.
        activity.updateStatus("Rock &amp; Roll ~ The Band<br>" + station.logoUrl(), PLAY);
        assertEquals("Rock & Roll|The Band", shown());
        // Without a tilde, the screen falls back to the station name and the website URL stripped
        // of its scheme and trailing slash.
        activity.updateStatus("No markers", PLAY);
        assertEquals("Test FM|test.example", shown());
        // A <br> alone is not enough; the tilde is still required.
        activity.updateStatus("Song<br>" + station.logoUrl(), PLAY);
        assertEquals("Test FM|test.example", shown());
    }

    @Test
    public void statesDecideWhatTheStatusResets() {
        launch();
        activity.updateStatus("Song ~ Artist<br>" + station.logoUrl(), PLAY);
        activity.updateStatus("", CONNECTING);
        // CONNECTING replaces only the title and keeps the last artist. It shows up later, hence
        // waitFor.
        waitFor(() -> shown().equals("Connecting...|Artist"));
        activity.updateStatus("", PAUSE);
        // PAUSE is checked after two seconds of looper time. By then the title shows the tagline
        // and the station name view is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Music around the clock|Artist", shown());
        assertEquals("Demo Station", text(station_name));
        activity.updateStatus("", RESUMING);
        // RESUMING applies at once and shows no ellipsis, unlike CONNECTING.
        assertEquals("Connecting|Artist", shown());
        activity.updateStatus("", DEFAULT);
        assertEquals("Welcome to Demo Station|Music around the clock", shown());
    }

    @Test
    public void permissionResultsSetOnlyTheirOwnFlag() {
        launch();
        String[] all = Permissions.requiredPermissions;
        // A one-element array lets the lambda count creations, since lambdas capture only
        // effectively final locals.
        int[] created = {0};
        // A dynamic proxy stands in for every lifecycle callback. Only onActivityCreated counts;
        // the other callbacks return null.
        app().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (p, m, a) -> m.getName().equals("onActivityCreated") ? created[0]++ : null));
        Permissions.writeStorageGranted = Permissions.callPhoneGranted = false;
        // Code 111 with all three granted sets only recordAudioGranted. The other two flags,
        // cleared just before, stay false.
        activity.onRequestPermissionsResult(111, all, new int[] {0, 0, 0});
        assertTrue(Permissions.recordAudioGranted);
        assertFalse(Permissions.writeStorageGranted || Permissions.callPhoneGranted);
        idle();
        // That result recreates the activity exactly once.
        assertEquals("recreations", 1, created[0]);
        Permissions.callPhoneGranted = true;
        int toasts = ShadowToast.shownToastCount();
        // Code 101 with all denied changes no flag and shows one toast.
        idle().onRequestPermissionsResult(101, all, new int[] {-1, -1, -1});
        assertTrue(Permissions.recordAudioGranted && Permissions.callPhoneGranted);
        assertFalse(Permissions.writeStorageGranted);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        toasts = ShadowToast.shownToastCount();
        MainActivity third = idle();
        // Code 1 with all denied shows no toast but still leads to a recreation.
        third.onRequestPermissionsResult(1, all, new int[] {-1, -1, -1});
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNotSame(third, idle());
    }

    @Test
    public void menuLeavesOutEmptyLinksInCodeOrder() {
        saveConfig(c -> {
            c.setWebsiteUrl("w");
            // The empty link is the one that must be dropped from the menu.
            c.setFacebookUrl("");
            c.setTwitterUrl("t");
            c.setInstagramUrl("i");
            c.setGooglePlusUrl("g");
            c.setPinterestUrl("p");
            c.setWhatsappNo("wa");
            c.setLineUrl("l");
            c.setLinkedinUrl("li");
            c.setYoutubeUrl("y");
            c.setMixcloudUrl("m");
        });
        launch();
        // The label is the URL for links and the title for the two fixed entries, whose URLs are
        // empty. The order follows the code's fixed order.
        assertEquals(List.of("About", "Sleep Timer", "w", "t", "i", "g", "p", "wa", "l", "li", "y", "m"),
                menu(entry -> entry.getUrl().isEmpty() ? entry.getTitle() : entry.getUrl()));
    }

    @Test
    public void interstitialOnlyWhileResumed() {
        launch();
        int[] shows = {0};
        set(AdManager.getInstance(app()), "interstitialAd", new InterstitialAd(app()) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shows[0]++;
            }
        });
        play();
        service.updateSongTitle("Band - One");
        service.updateSongTitle("Band - Two");
        // Two title changes while resumed must show at least once; the exact count is not pinned.
        int shown = shows[0];
        assertTrue(shown > 0);
        // Once paused the activity is no longer resumed, so a further title change must add no
        // show.
        controller.pause();
        service.updateSongTitle("Band - Three");
        assertEquals(shown, shows[0]);
    }

    @Test
    public void shareEmptyAndExitAtOnceWhenStopped() {
        launch();
        // When stopped, share text is empty and exit finishes at once with no confirmation dialog.
        popup(share);
        assertEquals("", sharedText());
        popup(exit);
        assertTrue(activity.isFinishing());
        assertNull(latest());
    }

    @Test
    public void permissionPromptReturnsUntilSkippedForToday() {
        // With the permissions denied, the first play tap shows the prompt.
        shadowOf(app()).denyPermissions(Permissions.requiredPermissions);
        launch();
        play();
        AlertDialog prompt = (AlertDialog) latest();
        // The positive button opens the app's details settings screen.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started().getAction());
        // Two taps: the first stops the playback begun earlier, and the second starts it again and
        // prompts anew.
        play();
        play();
        AlertDialog again = (AlertDialog) latest();
        assertNotSame(prompt, again);
        // The negative button stores today's date in BASIC_ISO_DATE form, yyyyMMdd, under
        // LAST_LAUNCH_DATE.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(today, new AppSettings(app()).getSetting("LAST_LAUNCH_DATE", ""));
        // With today's date stored, a new start shows no dialog, so the latest is still the
        // previous one.
        play();
        play();
        assertSame(again, latest());
    }
}
