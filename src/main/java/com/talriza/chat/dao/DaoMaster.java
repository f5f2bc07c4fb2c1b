/*
 * Ties the three greenDAO tables together under one schema version. createAllTables and
 * dropAllTables run each table's DDL in the same order. The constructor registers each DAO class
 * so its config is built, and newSession hands those configs to a DaoSession. OpenHelper builds
 * every table on first open, while DaoOpenHelper answers a version change by dropping and
 * recreating all tables, so stored rows do not survive an upgrade.
 */
package com.talriza.chat.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Master of the "LannetroDatabase" schema: creates and drops its tables and opens sessions. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes DaoOpenHelper.onUpgrade run on the next open, which empties every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists true, each statement gets IF NOT EXISTS, so running it on a database that
     * already has the tables does nothing; with false it fails on an existing table.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        VersionBeanDao.createTable(db, ifNotExists);
        NoticeInfoDao.createTable(db, ifNotExists);
        SuggestionUserinfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        VersionBeanDao.dropTable(db, ifExists);
        NoticeInfoDao.dropTable(db, ifExists);
        SuggestionUserinfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * DaoSession looks up each of these three classes in daoConfigMap, so removing a registration
     * here makes the DaoSession constructor throw.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VersionBeanDao.class);
        registerDaoClass(NoticeInfoDao.class);
        registerDaoClass(SuggestionUserinfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so repeated loads of the same key
        // return the same object until clear is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open. */
    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because a new database has none of the tables yet.
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables on upgrade. */
    public static class DaoOpenHelper extends OpenHelper {
        public DaoOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true tolerates tables that the old schema lacked. onCreate then rebuilds
            // every table empty, discarding all stored version, notice and suggestion rows.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
