/*
 * Looks up one code by reading and parsing the whole translation file from disk on every call,
 * then scanning its array of code/value objects for the first match.
 */
package net.garrimex.go2global.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

import net.garrimex.go2global.common.Go2GlobalContext;
import net.garrimex.go2global.logic.local.FileUtil;

/**
 * Reads one code from the translation file on disk; "" when the file or the code is absent.
 */
public class IniUtil {

    public static String getString(String code) {
        if (code == null) {
            return "";
        }
        // The path follows Const.TARGET_LAN through FileUtil, so the language must be set before
        // the lookup.
        try (Reader reader = new FileReader(FileUtil.getFileLocation(Go2GlobalContext.getInstance().getContext()))) {
            // A top-level JSON array is expected; any other shape throws and falls through to the
            // "" result.
            JsonArray all = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement element : all) {
                JsonObject json = element.getAsJsonObject();
                // An element without a code field throws, which ends the whole scan instead of
                // skipping that element.
                if (code.equals(json.get("code").getAsString())) {
                    return json.get("value").getAsString();
                }
            }
        } catch (Exception e) {
            TLog.e("IniUtil read failed: " + e);
        }
        return "";
    }
}
