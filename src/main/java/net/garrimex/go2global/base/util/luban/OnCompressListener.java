/*
 * Callbacks for one compression run: a start notice, then either the resulting File on success or
 * the Throwable on failure.
 */
package net.garrimex.go2global.base.util.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
