/*
 * Collects the translation codes each page looked up and ties them to that page's screenshots.
 * takeScreenshot asks ScreenShotHelper for a shot. When the save finishes, the callback writes the
 * page's codes as a JSON array to the database together with the page id, the time and the saved
 * path. All access to the page map goes through the instance lock.
 */
package net.garrimex.go2global.utils;

import android.app.Activity;

import com.google.gson.JsonArray;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.garrimex.go2global.db.Go2GlobalDBHelper;
import net.garrimex.go2global.logic.screenshot.GlobalScreenshot;
import net.garrimex.go2global.logic.screenshot.ScreenShotHelper;

/**
 * Remembers which codes each page looked up, and stores them with each screenshot of that page.
 */
public class PageCodeMappingHelper {

    private static final PageCodeMappingHelper INSTANCE = new PageCodeMappingHelper();

    /**
     * Each page's codes keep first-seen order without duplicates, and nothing here removes a page
     * or a code.
     */
    private final Map<String, Set<String>> mPageCodes = new HashMap<>();

    public static PageCodeMappingHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void logCode2Page(String pageId, String code) {
        Set<String> codes = mPageCodes.get(pageId);
        if (codes == null) {
            codes = new LinkedHashSet<>();
            mPageCodes.put(pageId, codes);
        }
        // Logging the same code twice for a page adds nothing.
        codes.add(code);
    }

    /**
     * Asks for a shot named pageId_time; its saved path is stored with that time and the page's
     * codes.
     */
    public void takeScreenshot(Activity activity, String pageId) {
        // One timestamp is both the file name suffix and the stored time, so page main at time 123
        // saves as main_123 and its row carries 123.
        long time = System.currentTimeMillis();
        ScreenShotHelper.getInstance().takeScreenshot(activity, pageId + "_" + time, saveCallback(pageId, time));
    }

    GlobalScreenshot.OnSaveScreenshotCallback saveCallback(final String pageId, final long time) {
        return new GlobalScreenshot.OnSaveScreenshotCallback() {
            @Override
            public void onScreenshotSaved(String savedPath) {
                // Codes are read when the save finishes, not when the shot is asked for, so codes
                // logged in between are included.
                Go2GlobalDBHelper.getInstance().storeScreenshots(pageId, time, savedPath, codesOf(pageId));
            }
        };
    }

    /**
     * Synchronized so the set is read under the same lock that logCode2Page writes it with.
     */
    private synchronized String codesOf(String pageId) {
        JsonArray codes = new JsonArray();
        Set<String> pageCodes = mPageCodes.get(pageId);
        if (pageCodes != null) {
            for (String code : pageCodes) {
                codes.add(code);
            }
        }
        // A page with no logged codes stores []; codes a and b give ["a","b"].
        return codes.toString();
    }
}
