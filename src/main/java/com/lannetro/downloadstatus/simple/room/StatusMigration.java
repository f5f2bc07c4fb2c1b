/*
 * Upgrades a version 1 database to version 2 by adding the StatusOpened, StatusUsed and
 * StatusDoudi tables. StatusHistory and FriendEntity are left untouched.
 */
package com.lannetro.downloadstatus.simple.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
@Metadata
public final class StatusMigration extends androidx.room.migration.Migration {

    /**
     * AppDatabaseHolder builds this with 1 and 2, so Room applies it only when opening a file
     * stored at version 1.
     */
    StatusMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    /**
     * Creates the tables added in version 2.
     *
     * @param database The database instance
     */
    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Rejects a null database with an exception before any SQL runs. Each CREATE uses IF NOT
        // EXISTS, so a table that already exists is kept as it is, rows included.
        Intrinsics.checkParameterIsNotNull(database, "database");
        // Same definitions as the version 2 schema creates, so the tables pass Room's check on
        // open.
        database.execSQL("CREATE TABLE IF NOT EXISTS `StatusOpened` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`open_count` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `last_open_time` INTEGER NOT NULL, "
                + "`last_open_date` INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `StatusUsed` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`use_count` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `last_use_time` INTEGER NOT NULL, "
                + "`last_use_date` INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `StatusDoudi` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`app_type` INTEGER NOT NULL, `show_time` INTEGER NOT NULL, "
                + "`show_date` INTEGER NOT NULL, `click_time` INTEGER NOT NULL)");
    }
}
