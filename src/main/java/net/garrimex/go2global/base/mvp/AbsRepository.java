package net.garrimex.go2global.base.mvp;

import android.content.Context;

import java.lang.reflect.Field;

import net.garrimex.go2global.common.API;
import net.garrimex.go2global.common.Const;
import net.garrimex.go2global.utils.SpUtil;
import net.garrimex.go2global.utils.TLog;

/**
 * Base repository: keeps the context and the preferences, and writes the static settings of
 * Const and API by field name ("Const.APP_KEY", "API.HOST_URL").
 */
public abstract class AbsRepository implements IRepository {

    protected Context mContext;
    protected SpUtil mSp;

    public AbsRepository(Context context) {
        mContext = context;
        mSp = SpUtil.getInstance();
    }

    public void updateConst(String key, Object value) {
        setStaticField(Const.class, key, value);
    }

    public void updateAPI(String key, Object value) {
        setStaticField(API.class, key, value);
    }

    private void setStaticField(Class<?> holder, String key, Object value) {
        try {
            Field field = holder.getField(key.substring(key.indexOf('.') + 1));
            field.set(null, value);
        } catch (Exception e) {
            TLog.e("update " + key + " failed: " + e);
        }
    }
}
