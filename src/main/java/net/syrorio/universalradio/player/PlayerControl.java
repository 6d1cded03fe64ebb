/*
 * Narrow playback interface that keeps AudioFocus independent of the service class behind it.
 */
package net.syrorio.universalradio.player;

/**
 * Player calls that the AudioFocus listener makes; RadioService implements them.
 */
public interface PlayerControl {

    void play();

    void pause();

    void stop();

    void setVolume(float vol);

    boolean isReady();
}
