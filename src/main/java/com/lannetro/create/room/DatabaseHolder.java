/*
 * Keeps one holder per process and, through it, one Room database. Companion.getInstance creates
 * the holder with double-checked locking on LOCK; getDatabase then builds the database
 * "database-create" on first use from the application context, allowing main-thread queries and
 * attaching DatabaseCallback. Callers go through Companion.getInstance().getDatabase(context).
 */
package com.lannetro.create.room;

import android.content.Context;

import androidx.room.Room;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import kotlin.Unit;
/**
 * 描述:数据库管理类
 */
@Metadata
public final class DatabaseHolder {
    private static DatabaseHolder instance;

    public static final Companion Companion = new Companion(null);

    private static final Object LOCK = new Object();

    /**
     * Null until the first getDatabase or initDatabase call; built once and then kept for the
     * holder's lifetime.
     */
    private CreateDatabase database;

    private DatabaseHolder() {
    }

    public DatabaseHolder(DefaultConstructorMarker marker) {
        this();
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final DatabaseHolder getInstance() {
            // The unlocked check skips locking once the holder exists; the check inside the lock
            // stops two threads from both creating one.
            if (DatabaseHolder.getInstance() == null) {
                synchronized (DatabaseHolder.getLock()) {
                    if (DatabaseHolder.getInstance() == null) {
                        DatabaseHolder.setInstance(new DatabaseHolder(null));
                    }
                    Unit unused = Unit.INSTANCE;
                }
            }

            DatabaseHolder databaseHolder = DatabaseHolder.getInstance();
            // Non-null after the block above unless setInstance(null) ran in between.
            if (databaseHolder == null) {
                Intrinsics.throwNpe();
            }

            return databaseHolder;
        }
    }

    public static final DatabaseHolder getInstance() {
        return DatabaseHolder.instance;
    }

    public static final void setInstance(DatabaseHolder holder) {
        DatabaseHolder.instance = holder;
    }

    public static final Object getLock() {
        return DatabaseHolder.LOCK;
    }

    public final CreateDatabase getDatabase(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The application context is passed so the database does not hold on to an activity.
        if (this.database == null)
            this.initDatabase(context.getApplicationContext());

        CreateDatabase createDatabase = this.database;
        if (createDatabase == null)
            Intrinsics.throwNpe();

        return createDatabase;
    }

    public final void initDatabase(Context context) {
        if (this.database == null) {
            // When initDatabase is called directly with a null context before the database exists,
            // this throws.
            if (context == null)
                Intrinsics.throwNpe();
            this.database = Room.databaseBuilder(context, CreateDatabase.class, "database-create").allowMainThreadQueries().addCallback(new DatabaseCallback()).build();
        }
    }

}
