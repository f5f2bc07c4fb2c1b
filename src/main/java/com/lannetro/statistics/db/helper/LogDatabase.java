/*
 * Exposes the log store as a Room database. Each of the seven abstract methods returns one DAO,
 * and as an abstract RoomDatabase subclass it cannot be instantiated directly, so it must be
 * obtained through Room.
 */
package com.lannetro.statistics.db.helper;

import androidx.room.RoomDatabase;

import com.lannetro.statistics.db.dao.AppDao;
import com.lannetro.statistics.db.dao.EventDao;
import com.lannetro.statistics.db.dao.GeoDao;
import com.lannetro.statistics.db.dao.HeadDao;
import com.lannetro.statistics.db.dao.ItemDao;
import com.lannetro.statistics.db.dao.RecordDao;
import com.lannetro.statistics.db.dao.SessionDao;

public abstract class LogDatabase extends RoomDatabase {
    public abstract AppDao appDao();

    public abstract SessionDao sessionDao();

    public abstract EventDao eventDao();

    public abstract GeoDao geoDao();

    public abstract ItemDao itemDao();

    public abstract RecordDao recordDao();

    public abstract HeadDao headDao();
}
