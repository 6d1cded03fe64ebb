/*
 * Checks RadioService rules on a service created directly, with no binding and no activity. Its
 * stream URL in prefAppSettings points at a local port opened in setUp and closed in tearDown.
 * Remote config preferences set the station name R, a website and the logo L, which appear in
 * fallback titles. Tests set the private state field by reflection, then call public entry points
 * to see how each state reacts: updateSongTitle, onStartCommand, broadcasts and CountdownTimer.
 */
package net.syrorio.universalradio;

import static net.syrorio.universalradio.PlaybackState.*;
import static net.syrorio.universalradio.RadioServiceJobsTest.broadcast;
import static net.syrorio.universalradio.RadioServiceJobsTest.idle;
import static net.syrorio.universalradio.RadioServiceJobsTest.phone;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.RadioTestSupport.app;
import static support.RadioTestSupport.get;
import static support.RadioTestSupport.idleUntil;
import static support.RadioTestSupport.set;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.RadioTestSupport;

/** Rules under the service jobs; the stream is a socket that never answers. */
@RunWith(RobolectricTestRunner.class)
public class RadioServiceRulesTest {

    /**
     * onStartCommand treats an intent with this action as the play/pause button.
     */
    private final Intent BUTTON = new Intent("net.syrorio.universalradio.RadioService");
    private ServerSocket silent;
    private RadioService service;

    @Before
    public void setUp() throws Exception {
        RadioTestSupport.resetSingletons();
        // Port 0 lets the system pick a free port, which is read back to build the stream URL.
        silent = new ServerSocket(0);
        app().getSharedPreferences("prefAppSettings", 0).edit()
                .putString("streamUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/live.m3u8").commit();
        app().getSharedPreferences("prefRemoteConfig", 0).edit().putString("_radio_name", "R")
                .putString("_website_url", "https://h.org/").putString("_logo_url", "L").commit();
        service = Robolectric.buildService(RadioService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        service.stopPlayback();
        silent.close();
    }

    @Test
    public void songTitleSplitsOnDashesWithStationFallbacks() {
        service.updateSongTitle("Band - Song");
        // Before connect, no title is stored at all.
        assertNull(get(service, "songTitle"));
        service.connect();
        // Only the first two dash parts count: the first is the artist, the second the title, and
        // the rest is dropped.
        assertTitle("Song ~ Band", "Band - Song - Live");
        // With no dash, or Unknown on either side of it, the title falls back to the station name
        // and website host.
        assertTitle("R ~ h.org", "No dash");
        assertTitle("R ~ h.org", "Unknown - ");
        assertTitle("R ~ h.org", " - Unknown");
        // In STOP and RESUMING a valid title is ignored and the fallback stays.
        for (PlaybackState ignored : new PlaybackState[] {STOP, RESUMING}) {
            set(service, "state", ignored);
            assertTitle("R ~ h.org", "Band - Song");
        }
    }

    private void assertTitle(String expected, String icy) {
        service.updateSongTitle(icy);
        // getCurrentTitle appends " <br> " and the logo URL, here L, to the title line.
        assertEquals(expected + " <br> L", service.getCurrentTitle());
    }

    @Test
    public void m3u8StreamPlaysAsHls() {
        service.connect();
        assertEquals("application/x-mpegURL",
                service.getPlayer().getCurrentMediaItem().playbackProperties.mimeType);
    }

    @Test
    public void buttonPausesActiveStatesResumesOthers() {
        for (PlaybackState state : PlaybackState.values()) {
            set(service, "state", state);
            service.onStartCommand(BUTTON, 0, 1);
            // CONNECTING, PLAY and RESUMING count as active and go to PAUSE; every other state
            // goes to PLAY.
            boolean active = state == CONNECTING || state == PLAY || state == RESUMING;
            assertEquals(state.name(), active ? PAUSE : PLAY, service.getState());
        }
        // None of these is the button action, so they leave the state from the last loop pass,
        // which must be PAUSE.
        service.onStartCommand(null, 0, 1);
        service.onStartCommand(new Intent(), 0, 1);
        service.onStartCommand(new Intent("other"), 0, 1);
        assertEquals(PAUSE, service.getState());
    }

    @Test
    public void headsetStopsOnlyOnUnplugWhileActive() {
        service.connect();
        // A plug with state 1, or no state extra at all, does not stop playback.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertEquals(PLAY, service.getState());
        // While inactive, even an unplug changes nothing and the player is kept.
        for (PlaybackState inactive : new PlaybackState[] {STOP, DEFAULT}) {
            set(service, "state", inactive);
            broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
            assertEquals(inactive, service.getState());
            assertNotNull(service.getPlayer());
        }
    }

    @Test
    public void callEndResumesOnlyWhilePlayingIsSet() {
        // A call ending with nothing played yet does not start playback.
        broadcast(phone("RINGING"));
        broadcast(phone("IDLE"));
        assertEquals(DEFAULT, service.getState());
        service.connect();
        service.stopPlayback();
        // After stopPlayback, the end of a call does not restart playback.
        broadcast(phone("IDLE"));
        assertEquals("a stopped radio resumed after a call", STOP, service.getState());
        service.connect();
        // Paused by the button before the call, the radio stays paused after it.
        service.onStartCommand(BUTTON, 0, 1);
        broadcast(phone("RINGING"));
        broadcast(phone("IDLE"));
        assertEquals("a paused radio resumed after a call", PAUSE, service.getState());
    }

    @Test
    public void pendingRetryStaysPausedAndDestroyReleases() {
        service.connect();
        ((Player.EventListener) get(service, "playerListener"))
                .onPlayerError(ExoPlaybackException.createForSource(new IOException()));
        assertEquals(RESUMING, service.getState());
        // Pausing during RESUMING must cancel the retry, so four seconds later no player exists.
        service.onStartCommand(BUTTON, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull("a pending retry restarted the paused radio", service.getPlayer());
        service.onStartCommand(BUTTON, 0, 1);
        // onDestroy after resuming releases the player and unregisters receivers, so later ring
        // and unplug broadcasts leave PLAY in place.
        service.onDestroy();
        assertNull(service.getPlayer());
        broadcast(phone("RINGING"));
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals("receivers left registered", PLAY, service.getState());
    }

    @Test
    public void playbackActionsFollowStateAndCarMode() throws Exception {
        // buildPlaybackState is private, so it is called through reflection.
        Method build = RadioService.class.getDeclaredMethod("buildPlaybackState");
        build.setAccessible(true);
        UiModeManager ui = (UiModeManager) service.getSystemService(Context.UI_MODE_SERVICE);
        // Expected action masks by pass: 0 normal and PLAY, 1 normal and STOP, 2 car and PLAY, 3
        // car and STOP.
        long[] actions = {32771, 4, 32819, 52};
        for (int i = 0; i < 4; i++) {
            shadowOf(ui).setCurrentModeType(i < 2 ? Configuration.UI_MODE_TYPE_NORMAL : Configuration.UI_MODE_TYPE_CAR);
            set(service, "state", i % 2 == 0 ? PLAY : STOP);
            assertEquals(actions[i], ((PlaybackStateCompat) build.invoke(service)).getActions());
        }
    }

    @Test
    public void countdownTicksToFinishStopNeverFinishes() throws Exception {
        // Events are kept in order so both the sequence and each callback's seconds are checked.
        List<String> events = new ArrayList<>();
        CountdownTimer timer = CountdownTimer.getInstance();
        timer.setFinishListener(() -> events.add("finish"));
        timer.setTickListener(new CountdownTimer.TickListener() {
            public void onTick(long s) { events.add("tick" + s); }
            public void onTimerStart(long s) { events.add("start" + s); }
            public void onTimerStop(long s) { events.add("stop" + s); }
        });
        // Starting at 2 gives start2, ticks 1 and 0, then finish before stop0.
        timer.setRemaining(2);
        timer.start();
        assertTrue(idleUntil(() -> events.contains("stop0"), 20000));
        assertEquals(Arrays.asList("start2", "tick1", "tick0", "finish", "stop0"), events);
        events.clear();
        timer.setRemaining(1);
        timer.start();
        assertTrue(idleUntil(() -> events.contains("tick0"), 20000));
        // Stopping after the last tick must give stop0 and never finish, even after 1.5 real
        // seconds and a looper pass.
        timer.stop();
        Thread.sleep(1500);
        idle();
        assertEquals(Arrays.asList("start1", "tick0", "stop0"), events);
    }

    @Test
    public void sleepTimerEndStopsPlayback() {
        // A one-second sleep timer starts playback at once; when it ends, the service stops and
        // releases the player.
        service.startTimer(1);
        assertNotNull(service.getPlayer());
        assertTrue(idleUntil(() -> service.getState() == STOP, 20000));
        assertNull(service.getPlayer());
    }
}
