/*
 * Runs an Android service, both bound and started, that plays the stream URL from AppPrefs through
 * ExoPlayer and keeps a foreground notification with a play/pause button in step with playback. It
 * also drives the shared CountdownTimer as a sleep timer. connect and resumeRadio set the `state`
 * field, post a notification and call startPlayer, which builds a new player each time; player
 * errors lead to retryConnection, which restarts the player after a delay. ICY metadata feeds
 * updateSongTitle, which formats a title and pushes it to the attached RadioView and to the
 * notification. Headset unplug, a media session stop and the end of the timer all lead to
 * stopPlayback, while phone-call broadcasts pause and resume playback.
 */
package net.syrorio.universalradio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.media.AudioAttributesCompat;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsTrackMetadataEntry;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.seldedex.R;
import com.seldedex.activity.MainActivity;

import net.syrorio.universalradio.CountdownTimer.TickListener;
import net.syrorio.universalradio.player.AudioFocus;
import net.syrorio.universalradio.player.PlayerControl;
import net.syrorio.universalradio.player.PlayerParams;
import net.syrorio.universalradio.preferences.AppPrefs;
import net.syrorio.universalradio.preferences.RemoteConfigStore;
import net.syrorio.universalradio.support.AppIdentity;
import net.syrorio.universalradio.support.Logger;
import net.syrorio.universalradio.support.TimeUtils;

public class RadioService extends Service implements PlayerControl, RadioHost, CountdownTimer.OnFinishListener,
        CountdownTimer.TickListener {

    private static final String TAG  = RadioService.class.getSimpleName();
    /**
     * Set by startPlayer and by a READY report with playWhenReady true. The phone-state receiver
     * reads it to decide whether to pause or resume.
     */
    private boolean             playing    = false;
    private SimpleExoPlayer     player     = null;
    /**
     * Service-level playback phase, which decides whether notifications, title updates and retries
     * go ahead. connect, startPlayer, retryConnection, pauseRadio, resumeRadio and stopPlayback
     * set it.
     */
    protected PlaybackState                state      = PlaybackState.DEFAULT;
    private AudioFocus          audioFocus;
    /**
     * Shared CountdownTimer, fetched on first need by setTimerListener, startTimer and
     * getTimerPosition.
     */
    protected CountdownTimer    timer;
    /**
     * Outside listener that receives the timer callbacks this service relays; the CountdownTimer
     * itself calls this service.
     */
    protected TickListener      timerListener;
    protected String streamUrl;
    /**
     * Flipped on every tick, so the notification alternates between the two TimeUtils formats.
     */
    boolean    showClock = true;
    /**
     * Last timer text put in the notification's time view; onTimerStop empties it.
     */
    protected String  subtitle = "";
    protected boolean titleShown;
    /**
     * Text in the form "title ~ artist <br> logo" built by updateSongTitle; getCurrentTitle
     * returns it while playing.
     */
    protected String  songTitle;
    protected String  connectingText;
    protected String  resumingText;
    protected NotificationCompat.Builder notificationBuilder;
    /**
     * Set in onCreate and used to create the channel; showNotification fetches its own manager.
     */
    private   NotificationManager    notificationManager;
    protected RadioView              listener;
    /**
     * Supplies the fallback artist, title and logo URL. onCreate sets it last, so title handling
     * needs onCreate to have finished.
     */
    private   RemoteConfigStore      stationInfo;
    private   HeadsetPlugReceiver              headsetReceiver;
    private static MediaSessionCompat     mediaSession;
    private static MediaControllerCompat  mediaController;
    /**
     * Resource ids passed to the notification: playIcon while paused, pauseIcon while connecting
     * or playing.
     */
    private int playIcon = R.drawable.ic_play_small;
    private int pauseIcon = R.drawable.ic_pause_small;
    /**
     * Both listeners are rebuilt by startPlayer for each new player.
     */
    private Player.EventListener   playerListener   = null;
    private MetadataOutput         metadataListener = null;


    /**
     * Builds a session that handles media buttons and transport controls. Only onStop is
     * overridden, and it calls stopPlayback, so stop() on the controller ends playback.
     */
    private MediaSessionCompat createMediaSession(Context context) {
        MediaSessionCompat session = new MediaSessionCompat(context, TAG);
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // When onCreate calls this, `state` is DEFAULT, not STOP, so the session starts out
        // reporting STATE_PLAYING.
        session.setPlaybackState(buildPlaybackState());
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onStop() {
                stopPlayback();
            }
        });
        return session;
    }

    /**
     * The argument is scaled by C.DEFAULT_BUFFER_SEGMENT_SIZE (65536); startPlayer passes 10, giving
     * 655360.
     */
    private DefaultLoadControl createLoadControl(int segments) {
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        // The second DefaultAllocator argument is the size of each individual allocation, so 10
        // segments make each buffer chunk 655360 bytes; true asks the allocator to trim on reset.
        builder.setAllocator(new DefaultAllocator(true, segments * C.DEFAULT_BUFFER_SEGMENT_SIZE));
        return builder.build();
    }

    /**
     * Points the notification button at this service with the action that onStartCommand treats as
     * a toggle. Request code 0 and the same intent mean the same PendingIntent is matched on every
     * rebuild.
     */
    private void bindPauseIntent( RemoteViews contentView) {
        Intent intent = new Intent(this, RadioService.class);
        intent.setAction("net.syrorio.universalradio.RadioService");
        contentView.setOnClickPendingIntent(R.id.pause_image_view, PendingIntent.getService(this, 0, intent, 0));
    }

    /**
     * Builds new RemoteViews on each call. A null text leaves the layout's default text, a
     * non-null subtitle goes into the time view, and resId -1 leaves the layout's default button
     * image. The builder, and on Oreo or later the channel, are made on the first call and reused
     * afterwards, so later calls change only the content views and the priority.
     */
    private Notification buildNotification(String text, String subtitle, int resId) {
        Intent i = new Intent(this, MainActivity.class);
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.notification_view);
        contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        if(text != null) {
            contentView.setTextViewText(R.id.text, text);
        }
        String radioName = this.getString(R.string.app_name);
        if(subtitle != null) {
            contentView.setTextViewText(R.id.title, radioName);
            contentView.setTextViewText(R.id.time, subtitle);
        } else {
            contentView.setTextViewText(R.id.title, radioName);
        }
        if(resId != -1) {
            contentView.setImageViewResource(R.id.pause_image_view, resId);
        }

        this.bindPauseIntent(contentView);
        if (this.notificationBuilder == null) {
            String CHANNEL_ID = this.getPackageName() + ".Player";   // The id of the channel.
            String channelName = this.getPackageName() + "Player Status";

            if (AppIdentity.isOreoOrLater()) {
                try {
                    NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                            "Player Status", NotificationManager.IMPORTANCE_LOW);
                    chan.setDescription("This channel handles radio player.");
                    chan.enableLights(true);
                    chan.setLightColor(Color.RED);
                    chan.setShowBadge(true);
                    chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    // Needs notificationManager, which onCreate sets. A failure is printed, and
                    // the builder is still created.
                    this.notificationManager.createNotificationChannel(chan);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.notificationBuilder = new NotificationCompat.Builder(this);
            this.notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            this.notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorTransparent));
            this.notificationBuilder.setContentIntent(contentIntent);
            this.notificationBuilder.setSmallIcon(R.drawable.ic_statusbar_notification);
            if (AppIdentity.isOreoOrLater()) {
                this.notificationBuilder.setChannelId(CHANNEL_ID);
            }
        }
        this.notificationBuilder.setCustomContentView(contentView);
        this.notificationBuilder.setCustomBigContentView(contentView);
        this.notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return this.notificationBuilder.build();
    }

    /**
     * Builds the focus request that onCreate hands to AudioFocus: AUDIOFOCUS_GAIN, this service as
     * focus listener, media/music attributes, priority 1, and both pauseOnFocusLoss and autoStart
     * set to false.
     */
    private PlayerParams createPlayerParams() {
        AudioAttributesCompat audioAttributes = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC).build();


        PlayerParams.Builder builder = new PlayerParams.Builder(AudioManager.AUDIOFOCUS_GAIN);
        builder.setFocusListener(audioFocus.createListener(this));
        builder.setAudioAttributes(audioAttributes);
        builder.setPriority(1);
        builder.setPauseOnFocusLoss(false);
        builder.setAutoStart(/* autoStart= */ false);
        return builder.build();
    }

    /**
     * Reports STATE_STOPPED with play allowed when `state` is STOP, and STATE_PLAYING in every
     * other state. In car mode, extra action bits are added in both cases.
     */
    private PlaybackStateCompat buildPlaybackState() {
        long supportedActions = isCarMode() ? 48L : 0L;
        if (state== PlaybackState.STOP) {
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setState(PlaybackStateCompat.STATE_STOPPED,
                    /* position= */ 0,
                    /* playbackSpeed= */ 0f);
            builder.setActions(supportedActions | PlaybackStateCompat.ACTION_PLAY);
            return builder.build();
        } else {
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setState(PlaybackStateCompat.STATE_PLAYING,
                    /* position= */ 0,
                    /* playbackSpeed= */ 0f);
            builder.setActions(supportedActions | 32771L);
            return builder.build();
        }


    }

    /**
     * Assigns a new listener each time startPlayer runs, so each new player gets its own instance.
     */
    private void  createPlayerListener() {
        this.playerListener = new Player.EventListener() {
            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onLoadingChanged(boolean playWhenReady) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only READY with playWhenReady true marks playback as live. listener.onPlay
                // receives the state from before it turns PLAY, and with no listener attached
                // `state` is not changed here.
                if (playWhenReady) {
                    if (playbackState == Player.STATE_READY) {
                        playing = true;
                        if(listener != null){
                            listener.onPlay(state);
                            state = PlaybackState.PLAY;
                        }
                    }
                } else {
                   // With playWhenReady false, READY, BUFFERING, IDLE and 6 only clear `playing`. 6
                   // also drops songTitle when a listener is attached.
                   if(playbackState == Player.STATE_READY && playing){
                        playing = false;
                    }else if(playbackState == Player.STATE_BUFFERING && playing){
                       playing = false;
                    }else if(playbackState == Player.STATE_IDLE && playing){
                       playing = false;
                    }else if(playbackState == 6 && playing){
                       playing = false;
                       if(listener != null){
                           songTitle = null;
                       }
                   }
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The message is skipped during RESUMING, so a retry that fails again does not
                // repeat it. retryConnection then schedules another attempt unless `state` is
                // STOP.
                if(listener != null && !state.matches(PlaybackState.RESUMING)) {
                    listener.showMessage(getString(R.string.internet_connection_fail), state);
                }
                retryConnection();
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // Reads the first format of every audio track group.
                for (int i = 0; i < trackGroups.length; i++) {
                    if (player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                        trackGroups.get(i).getFormat(0);
                    }
                }
            }

        };
    }

    /**
     * Receives stream metadata from the player. Titles go through updateSongTitle, which ignores
     * them while STOP or RESUMING is set.
     */
    private void createMetadataListener() {
        this.metadataListener = new MetadataOutput() {
            @Override
            public void onMetadata(Metadata metadata) {
                for (int i = 0; i < metadata.length(); i++) {
                    Metadata.Entry entry = metadata.get(i);
                    // Only IcyInfo entries change the title, using their title; IcyHeaders
                    // entries are only logged.
                    if (entry instanceof IcyInfo) {
                        IcyInfo icyInfo = (IcyInfo) entry;
                        updateSongTitle(icyInfo.title);
                    } else if (entry instanceof IcyHeaders) {
                        IcyHeaders icyHeaders = (IcyHeaders) entry;
                        Logger.logInfo(TAG, "icyHeaders:" + icyHeaders.name + " - " + icyHeaders.genre);
                    } else if (entry instanceof HlsTrackMetadataEntry) {
                        HlsTrackMetadataEntry hlsEntry =
                                (HlsTrackMetadataEntry) entry;
                    }
                }
            }
        };
    }

    /**
     * Asks UiModeManager for the current mode type and logs which case applied; buildPlaybackState
     * calls this on every build.
     */
    private boolean isCarMode() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
            Logger.logDebug(TAG, "Running in Car mode");
            return true;
        } else {
            Logger.logDebug(TAG, "Running on a non-Car mode");
            return false;
        }
    }

    /**
     * Releases the player without touching `state`, the timer or the foreground status; pauseRadio
     * and onDestroy use it. It calls player.stop only while `playing` is true and leaves `playing`
     * unchanged.
     */
    private void stopPlayer() {
        if (player != null) {
            if (playing) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Lets a client in the same process reach this service object directly; onBind returns a new
     * binder for each bind.
     */
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * play, pause, setVolume and isReady all dereference `player`, so startPlayer must have run
     * with no release since.
     */
    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        // Goes through the controller to the session's onStop callback, which calls stopPlayback;
        // it needs mediaController to have been built in onCreate.
        mediaController.getTransportControls().stop();
    }


    @Override
    public void setVolume(float vol) {
        player.setVolume(vol);
    }
    private void registerHeadsetReceiver() {
        // register receiver that handles headset and headphone connects
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, receiverFilter);
    }

    /**
     * When the headset broadcast carries state 0, stops playback unless `state` is STOP or
     * DEFAULT, so a paused stream is stopped as well. Other values do nothing.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // -1 is returned when the extra is missing, and the switch ignores it.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        if(!RadioService.this.state.matches(PlaybackState.STOP) &&
                                !RadioService.this.state.matches(PlaybackState.DEFAULT)) {
                            stopPlayback();
                        }
                        break;
                }
            }
        }
    }


    /**
     * Sets RESUMING and restarts the player 3000 ms later on the main thread, unless stopped or
     * paused by then. Each further player error schedules another attempt.
     */
    private void retryConnection() {
        // Returning on STOP keeps an error that arrives after stopPlayback from starting playback
        // again.
        if(state.matches(PlaybackState.STOP))
            return;

        state = PlaybackState.RESUMING;

        // Uses a new main-looper Handler on each call; pending attempts are never removed, only
        // skipped by the check inside.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because stopPlayback or pauseRadio may run during the delay.
                if(state.matches(PlaybackState.STOP) || state.matches(PlaybackState.PAUSE))
                    return;

                startPlayer();
            }
        }, 3000);

        if(listener != null) {
            listener.showInfo(connectingText, state);
        }
        showNotification(connectingText, subtitle, pauseIcon);
    }

    /**
     * Uses connectingText and the pause icon. Id 1 is the same id that showNotification uses, so
     * later notify calls replace this foreground notification instead of adding a second one.
     */
    private void startForegroundNotification() {
        Notification notification = buildNotification(connectingText, "", pauseIcon);
        startForeground(1, notification);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters here: the session must exist before the controller takes its token, and
        // audioFocus must exist before createPlayerParams calls audioFocus.createListener.
        mediaSession = createMediaSession(this);
        audioFocus = new AudioFocus(this);
        audioFocus.requestFocus(createPlayerParams());
        // A failure here is only logged, so mediaController gets no new value, and stop() depends
        // on that value.
        try {
            mediaController = new MediaControllerCompat(getApplicationContext(),
                    mediaSession.getSessionToken());
        } catch (Exception e) {
            Logger.logError(TAG, "RemoteException: " + e);
            e.printStackTrace();
        }

        connectingText = getString(R.string.connecting);
        resumingText = getString(R.string.resuming_with_points);
        registerHeadsetReceiver();
        // Listens to the raw phone-state action; onDestroy unregisters both receivers.
        registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        // Set here so that buildNotification can create the channel on its first call.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        stationInfo = RemoteConfigStore.getInstance(this);
    }

    /**
     * Undoes onCreate's receivers and media session, and releases any running player.
     */
    @Override
    public void onDestroy() {
        stopPlayer();
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(phoneStateReceiver);
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the notification button's action is handled; any other start just returns.
        if (intent != null) {
            String action = intent.getAction();
            // The notification's pause button toggles playback.
            if (action != null && action.equalsIgnoreCase("net.syrorio.universalradio.RadioService")) {
                // CONNECTING, PLAY and RESUMING count as active and lead to a pause; any other
                // state resumes.
                if (!state.matches(PlaybackState.CONNECTING) &&
                        !state.matches(PlaybackState.PLAY) &&
                        !state.matches(PlaybackState.RESUMING)) {
                    resumeRadio();
                } else {
                    pauseRadio();
                    // A pause by the user clears `playing`, so the end of a call does not resume.
                    playing = false;
                }
            }
        }
        // START_NOT_STICKY: if the system kills the service, it does not restart it with a null
        // intent.
        return START_NOT_STICKY;
    }


    @Override
    public boolean isReady() {
        return player.getPlayWhenReady();
    }

    /**
     * Relays the tick, then alternates formats. showClock starts true, so the first tick flips it
     * to false and uses formatSpaced, and the next tick uses formatClock. The subtitle is stored
     * in every state, so a later notification shows the latest time.
     */
    @Override
    public void onTick(long seconds) {
        if(this.timerListener != null) {
            timerListener.onTick(seconds);
        }
        String time;
        this.showClock = !this.showClock;
        time = this.showClock ? TimeUtils.formatClock(seconds)
                : TimeUtils.formatSpaced(seconds);
        this.subtitle = time;
        if(this.state.matches(PlaybackState.CONNECTING) ||
                this.state.matches(PlaybackState.PLAY) ||
                this.state.matches(PlaybackState.RESUMING)) {
            showNotification( null, time, -1);
        }

    }

    /**
     * Runs on the main thread when the countdown reaches zero, and stops playback completely.
     */
    @Override
    public void onFinish() {
        this.stopPlayback();
    }

    /**
     * Clears the timer text and refreshes the notification only in CONNECTING or PLAY, so a paused
     * or stopped notification keeps its content.
     */
    @Override
    public void onTimerStop(long seconds) {
        this.subtitle = "";
        if(this.timerListener != null) {
            this.timerListener.onTimerStop(seconds);
        }
        if(this.state.matches(PlaybackState.CONNECTING) ||
                this.state.matches(PlaybackState.PLAY)) {
            showNotification( null, "", -1);
        }

    }

    /**
     * Runs on the caller's thread inside timer.start. The first text always uses formatClock, and
     * the notification is refreshed only in CONNECTING or PLAY.
     */
    @Override
    public void onTimerStart(long seconds) {
        if(this.timerListener != null) {
            this.timerListener.onTimerStart(seconds);
        }
        String time = TimeUtils.formatClock(seconds);
        this.subtitle = time;
        if(this.state.matches(PlaybackState.CONNECTING) ||
                this.state.matches(PlaybackState.PLAY)) {
            showNotification( null, time, -1);
        }
    }



    /**
     * Splits on "-" and keeps only the first two pieces. For example, "Band - Song" gives artist
     * "Band" and title "Song", while "A-B-C" gives title "B". With no dash, or with an "Unknown"
     * or empty piece, the website host and radio name from RemoteConfigStore fill in. Nothing
     * happens with no player, or while STOP or RESUMING is set.
     */
    public void updateSongTitle(String newTitle) {
        if (player == null) {
            return;
        }
        if(state.matches(PlaybackState.STOP) ||
                state.matches(PlaybackState.RESUMING)) {
            return;
        }
        String delim = "-";
        String artist;
        String title;
        if (newTitle.contains(delim)) {
            // Keep empty parts so that titles like "-" or "Artist -" still have two parts.
            String[] parts = newTitle.split(delim, -1);
            artist = parts[0].trim();
            title = parts[1].trim();
        } else {
            artist = stationInfo.getWebsiteHost();
            title = stationInfo.getRadioName();
        }
        if(artist.equals("Unknown") || artist.equals("")) {
            artist = stationInfo.getWebsiteHost();
        }
        if (title.equals("Unknown") || title.equals("")) {
            title = stationInfo.getRadioName();
        }
        String metaData = title + " ~ " + artist + " <br> " + stationInfo.getLogoUrl();
        // Stored even with no view attached; onInfoUpdated splits this text again at "<br>" for
        // the notification.
        songTitle =  metaData;
        onInfoUpdated(metaData, pauseIcon);
        titleShown = true;
    }

    /**
     * Puts this service between the CountdownTimer and the given listener. The timer always calls
     * this service, which relays each callback to timerListener and updates the notification; a
     * null argument only stops the relaying.
     */
    public void setTimerListener(TickListener timerListener) {
        this.timerListener = timerListener;
        if(this.timer == null) {
            this.timer = CountdownTimer.getInstance();
        }
        timer.setTickListener(this);
    }

    public void setListener(RadioView view) {
        this.listener = view;
    }

    /**
     * Does nothing while STOP or RESUMING is set. The text before "<br>" becomes the notification
     * title; without "<br>", a title is built from the radio name and the website host. The
     * current timer subtitle is kept.
     */
    private void onInfoUpdated(String newTitle, int resId) {
        if(!state.matches(PlaybackState.STOP) &&
                !state.matches(PlaybackState.RESUMING)) {
            if (listener != null) {
                Log.d("onInfoUpdated", "radioView " + state.toString());
                listener.showInfo(newTitle, state);
            }
            String title, subTitle;
            if (newTitle.contains("<br>")) {
                // String.split takes a regex, but "<br>" has no special characters, so the split
                // is literal.
                String[] parts = newTitle.split("<br>");
                title = parts[0];
                subTitle = parts[1];
            } else {
                title = String.format("%s ~ %s", stationInfo.getRadioName(), stationInfo.getWebsiteHost());
            }

            showNotification(title, this.subtitle, resId);
        }
    }

    private void showNotification(String title, String subtitle, int resId) {
        Notification notification = buildNotification(title, subtitle, resId);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE) ;
        // Posts under id 1, replacing the foreground notification rather than adding another.
        notificationManager.notify(1, notification);
    }


    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Starts the countdown with this service as finish listener; timer.start calls onTimerStart at
     * once. It connects only when not already active, so a running stream is not restarted.
     */
    public void startTimer(long seconds) {
        if (this.timer == null) {
            this.timer = CountdownTimer.getInstance();
        }
        timer.setFinishListener(this);
        timer.setRemaining(seconds);
        timer.start();
        if(this.state.matches(PlaybackState.STOP) ||
                this.state.matches(PlaybackState.DEFAULT) ||
                this.state.matches(PlaybackState.PAUSE)) {
            connect();
        }
    }

    public boolean isTitleShown() {
        return titleShown;
    }


    /**
     * Returns an empty string when there is no player, and connectingText until a metadata title
     * has arrived while playing.
     */
    public String getCurrentTitle() {
        if (player == null) {
            return "";
        }

        if (playing) {
            if(songTitle != null) {
                return songTitle;
            } else {
                return connectingText;
            }
        } else {
            return connectingText;
        }
    }


    public PlaybackState getState() {
        return this.state;
    }

    /**
     * Creates the timer reference if needed, so this works before any countdown; it returns 0
     * unless setRemaining or a countdown has changed the value.
     */
    public long getTimerPosition() {
        if(this.timer == null) {
            this.timer = CountdownTimer.getInstance();
        }
        return this.timer.getRemaining();
    }

    /**
     * Counts connecting and resuming as playing, unlike the `playing` field, which follows the
     * ExoPlayer's own state.
     */
    public boolean isPlaying() {
        return this.state.matches(PlaybackState.PLAY) ||
                this.state.matches(PlaybackState.CONNECTING) ||
                this.state.matches(PlaybackState.RESUMING);
    }

    public boolean isTimerRunning() {
        if(timer == null) {
            return false;
        }

        return this.timer.isRunning();
    }

    /**
     * stopForeground(false) keeps the notification with the play icon, so its button can resume.
     * stopTimer runs after state is PAUSE, so the posted onTimerStop leaves this notification alone.
     */
    public void pauseRadio() {
        PlaybackState state = PlaybackState.PAUSE;
        this.state = state;
        stopPlayer();

        stopForeground(false);
        String title = this.getString(R.string.pause);
        this.showNotification(title, "", this.playIcon);
        if(listener != null) {
            title = this.getString(R.string.pause);
            listener.showStopped(title, state);
        }
        stopTimer();
    }

    /**
     * Sets RESUMING before startPlayer, which sets PLAY when it finishes. The view therefore sees
     * RESUMING through onConnecting, and the resuming notification that follows is posted after
     * the foreground one, replacing it.
     */
    public void resumeRadio() {
        this.state = PlaybackState.RESUMING;

        if(this.listener != null) {
            this.listener.onConnecting(this.state);
        }
        startPlayer();
        this.startForegroundNotification();

        this.showNotification(this.resumingText, this.subtitle, this.pauseIcon);
    }

    /**
     * Reads the stream URL again, releases any earlier player, and builds a new player with new
     * listeners on each call, so retries and resumes always start from a fresh player. URLs ending
     * in ".m3u8" or ".M3U8" use HLS; any other URL uses a progressive source. `playing` and PLAY
     * are set before the stream is ready.
     */
    public void startPlayer() {
        streamUrl = AppPrefs.getInstance().getStreamUrl(this);
        if (player != null) {
            player.release();
            player = null;
        }

        // Create a track selector, a LoadControl and a player.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultLoadControl loadControl = createLoadControl(10);
        this.player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
        audioAttributesBuilder.setUsage(C.USAGE_MEDIA);
        audioAttributesBuilder.setContentType(C.CONTENT_TYPE_MUSIC);
        // false means the player does not manage audio focus itself; onCreate requests focus
        // separately.
        player.setAudioAttributes(audioAttributesBuilder.build(), false);
        createPlayerListener();
        createMetadataListener();
        player.addListener(playerListener);
        player.addMetadataOutput(metadataListener);

        Uri mediaUri = Uri.parse(streamUrl);

        MediaSource mediaSource;
        DefaultDataSourceFactory dsf = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "Demo Station Radio"));
        if(streamUrl.endsWith(".m3u8") ||
                streamUrl.endsWith(".M3U8")) {
            mediaSource = new HlsMediaSource.Factory(dsf).createMediaSource(mediaUri);
        } else {
            ProgressiveMediaSource.Factory  sourceFactory =
                        new ProgressiveMediaSource.Factory(dsf);
            sourceFactory.setContinueLoadingCheckIntervalBytes(32);
            mediaSource = sourceFactory.createMediaSource(mediaUri);
        }
        // prepare followed by setPlayWhenReady(true) starts playback as soon as the source is
        // ready.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        playing = true;
        state = PlaybackState.PLAY;
    }

    /**
     * Reports CONNECTING and posts the foreground notification before building the player, so the
     * service is in the foreground while it connects.
     */
    public void connect() {
        this.state = PlaybackState.CONNECTING;

        if(listener != null) {
            listener.onConnecting(this.state);
        }
        startForegroundNotification();
        startPlayer();
    }

    /**
     * Releases the player and any running timer, then sets STOP so pending retries and title
     * updates are ignored, and removes the notification. Unlike pauseRadio, it clears `playing`,
     * so the end of a call does not resume.
     */
    public void stopPlayback() {
        releaseAll();
        this.state = PlaybackState.STOP;
        stopForeground(true);
        if(listener != null) {
            listener.showStopped("", this.state);
        }
    }

    /**
     * Does nothing if no timer reference exists yet; otherwise CountdownTimer.stop posts
     * onTimerStop.
     */
    public void stopTimer() {
        if(timer == null) {
            return;
        }
        timer.stop();
    }

    private void releaseAll() {
        if (player != null) {
            // Stops and removes listener.
            if (playing) {
                player.stop();
                playing = false;
            }
            player.release();
            player = null;
        }
        // Only a running timer is stopped, which avoids calling stop on a countdown that has
        // already ended.
        if(timer != null && timer.isRunning()) {
            timer.stop();
        }
    }


    /**
     * Pauses on ringing or off-hook while `playing` is true. On idle, resumes if `playing` is
     * still true, which pauseRadio leaves set and a pause from the notification button clears.
     * This `state` is the String extra, not the field.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("state");

        if (state != null && (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || state.equals(TelephonyManager.EXTRA_STATE_RINGING))) {
            //incoming call or call in progress
            if (playing) {
                pauseRadio();
            }
        } else {
            if (state != null && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                //incoming call ends
                if (playing) {
                    resumeRadio();
                }
            }
        }
        }
    };
}
