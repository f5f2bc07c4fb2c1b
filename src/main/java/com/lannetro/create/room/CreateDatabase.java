/*
 * Room database declaration; its one accessor hands out the DAO for MV post history records.
 */
package com.lannetro.create.room;

import androidx.room.RoomDatabase;
import com.lannetro.create.mv.history.MvPostHistoryDao;

import kotlin.Metadata;
@Metadata
public abstract class CreateDatabase extends RoomDatabase {
    public abstract MvPostHistoryDao getMvPostDao();
}
