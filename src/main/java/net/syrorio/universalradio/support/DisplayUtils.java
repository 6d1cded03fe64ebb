/*
 * Computes grid column counts from the display width measured in dp.
 */
package net.syrorio.universalradio.support;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Helpers based on the display size.
 */
public class DisplayUtils {

    /**
     * Number of columns of columnWidthDp that fit the screen width, at least 1.
     */
    public static int calculateColumnCount(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        // The cast truncates: 1080 px at density 3 is 360 dp, and 360 / 100 dp = 3.6 gives 3
        // columns.
        int columns = (int) (screenWidthDp / columnWidthDp);
        return Math.max(columns, 1);
    }
}
