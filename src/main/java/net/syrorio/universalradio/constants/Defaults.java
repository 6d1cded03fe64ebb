package net.syrorio.universalradio.constants;

/**
 * App-wide default switches, inherited by the classes that implement this interface.
 */
public interface Defaults {

    /**
     * Gates the analytics page visit that MainActivity logs.
     */
    boolean DEFAULT_ENABLED = true;
}
