package net.garrimex.go2global.db.screenshot.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import net.garrimex.go2global.data.model.ScreenshotDBEntity;
import net.garrimex.go2global.db.screenshot.ScreenshotDBHelper;

public class ScreenshotDBController {

    private final ScreenshotDBHelper dbHelper = ScreenshotDBHelper.getInstance();

    /**
     * Drops and recreates screenshot_table, removing every stored screenshot row.
     */
    public void clearTranslationDatabase() {
        dbHelper.clearDatabase();
    }

    /**
     * Always inserts and never replaces an existing row. A repeated timeStamp is rejected by the
     * UNIQUE create_time column.
     */
    public void storeScreenshot(String pageId, long timeStamp, String screenshotSavedPath, String relatedCodesJSON) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.insert("screenshot_table", null, getScreenshotValue(pageId, timeStamp, screenshotSavedPath, relatedCodesJSON));
    }

    private ContentValues getScreenshotValue(String pageId, long timeStamp, String screenshotSavedPath, String relatedCodesJSON) {
        ContentValues value = new ContentValues();
        value.put("panel_id", pageId);
        // file_name is derived from the page and time; for example, "home" and 42 give "home_42".
        value.put("file_name", pageId + "_" + timeStamp);
        value.put("create_time", timeStamp);
        value.put("saved_path", screenshotSavedPath);
        value.put("related_codes", relatedCodesJSON);
        return value;
    }

    private static final class LazyHolder {
        static final ScreenshotDBController INSTANCE = new ScreenshotDBController();
    }

    public static ScreenshotDBController getInstance() {
        return LazyHolder.INSTANCE;
    }

    private ScreenshotDBController() {
    }

    /**
     * Looks a row up by its saved path. Returns null for an empty path, when nothing matches, or
     * on an error. If several rows share the path, only the first is used.
     */
    public ScreenshotDBEntity getTargetScreenshotInfo(String imageSavedAbsolutePath) {
        if (!TextUtils.isEmpty(imageSavedAbsolutePath)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                cursor = database.query("screenshot_table", null, "saved_path = ?",
                        new String[]{imageSavedAbsolutePath}, null, null, null);
                if (cursor.moveToFirst()) {
                    String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                    String panelId = cursor.getString(cursor.getColumnIndex("panel_id"));
                    long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                    String relatedCodes = cursor.getString(cursor.getColumnIndex("related_codes"));
                    return new ScreenshotDBEntity(fileName, panelId, createTime, relatedCodes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Rewrites every row with this saved path so that related_codes becomes correctedRelatedCodes.
     * panel_id and create_time are read back first, so file_name is rebuilt unchanged. An empty
     * path does nothing.
     */
    public void deleteRelatedCodes(String imageSavedAbsolutePath, String correctedRelatedCodes) {
        if (!TextUtils.isEmpty(imageSavedAbsolutePath)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                cursor = database.query("screenshot_table", null, "saved_path = ?",
                        new String[]{imageSavedAbsolutePath}, null, null, null);
                if (cursor.moveToFirst()) {
                    String panelId = cursor.getString(cursor.getColumnIndex("panel_id"));
                    long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                    database.update("screenshot_table",
                            getScreenshotValue(panelId, createTime, imageSavedAbsolutePath, correctedRelatedCodes),
                            "saved_path = ?", new String[]{imageSavedAbsolutePath});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Deletes every row with this saved path, but only after a query finds at least one. An empty
     * path does nothing.
     */
    public void deleteScreenshotRecord(String imageSavedAbsolutePath) {
        if (!TextUtils.isEmpty(imageSavedAbsolutePath)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                cursor = database.query("screenshot_table", null, "saved_path = ?",
                        new String[]{imageSavedAbsolutePath}, null, null, null);
                if (cursor.moveToFirst()) {
                    database.delete("screenshot_table",
                            "saved_path = ?", new String[]{imageSavedAbsolutePath});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

}
