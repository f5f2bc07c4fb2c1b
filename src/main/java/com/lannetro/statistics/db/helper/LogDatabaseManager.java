/*
 * Keeps one LogDatabaseManager for the whole process, which builds and hands out a single Room
 * LogDatabase. Callers must call init with a Context before getDatabase, which throws until then.
 * Later init calls keep the first database. The database gets migration1To2 for the version 1 to 2
 * upgrade and allows queries on the main thread.
 */
package com.lannetro.statistics.db.helper;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.Room;
import androidx.room.RoomDatabase;
public class LogDatabaseManager {
    private static final Object LOCK = new Object();
    /**
     * volatile, so the unlocked null check in getInstance sees a fully built manager.
     */
    private static volatile LogDatabaseManager instance;
    private LogDatabase database;
    // Schema 1 -> 2: adds the limitedStorage column to the device table.
    private final androidx.room.migration.Migration migration1To2 = new androidx.room.migration.Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Adds a nullable INTEGER with no default, as onValidateSchema in LogDatabase_Impl
            // expects for device.limitedStorage; new installs get the column from the create
            // statement instead.
            database.execSQL("ALTER TABLE `device` ADD `limitedStorage` INTEGER");
        }
    };

    private LogDatabaseManager() {
    }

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

    public LogDatabase getDatabase() {
        LogDatabase logDatabase = this.database;
        if (logDatabase == null) {
            throw new IllegalStateException("init first.");
        }
        return logDatabase;
    }

    public void init(Context context) {
        if (this.database == null) {
            this.database = Room.databaseBuilder(context, LogDatabase.class, "lite-statistics-db").allowMainThreadQueries().addMigrations(this.migration1To2).addCallback(new RoomDatabase.Callback() {
                @Override
                public void onCreate(SupportSQLiteDatabase db) {
                    super.onCreate(db);
                }

                @Override
                public void onOpen(SupportSQLiteDatabase db) {
                    super.onOpen(db);
                }

                @Override
                public void onDestructiveMigration(SupportSQLiteDatabase db) {
                    super.onDestructiveMigration(db);
                }
            }).build();
        }
    }
}
