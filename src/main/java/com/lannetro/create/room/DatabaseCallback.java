/*
 * Room callback attached when DatabaseHolder builds the database; each hook rejects a null
 * database and then runs the default RoomDatabase.Callback behaviour, adding nothing else.
 */
package com.lannetro.create.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.RoomDatabase;
import kotlin.Metadata;
@Metadata
public final class DatabaseCallback extends RoomDatabase.Callback {
    /**
     * Package-private, so only classes in this package can create it.
     */
    DatabaseCallback() {
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(db, "db");
        super.onCreate(db);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(db, "db");
        super.onOpen(db);
    }

    @Override
    public void onDestructiveMigration(SupportSQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(db, "db");
        super.onDestructiveMigration(db);
    }
}
