/*
 * Immutable bundle of focus-request settings. The Builder collects values through chained setters,
 * and build copies the four exposed values into final fields. AudioFocus reads the gain, listener
 * and attributes to build its request. It reads the pause flag both for that request and to choose
 * between pausing and ducking.
 */
package net.syrorio.universalradio.player;

import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;

/**
 * What AudioFocus requests audio focus with. Built once through Builder and not changed after.
 */
public class PlayerParams {

    /**
     * Required, so it is the Builder's only constructor argument; the other fields default to null
     * or false.
     */
    private final int focusGain;
    private final AudioManager.OnAudioFocusChangeListener focusListener;
    private final AudioAttributesCompat audioAttributes;
    private final boolean pauseOnFocusLoss;

    /**
     * Copies the builder's values at build time, so later setter calls on the same Builder do not
     * change this instance.
     */
    private PlayerParams(Builder builder) {
        this.focusGain = builder.focusGain;
        this.focusListener = builder.focusListener;
        this.audioAttributes = builder.audioAttributes;
        this.pauseOnFocusLoss = builder.pauseOnFocusLoss;
    }

    /**
     * One of the AudioManager.AUDIOFOCUS_GAIN* values.
     */
    public int getFocusGain() {
        return focusGain;
    }

    public AudioManager.OnAudioFocusChangeListener getFocusListener() {
        return focusListener;
    }

    /**
     * Null when the builder was given none.
     */
    public AudioAttributesCompat getAudioAttributes() {
        return audioAttributes;
    }

    /**
     * True to pause instead of lowering the volume when another app asks to duck.
     */
    public boolean isPauseOnFocusLoss() {
        return pauseOnFocusLoss;
    }

    public static class Builder {
        private final int focusGain;
        private AudioManager.OnAudioFocusChangeListener focusListener;
        private AudioAttributesCompat audioAttributes;
        private int priority;
        /**
         * Defaults to false, so without setPauseOnFocusLoss a duck lowers the volume.
         */
        private boolean pauseOnFocusLoss;
        private boolean autoStart;

        /**
         * focusGain is fixed here; each setter returns the builder, so calls can be chained before
         * build.
         */
        public Builder(int focusGain) {
            this.focusGain = focusGain;
        }

        public Builder setFocusListener(AudioManager.OnAudioFocusChangeListener focusListener) {
            this.focusListener = focusListener;
            return this;
        }

        public Builder setAudioAttributes(AudioAttributesCompat audioAttributes) {
            this.audioAttributes = audioAttributes;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setPauseOnFocusLoss(boolean pauseOnFocusLoss) {
            this.pauseOnFocusLoss = pauseOnFocusLoss;
            return this;
        }

        public Builder setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        /**
         * Each call returns a new PlayerParams, so one Builder can produce several with different
         * settings.
         */
        public PlayerParams build() {
            return new PlayerParams(this);
        }
    }
}
