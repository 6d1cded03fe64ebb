/*
 * Callbacks through which RadioService reports playback phases, titles, messages and stops, each
 * with the current PlaybackState.
 */
package net.syrorio.universalradio;

public interface RadioView {
    void showInfo(String information, PlaybackState state);
    void onPlay(PlaybackState state);
    void showMessage(String message, PlaybackState state);
    void onConnecting(PlaybackState state);
    void showStopped(String message, PlaybackState state);
}
