/*
 * Stores the downloaded translation file on disk. getFileLocation fixes one path per target
 * language under the app's private files directory. writeFileToDisk streams an input into that
 * path through copy, and the new contents replace any earlier ones.
 */
package net.garrimex.go2global.logic.local;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.garrimex.go2global.common.Const;
import net.garrimex.go2global.utils.TLog;

/**
 * The translation file on disk: one per language, named by Const.TARGET_LAN.
 */
public class FileUtil {

    public static File getFileLocation(Context context) {
        // The path is files/go2global/<TARGET_LAN>.json, so changing Const.TARGET_LAN between a
        // write and a read points at a different file; for example, "en" gives go2global/en.json.
        return new File(new File(context.getFilesDir(), "go2global"), Const.TARGET_LAN + ".json");
    }

    public static void writeFileToDisk(Context context, InputStream in) {
        File file = getFileLocation(context);
        // The go2global folder is made first, or FileOutputStream fails on the first write; a
        // false result from mkdirs is not checked.
        file.getParentFile().mkdirs();
        // Both streams are closed here, including the caller's; any failure is only logged and not
        // rethrown, so the caller gets no signal.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            copy(input, out);
        } catch (Exception e) {
            TLog.e("writeFileToDisk Exception " + e);
        }
    }

    /**
     * Copies the stream to its end; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end of the stream; each chunk writes just the bytes read, at
        // most 8192.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
