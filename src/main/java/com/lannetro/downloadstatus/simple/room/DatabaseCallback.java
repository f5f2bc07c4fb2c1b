package com.lannetro.downloadstatus.simple.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.RoomDatabase;
import kotlin.Metadata;
@Metadata
public final class DatabaseCallback extends RoomDatabase.b_2 {
    DatabaseCallback() {
    }

    /**
     * Called after the database tables were dropped during a destructive migration.
     *
     * @param db The database.
     */
    @Override
    public void c(SupportSQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(db, "db");
        super.c(db);
    }

    /**
     * Called when the database is created for the first time.
     *
     * @param db The database.
     */
    @Override
    public void a(SupportSQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(db, "db");
        super.a(db);
    }

    /**
     * Called when the database has been opened.
     *
     * @param db The database.
     */
    @Override
    public void b(SupportSQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(db, "db");
        super.b(db);
    }
}
