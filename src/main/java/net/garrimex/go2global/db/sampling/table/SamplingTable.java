/*
 * Names the sampling table and its columns, with _ID inherited from BaseColumns.
 */
package net.garrimex.go2global.db.sampling.table;

import android.provider.BaseColumns;

public interface SamplingTable {
    String TABLE_NAME = "sampling_table";

    interface Columns extends BaseColumns {
        String CODE = "code";
        String VALUE = "value";
        String COUNT = "count";
        String TAGS = "tags";
        String LANGUAGE = "language";
    }
}
