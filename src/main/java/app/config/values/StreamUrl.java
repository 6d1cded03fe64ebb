/*
 * Holds one bundled stream address as an enum constant; getUrl returns the string given to the
 * constructor, unchanged.
 */
package app.config.values;

/**
 * Bundled stream URLs, used until the remote config or the stored settings name another one.
 */
public enum StreamUrl {
    /**
     * The radio-station stand-in (stubs/station/RadioStation) on this machine, default port 8765.
     */
    STREAM_URL_MAIN("http://127.0.0.1:8765/stream");

    private final String url;

    StreamUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
