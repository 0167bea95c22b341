/*
 * Process-wide SDK settings: fixed build-type codes, a version and a platform code, plus mutable
 * static fields for the app key, target language, build type, translation file, sampling and
 * screenshot switches.
 */
package net.garrimex.go2global.common;

import java.util.Locale;

import net.garrimex.go2global.utils.LocaleUtil;

public class Const {

    public static final String BUILD_TYPE_DEBUG = "1";
    public static final String BUILD_TYPE_RELEASE = "2";
    public static final String SDK_VERSION = "1.3.19";
    public static final String SDK_PLATFORM = "2";

    public static String APP_KEY = "";
    /**
     * Computed once, when the class loads, from the language of the default locale at that moment
     * and passed through LocaleUtil; a later locale change is not reflected unless this field is
     * reassigned.
     */
    public static String TARGET_LAN = LocaleUtil.getFormatLanguage(Locale.getDefault().getLanguage());
    /**
     * Holds one of the two build-type codes above and starts as the release code.
     */
    public static String BUILD_TYPE = BUILD_TYPE_RELEASE;
    public static String APP_VERSION = "";
    public static String TRANSLATION_FILE = "";
    public static boolean TOGGLE_ENABLE_SAMPLING = false;
    /**
     * Zero by default, matching sampling being switched off.
     */
    public static double SAMPLING_RATE_VALUE = 0;
    public static String SAMPLING_TAGS = "";
    public static boolean TOGGLE_TAKE_SCREENSHOT = true;

    //enable autoCaptureScreenshot
    public static boolean TOGGLE_AUTO_TAKE_SCREENSHOT = false;

    // The maximum local cache screenshot count.
    public static int SCREENSHOT_CACHE_COUNT = 5;
}
