package net.garrimex.go2global;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import net.garrimex.go2global.common.API;
import net.garrimex.go2global.init.Go2Global;
import stubs.android.MediaStoreProvider;
import stubs.server.StubServer;

/**
 * Does the host's part: the stub server, API pointed at it, the MediaStore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected static final String KEY = "demo-app-key";

    protected StubServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = new StubServer(new File("stubs/server/data"));
        API.REQUEST_SCHEME = "http://";
        API.HOST_URL_CN = server.address();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper at least once and until the condition holds, 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (!condition.getAsBoolean());
    }

    /** Waits, 10 s at most, for the condition while the main looper's tasks stay queued. */
    protected static void waitQueued(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** init, then the ready callback's value. */
    protected Boolean init(String key, String lang) throws InterruptedException {
        AtomicReference<Boolean> ready = new AtomicReference<>();
        Go2Global.init(app, key, lang, false);
        Go2Global.setOnTranslationPreparedCallback(ready::set);
        waitFor(() -> ready.get() != null);
        return ready.get();
    }

    /** Whether the log holds a message with this text. */
    protected static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }
}
