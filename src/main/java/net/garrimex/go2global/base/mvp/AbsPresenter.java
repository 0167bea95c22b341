package net.garrimex.go2global.base.mvp;

import android.content.Context;

import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.garrimex.go2global.base.net.GarriMexRequest;
import net.garrimex.go2global.base.net.callback.ReqCallback;

/**
 * Base presenter: mRepo is built from the second type argument when that is a class with a
 * (Context) constructor; the view is handed over by attachView.
 */
public abstract class AbsPresenter<V extends IView, R extends IRepository> {

    protected Context mContext;
    protected V mView;
    protected R mRepo;

    @SuppressWarnings("unchecked")
    public AbsPresenter(Context context) {
        mContext = context;
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type repoType = ((ParameterizedType) type).getActualTypeArguments()[1];
            if (repoType instanceof Class && !((Class<?>) repoType).isInterface()) {
                try {
                    mRepo = (R) ((Class<?>) repoType).getConstructor(Context.class).newInstance(context);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + repoType, e);
                }
            }
        }
    }

    public void attachView(V view) {
        mView = view;
    }

    protected <T> void post(String url, JsonObject params, ReqCallback<T> callback) {
        GarriMexRequest.getInstance().requestPostByJson(url, params, callback);
    }
}
