package com.lannetro.downloadstatus.simple.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
@Metadata
public final class StatusMigration extends androidx.room.a.a_2 {

    StatusMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    /**
     * Creates the tables added in version 2.
     *
     * @param database The database instance
     */
    @Override
    public void a(SupportSQLiteDatabase database) {
        Intrinsics.checkParameterIsNotNull(database, "database");
        // IF NOT EXISTS keeps a rerun from failing when a table is already present; LONG columns
        // get INTEGER affinity, which is what the validation in the generated open helper expects.
        database.c("CREATE TABLE IF NOT EXISTS `StatusOpened` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`open_count` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `last_open_time` LONG NOT NULL, "
                + "`last_open_date` INTEGER NOT NULL)");
        database.c("CREATE TABLE IF NOT EXISTS `StatusUsed` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`use_count` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `last_use_time` LONG NOT NULL, "
                + "`last_use_date` INTEGER NOT NULL)");
        database.c("CREATE TABLE IF NOT EXISTS `StatusDoudi` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`app_type` INTEGER NOT NULL, `show_time` LONG NOT NULL, "
                + "`show_date` INTEGER NOT NULL, `click_time` LONG NOT NULL)");
    }
}
