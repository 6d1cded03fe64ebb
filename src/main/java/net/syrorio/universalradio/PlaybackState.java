/*
 * Lists the playback states; matches compares by reference, which for enum constants gives the
 * same answer as equals.
 */
package net.syrorio.universalradio;

/**
 * Playback states that RadioService reports to its RadioView and uses for the notification.
 */
public enum PlaybackState {
    DEFAULT, CONNECTING, PLAY, PAUSE, STOP, RESUMING;

    /**
     * Whether this is the same state as other.
     */
    public boolean matches(PlaybackState other) {
        return this == other;
    }
}
