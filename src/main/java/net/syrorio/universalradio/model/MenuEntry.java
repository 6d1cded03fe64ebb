/*
 * Holds one menu entry's title, key, url and icon resource, set once in the constructor and read
 * by OptionMenuAdapter through getters.
 */
package net.syrorio.universalradio.model;

/**
 * Model class for an entry of the option menu. key picks the action in OptionMenuAdapter; for
 * "whatsapp" url holds the phone number.
 */
public class MenuEntry {

    private String title;
    private String key;
    private String url;
    /**
     * A drawable resource id, passed straight to ImageView.setImageResource.
     */
    private int iconRes;

    /**
     * extra is accepted for the callers' argument list but not kept.
     */
    public MenuEntry(String title, String key, String url, String extra, int iconRes) {
        this.title = title;
        this.key = key;
        this.url = url;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public int getIconRes() {
        return iconRes;
    }
}
