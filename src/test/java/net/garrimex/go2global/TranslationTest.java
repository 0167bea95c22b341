/*
 * Checks how translations are loaded and served. Init stores the newest version number per
 * language and serves lookups, falling back to a given default. forceUpdate and language switches
 * report through the prepared callback. A stored older version is patched up to the newest one,
 * but a patch that does not apply leaves both file and version. A wrong key, an empty key or a
 * failed download leaves the SDK not ready.
 */
package net.garrimex.go2global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import net.garrimex.go2global.common.Const;
import net.garrimex.go2global.init.Go2Global;
import net.garrimex.go2global.init.Go2GlobalCore;
import net.garrimex.go2global.logic.local.FileUtil;
import net.garrimex.go2global.logic.local.MemoryManager;
import net.garrimex.go2global.utils.SpUtil;

public class TranslationTest extends HostTestBase {

    @Test
    public void initLoadsStringsForLookupAndForceUpdate() throws Exception {
        assertTrue(init(KEY, "en"));
        assertEquals(KEY, Const.APP_KEY);
        // The version is stored under the language code; the server's newest en file is number 2.
        assertEquals("2", SpUtil.getInstance().getString("en"));
        assertEquals("Home page", Go2Global.getString("home_title"));
        assertEquals("Goodbye", Go2Global.getPageString("main", "farewell", "x"));
        assertEquals("Retry", Go2Global.getString("nope", "Retry"));
        assertEquals(5, Go2GlobalCore.getInstance().getAllPhrase().size());

        AtomicInteger ready = new AtomicInteger();
        // The callback stores 1 for success and -1 for failure, so 0 means it has not run yet.
        Go2Global.setOnTranslationPreparedCallback(ok -> ready.set(ok ? 1 : -1));
        Go2GlobalCore.getInstance().forceUpdate();
        waitFor(() -> ready.get() != 0);
        assertEquals(1, ready.get());
    }

    @Test
    public void languageSwitchServesTheOtherLanguage() throws Exception {
        assertTrue(init(KEY, "en"));
        AtomicReference<String> loaded = new AtomicReference<>();
        // String.valueOf turns a null lookup into "null", so the reference is set whenever the
        // callback runs, whether or not the code was found.
        Go2Global.setOnTranslationPreparedCallback(ok -> loaded.set(String.valueOf(MemoryManager.getInstance().getString("greeting"))));
        Go2Global.updateLanguage("ZH");
        // The target language is lowercased and set at once, before the new file has loaded.
        assertEquals("zh", Const.TARGET_LAN);
        waitFor(() -> loaded.get() != null);
        assertEquals("你好", loaded.get());
    }

    @Test
    public void olderStoredVersionIsPatched() throws Exception {
        String v1 = read("stubs/server/data/en/1.json");
        // With version 1 stored, the server offers a 1-to-2 patch instead of the whole file; once
        // applied, the file on disk equals 2.json.
        store("en", "1", v1);
        assertTrue(init(KEY, "en"));
        assertEquals("2", SpUtil.getInstance().getString("en"));
        assertEquals(read("stubs/server/data/en/2.json"), read(FileUtil.getFileLocation(app).getPath()));
        waitFor(() -> "Goodbye".equals(Go2Global.getString("farewell")));
    }

    @Test
    public void patchThatDoesNotApplyKeepsFileAndVersion() throws Exception {
        // This text is not 1.json, so the 1-to-2 patch cannot apply. Init still succeeds, but the
        // version stays 1 and the file is left as it was.
        store("en", "1", "something else entirely");
        assertTrue(init(KEY, "en"));
        assertEquals("1", SpUtil.getInstance().getString("en"));
        assertEquals("something else entirely", read(FileUtil.getFileLocation(app).getPath()));
    }

    @Test
    public void wrongKeyOrFailedDownloadIsNotReadyAndEmptyKeyThrows() throws Exception {
        assertFalse(init("wrong-key", "en"));
        // An empty key is refused at once with an exception, not through the return value.
        assertThrows(IllegalArgumentException.class, () -> Go2Global.init(app, "", "en", false));

        AtomicReference<Boolean> ready = new AtomicReference<>();
        Go2Global.init(app, KEY, "en", false);
        Go2Global.setOnTranslationPreparedCallback(ready::set);
        // the init answer waits on the main looper; the file is fetched after it
        waitQueued(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        // Stopping here lets the init answer through but fails the file fetch after it, so the
        // callback gets false.
        server.stop();
        waitFor(() -> ready.get() != null);
        assertFalse(ready.get());
    }

    private void store(String lang, String version, String text) {
        Const.TARGET_LAN = lang;
        SpUtil.getInstance().init(app);
        SpUtil.getInstance().put(lang, version);
        FileUtil.writeFileToDisk(app, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
