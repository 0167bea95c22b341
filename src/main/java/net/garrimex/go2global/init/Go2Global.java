package net.garrimex.go2global.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import net.garrimex.go2global.base.util.concurrent.ApiExecutorFactory;
import net.garrimex.go2global.config.UserConfig;
import net.garrimex.go2global.logic.callback.OnTranslationPreparedListener;

/**
 * Static entry point: every call forwards to the Go2GlobalCore singleton. Calls that show UI are
 * posted to the UI thread; the others run on the caller's thread.
 */
public class Go2Global {

    /**
     * Initializes the SDK.
     *
     * @param context  callback context
     * @param appKey   app key
     * @param language app default language
     */
    public static void init(Context context, String appKey, String language, boolean isInternationalizing) {
        // Same as the five-argument init with isBuildDebug set to false.
        init(context, appKey, language, isInternationalizing, false);
    }

    /**
     * Initializes the SDK.
     *
     * @param context  callback context
     * @param appKey   app key
     * @param language app default language
     */
    public static void init(Context context, String appKey, String language, boolean isInternationalizing,
                            boolean isBuildDebug) {
        Go2GlobalCore.getInstance().init(context, appKey, language, isInternationalizing, isBuildDebug);
    }

    /**
     * 据index获取字符串
     *
     * @param code 字符串code
     * @return 当前页面code对应的字符串
     * @deprecated use {@link Go2Global#getPageString(String, String)}
     */
    @Deprecated
    public static String getString(final String code) {
        // No page id is passed, so the lookup is not scoped to a page. Before init this returns
        // "".
        return Go2GlobalCore.getInstance().getString(null, code, null);
    }


    /**
     * 根据index，获取字符串
     *
     * @param code       字符串code
     * @param defaultVal 如果code为null 或者code不存在，则返回defaultVal
     * @return 当前页面code对应的字符串
     * @deprecated use {@link Go2Global#getPageString(String, String, String)}
     */
    @Deprecated
    public static String getString(final String code, final String defaultVal) {

        String result = getString(code);
        // Both null and "" fall back to defaultVal, so a string that is empty in the data is still
        // replaced. Before init, getString("x", "Retry") returns "Retry".
        if (TextUtils.isEmpty(result)) {
            result = defaultVal;
        }

        return result;
    }

    /**
     * 根据pageId，获取字符串
     *
     * @param pageId 页面id（panel_on的值）
     * @param code   字符串code
     * @return 当前页面code对应的字符串
     */
    public static String getPageString(final String pageId, final String code) {
        return Go2GlobalCore.getInstance().getString(pageId, code, null);
    }

    /**
     * 根据pageId，获取字符串
     *
     * @param pageId 页面id（panel_on的值）
     * @param code   字符串code
     * @return 当前页面code对应的字符串
     */
    public static String getPageString(final String pageId, final String code, String defaultVal) {

        String result = getPageString(pageId, code);
        // Same fallback rule as getString: a null or empty result yields defaultVal.
        if (TextUtils.isEmpty(result)) {
            result = defaultVal;
        }

        return result;
    }


    /**
     * Jump to the feedback page.
     *
     * @param code string code to evaluate
     */
    public static void evaluateString(final String code) {

        // Posted to the UI thread because the core starts an activity. Before init the core does
        // nothing.
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Go2GlobalCore.getInstance().evaluateString(code);
            }
        });
    }


    /**
     * Optional
     * <p>
     * Set user information.
     *
     * @param userConfig user information
     */
    public static void updateUserInfo(final UserConfig userConfig) {

        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Go2GlobalCore.getInstance().updateUserInfo(userConfig);
            }
        });
    }


    /**
     * When the user switches the language, you need to change the language
     *
     * @param language target language
     */
    public static void updateLanguage(final String language) {
        // Runs on the caller's thread, unlike the UI-facing calls.
        Go2GlobalCore.getInstance().updateLanguage(language);
    }


    /**
     * set log enable
     */
    public static void setLogEnable(boolean enable) {
        Go2GlobalCore.getInstance().setLogEnable(enable);
    }


    /**
     * Used to mark the base Activity.
     *
     * @param activity base activity
     */
    public static void setAppActivity(Activity activity) {
        // The core keeps this reference for screenshots. It is checked with isFinishing before
        // each capture.
        Go2GlobalCore.getInstance().setAppActivity(activity);
    }

    /**
     * @param pageId The string of panel_on, which is the page where you want to comprehend
     */
    public static void setScreenshotPageId(String pageId) {
        // Not posted here. When auto screenshots are enabled, the core schedules the capture on
        // the main looper itself.
        Go2GlobalCore.getInstance().setScreenshotPageId(pageId);
    }


    /**
     * Show Screenshot Floating Window
     */
    public static void showFloatingWindow() {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Go2GlobalCore.getInstance().showFloatingWindow();
            }
        });
    }

    /**
     * show automatic screenshot floating window
     */
    public static void showAutoScreenshotFloatingWindow() {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Go2GlobalCore.getInstance().showAutoScreenshotFloatingWindow();
            }
        });
    }

    /**
     * 给java层回调
     */
    public static void setOnTranslationPreparedCallback(OnTranslationPreparedListener listener) {
        // Before init the listener is kept in a single field, so this call and
        // registerCocos2dxTranslationPreparedCallback overwrite each other.
        Go2GlobalCore.getInstance().setOnLanguagePreparedListener(listener);
    }

    /**
     * 给cocos2d c++层回调
     */
    public static void registerCocos2dxTranslationPreparedCallback() {
        // The native method must be loaded and implemented before this callback fires; otherwise
        // the JVM throws UnsatisfiedLinkError.
        Go2GlobalCore.getInstance().setOnLanguagePreparedListener(new OnTranslationPreparedListener() {
            @Override
            public void onDataRetrieved(boolean isSuccess) {

                onCocos2dxTranslationPrepared(isSuccess);
            }
        });
    }


    // c++层实现该方法，接收init key success callback
    public native static void onCocos2dxTranslationPrepared(boolean isSuccess);


    // native init
    public static native void init(Context context, String appKey, String lang, boolean isDebugMode,
                                   boolean isBuildDebug, boolean feedbackContainCatalog);
}
