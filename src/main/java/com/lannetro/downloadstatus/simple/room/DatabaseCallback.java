package com.lannetro.downloadstatus.simple.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.RoomDatabase;
import kotlin.Metadata;
@Metadata
public final class DatabaseCallback extends RoomDatabase.Callback {
    DatabaseCallback() {
    }

    /**
     * Called after the database tables were dropped during a destructive migration.
     *
     * @param db The database.
     */
    @Override
    public void onDestructiveMigration(SupportSQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(db, "db");
        super.onDestructiveMigration(db);
    }

    /**
     * Called when the database is created for the first time.
     *
     * @param db The database.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(db, "db");
        super.onCreate(db);
    }

    /**
     * Called when the database has been opened.
     *
     * @param db The database.
     */
    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(db, "db");
        super.onOpen(db);
    }
}
