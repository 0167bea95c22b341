/*
 * Lazily created singleton that holds the application Context, plus a shared flag for whether
 * initialization succeeded. Creating the instance and setting the context both synchronize on the
 * same lock, and the context can be set only once.
 */
package net.garrimex.go2global.common;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class Go2GlobalContext {

    private static final Object lock = new Object();

    @SuppressLint("StaticFieldLeak")
    private static Go2GlobalContext INSTANCE;

    /**
     * Public, static and starting false, so any code can read or change it without going through
     * the instance.
     */
    public static AtomicBoolean successfullyInit = new AtomicBoolean(false);

    private Context context;

    private Go2GlobalContext() {
    }

    public static Go2GlobalContext getInstance() {
        // Double-checked: the outer test skips locking once the instance exists, and the inner
        // test stops two threads that both saw null from each building an instance.
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new Go2GlobalContext();
                }
            }
        }
        return INSTANCE;
    }

    public void setContext(Context context) {
        synchronized (lock) {
            // The first non-null context is kept and later calls leave it unchanged; passing null
            // while none is stored leaves the field null.
            if (this.context == null) {
                this.context = context;
            }
        }
    }

    public Context getContext() {
        // Returns null until setContext has been called with a non-null value.
        return context;
    }

}
