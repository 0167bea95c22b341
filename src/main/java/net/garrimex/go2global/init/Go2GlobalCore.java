/*
 * Holds the process-wide SDK state behind the public Go2Global calls: an application context, the
 * last marked Activity and an InitPresenter built by init. Most operations first check that init
 * has stored a context. They then delegate to the presenter or to ScreenShotHelper, and before
 * init they log and return an empty value or do nothing. A translation listener set before init
 * waits in a field and is handed to the presenter when init creates it. Screenshot calls also need
 * the marked Activity and an API level from 21 to 28.
 */
package net.garrimex.go2global.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.util.HashMap;

import net.garrimex.go2global.common.Const;
import net.garrimex.go2global.common.Go2GlobalContext;
import net.garrimex.go2global.common.IntentValues;
import net.garrimex.go2global.config.UserConfig;
import net.garrimex.go2global.logic.callback.OnTranslationPreparedListener;
import net.garrimex.go2global.logic.presenter.InitPresenter;
import net.garrimex.go2global.logic.screenshot.ScreenShotHelper;
import net.garrimex.go2global.ui.activity.EvaluateActivity;
import net.garrimex.go2global.utils.SpUtil;
import net.garrimex.go2global.utils.TLog;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Go2GlobalCore {

    /**
     * Set only by init; checkSdkInitStatus treats a non-null value here as the sign that the SDK
     * is initialised.
     */
    private Context mContext;
    /**
     * Used for screenshots and the capture permission. It is set by setAppActivity, or by init
     * when the given context is an Activity, and it is never cleared here.
     */
    private Activity mActivity;
    private InitPresenter mPresenter;

    /**
     * Bound to the main looper, so the delayed automatic screenshot runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // translation callback
    private OnTranslationPreparedListener onTranslationListener;

    public void init(Context context, String appKey, String language, boolean isInternationalizing,
                     boolean isBuildDebug) {

        // TextUtils.isEmpty rejects both a null and an empty key, and it does so before any state
        // changes, so a rejected call leaves the core uninitialised.
        if (TextUtils.isEmpty(appKey)) throw new IllegalArgumentException("AppKey cannot be null");

        // Only the application context is stored here; an Activity passed in is kept separately
        // through setAppActivity below.
        this.mContext = context.getApplicationContext();
        Go2GlobalContext.getInstance().setContext(mContext);

        if (context instanceof Activity) {
            this.setAppActivity((Activity) context);
        }

        // SpUtil is set up before the presenter is created and starts preparing translations.
        SpUtil.getInstance().init(mContext);

        mPresenter = new InitPresenter(mContext, appKey, language, isInternationalizing, isBuildDebug);
        // Passes on a listener registered before init. Once a presenter exists,
        // setOnLanguagePreparedListener goes straight to it and no longer updates this field, so a
        // second init reuses the last listener set before the first.
        mPresenter.setLoadingListener(onTranslationListener);
        mPresenter.prepareGlobalTranslation();
    }


    /**
     * 强制更新最新的字符串配置
     */
    public void forceUpdate() {
        // Reruns the same preparation that init started, on the existing presenter.
        if (!checkSdkInitStatus()) return;

        mPresenter.prepareGlobalTranslation();
    }

    /**
     * 获取字符串
     *
     * @param pageId 当前页面string 的 panel_on or panel_id
     * @param code   当前字符串stringIndex
     * @return 当前页面string 的stringIndex所对应的字符串
     */
    public String getString(final String pageId, final String code, String[] keys) {

        // Before init this returns an empty string, which a caller sees the same way as a missing
        // translation.
        if (!checkSdkInitStatus()) return "";

        return mPresenter.getStringById(pageId, code, keys);
    }


    /**
     * Optional
     * <p>
     * Update user information.
     */
    public void updateUserInfo(UserConfig config) {

        if (!checkSdkInitStatus()) return;

        mPresenter.updateUserInfo(config);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public String getStringInternal(String index) {

        if (!checkSdkInitStatus()) return "";

        return mPresenter.getStringInternal(index);
    }


    /**
     * 对当前Activity截屏
     */
    public void takeScreenshot(String pageId) {

        if (!checkSdkInitStatus()) return;

        // The activity is read when the call runs. A delayed call from setScreenshotPageId
        // therefore uses whatever Activity was marked most recently, and a finishing one is
        // refused.
        if (mActivity == null || mActivity.isFinishing()) {
            TLog.e("GarriMex", "Caught runtime exception, please check if your activity is still running.");
            return;
        }

        // Outside API 21 to 28 the method only logs: for example, SDK 29 or SDK 19 returns without
        // a screenshot.
        if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT > 28) {
            TLog.e("Go2Global#takeScreenshot is only available between API 21 and 28.");
            return;
        }

        mPresenter.takeScreenshot(mActivity, pageId);
    }


    /**
     * 该方法用于申请截屏权限
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void requestCapturePermission() {

        if (!checkSdkInitStatus()) return;

        if (mActivity == null || mActivity.isFinishing()) {
            TLog.e("GarriMex", "Caught runtime exception, please check if your activity is still running.");
            return;
        }

        // Uses the same activity and API checks as takeScreenshot, so permission is asked only
        // where a screenshot could be taken.
        if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT > 28) {
            TLog.e("Go2Global#takeScreenshot is only available between API 21 and 28.");
            return;
        }

        ScreenShotHelper.getInstance().requestCapturePermission(mActivity);
    }


    /**
     * This code is used to jump to the string feedback page.
     */
    public void evaluateString(final String code) {

        if (!checkSdkInitStatus()) return;

        Intent intent = new Intent(mContext, EvaluateActivity.class);
        intent.putExtra(IntentValues.EVALUATE_CODE, code);

        // mandatory for activity run from non-activity context
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(intent);
    }


    /**
     * Returns all phrases.
     *
     * @return All string translation list
     */
    public HashMap<String, String> getAllPhrase() {

        // Returns a fresh empty map before init rather than null.
        if (!checkSdkInitStatus()) return new HashMap<>();

        return mPresenter.getAllData();
    }


    /**
     * At runtime, you need to change the language
     *
     * @param language target language
     */
    public void updateLanguage(final String language) {

        if (!checkSdkInitStatus()) return;

        mPresenter.updateLanguage(language);
    }


    /**
     * set show log
     */
    public void setLogEnable(boolean enable) {
        // Has no init check, so logging can be switched on before init.
        TLog.initLog(enable);
    }


    /**
     * translation callback
     */
    public void setOnLanguagePreparedListener(OnTranslationPreparedListener listener) {

        if (mPresenter == null) {
            this.onTranslationListener = listener;
        } else {
            mPresenter.setLoadingListener(listener);
        }
    }


    /**
     * Activity reference.
     */
    public void setAppActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @param pageId The string of panel_on, which is the page where you want to comprehend.
     */
    public void setScreenshotPageId(final String pageId) {

        if (!checkSdkInitStatus()) return;

        mPresenter.setScreenshotPageId(pageId);

        // With the auto toggle on, the screenshot follows 300 ms later. The delayed task repeats
        // the init, activity and API checks when it runs, and it is not cancelled if the page id
        // changes in the meantime.
        if (Const.TOGGLE_AUTO_TAKE_SCREENSHOT) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    takeScreenshot(pageId);
                }
            }, 300);
        }

    }


    /**
     * Show Screenshot Floating Window
     */
    public void showFloatingWindow() {

        // The toggle is checked before init, so with the toggle off nothing is logged even when
        // init was never called.
        if (!Const.TOGGLE_TAKE_SCREENSHOT) return;

        if (!checkSdkInitStatus()) return;

        mPresenter.showFloatingWindow();
    }


    /**
     * show automatic screenshot floating window
     */
    public void showAutoScreenshotFloatingWindow() {

        if (!Const.TOGGLE_TAKE_SCREENSHOT) return;

        if (!checkSdkInitStatus()) return;

        mPresenter.showAutoScreenshotFloatingWindow();
    }


    public static Go2GlobalCore getInstance() {
        return Holder.getInstance();
    }

    private static class Holder {
        private static Go2GlobalCore instance;

        private static Go2GlobalCore getInstance() {

            // Builds the instance on the first call and returns that same one on every later call.
            if (instance == null) {
                instance = new Go2GlobalCore();
            }
            return instance;
        }
    }


    private boolean checkSdkInitStatus() {
        if (mContext == null) {
            TLog.e("have you called GarriMexTranslate#init() yet?");
            return false;
        }
        return true;
    }


}
