/*
 * Exercises MainActivity under Robolectric against the local station and bound service that
 * MainActivityTestBase prepares. Each test checks what a user action does on screen, in the
 * service and in started intents. Any config a test needs is saved before launch. The test then
 * drives clicks, keys or service calls and uses waitFor on the main looper for results that arrive
 * later. The class-wide DeviceVisualizer shadow gives the activity's visualizer a capture size
 * range to work with. Dialogs, started activities, toasts and logs are read back from
 * Robolectric's shadow records.
 */
package com.seldedex.activity;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.view.View.*;
import static com.seldedex.R.drawable.ic_pause_white;
import static com.seldedex.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.RadioTestSupport.*;

import android.app.*;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.view.*;
import android.widget.*;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

import net.syrorio.universalradio.*;
import net.syrorio.universalradio.support.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityJobsTest.DeviceVisualizer.class)
public class MainActivityJobsTest extends MainActivityTestBase {

    /** The capture sizes a device gives; Robolectric's Visualizer gives null. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * Static like the framework method it replaces, so every Visualizer created during the
         * test reports the same range.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[] {128, 1024};
        }
    }

    @Test
    public void openShowsPlayerScreen() {
        launch();
        assertEquals("Demo Station", text(toolbarTitle));
        // With no config saved, the screen shows the welcome line over the tagline, which shown()
        // joins with a bar.
        assertEquals("Welcome to Demo Station|Music around the clock", shown());
        // Only the two fixed entries appear because no link is configured.
        assertEquals(List.of("About", "Sleep Timer"), menu(entry -> entry.getTitle()));
        AudioManager audio = app().getSystemService(AudioManager.class);
        SeekBar volume = find(volume_seek_bar);
        assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC), volume.getMax());
        assertEquals(audio.getStreamVolume(STREAM_MUSIC), volume.getProgress());
        ImageView cover = find(cover_img);
        // getCreatedFromResId gives -1 for a drawable not built from a resource. This waits until
        // the cover has been replaced by a loaded image.
        waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() == -1);
        assertEquals(GONE, find(adView).getVisibility());
        // A plain launch shows no dialog at all.
        assertNull(latest());
        // Analytics is checked through the lines logged under its tag, which ShadowLog records.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("PAGE_VISIT {item_name=MainActivity}")));
    }

    @Test
    public void bindsServiceMirrorsItAndOffersUpdate() {
        // The saved app version is what makes this launch offer the update dialog.
        saveConfig(config -> config.setAppVersion("1.1.0"));
        // Connecting before launch means the activity starts against a service already playing,
        // shown by the pause icon.
        service.connect();
        launch();
        ShadowApplication android = shadowOf(app());
        assertEquals(RadioService.class.getName(), android.getNextStartedService().getComponent().getClassName());
        ImageButton button = find(player_playback_button);
        assertEquals(ic_pause_white, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("Update available", title(latest()));
        latest().findViewById(btnYes).performClick();
        assertEquals("market://details?id=com.seldedex", started().getDataString());
        // The activity is itself the ServiceConnection, so pausing then stopping it must unbind
        // it.
        controller.pause().stop();
        assertTrue(android.getUnboundServiceConnections().contains(activity));
        // Restarting must not offer the update again: the total count of shown dialogs stays one.
        controller.start();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sleepTimerCountsDownThenStopsPlayback() {
        launch();
        // Entry 1 is Sleep Timer. Item 0 of its list is the first duration, whose countdown reads
        // 00.14 plus two seconds digits by the time it is checked.
        clickEntry(1);
        ((androidx.appcompat.app.AlertDialog) latest()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> text(sleep_timer).matches("Sleep timer - 00.14.\\d\\d"));
        View card = find(cv_sleep_timer);
        assertEquals(VISIBLE, card.getVisibility());
        // Notification 1 carries the timer text. Its RemoteViews are inflated into a throwaway
        // FrameLayout so the time view can be read.
        TextView subtitle = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1)
                .contentView.apply(app(), new FrameLayout(app())).findViewById(time);
        assertTrue(subtitle.getText().toString().matches("00.14.\\d\\d"));
        // Cutting the singleton timer to one remaining unit lets it finish within waitFor's limit.
        // Finishing hides the card and stops the service.
        CountdownTimer.getInstance().setRemaining(1);
        waitFor(() -> card.getVisibility() == GONE);
        assertEquals(PlaybackState.STOP, service.getState());
    }

    @Test
    public void menuLinksOpenPagesAboutShowsDialog() {
        saveConfig(config -> {
            config.setWebsiteUrl("https://station.example/");
            config.setWhatsappNo("15550100");
        });
        launch();
        // Positions follow menu order: 0 About, 1 Sleep Timer, then configured links, here the
        // website at 2 and the phone number link at 3.
        clickEntry(2);
        assertEquals("https://station.example/", started().getDataString());
        clickEntry(3);
        // The number is appended to a fixed send link, not used as a URL itself.
        assertEquals("https://api.whatsapp.com/send?phone=15550100", started().getDataString());
        clickEntry(0);
        assertEquals("Demo Station Radio", title(latest()));
    }

    @Test
    public void shareWhilePlayingAndExitAfterConfirm() {
        launch();
        play();
        // The share text needs the stream title that the base station serves, so this waits until
        // it reaches the screen.
        waitFor(() -> text(artist_name).equals("Station Band"));
        popup(share);
        assertEquals("I'm listening, \"First Song - Station Band\" On Demo Station Radio.", sharedText());
        // While playing, exit asks first. The activity finishes only after yes, which also stops
        // the service; compare the stopped case in MainActivityRulesTest.
        popup(exit);
        assertFalse(activity.isFinishing());
        latest().findViewById(btnYes).performClick();
        assertEquals(PlaybackState.STOP, service.getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seekBarAndKeysSetMusicVolume() {
        launch();
        AudioManager audio = app().getSystemService(AudioManager.class);
        SeekBar volume = find(volume_seek_bar);
        // Keys step from the current stream volume. Setting the bar to 3 sets the volume to 3, so
        // volume up gives 4; at 0, volume down stays at 0.
        volume.setProgress(3);
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, audio.getStreamVolume(STREAM_MUSIC));
        volume.setProgress(0);
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
    }

    /**
     * Calls onKeyDown directly and returns whether the activity consumed the key. The tests
     * require true for volume keys.
     */
    private boolean key(int code) {
        return activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void sheetTogglesAndPeekFollowsTimerCard() {
        launch();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(find(player_sheet));
        // The drawer menu button expands the sheet, and a click on the sheet itself collapses it.
        find(imgBtnDrawerMenu).performClick();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        find(player_sheet).performClick();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // The base peek is 72dp in pixels: 72 at density 1.0, 144 at 2.0.
        int peek = (int) (72 * app().getResources().getDisplayMetrics().density);
        View card = find(cv_sleep_timer);
        service.startTimer(600);
        // With the timer card shown, the peek grows by the card height less 10 pixels. For
        // example, a 100-pixel card at density 1.0 gives 72 + 100 - 10 = 162.
        waitFor(() -> card.getHeight() > 0 && sheet.getPeekHeight() == peek + card.getHeight() - 10);
        service.stopTimer();
        // Stopping the timer hides the card, and the peek returns to the base value.
        waitFor(() -> sheet.getPeekHeight() == peek);
    }

    @Test
    public void visualizerDrawsFftAndOpensFullScreen() {
        launch();
        View visualizer = find(visualization);
        play();
        // Once playing, the visualizer takes the place of the station name.
        waitFor(() -> visualizer.getVisibility() == VISIBLE && find(station_name).getVisibility() == GONE);
        // The Visualizer is reached through the private fields visualizerController and
        // visualizer, then its shadow is extracted so data can be fed in.
        ShadowVisualizer capture = Shadow.extract(get(get(activity, "visualizerController"), "visualizer"));
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Bytes 2 and 3 are the real and imaginary parts of the first bin after DC in the
                // platform's FFT layout. Their magnitude sqrt(9 + 16) = 5 lands in fftData[1].
                fft[2] = 3;
                fft[3] = 4;
                return 0;
            }
        });
        capture.triggerDataCapture();
        assertEquals(5, ((byte[]) get(visualizer, "fftData"))[1]);
        visualizer.performClick();
        assertEquals(VisualizerViewActivity.class.getName(), started().getComponent().getClassName());
        // Tapping play again while playing stops, and the station name returns.
        play();
        assertEquals(VISIBLE, find(station_name).getVisibility());
    }

    @Test
    public void permissionRefusalClearsFlagToastsAndRecreates() {
        launch();
        Permissions.callPhoneGranted = true;
        // A -1 result for CALL_PHONE under code 114 clears that flag and shows the toast. idle()
        // then returns a new activity, proving a recreation.
        activity.onRequestPermissionsResult(114, new String[] {"android.permission.CALL_PHONE"}, new int[] {-1});
        assertFalse(Permissions.callPhoneGranted);
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        assertNotSame(activity, idle());
    }
}
