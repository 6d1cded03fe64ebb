/*
 * Immutable holder for the type, title, message, icon resource and cancelable flag of one dialog;
 * the constructor fixes all five values and the getters only read them.
 */
package net.syrorio.universalradio.model;

/**
 * Model class for Dialog-UI
 */
public class DialogInfo {

    private String message;
    /**
     * DialogHelper sets this as the dialog's image only when it is 1 or more; any lower value
     * hides the icon view.
     */
    private int iconRes;
    private String title;
    /**
     * DialogHelper switches on this string in the positive button, so it must not be null.
     */
    private String type;
    private boolean cancelable;

    public DialogInfo(String type, String title, String message, int iconRes, boolean cancelable) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.iconRes = iconRes;
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public String getMessage() {
        return message;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
