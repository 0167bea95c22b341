/*
 * Names the SQLite table and its columns for screenshot records: page id, file name, creation
 * time, saved path and related string codes.
 */
package net.garrimex.go2global.db.screenshot.table;

import android.provider.BaseColumns;

public interface ScreenshotTable {

    String TABLE_NAME = "screenshot_table";

    /**
     * Because this extends BaseColumns, the _ID and _COUNT names are available here as well.
     */
    interface Columns extends BaseColumns {


        /**
         * panel id
         */
        String PANEL_ID = "panel_id";

        /**
         * 文件名
         */
        String FILE_NAME = "file_name";

        /**
         * 创建时间
         */
        String CREATE_TIME = "create_time";


        /**
         * 文件路径
         */
        String SAVED_PATH = "saved_path";

        /**
         * 文本code
         */
        String RELATED_CODES = "related_codes";

    }


}
