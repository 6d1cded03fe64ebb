package net.syrorio.universalradio.support;

import android.util.Log;

/**
 * Utility for logging actions across the app
 */
public final class Logger {

    /**
     * Use this method to log debug messages for developers
     *
     * @param TAG    tag for the log
     * @param msg    message to log
     */
    public static void logDebug(String TAG, String msg) {
    }

    /**
     * Use this method to logs information for errors
     *
     * @param TAG    tag for the log
     * @param msg    message to log
     */
    public static void logError(String TAG, String msg) {
        // Errors and info go to logcat under the caller's tag. logDebug writes nothing.
        Log.e(TAG, msg);
    }

    /**
     * Use this method to log general information / events
     *
     * @param TAG    tag for the log
     * @param msg    message to log
     */
    public static void logInfo(String TAG, String msg) {
        Log.i(TAG, msg);
    }
}
