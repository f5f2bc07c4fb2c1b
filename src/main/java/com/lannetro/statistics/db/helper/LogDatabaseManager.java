package com.lannetro.statistics.db.helper;

import android.content.Context;

import androidx.k.a.b_2;
import androidx.room.j;
import androidx.room.k;

public class LogDatabaseManager {
    private static final Object LOCK = new Object();
    private static volatile LogDatabaseManager instance;
    private LogDatabase database;
    // Schema 1 -> 2: adds the limitedStorage column to the device table.
    private final androidx.room.a.a_2 migration1To2 = new androidx.room.a.a_2(1, 2) {
        @Override // androidx.room.a.a_2
        public void a(b_2 database) {
            // The column is added nullable and without a default, so existing device rows get
            // null, matching the not-null flag false checked at open.
            database.c("ALTER TABLE `device` ADD `limitedStorage` INTEGER");
        }
    };

    private LogDatabaseManager() {
    }

    /**
     * Double-checked locking on a volatile field builds only one manager even under concurrent
     * first calls.
     */
    public static LogDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new LogDatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Callers must call init first; before that this always throws instead of returning null.
     */
    public LogDatabase getDatabase() throws Exception {
        LogDatabase logDatabase = this.database;
        if (logDatabase == null) {
            throw new Exception("init first.");
        }
        return logDatabase;
    }

    public void init(Context context) {
        // The database field is neither volatile nor guarded by a lock, so only the first init
        // with a null field builds anything, and later contexts are ignored.
        if (this.database == null) {
            // The database file name must stay fixed, otherwise the existing data file is not
            // reopened.
            this.database = (LogDatabase) j.a(context, LogDatabase.class, "lite-statistics-db").a().a(this.migration1To2).a(new k.b_2() {
                @Override // androidx.room.k.b_2
                public void a(b_2 db) {
                    super.a(db);
                }

                @Override // androidx.room.k.b_2
                public void b(b_2 db) {
                    super.b(db);
                }

                @Override // androidx.room.k.b_2
                public void c(b_2 db) {
                    super.c(db);
                }
            }).c();
        }
    }
}
