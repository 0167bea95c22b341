/*
 * Caches the real display size in pixels and the density in dpi as static values.
 * prepareScreenInfo must run with an activity before the getters; until then they return 0.
 */
package net.garrimex.go2global.logic.screenshot;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size and density of the screen, read from an activity by prepareScreenInfo.
 */
public class ScreenUtil {

    private static int sScreenWidth;
    private static int sScreenHeight;
    private static int sScreenDensity;

    public static void prepareScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the system bars, so width and height cover the whole display
        // rather than the app's usable area.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
        sScreenDensity = metrics.densityDpi;
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static int getScreenDensity() {
        return sScreenDensity;
    }
}
