/*
 * Three callbacks keyed by a permission string: one for denial, and two for the rationale and
 * ignored cases, which also carry a message.
 */
package net.garrimex.go2global.base.util.permission;

public interface IPermissionCallback {
    void onPermissionDenied(String permission);

    void onPermissionRational(String permission, String message);

    void onPermissionIgnored(String permission, String message);
}
