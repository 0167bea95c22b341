package net.garrimex.go2global.base.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the host's method that receives the result of the permission request with this code:
 * {@code void method(Permission.Result result, IPermissionCallback callback)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {

    int requestCode();

    enum Result {
        GRANTED,
        DENIED,
        RATIONAL,
        GO_SETTING,
        NONE
    }
}
