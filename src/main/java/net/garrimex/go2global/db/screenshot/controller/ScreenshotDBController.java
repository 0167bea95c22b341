/*
 * Stores screenshot records and looks them up by the absolute path where the image was saved.
 * storeScreenshot inserts a row built by getScreenshotValue. getTargetScreenshotInfo,
 * updateRelatedCodes and deleteScreenshotRecord each first query by saved_path, act only when a
 * row matches, skip empty or null paths, and print database errors instead of throwing them.
 */
package net.garrimex.go2global.db.screenshot.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import net.garrimex.go2global.data.model.ScreenshotDBEntity;
import net.garrimex.go2global.db.screenshot.ScreenshotDBHelper;
import net.garrimex.go2global.db.screenshot.table.ScreenshotTable;

public class ScreenshotDBController {

    private final ScreenshotDBHelper dbHelper = ScreenshotDBHelper.getInstance();

    public void clearScreenshotDatabase() {
        dbHelper.clearDatabase();
    }

    /**
     * SQLiteDatabase.insert reports a failure, such as a repeated timeStamp hitting the UNIQUE
     * create_time, by returning -1 rather than throwing. This method does not pass that result on.
     */
    public void storeScreenshot(String pageId, long timeStamp, String screenshotSavedPath, String relatedCodesJSON) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.insert(ScreenshotTable.TABLE_NAME, null, getScreenshotValue(pageId, timeStamp, screenshotSavedPath, relatedCodesJSON));
    }

    /**
     * file_name is derived as pageId + "_" + timeStamp: page "home" at 42 gives "home_42", and a
     * null pageId gives "null_42".
     */
    private ContentValues getScreenshotValue(String pageId, long timeStamp, String screenshotSavedPath, String relatedCodesJSON) {
        ContentValues value = new ContentValues();
        value.put(ScreenshotTable.Columns.PANEL_ID, pageId);
        value.put(ScreenshotTable.Columns.FILE_NAME, pageId + "_" + timeStamp);
        value.put(ScreenshotTable.Columns.CREATE_TIME, timeStamp);
        value.put(ScreenshotTable.Columns.SAVED_PATH, screenshotSavedPath);
        value.put(ScreenshotTable.Columns.RELATED_CODES, relatedCodesJSON);
        return value;
    }

    /**
     * Holder idiom: the controller instance is created once, on the first getInstance call, under
     * the JVM's class-initialization guarantee.
     */
    private static final class LazyHolder {
        static final ScreenshotDBController INSTANCE = new ScreenshotDBController();
    }

    public static ScreenshotDBController getInstance() {
        return LazyHolder.INSTANCE;
    }

    private ScreenshotDBController() {
    }

    /**
     * Returns the first row with this exact path as an entity of file name, panel id, create time
     * and related codes. It returns null for an empty path, no match or any error, and the saved
     * path itself is not put into the entity.
     */
    public ScreenshotDBEntity getTargetScreenshotInfo(String imageSavedAbsolutePath) {
        if (!TextUtils.isEmpty(imageSavedAbsolutePath)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                cursor = database.query(ScreenshotTable.TABLE_NAME, null, ScreenshotTable.Columns.SAVED_PATH + " = ?",
                        new String[]{imageSavedAbsolutePath}, null, null, null);
                if (cursor.moveToFirst()) {
                    String fileName = cursor.getString(cursor.getColumnIndex(ScreenshotTable.Columns.FILE_NAME));
                    String panelId = cursor.getString(cursor.getColumnIndex(ScreenshotTable.Columns.PANEL_ID));
                    long createTime = cursor.getLong(cursor.getColumnIndex(ScreenshotTable.Columns.CREATE_TIME));
                    String relatedCodes = cursor.getString(cursor.getColumnIndex(ScreenshotTable.Columns.RELATED_CODES));
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed on this path too.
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
     * Does nothing for an empty path or when no row matches. Otherwise it reads panel id and
     * create time from the first match, so that getScreenshotValue reproduces the same file name,
     * and only related_codes takes the new value.
     */
    public void updateRelatedCodes(String imageSavedAbsolutePath, String correctedRelatedCodes) {
        if (!TextUtils.isEmpty(imageSavedAbsolutePath)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                cursor = database.query(ScreenshotTable.TABLE_NAME, null, ScreenshotTable.Columns.SAVED_PATH + " = ?",
                        new String[]{imageSavedAbsolutePath}, null, null, null);
                if (cursor.moveToFirst()) {
                    String panelId = cursor.getString(cursor.getColumnIndex(ScreenshotTable.Columns.PANEL_ID));
                    long createTime = cursor.getLong(cursor.getColumnIndex(ScreenshotTable.Columns.CREATE_TIME));
                    // Every row with this path is rewritten, all of them with the values read from
                    // the first match.
                    database.update(ScreenshotTable.TABLE_NAME,
                            getScreenshotValue(panelId, createTime, imageSavedAbsolutePath, correctedRelatedCodes),
                            ScreenshotTable.Columns.SAVED_PATH + " = ?", new String[]{imageSavedAbsolutePath});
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
     * Deletes every row with this path. The query before it only checks that at least one such row
     * exists; it does not change which rows are removed.
     */
    public void deleteScreenshotRecord(String imageSavedAbsolutePath) {
        if (!TextUtils.isEmpty(imageSavedAbsolutePath)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                cursor = database.query(ScreenshotTable.TABLE_NAME, null, ScreenshotTable.Columns.SAVED_PATH + " = ?",
                        new String[]{imageSavedAbsolutePath}, null, null, null);
                if (cursor.moveToFirst()) {
                    database.delete(ScreenshotTable.TABLE_NAME,
                            ScreenshotTable.Columns.SAVED_PATH + " = ?", new String[]{imageSavedAbsolutePath});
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
