package net.garrimex.go2global.base.net.callback;

/**
 * Answer of a request, on the UI thread. T is what the answer's data is turned into; String keeps
 * it as raw text.
 */
public abstract class ReqCallback<T> {

    public abstract void onReqSuccess(T result);

    /**
     * @return whether the failure was handled
     */
    public boolean onFailure(int code, String msg) {
        return false;
    }
}
