/*
 * Owns the AudioManager focus request and builds listeners that react to focus changes.
 * requestFocus stores its PlayerParams in a field that every listener created here reads, so the
 * latest request decides whether a duck pauses or lowers the volume. Each listener keeps its own
 * paused and ducked flags, which record what it changed so a later gain restores only that.
 */
package net.syrorio.universalradio.player;

import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

/**
 * Requests audio focus and turns focus changes into PlayerControl calls: a transient loss pauses,
 * a duck lowers the volume (or pauses when the params say so), a gain undoes either, and a
 * permanent loss stops.
 */
public class AudioFocus {

    private static final float DUCK_VOLUME = 0.2f;

    private final AudioManager audioManager;
    /**
     * Null until the first requestFocus; until then a duck lowers the volume instead of pausing.
     */
    private PlayerParams params;

    public AudioFocus(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The listener reads the params of the latest requestFocus call, so it may be created before
     * them. Pausing and ducking happen only while the control is ready, and a gain only undoes
     * what this listener did, and only while the control still has a player.
     */
    public AudioManager.OnAudioFocusChangeListener createListener(final PlayerControl control) {
        return new AudioManager.OnAudioFocusChangeListener() {
            private boolean paused;
            private boolean ducked;

            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // With pause-on-loss set, a duck is handled like a transient loss, so the
                        // gain that follows resumes playback instead of restoring the volume.
                        if (params != null && params.isPauseOnFocusLoss()) {
                            pauseIfReady();
                        } else if (isReady(control)) {
                            control.setVolume(DUCK_VOLUME);
                            ducked = true;
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        pauseIfReady();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // A gain with no player still clears both flags below, so a later gain
                        // cannot resume a stale pause.
                        if (hasPlayer(control)) {
                            if (paused) {
                                control.play();
                            }
                            if (ducked) {
                                control.setVolume(1f);
                            }
                        }
                        paused = false;
                        ducked = false;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        paused = false;
                        ducked = false;
                        // stop is called even when no player exists; unlike the other cases, this
                        // path has no readiness or player check.
                        control.stop();
                        break;
                }
            }

            private void pauseIfReady() {
                if (isReady(control)) {
                    control.pause();
                    paused = true;
                }
            }
        };
    }

    /**
     * Keeps params for the listener and requests focus with them. Returns true when granted.
     */
    public boolean requestFocus(PlayerParams params) {
        this.params = params;
        AudioFocusRequestCompat.Builder builder =
                new AudioFocusRequestCompat.Builder(params.getFocusGain())
                        .setOnAudioFocusChangeListener(params.getFocusListener())
                        .setWillPauseWhenDucked(params.isPauseOnFocusLoss());
        if (params.getAudioAttributes() != null) {
            builder.setAudioAttributes(params.getAudioAttributes());
        }
        // AudioManagerCompat picks the request API that fits the device's SDK level. Any answer
        // other than GRANTED, including DELAYED, returns false.
        return AudioManagerCompat.requestAudioFocus(audioManager, builder.build())
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * RadioService's isReady dereferences a player that is null while none is running; that
     * NullPointerException counts as not ready.
     */
    private static boolean isReady(PlayerControl control) {
        try {
            return control.isReady();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Whether the control has a live player, whatever isReady answers.
     */
    private static boolean hasPlayer(PlayerControl control) {
        try {
            // Only whether the call throws matters; its result is ignored, so a player that is not
            // ready still counts.
            control.isReady();
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }
}
