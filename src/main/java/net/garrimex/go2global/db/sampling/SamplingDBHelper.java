/*
 * Provides the one shared SQLite helper for the sampling database "SamplingDB", version 1, which
 * holds a single table of per-code counters. Its anonymous contract gives the base helper the
 * create statement and the table list. For every upgrade it returns one
 * DropAndCreateDatabaseHelper migrator built from that same contract.
 */
package net.garrimex.go2global.db.sampling;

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
import net.garrimex.go2global.db.sampling.table.SamplingTable;

public class SamplingDBHelper extends BaseSQLiteHelper {

    /**
     * Each row keeps a code, its looked-up value, a count of how often it was requested, a tags
     * string and the language in force when it was written. code has no UNIQUE constraint, so one
     * row per code depends only on the controller's look-up-then-insert.
     */
    private static final String CREATE_SAMPLING_TABLE =
            "CREATE TABLE " + SamplingTable.TABLE_NAME + " ("
                    + SamplingTable.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SamplingTable.Columns.CODE + " TEXT, "
                    + SamplingTable.Columns.VALUE + " TEXT, "
                    + SamplingTable.Columns.COUNT + " INTEGER, "
                    + SamplingTable.Columns.TAGS + " TEXT, "
                    + SamplingTable.Columns.LANGUAGE + " TEXT);";


    private SamplingDBHelper(Context context, IDatabaseContract databaseContract) {
        super(context, databaseContract);
    }

    public static SamplingDBHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes LazyHolder, and so builds the helper, only on the first
     * getInstance call, and class initialization keeps that single construction thread-safe. The
     * Context is read from Go2GlobalContext at that moment.
     */
    private static class LazyHolder {
        static final SamplingDBHelper INSTANCE = new SamplingDBHelper(Go2GlobalContext.getInstance().getContext(), new IDatabaseContract() {
            @Override
            public int getDatabaseVersion() {
                return 1;
            }

            @Override
            public String getDatabaseName() {
                return "SamplingDB";
            }

            @Override
            public List<String> getCreateTableQueries() {
                return Collections.singletonList(CREATE_SAMPLING_TABLE);
            }

            @Override
            public List<IMigrateContract> getMigratorsForUpgrade(int oldDbVersion) {
                List<IMigrateContract> migrates = new ArrayList<>();
                migrates.add(new DropAndCreateDatabaseHelper(this));
                return migrates;
            }

            @Override
            public List<String> getTableNames() {
                return Collections.singletonList(SamplingTable.TABLE_NAME);
            }

            @Override
            public String getTag() {
                return "go2global_db";
            }
        });
    }

    /**
     * Synchronized on this helper so two clears cannot interleave; it hands the writable database
     * to the inherited dropAndCreateAllTables.
     */
    public synchronized void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        dropAndCreateAllTables(db);
    }
}
