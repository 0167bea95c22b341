package net.garrimex.go2global.base.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade step that drops the contract's tables and creates them again.
 */
public class DropAndCreateDatabaseHelper implements IMigrateContract {

    private final IDatabaseContract mContract;

    public DropAndCreateDatabaseHelper(IDatabaseContract contract) {
        mContract = contract;
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        for (String table : mContract.getTableNames()) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        for (String query : mContract.getCreateTableQueries()) {
            db.execSQL(query);
        }
    }
}
