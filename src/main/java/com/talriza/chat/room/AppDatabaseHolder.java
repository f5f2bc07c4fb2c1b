/*
 * Lazily creates one holder and, inside it, one Room AppDatabase stored in a file named
 * database-event. getDatabase builds the database from the application context when init has not
 * run first, so callers may use either order.
 */
package com.talriza.chat.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.talriza.chat.VshowApplication;

public class AppDatabaseHolder {
    private static final Object LOCK = new Object();

    private static AppDatabaseHolder instance;
    private AppDatabase database;

    public static AppDatabaseHolder getInstance() {
        if (null == instance) {
            synchronized (LOCK) {
                instance = new AppDatabaseHolder();
            }
        }
        return instance;
    }

    private AppDatabaseHolder() {
    }

    public AppDatabase getDatabase() {
        if (null == database) {
            init(VshowApplication.getInstance().getApplicationContext());
        }
        return database;
    }

    /**
     * Does nothing once a database exists, so a context passed to any later call is ignored.
     */
    public void init(Context context) {
        if (null == database) {
            // allowMainThreadQueries stops Room from throwing when DAO methods are called on the
            // main thread.
            database = Room.databaseBuilder(context, AppDatabase.class, "database-event")
                    .allowMainThreadQueries()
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
