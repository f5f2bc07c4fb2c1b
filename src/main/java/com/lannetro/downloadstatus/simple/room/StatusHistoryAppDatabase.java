/*
 * Declares the Room database with one accessor for each of its five DAOs.
 * StatusHistoryAppDatabase_Impl supplies the concrete class, which creates each DAO once and
 * returns that same object afterwards.
 */
package com.lannetro.downloadstatus.simple.room;

import androidx.room.RoomDatabase;
import com.lannetro.downloadstatus.simple.dao.IStatusDoudiDao;
import com.lannetro.downloadstatus.simple.dao.IStatusFriendDao;
import com.lannetro.downloadstatus.simple.dao.IStatusHistoryDao;
import com.lannetro.downloadstatus.simple.dao.IStatusOpenedDao;
import com.lannetro.downloadstatus.simple.dao.IStatusUsedDao;

import kotlin.Metadata;
@Metadata
public abstract class StatusHistoryAppDatabase extends RoomDatabase {
    public abstract IStatusHistoryDao statusHistoryDao();

    public abstract IStatusFriendDao statusFriendDao();

    public abstract IStatusUsedDao statusUsedDao();

    public abstract IStatusOpenedDao statusOpenedDao();

    public abstract IStatusDoudiDao statusDoudiDao();

}
