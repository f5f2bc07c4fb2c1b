/*
 * Keeps one process-wide holder that builds a single Room database file named "database-status" on
 * first use, caches it, and attaches the 1-to-2 migration and a lifecycle callback. Callers first
 * get the holder through Companion.getInstance(), which creates it once under a shared lock. They
 * then call getDatabase(context), which builds the database from the application context on the
 * first call and returns the cached object on later calls.
 */
package com.lannetro.downloadstatus.simple.room;

import android.content.Context;

import androidx.room.Room;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import kotlin.Unit;
@Metadata
public final class AppDatabaseHolder {
    public final static Companion Companion = new Companion(null);
    private StatusHistoryAppDatabase database;
    /**
     * Added to every build so that a file stored at version 1 is upgraded in place. Without it,
     * Room refuses to open that file.
     */
    private final StatusMigration migration = new StatusMigration(1, 2);

    private AppDatabaseHolder() {
    }

    public AppDatabaseHolder(DefaultConstructorMarker marker) {
        this();
    }

    private static AppDatabaseHolder instance;
    private static final Object lock = new Object();

    public final static AppDatabaseHolder getInstance() {
        return instance;
    }

    public final static void setInstance(AppDatabaseHolder instance) {
        AppDatabaseHolder.instance = instance;
    }

    public final static Object getLock() {
        return lock;
    }

    public final StatusHistoryAppDatabase getDatabase(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The application context is passed so that the long-lived cached database does not keep
        // an activity or other short-lived context alive.
        if (database == null) {
            initDatabase(context.getApplicationContext());
        }
        StatusHistoryAppDatabase statusHistoryAppDatabase = database;
        if (statusHistoryAppDatabase == null) {
            Intrinsics.throwNpe();
        }
        return statusHistoryAppDatabase;
    }

    public final void initDatabase(Context context) {
        if (database == null) {
            if (context == null) {
                Intrinsics.throwNpe();
            }
            database =
                    Room.databaseBuilder(context, StatusHistoryAppDatabase.class,
                            "database-status").allowMainThreadQueries().addMigrations(migration)
                            .addCallback(new DatabaseCallback())
                            .build();
        }
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Double-checked creation. The unlocked test skips the lock once the holder exists. The
         * second test, made under the lock, stops two threads that both saw null from each
         * creating a holder.
         */
        public final AppDatabaseHolder getInstance() {
            if (AppDatabaseHolder.getInstance() == null) {
                synchronized (AppDatabaseHolder.getLock()) {
                    if (AppDatabaseHolder.getInstance() == null) {
                        AppDatabaseHolder.setInstance(new AppDatabaseHolder(null));
                    }
                    Unit unit = Unit.INSTANCE;
                }

            }
            AppDatabaseHolder appDatabaseHolder = AppDatabaseHolder.getInstance();
            if (appDatabaseHolder == null) {
                Intrinsics.throwNpe();
            }
            return appDatabaseHolder;
        }
    }
}
