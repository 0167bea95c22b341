/*
 * Checks that init results reach native code. It loads a test native library and registers the
 * callback. After that, a valid key should leave the PREPARED system property true and a wrong key
 * should leave it false.
 */
package net.garrimex.go2global;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import net.garrimex.go2global.init.Go2Global;

/** Its own JVM, so the native callback is registered before the first init. */
public class Cocos2dxCallbackTest extends HostTestBase {

    private static final String PREPARED = "cocos2dx.translation.prepared";

    @Test
    public void nativeSideHearsTheOutcomeOfInit() throws Exception {
        // The native library is loaded first, before registration and the first init.
        System.load(new File("target/native/libcocos2dx.so").getAbsolutePath());
        Go2Global.registerCocos2dxTranslationPreparedCallback();

        Go2Global.init(app, KEY, "en", false);
        // Waits for any value to appear, then requires it to be true.
        waitFor(() -> System.getProperty(PREPARED) != null);
        assertTrue(Boolean.parseBoolean(System.getProperty(PREPARED)));

        Go2Global.init(app, "wrong-key", "en", false);
        // Waits for false specifically, because the property still holds the true from the first
        // init.
        waitFor(() -> "false".equals(System.getProperty(PREPARED)));
        assertFalse(Boolean.parseBoolean(System.getProperty(PREPARED)));
    }
}
