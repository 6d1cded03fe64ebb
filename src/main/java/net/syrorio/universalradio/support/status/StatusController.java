/*
 * Runs one repeating main-thread Runnable per shown status and keeps the onReset of the latest
 * showStatus until reset runs it. Both methods cancel the pending animation first, so at most one
 * animation updates a view at a time.
 */
package net.syrorio.universalradio.support.status;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Shows a status text with animated trailing dots until reset.
 */
public class StatusController {

    private static final long DOT_INTERVAL_MS = 500;
    private static final String DOTS = "...";

    /**
     * Bound to the main looper, so the animation steps run on the UI thread whichever thread calls
     * showStatus.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable dotsAnimation;
    private Runnable onReset;

    /**
     * Shows status on view and cycles zero to three trailing dots every 500 ms. Replaces any
     * status shown before, together with its onReset.
     */
    public void showStatus(final TextView view, final String status, Runnable onReset) {
        if (dotsAnimation != null) {
            handler.removeCallbacks(dotsAnimation);
        }
        this.onReset = onReset;
        view.setText(status);

        dotsAnimation = new Runnable() {
            private int dots = 0;

            @Override
            public void run() {
                // Counts 1, 2, 3, 0: three dots make the modulus 4, so every fourth tick shows the
                // bare status again.
                dots = (dots + 1) % (DOTS.length() + 1);
                view.setText(status + DOTS.substring(0, dots));
                handler.postDelayed(this, DOT_INTERVAL_MS);
            }
        };
        handler.postDelayed(dotsAnimation, DOT_INTERVAL_MS);
    }

    /**
     * Stops the animation and runs the onReset of the last showStatus once, if any.
     */
    public void reset() {
        if (dotsAnimation != null) {
            handler.removeCallbacks(dotsAnimation);
            dotsAnimation = null;
        }
        if (onReset != null) {
            Runnable callback = onReset;
            onReset = null;
            callback.run();
        }
    }
}
