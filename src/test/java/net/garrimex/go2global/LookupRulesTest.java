/*
 * Checks what lookups answer around initialisation. Before init, getString gives an empty string
 * and getPageString gives its passed default, with the not-initialised warning logged only once
 * logging is on. After init, lookups still answer after the memory cache is cleared, and an
 * unknown code gives an empty string.
 */
package net.garrimex.go2global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.garrimex.go2global.init.Go2Global;
import net.garrimex.go2global.init.Go2GlobalCore;
import net.garrimex.go2global.logic.local.MemoryManager;

/** Its own JVM, so the SDK has not been initialised. */
public class LookupRulesTest extends HostTestBase {

    @Test
    public void lookupIsEmptyBeforeInitAndFallsBackToTheFileAfter() throws Exception {
        assertEquals("", Go2Global.getString("home_title"));
        assertEquals("Retry", Go2Global.getPageString("main", "btn_retry", "Retry"));
        // The same uninitialised lookup leaves no message until setLogEnable(true) is called
        // below.
        assertFalse(logged("init() yet"));
        Go2Global.setLogEnable(true);
        assertEquals("", Go2Global.getString("home_title"));
        assertTrue(logged("init() yet"));

        assertTrue(init(KEY, "en"));
        waitFor(() -> "Home page".equals(Go2Global.getString("home_title")));
        MemoryManager.getInstance().clear();
        assertEquals("Goodbye", Go2Global.getString("farewell"));
        assertEquals("", Go2Global.getString("no_such_code"));
        // The expected text has "3" before "the cart", so the arguments are not simply placed in
        // the order they are passed.
        assertEquals("3 items in the cart", Go2GlobalCore.getInstance().getString("main", "items_in", new String[]{"the cart", "3"}));
    }
}
