package com.syritia.meshapp.common;

import android.util.Log;

/**
 * Writes the app's debug lines to logcat.
 */
public class Logger {

    private static final String TAG = "MeshApp";

    public static void log_info(String msg) {
        Log.i(TAG, msg);
    }
}
