/*
 * Reads the host app's version name and launch intent from the package manager, for the package of
 * the given context.
 */
package net.garrimex.go2global.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Facts about the host app.
 */
public class AppInfoUtil {

    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    public static Intent getLaunchIntent(Context context) {
        // Null when the package has no launcher entry.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
