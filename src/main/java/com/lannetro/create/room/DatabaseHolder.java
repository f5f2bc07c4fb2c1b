package com.lannetro.create.room;

import android.content.Context;

import androidx.room.j;

import f.f.b.g_2;
import f.f.b.k;
import f.n;
import f.z;

/**
 * 描述:数据库管理类
 */
@n
public final class DatabaseHolder {
    private static DatabaseHolder instance;

    public static final Companion Companion = new Companion(null);

    private static final Object LOCK = new Object();

    private CreateDatabase database;

    private DatabaseHolder() {
    }

    public DatabaseHolder(g_2 marker) {
        this();
    }

    @n
    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        /**
         * Double-checked locking on a shared lock object, so only one holder is ever created even
         * under concurrent first calls.
         */
        public final DatabaseHolder getInstance() {
            if (DatabaseHolder.getInstance() == null) {
                synchronized (DatabaseHolder.getLock()) {
                    if (DatabaseHolder.getInstance() == null) {
                        DatabaseHolder.setInstance(new DatabaseHolder(null));
                    }
                    z unused = z.a;
                }
            }

            DatabaseHolder databaseHolder = DatabaseHolder.getInstance();
            // Cannot be null after the block above; the check only satisfies the non-null
            // contract.
            if (databaseHolder == null) {
                k.a();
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

    /**
     * The application context is used so the database does not hold on to an activity.
     */
    public final CreateDatabase getDatabase(Context context) {
        k.c(context, "context");
        // This check is not synchronized, so two threads calling at the same moment may each build
        // a database.
        if (this.database == null)
            this.initDatabase(context.getApplicationContext());

        CreateDatabase createDatabase = this.database;
        if (createDatabase == null)
            k.a();

        return createDatabase;
    }

    public final void initDatabase(Context context) {
        if (this.database == null) {
            if (context == null)
                k.a();
            // The file name "database-create" fixes which database file on disk is opened;
            // changing it starts from an empty database.
            this.database = (CreateDatabase) ((j.a(context, CreateDatabase.class, "database-create").a())).a((androidx.room.k.b_2) (new DatabaseCallback())).c();
        }
    }

}
