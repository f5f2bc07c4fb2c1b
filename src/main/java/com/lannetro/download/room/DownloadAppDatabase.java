/*
 * Declares the Room database type whose only accessor hands out the download-info DAO.
 */
package com.lannetro.download.room;

import androidx.room.RoomDatabase;

import com.lannetro.download.db.DownloadInfoDao;

public abstract class DownloadAppDatabase extends RoomDatabase {

    public abstract DownloadInfoDao getDownloadDao();
}
