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
        mRepo = (R) newTypeArgument(getClass(), 1, context);
    }

    /**
     * An instance of the owner's type argument at index, built with its (Context) constructor;
     * null when that argument is no class (a raw type or an interface).
     */
    public static Object newTypeArgument(Class<?> owner, int index, Context context) {
        Type type = owner.getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        Type argument = ((ParameterizedType) type).getActualTypeArguments()[index];
        if (!(argument instanceof Class) || ((Class<?>) argument).isInterface()) {
            return null;
        }
        try {
            return ((Class<?>) argument).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + argument, e);
        }
    }

    public void attachView(V view) {
        mView = view;
    }

    protected <T> void post(String url, JsonObject params, ReqCallback<T> callback) {
        GarriMexRequest.getInstance().requestPostByJson(url, params, callback);
    }
}
