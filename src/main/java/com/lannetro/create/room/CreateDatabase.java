package com.lannetro.create.room;

import androidx.room.k;

import com.lannetro.create.mv.history.MvPostHistoryDao;

import f.n;

/**
 * Room database with a single DAO; the generated implementation builds the schema for it.
 */
@n
public abstract class CreateDatabase extends k {
    public abstract MvPostHistoryDao getMvPostDao();
}
