/*
 * Tests RadioService's main jobs end to end with a local RadioStation, a bound service and a
 * launched MainActivity. It covers play taps and the daily permission prompt, and stream titles
 * reaching the notification and screen. It also covers stopping, error retries, the notification
 * button, headset, phone calls and audio focus. setUp swaps the ad manager's interstitial for a
 * stub that never loads and counts isLoaded calls in adAsks, which shows when the service consults
 * ads. Helpers read activity views and foreground notification 1 by inflating its RemoteViews.
 * broadcast, idle and phone are static so RadioServiceRulesTest reuses them.
 */
package net.syrorio.universalradio;

import static net.syrorio.universalradio.PlaybackState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.RadioTestSupport.app;
import static support.RadioTestSupport.get;
import static support.RadioTestSupport.idleUntil;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.ads.InterstitialAd;
import com.seldedex.R;
import com.seldedex.activity.MainActivity;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.syrorio.universalradio.support.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import station.RadioStation;
import support.RadioTestSupport;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceJobsTest {

    private RadioStation station;
    private RadioService service;
    private MainActivity activity;
    /**
     * Counts isLoaded calls on the stub interstitial; idleUntil conditions read it while the main
     * looper runs.
     */
    private int adAsks;

    @Before
    public void setUp() throws Exception {
        RadioTestSupport.resetSingletons();
        station = RadioTestSupport.startStation("Band - Song");
        service = RadioTestSupport.boundService().get();
        activity = RadioTestSupport.launch().get();
        // The stub never reports loaded, so no ad shows and only the checks are counted.
        RadioTestSupport.set(AdManager.getInstance(app()), "interstitialAd", new InterstitialAd(activity) {
            @Override
            public boolean isLoaded() {
                adAsks++;
                return false;
            }
        });
    }

    @After
    public void tearDown() {
        service.stopPlayback();
        station.close();
    }

    @Test
    public void playTapAsksPermissionsDailyAndConnects() {
        // No idle after this tap, so the connecting state is still visible. Because no date is
        // stored yet, the same tap also shows the permission prompt.
        play().performClick();
        assertTrue(text(R.id.song_title).startsWith("Connecting"));
        // The service runs in the foreground under id 1, the same id the helpers read.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Connecting", notificationText());
        MediaItem.PlaybackProperties stream = service.getPlayer().getCurrentMediaItem().playbackProperties;
        assertEquals(station.streamUrl(), stream.uri.toString());
        // This stream URL gets no mime type; the m3u8 case in RadioServiceRulesTest gets one.
        assertNull(stream.mimeType);
        assertEquals(R.drawable.ic_pause_white, icon(play()));
        assertNotNull(view(R.id.phonographPlayer).getAnimation());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("file:///android_asset/permissions.html",
                shadowOf((WebView) get(activity, "permissionWebView")).getLastLoadedUrl());
        // Declining stores today's date as yyyyMMdd in prefAppSettings under LAST_LAUNCH_DATE.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                app().getSharedPreferences("prefAppSettings", 0).getString("LAST_LAUNCH_DATE", ""));
        // Two more taps stop and start again. The prompt stays hidden and no new dialog appears
        // that day.
        tapPlay();
        tapPlay();
        assertFalse(prompt.isShowing());
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void streamTitleReachesNotificationAndScreen() {
        tapPlay();
        // The stream title is split on its dash into artist and song. The notification shows them
        // as song, tilde, artist.
        assertTrue(idleUntil(() -> text(R.id.artist_name).equals("Band"), 20000));
        assertEquals("Song", text(R.id.song_title));
        assertEquals("Song ~ Band", notificationText());
        // A title change makes the service ask whether an interstitial is loaded.
        assertTrue(idleUntil(() -> adAsks > 0, 20000));
        assertTrue("cover stays the placeholder", idleUntil(this::coverIsLogo, 20000));
    }

    @Test
    public void playTapWhilePlayingStops() {
        tapPlay();
        Object visualizer = get(activity, "visualizerController");
        // Waits until the visualizer controller has taken a non-zero audio session id from
        // playback.
        assertTrue(idleUntil(() -> (int) get(visualizer, "sessionId") != 0, 20000));
        int asks = adAsks;
        // Stopping releases the player, cancels notification 1, restores the idle title and play
        // icon, and resets the session id to 0. It also asks about ads exactly once.
        tapPlay();
        assertNull(service.getPlayer());
        assertNull(notifications().getNotification(1));
        assertEquals(activity.getString(R.string.app_tag), text(R.id.song_title));
        assertEquals(R.drawable.ic_play_arrow_white, icon(play()));
        assertEquals(0, get(visualizer, "sessionId"));
        assertEquals(asks + 1, adAsks);
        assertTrue(idleUntil(this::coverIsLogo, 20000));
    }

    @Test
    public void playerErrorToastsAndRetriesUntilStop() {
        // Closing the station first makes every connection fail.
        station.close();
        play().performClick();
        Set<SimpleExoPlayer> players = new HashSet<>();
        // Each retry builds a new player. The condition holds once three distinct getPlayer
        // values, null included if seen, have been collected; add returning false short-circuits
        // it.
        assertTrue(idleUntil(() -> players.add(service.getPlayer()) && players.size() == 3, 30000));
        assertEquals(activity.getString(R.string.internet_connection_fail), ShadowToast.getTextOfLatestToast());
        // Once RESUMING, a further player error must not show the toast again.
        assertTrue(idleUntil(() -> service.getState() == RESUMING, 20000));
        int toasts = ShadowToast.shownToastCount();
        ((Player.EventListener) get(service, "playerListener"))
                .onPlayerError(ExoPlaybackException.createForSource(new IOException()));
        assertEquals("message repeated while resuming", toasts, ShadowToast.shownToastCount());
        service.stopPlayback();
        // After stopPlayback, ten seconds of looper time must not let a pending retry build a
        // player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(service.getPlayer());
    }

    @Test
    public void notificationButtonPausesAndResumes() {
        tapPlay();
        pressNotificationButton();
        assertEquals(PAUSE, service.getState());
        assertNull(service.getPlayer());
        assertEquals("Pause", notificationText());
        assertEquals(R.drawable.ic_play_small, icon(notificationView().findViewById(R.id.pause_image_view)));
        // The second press resumes: state is PLAY at once while the notification says resuming.
        pressNotificationButton();
        assertEquals(PLAY, service.getState());
        assertEquals("Resuming…", notificationText());
        assertEquals(R.drawable.ic_pause_small, icon(notificationView().findViewById(R.id.pause_image_view)));
    }

    @Test
    public void headsetUnplugStopsPlayback() {
        tapPlay();
        // State 0 means unplugged, which stops playback and removes the notification.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(STOP, service.getState());
        assertNull(service.getPlayer());
        assertNull(notifications().getNotification(1));
    }

    @Test
    public void phoneCallPausesAndIdleResumes() {
        tapPlay();
        // Ringing pauses and releases the player. Idle resumes because the radio was playing
        // before the call, and off-hook pauses again.
        broadcast(phone("RINGING"));
        assertEquals(PAUSE, service.getState());
        assertNull(service.getPlayer());
        broadcast(phone("IDLE"));
        assertEquals(PLAY, service.getState());
        broadcast(phone("OFFHOOK"));
        assertEquals(PAUSE, service.getState());
    }

    @Test
    public void audioFocusChangesDriveThePlayer() throws Exception {
        tapPlay();
        // Takes the listener from the last audio focus request the service made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) service
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        SimpleExoPlayer player = service.getPlayer();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the player volume to 0.2, and regaining focus restores 1.
        assertEquals(0.2f, player.getVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player.getVolume(), 0f);
        // Robolectric routes no transport controls: pass stop on to the session.
        Object stub = get(get(get(get(RadioService.class, "mediaSession"), "mImpl"), "mSessionFwk"), "mCbStub");
        Class<?> api = Class.forName("android.media.session.ISessionController");
        // Replaces the media controller's session binder with a proxy that forwards only stop to
        // that stub and returns null for everything else.
        RadioTestSupport.set(get(get(get(RadioService.class, "mediaController"), "mImpl"), "mControllerFwk"),
                "mSessionBinder", Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, (p, m, a) ->
                        m.getName().equals("stop") ? stub.getClass().getMethod("onStop", String.class, int.class,
                                int.class).invoke(stub, a[0], 0, 0) : null));
        // Permanent focus loss goes through the controller's stop. idle runs what that leaves on
        // the main looper.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertEquals(STOP, service.getState());
        assertNull(service.getPlayer());
    }

    /**
     * Taps play and runs the main looper so the resulting work finishes before assertions.
     */
    private void tapPlay() {
        play().performClick();
        idle();
    }

    /** Taps the notification's button; the service gets the intent it sends. */
    private void pressNotificationButton() {
        // Clearing first makes getNextStartedService return the intent from this click, not an
        // earlier start.
        shadowOf(app()).clearStartedServices();
        notificationView().findViewById(R.id.pause_image_view).performClick();
        // The recorded intent is handed to onStartCommand directly with start id 1.
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
    }

    /**
     * Idles after sending so the registered receivers have run before the caller asserts.
     */
    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent phone(String state) {
        // The state extra holds a TelephonyManager state name: RINGING, IDLE or OFFHOOK.
        return new Intent("android.intent.action.PHONE_STATE").putExtra("state", state);
    }

    private View play() {
        return view(R.id.player_playback_button);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString().trim();
    }

    private boolean coverIsLogo() {
        // True whenever the cover drawable was not made from that logo resource, including any
        // non-resource drawable, which reports -1.
        return icon(view(R.id.cover_img)) != R.drawable.surffm_logo;
    }

    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static View notificationView() {
        // Inflates notification 1's RemoteViews with no parent; fails with an exception if
        // notification 1 is absent.
        return notifications().getNotification(1).contentView.apply(app(), null);
    }

    private static String notificationText() {
        return ((TextView) notificationView().findViewById(R.id.text)).getText().toString().trim();
    }
}
