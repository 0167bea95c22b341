/*
 * Contract for running Runnables asynchronously, synchronously or on the UI thread, with delayed
 * variants of the first two and a method that waits on synchronous execution; the delay unit is
 * not fixed here.
 */
package net.garrimex.go2global.base.util.concurrent;

public interface ApiExecutor {

    void runAsync(Runnable runnable);

    void runAsyncDelayed(Runnable runnable, long delay);

    void runSync(Runnable runnable);

    void runSyncDelayed(Runnable runnable, long delay);

    void runOnUiThread(Runnable runnable);

    void awaitForSyncExecution();
}
