/*
 * Lists the three runtime permissions the app requests and keeps three public static flags for
 * their grant status. The flags start false, and nothing in this class sets them.
 */
package net.syrorio.universalradio.support;

import android.Manifest;

/**
 * Helper class for checking runtime permission status
 */
public class Permissions {

    /**
     * Requested together as one array. The order is audio recording, external storage write, phone
     * calls.
     */
    public static String[] requiredPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };
    public static boolean recordAudioGranted = false;
    public static boolean writeStorageGranted = false;
    public static boolean callPhoneGranted = false;

    static {
        String[] storagePermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] callPermission = {Manifest.permission.CALL_PHONE};
    }

}
