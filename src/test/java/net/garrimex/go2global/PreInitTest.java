package net.garrimex.go2global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import net.garrimex.go2global.init.Go2Global;

/** Its own JVM, so the SDK has not been initialised. */
public class PreInitTest extends HostTestBase {

    @Test
    public void lookupBeforeInitIsEmptyAndLogsOnlyWhenEnabled() {
        assertEquals("", Go2Global.getString("home_title"));
        assertEquals("Retry", Go2Global.getPageString("main", "btn_retry", "Retry"));
        assertFalse(logged());
        Go2Global.setLogEnable(true);
        assertEquals("", Go2Global.getString("home_title"));
        assertTrue(logged());
    }

    private static boolean logged() {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("init() yet"));
    }
}
