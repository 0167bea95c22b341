/*
 * One shared wrapper over the private go2global_sp preferences; init must run before put or
 * getString, which otherwise fail on the null mSp.
 */
package net.garrimex.go2global.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences.
 */
public class SpUtil {

    private static final SpUtil INSTANCE = new SpUtil();
    private SharedPreferences mSp;

    public static SpUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mSp = context.getSharedPreferences("go2global_sp", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, yet later reads in this process already see the
        // new value.
        mSp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as "", the same as a stored empty value.
        return mSp.getString(key, "");
    }
}
