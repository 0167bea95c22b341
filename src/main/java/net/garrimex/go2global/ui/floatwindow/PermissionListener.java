/*
 * Reports whether a permission request succeeded or failed.
 */
package net.garrimex.go2global.ui.floatwindow;

public interface PermissionListener {

    void onSuccess();
    void onFail();
}
