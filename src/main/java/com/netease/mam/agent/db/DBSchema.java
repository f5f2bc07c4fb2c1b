/*
 * Holds the SQL for the agent's one table. Both statements carry IF EXISTS or IF NOT EXISTS, so
 * running them again on a database that already has, or lacks, the table changes nothing.
 */
package com.netease.mam.agent.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The agent's table: data_to_send(_id, data_type, data_content).
 */
public class DBSchema {

    /**
     * Drops what an older agent left behind.
     */
    public static void prepareTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS data_to_send_old");
    }

    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS data_to_send ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, data_type TEXT, data_content TEXT)");
    }
}
