/*
 * Counts how often each string code is requested and reports those counters as JSON.
 * storeCodeRetrieved looks the code up through getCursorFromCode, then either inserts a row with
 * count 1 or rewrites the existing row with count plus one. getStatisticResult reads every row
 * back into a JsonArray. The singleton also remembers the language of the last row read, which
 * getSamplingLanguage returns and clearSamplingDatabase resets to null.
 */
package net.garrimex.go2global.db.sampling.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.garrimex.go2global.common.Const;
import net.garrimex.go2global.common.UserProfile;
import net.garrimex.go2global.db.sampling.SamplingDBHelper;
import net.garrimex.go2global.db.sampling.table.SamplingTable;
import net.garrimex.go2global.init.Go2GlobalCore;

public class SamplingDBController {

    private final SamplingDBHelper dbHelper = SamplingDBHelper.getInstance();
    /**
     * Stays null until getStatisticResult has read at least one row; with several rows, the last
     * row's language wins.
     */
    private String samplingLanguage;

    public void clearSamplingDatabase() {
        dbHelper.clearDatabase();
        samplingLanguage = null;
    }

    /**
     * Builds a full row. value, tags and language are taken from Go2GlobalCore,
     * UserProfile.USER_TAG and Const.TARGET_LAN at call time, so every increment refreshes them
     * along with the count.
     */
    private ContentValues getSamplingContentValue(String code, int frequency) {
        ContentValues value = new ContentValues();
        value.put(SamplingTable.Columns.CODE, code);
        value.put(SamplingTable.Columns.VALUE, Go2GlobalCore.getInstance().getStringInternal(code));
        value.put(SamplingTable.Columns.COUNT, frequency);
        value.put(SamplingTable.Columns.TAGS, UserProfile.USER_TAG);
        value.put(SamplingTable.Columns.LANGUAGE, Const.TARGET_LAN);
        return value;
    }

    private static final class LazyHolder {
        static final SamplingDBController INSTANCE = new SamplingDBController();
    }

    public static SamplingDBController getInstance() {
        return LazyHolder.INSTANCE;
    }

    private SamplingDBController() {

    }

    public JsonArray getStatisticResult() {
        Cursor cursor = null;
        JsonArray samplingResult = new JsonArray();
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // Null columns, selection and ordering read every column of every row, in the table's
            // default order.
            cursor = database.query(SamplingTable.TABLE_NAME, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    JsonObject jobj = new JsonObject();
                    jobj.addProperty(SamplingTable.Columns.CODE, cursor.getString(cursor.getColumnIndex(SamplingTable.Columns.CODE)));
                    jobj.addProperty(SamplingTable.Columns.VALUE, cursor.getString(cursor.getColumnIndex(SamplingTable.Columns.VALUE)));
                    jobj.addProperty(SamplingTable.Columns.COUNT, cursor.getInt(cursor.getColumnIndex(SamplingTable.Columns.COUNT)));
                    jobj.addProperty(SamplingTable.Columns.TAGS, cursor.getString(cursor.getColumnIndex(SamplingTable.Columns.TAGS)));
                    samplingLanguage = cursor.getString(cursor.getColumnIndex(SamplingTable.Columns.LANGUAGE));
                    samplingResult.add(jobj);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // A failure is printed, and any rows added before it are still returned, so an empty
            // array can mean either no data or an early error.
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return samplingResult;
    }

    public String getSamplingLanguage() {
        return samplingLanguage;
    }

    /**
     * Returns a cursor already placed on the first matching row, which the caller must close, or
     * null, after closing the cursor itself, when no row matches. The code is bound as a ?
     * argument, not spliced into the SQL.
     */
    private Cursor getCursorFromCode(String code) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(SamplingTable.TABLE_NAME, null, SamplingTable.Columns.CODE + " = ?",
                new String[]{code}, null, null, null);
        if (cursor.moveToNext()) {
            return cursor;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * A code seen for the first time starts at frequency 1.
     */
    private void addNewRecordToStatisticDB(String code) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.insert(SamplingTable.TABLE_NAME, null, getSamplingContentValue(code, 1));
    }

    /**
     * Reads the stored count from the cursor's current row and writes count + 1 (for example, 3
     * becomes 4) to every row with this code. The finally block closes the cursor handed over by
     * getCursorFromCode.
     */
    private void updateExistingCodeStatistic(Cursor cursor, String code) {
        try {
            int frequency = cursor.getInt(cursor.getColumnIndex(SamplingTable.Columns.COUNT));
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.update(SamplingTable.TABLE_NAME, getSamplingContentValue(code, frequency + 1),
                    SamplingTable.Columns.CODE + " = ?", new String[]{code});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * A code that is absent gets a new row with count 1; a code that is present has its count
     * incremented. In either case the cursor from the lookup is closed.
     */
    public void storeCodeRetrieved(String code) {
        Cursor cursor = getCursorFromCode(code);
        if (null == cursor) {
            addNewRecordToStatisticDB(code);
        } else {
            updateExistingCodeStatistic(cursor, code);
        }
    }

}
