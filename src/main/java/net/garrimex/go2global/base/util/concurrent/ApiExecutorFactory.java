package net.garrimex.go2global.base.util.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Hands out the executor the SDK runs its work on: async work on a background pool, sync work one
 * task after another on a single thread, UI work on the main looper. Delays are in milliseconds.
 */
public class ApiExecutorFactory {

    private static final ApiExecutor HANDLER_EXECUTOR = new HandlerExecutor();

    public static ApiExecutor getHandlerExecutor() {
        return HANDLER_EXECUTOR;
    }

    private static class HandlerExecutor implements ApiExecutor {

        private final ExecutorService asyncPool = Executors.newCachedThreadPool();
        private final ExecutorService syncQueue = Executors.newSingleThreadExecutor();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void runAsync(Runnable runnable) {
            asyncPool.execute(runnable);
        }

        @Override
        public void runAsyncDelayed(Runnable runnable, long delay) {
            runLater(asyncPool, runnable, delay);
        }

        @Override
        public void runSync(Runnable runnable) {
            syncQueue.execute(runnable);
        }

        @Override
        public void runSyncDelayed(Runnable runnable, long delay) {
            runLater(syncQueue, runnable, delay);
        }

        @Override
        public void runOnUiThread(Runnable runnable) {
            mainHandler.post(runnable);
        }

        private void runLater(final ExecutorService executor, final Runnable runnable, long delay) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executor.execute(runnable);
                }
            }, delay);
        }

        @Override
        public void awaitForSyncExecution() {
            Future<?> marker = syncQueue.submit(new Runnable() {
                @Override
                public void run() {
                }
            });
            try {
                marker.get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
