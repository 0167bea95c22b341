package net.garrimex.go2global.base.net.callback;

/**
 * Answer of a file upload, on the UI thread.
 */
public abstract class UploadCallback<T> extends ReqCallback<T> {
}
