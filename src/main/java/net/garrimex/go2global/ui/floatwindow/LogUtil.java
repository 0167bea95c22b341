/*
 * Writes error and debug messages to the Android log under one fixed tag.
 */
package net.garrimex.go2global.ui.floatwindow;

import android.util.Log;

class LogUtil {

    private static final String TAG = "FloatWindow";

    static void e(String message) {
        Log.e(TAG, message);
    }

    static void d(String message) {
        Log.d(TAG, message);
    }
}
