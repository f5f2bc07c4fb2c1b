/*
 * Keeps one process-wide holder that lazily builds and caches the Room database file
 * "database-download" for DownloadAppDatabase. Callers get the holder with getInstance and then
 * the database with getDatabase, which builds it on first use; later calls return the cached
 * object. The builder allows queries on the main thread and registers a callback whose hooks only
 * pass through to the base class.
 */
package com.lannetro.download.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class DatabaseHolder {

    /**
     * Set once under lock; read without the lock on the fast path of getInstance.
     */
    private static DatabaseHolder instance;

    private static final Object lock = new Object();

    /**
     * Double-checked creation: the outer null test skips locking once the holder exists, and the
     * inner test under lock stops two threads that both saw null from each making a holder.
     */
    public static DatabaseHolder getInstance() {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DatabaseHolder();
                }
            }
        }

        return instance;
    }

    private DownloadAppDatabase database;

    private DatabaseHolder() {
    }

    /**
     * Passes the application context on, so the database is tied to the application rather than to
     * whatever context the caller holds.
     */
    public DownloadAppDatabase getDatabase(Context context) {

        if (database == null) {
            buildDatabase(context.getApplicationContext());
        }
        return database;
    }

    /**
     * Does nothing if a database already exists, so a second call keeps the first instance.
     */
    public void buildDatabase(Context context) {

        if (database == null) {
            database =
                    Room.databaseBuilder(context,
                            DownloadAppDatabase.class, "database-download").allowMainThreadQueries()
                            .addCallback(new RoomDatabase.Callback() {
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
                            })
                            .build();
        }
    }
}
