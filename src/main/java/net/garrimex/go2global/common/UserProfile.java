/*
 * Mutable static user fields, each empty by default except CUSTOM_DATA, which starts as a JSON
 * object holding an empty metadata map.
 */
package net.garrimex.go2global.common;

public class UserProfile {
    public static String USER_ID = "";
    public static String USER_NAME = "";
    public static String SERVER_ID = "";
    public static String USER_TAG = "";
    public static String CUSTOM_DATA = "{\"elva-custom-metadata\":{}}";
}
