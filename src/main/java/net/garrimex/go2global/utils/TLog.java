/*
 * Error logging under a default tag that prints nothing until initLog(true).
 */
package net.garrimex.go2global.utils;

import android.util.Log;

/**
 * SDK log: prints only after initLog(true).
 */
public class TLog {

    private static final String TAG = "Go2Global";
    private static boolean sEnable = false;

    public static void initLog(boolean enable) {
        sEnable = enable;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // Both overloads pass through this check, so with logging off every message is dropped.
        if (sEnable) {
            Log.e(tag, msg);
        }
    }
}
