/*
 * Provides the one shared SQLite helper for the screenshot database "ScreenshotDB", version 1. Its
 * single table links a saved screenshot path to its panel id, file name, timestamp and related
 * codes. The anonymous contract supplies the create statement and table list to the base helper,
 * and for every upgrade it returns one DropAndCreateDatabaseHelper built from that same contract.
 */
package net.garrimex.go2global.db.screenshot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garrimex.go2global.base.db.BaseSQLiteHelper;
import net.garrimex.go2global.base.db.DropAndCreateDatabaseHelper;
import net.garrimex.go2global.base.db.IDatabaseContract;
import net.garrimex.go2global.base.db.IMigrateContract;
import net.garrimex.go2global.common.Go2GlobalContext;
import net.garrimex.go2global.db.screenshot.table.ScreenshotTable;

public class ScreenshotDBHelper extends BaseSQLiteHelper {

    /**
     * create_time is UNIQUE, so a second insert with the same timestamp is rejected.
     */
    private static final String CREATE_SCREENSHOT_TABLE =
            "CREATE TABLE " + ScreenshotTable.TABLE_NAME + " ("
                    + ScreenshotTable.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ScreenshotTable.Columns.PANEL_ID + " TEXT, "
                    + ScreenshotTable.Columns.FILE_NAME + " TEXT, "
                    + ScreenshotTable.Columns.CREATE_TIME + " INTEGER UNIQUE, "
                    + ScreenshotTable.Columns.SAVED_PATH + " TEXT, "
                    + ScreenshotTable.Columns.RELATED_CODES + " TEXT);";


    private ScreenshotDBHelper(Context context, IDatabaseContract databaseContract) {
        super(context, databaseContract);
    }

    public static ScreenshotDBHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM builds the helper only on the first getInstance call, and class
     * initialization makes that single construction thread-safe. The Context is read from
     * Go2GlobalContext at that moment.
     */
    private static class LazyHolder {
        static final ScreenshotDBHelper INSTANCE = new ScreenshotDBHelper(Go2GlobalContext.getInstance().getContext(), new IDatabaseContract() {
            @Override
            public int getDatabaseVersion() {
                return 1;
            }

            @Override
            public String getDatabaseName() {
                return "ScreenshotDB";
            }

            @Override
            public List<String> getCreateTableQueries() {
                return Collections.singletonList(CREATE_SCREENSHOT_TABLE);
            }

            @Override
            public List<IMigrateContract> getMigratorsForUpgrade(int oldDbVersion) {
                List<IMigrateContract> migrates = new ArrayList<>();
                migrates.add(new DropAndCreateDatabaseHelper(this));
                return migrates;
            }

            @Override
            public List<String> getTableNames() {
                return Collections.singletonList(ScreenshotTable.TABLE_NAME);
            }

            @Override
            public String getTag() {
                return "go2global_db";
            }
        });
    }

    /**
     * Synchronized on this helper so two clears cannot interleave; it passes the writable database
     * to the inherited dropAndCreateAllTables.
     */
    public synchronized void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        dropAndCreateAllTables(db);
    }
}
