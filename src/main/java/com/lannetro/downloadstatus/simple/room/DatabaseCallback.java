package com.lannetro.downloadstatus.simple.room;

import androidx.k.a.b_2;
import androidx.room.k;

import f.n;

@n
public final class DatabaseCallback extends k.b_2 {
    DatabaseCallback() {
    }

    /**
     * Called after the database tables were dropped during a destructive migration.
     *
     * @param db The database.
     */
    @Override
    public void c(b_2 db) {
        f.f.b.k.c(db, "db");
        super.c(db);
    }

    /**
     * Called when the database is created for the first time.
     *
     * @param db The database.
     */
    @Override
    public void a(b_2 db) {
        f.f.b.k.c(db, "db");
        super.a(db);
    }

    /**
     * Called when the database has been opened.
     *
     * @param db The database.
     */
    @Override
    public void b(b_2 db) {
        f.f.b.k.c(db, "db");
        super.b(db);
    }
}
