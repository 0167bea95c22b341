package net.garrimex.go2global.base.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.Arrays;

import net.garrimex.go2global.base.ui.BaseActivity;
import net.garrimex.go2global.utils.TLog;

/**
 * Asks the host activity's user for one permission and hands the Permission.Result to the host's
 * method annotated with @Permission for the request code, else to BaseActivity.launchPicker.
 */
public class GarriMexPermissions {

    private static final GarriMexPermissions INSTANCE = new GarriMexPermissions();

    private Activity mHost;
    private int mRequestCode;
    private String mPermission;

    public static GarriMexPermissions getInstance() {
        return INSTANCE;
    }

    public GarriMexPermissions setHost(Activity host) {
        mHost = host;
        return this;
    }

    public GarriMexPermissions setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public GarriMexPermissions setRequestPermission(String permission) {
        mPermission = permission;
        return this;
    }

    /**
     * NONE when the permission is empty or not in the manifest, GRANTED when held, RATIONAL when
     * the system asks for an explanation first; otherwise the system dialog is shown and the host
     * passes its answer to onRequestPermissionsResult.
     */
    public void request() {
        if (TextUtils.isEmpty(mPermission) || !isDeclared()) {
            deliver(Permission.Result.NONE);
        } else if (ContextCompat.checkSelfPermission(mHost, mPermission) == PackageManager.PERMISSION_GRANTED) {
            deliver(Permission.Result.GRANTED);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mHost, mPermission)) {
            deliver(Permission.Result.RATIONAL);
        } else {
            ActivityCompat.requestPermissions(mHost, new String[]{mPermission}, mRequestCode);
        }
    }

    /**
     * A refusal is DENIED while the system may still ask, GO_SETTING once it no longer does.
     */
    public void onRequestPermissionsResult(boolean granted) {
        if (granted) {
            deliver(Permission.Result.GRANTED);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mHost, mPermission)) {
            deliver(Permission.Result.DENIED);
        } else {
            deliver(Permission.Result.GO_SETTING);
        }
    }

    private boolean isDeclared() {
        try {
            String[] declared = mHost.getPackageManager()
                    .getPackageInfo(mHost.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return declared != null && Arrays.asList(declared).contains(mPermission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void deliver(Permission.Result result) {
        for (Method method : mHost.getClass().getDeclaredMethods()) {
            Permission permission = method.getAnnotation(Permission.class);
            if (permission != null && permission.requestCode() == mRequestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(mHost, result, null);
                } catch (Exception e) {
                    TLog.e("permission callback failed: " + e);
                }
                return;
            }
        }
        if (mHost instanceof BaseActivity) {
            ((BaseActivity<?>) mHost).launchPicker(result, null);
        }
    }
}
