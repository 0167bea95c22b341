package net.garrimex.go2global.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.garrimex.go2global.utils.TLog;

/**
 * SQLiteOpenHelper built from an IDatabaseContract.
 */
public abstract class BaseSQLiteHelper extends SQLiteOpenHelper {

    private final IDatabaseContract mContract;

    public BaseSQLiteHelper(Context context, IDatabaseContract contract) {
        super(context, contract.getDatabaseName(), null, contract.getDatabaseVersion());
        mContract = contract;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String query : mContract.getCreateTableQueries()) {
            db.execSQL(query);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TLog.e(mContract.getTag(), "upgrade " + mContract.getDatabaseName() + " from " + oldVersion + " to " + newVersion);
        for (IMigrateContract migrator : mContract.getMigratorsForUpgrade(oldVersion)) {
            migrator.migrate(db);
        }
    }

    protected void dropAndCreateAllTables(SQLiteDatabase db) {
        new DropAndCreateDatabaseHelper(mContract).migrate(db);
    }
}
