/*
 * Gives lazily created, process-wide access to one greenDAO session over the "LannetroDatabase"
 * SQLite file and hands out the version and notice DAOs from it. init must run before the getters.
 * Until init succeeds, each getter logs an error and returns null. On a schema upgrade, the helper
 * lets the generated helper run first, then passes the database to DaoUtils.migrate with callbacks
 * that create and drop all generated tables for the two listed DAO classes.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.dao.DaoMaster;
import com.talriza.chat.dao.DaoSession;
import com.talriza.chat.dao.NoticeInfoDao;
import com.talriza.chat.dao.VersionBeanDao;

/**
 * Singleton holding one DAO session for the "LannetroDatabase" database; the session stays null until
 * init succeeds.
 */
public class DatabaseManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DatabaseManager instance;
    private DaoSession session;

    private DatabaseManager() {
        session = null;
    }

    public static DatabaseManager getInstance() {
        // Checked once outside the lock for the fast path and again inside it, so two racing
        // threads cannot both construct an instance.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Repeated calls are ignored once a session exists, so a second init cannot replace DAOs
        // that were already handed out.
        if (session != null) {
            Log.i("LannetroDatabaseManager", "dao session is already initialized!");
            return;
        }
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context, "LannetroDatabase", null);
        // Opening can throw SQLiteException; it is logged and the session stays null, so a later
        // init call tries again.
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // IdentityScopeType.None turns off greenDAO's entity cache, so each query builds fresh
            // entity objects.
            session = new DaoMaster(db).newSession(org.greenrobot.greendao.identityscope.IdentityScopeType.None);
        } catch (SQLiteException e) {
            LannetroLog.logException(e);
        }
    }

    public VersionBeanDao getVersionBeanDao() {
        // Callers must handle null here when init has not run or has failed.
        if (session == null) {
            Log.e("LannetroDatabaseManager", "dao session is not initialized yet!");
            return null;
        }
        return session.getVersionBeanDao();
    }

    public NoticeInfoDao getNoticeInfoDao() {
        if (session == null) {
            Log.e("LannetroDatabaseManager", "dao session is not initialized yet!");
            return null;
        }
        return session.getNoticeInfoDao();
    }

    static class DatabaseOpenHelper extends DaoMaster.DaoOpenHelper {
        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * This overload only logs and passes on to the superclass; the table migration is done in
         * the SQLiteDatabase overload below.
         */
        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("LannetroDatabaseOpenHelper", "onUpgrade Database, oldVersion = " + oldVersion
                    + ", newVersion = " + newVersion);
            super.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("LannetroDatabaseOpenHelper", "onUpgrade SQLiteDatabase , oldVersion = " + oldVersion
                    + ", newVersion = " + newVersion);

            super.onUpgrade(db, oldVersion, newVersion);

            // The listener lets DaoUtils call DaoMaster's generated create and drop for all tables
            // while it migrates the two DAO classes listed after it.
            DaoUtils.migrate(db, new DaoUtils.MigrationListener() {

                @Override
                public void createAllTables(org.greenrobot.greendao.database.Database database, boolean ifNotExists) {
                    DaoMaster.createAllTables(database, ifNotExists);
                }

                @Override
                public void dropAllTables(org.greenrobot.greendao.database.Database database, boolean ifExists) {
                    DaoMaster.dropAllTables(database, ifExists);
                }
            }, VersionBeanDao.class, NoticeInfoDao.class);
        }

        /**
         * Delegates unchanged to the superclass.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }
}
