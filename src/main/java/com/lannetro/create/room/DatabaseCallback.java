package com.lannetro.create.room;

import androidx.k.a.b_2;
import androidx.room.k;

import f.n;

@n
public final class DatabaseCallback extends k.b_2 {
    DatabaseCallback() {
    }

    @Override
    public void a(b_2 db) {
        f.f.b.k.c(db, "db");
        super.a(db);
    }

    @Override
    public void b(b_2 db) {
        f.f.b.k.c(db, "db");
        super.b(db);
    }

    @Override
    public void c(b_2 db) {
        f.f.b.k.c(db, "db");
        super.c(db);
    }
}
