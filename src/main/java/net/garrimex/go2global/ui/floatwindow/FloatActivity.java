/*
 * Asks for overlay permission on behalf of any number of callers. request answers at once when
 * overlays are already allowed. Otherwise it queues the listener and launches this activity only
 * if no request is pending. The activity opens the settings page and, when that returns, gives
 * every queued listener the same granted or refused outcome. The queue is static and guarded by
 * the class lock.
 */
package net.garrimex.go2global.ui.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Invisible screen that opens the system's overlay permission page and tells the waiting
 * listeners the outcome.
 */
public class FloatActivity extends Activity {

    private static final int REQUEST_OVERLAY = 756;
    /**
     * Null means no request is in flight; a non-null list means the activity was launched and its
     * result is still pending.
     */
    private static List<PermissionListener> sListeners;

    static synchronized void request(Context context, PermissionListener listener) {
        // Below API 23 the permission check is skipped, so the listener is told success
        // synchronously and is never queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            listener.onSuccess();
            return;
        }
        if (sListeners == null) {
            // Only the caller that creates the list starts the activity; later callers before the
            // result just join the list.
            sListeners = new ArrayList<>();
            Intent intent = new Intent(context, FloatActivity.class);
            // NEW_TASK lets the activity start from a context that is not an activity, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        sListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY) {
            // The outcome is read from the live setting, not from resultCode.
            boolean granted = Settings.canDrawOverlays(this);
            List<PermissionListener> listeners;
            // The list is taken and cleared under the lock, so a request arriving during
            // notification launches a fresh activity instead of joining an answered list;
            // listeners then run outside the lock.
            synchronized (FloatActivity.class) {
                listeners = sListeners;
                sListeners = null;
            }
            for (PermissionListener listener : listeners) {
                if (granted) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
        }
        // Finishes on every result, including other request codes, so the invisible screen does
        // not stay open.
        finish();
    }
}
