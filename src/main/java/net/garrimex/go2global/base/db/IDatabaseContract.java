package net.garrimex.go2global.base.db;

import java.util.List;

/**
 * Describes a database: its name and version, how its tables are created and how it is upgraded.
 */
public interface IDatabaseContract {

    int getDatabaseVersion();

    String getDatabaseName();

    List<String> getCreateTableQueries();

    List<IMigrateContract> getMigratorsForUpgrade(int oldDbVersion);

    List<String> getTableNames();

    String getTag();
}
