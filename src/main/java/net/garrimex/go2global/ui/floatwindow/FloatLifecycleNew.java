/*
 * Tracks when the app's launcher activity comes to or leaves the foreground, and when the Home key
 * closes system dialogs, reporting each event to a LifecycleListener. The constructor registers
 * the object both as activity lifecycle callbacks and as a broadcast receiver, and reads the
 * launcher activity's class name once for later matching.
 */
package net.garrimex.go2global.ui.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import net.garrimex.go2global.utils.AppInfoUtil;

public class FloatLifecycleNew extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private Context mContext;

    private String launchActivityName;
    private LifecycleListener mLifecycleListener;

    FloatLifecycleNew(Context applicationContext, boolean showFlag, Class[] filterActivities, LifecycleListener lifecycleListener) {

        // The context is cast to Application, so it must be the application object itself.
        mContext = applicationContext;

        this.mLifecycleListener = lifecycleListener;

        ((Application) applicationContext).registerActivityLifecycleCallbacks(this);
        applicationContext.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        Intent launchIntent = AppInfoUtil.getLaunchIntent(mContext);
        if (launchIntent != null && launchIntent.getComponent() != null) {
            ComponentName component = launchIntent.getComponent();
            // If no launch intent or component is found, the name stays null, the resume and pause
            // checks never match, and onShow and onHide are never sent.
            launchActivityName = component.getClassName();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Matching is by full class name, so only the launcher activity triggers show and hide.
        if (activity.getClass().getName().equals(launchActivityName)) {
            mLifecycleListener.onShow();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getClass().getName().equals(launchActivityName)) {
            mLifecycleListener.onHide();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Only the home-key reason reaches the listener; other reasons for closing system
            // dialogs are ignored.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mLifecycleListener.onBackToDesktop();
            }
        }
    }
}
