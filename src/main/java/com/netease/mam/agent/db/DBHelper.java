/*
 * Opens the agent's SQLite file at schema version 1. A new file gets its table from DBSchema. An
 * upgrade drops the leftover table and then creates only what is missing, so rows already in
 * data_to_send are kept.
 */
package com.netease.mam.agent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "napm_agent.db".
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "napm_agent.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DBSchema.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DBSchema.prepareTables(db);
        DBSchema.createTables(db);
    }
}
