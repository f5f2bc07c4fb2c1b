/*
 * Room's concrete LogDatabase: it defines how the seven tables app, device, geo, item, user, event
 * and head are created, dropped, checked, cleared and watched. createOpenHelper wraps a version-2
 * RoomOpenHelper delegate in the configured SQLite helper, so every create, open and migration
 * passes through the delegate, which forwards lifecycle events to the builder's callbacks.
 * clearAllTables, the invalidation tracker and the DDL all name the same seven tables. Each DAO
 * accessor lazily creates one implementation, caches it in a volatile field and guards creation
 * with double-checked locking on this.
 */
package com.lannetro.statistics.db.helper;

import androidx.room.RoomOpenHelper;

import androidx.room.util.TableInfo;
import androidx.room.InvalidationTracker;

import com.lannetro.statistics.db.dao.AppDao;
import com.lannetro.statistics.db.dao.AppDaoImpl;
import com.lannetro.statistics.db.dao.DeviceDaoImpl;
import com.lannetro.statistics.db.dao.EventDao;
import com.lannetro.statistics.db.dao.EventDaoImpl;
import com.lannetro.statistics.db.dao.GeoDao;
import com.lannetro.statistics.db.dao.GeoDaoImpl;
import com.lannetro.statistics.db.dao.HeadDao;
import com.lannetro.statistics.db.dao.HeadDaoImpl;
import com.lannetro.statistics.db.dao.ItemDao;
import com.lannetro.statistics.db.dao.ItemDaoImpl;
import com.lannetro.statistics.db.dao.RecordDao;
import com.lannetro.statistics.db.dao.SessionDao;
import com.lannetro.statistics.db.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class LogDatabase_Impl extends LogDatabase {
    /**
     * Each field caches one DAO, and volatile lets the unlocked null check see a fully built
     * instance. Which field holds which DAO follows the accessor code, not the field name:
     * sessionDao() fills deviceDao, eventDao() fills geoDao, geoDao() fills itemDao, itemDao()
     * fills userDao and recordDao() fills eventDao.
     */
    private volatile AppDao appDao;
    private volatile SessionDao deviceDao;
    private volatile EventDao geoDao;
    private volatile GeoDao itemDao;
    private volatile ItemDao userDao;
    private volatile RecordDao eventDao;
    private volatile HeadDao headDao;

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // The 2 is the schema version the delegate creates and migrates to. The two strings after
        // the delegate are the identity hash and the legacy hash that the library compares with
        // room_master_table when it opens an existing file.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Runs only on a new database. IF NOT EXISTS makes each statement harmless if the
                // table is already there. Every table except head carries NOT NULL uploadState and
                // pid columns, and the device statement already includes limitedStorage, so a new
                // install at version 2 never needs migration1To2.
                db.execSQL("CREATE TABLE IF NOT EXISTS `app` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `updateTimestamp` INTEGER NOT NULL, `appId` TEXT NOT NULL, `currentVersionName` TEXT, `firstVersionName` TEXT, `previousVersionName` TEXT, `currentInstallSource` TEXT, `firstInstallSource` TEXT, `previousInstallSource` TEXT, `platform` TEXT, `uploadState` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `updateTimestamp` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `category` TEXT, `brand` TEXT, `model` TEXT, `system` TEXT, `systemVersion` TEXT, `advertisingId` TEXT, `language` TEXT, `limitedAdTracking` INTEGER, `limitedNotifications` INTEGER, `limitedDropZone` INTEGER, `limitedStorage` INTEGER, `uploadState` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `geo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `updateTimestamp` INTEGER NOT NULL, `ispCode` TEXT NOT NULL, `uploadState` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `updateTimestamp` INTEGER NOT NULL, `key` TEXT NOT NULL, `value` TEXT NOT NULL, `uploadState` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `updateTimestamp` INTEGER NOT NULL, `userId` TEXT NOT NULL, `accountType` TEXT NOT NULL, `registrationType` TEXT NOT NULL, `visitorAccountAssociation` TEXT NOT NULL, `uploadState` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `uploadState` INTEGER NOT NULL, `size` INTEGER NOT NULL, `headId` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `deviceId` TEXT, `sessionId` TEXT, `eventDate` INTEGER, `eventTimestamp` INTEGER, `eventPreviousTimestamp` INTEGER, `eventName` TEXT, `eventSource` TEXT NOT NULL, `eventAnchors` TEXT, `eventObjectId` TEXT, `eventParams` TEXT, `eventResultSet` TEXT, `eventReferrer` TEXT, `netType` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `head` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT, `userId` TEXT, `brand` TEXT, `model` TEXT, `osVersion` TEXT, `systemLanguage` TEXT, `platform` TEXT, `appVersion` TEXT, `channel` TEXT, `gaid` TEXT, `spcode` TEXT, `md5` TEXT)");
                // The master table keeps the identity hash in the fixed row id 42. INSERT OR
                // REPLACE overwrites that row rather than adding a second one. The value matches
                // the identity hash passed to RoomOpenHelper, so a later open of the same schema
                // passes the library's identity check.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1f544b2045ae4702d863b2b17189db46')");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Called for destructive migrations. It drops the seven tables so they can be
                // created again, and only then tells callbacks, so they see the database without
                // its old tables.
                db.execSQL("DROP TABLE IF EXISTS `app`");
                db.execSQL("DROP TABLE IF EXISTS `device`");
                db.execSQL("DROP TABLE IF EXISTS `geo`");
                db.execSQL("DROP TABLE IF EXISTS `item`");
                db.execSQL("DROP TABLE IF EXISTS `user`");
                db.execSQL("DROP TABLE IF EXISTS `event`");
                db.execSQL("DROP TABLE IF EXISTS `head`");
                // mCallbacks is null when the builder registered no callback.
                // LogDatabaseManager.init registers one, so its onDestructiveMigration runs here.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Runs after createAllTables on a new file, so callbacks see the finished tables.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // mDatabase must be set before the invalidation tracker is set up on this
                // connection, and both come before user onOpen callbacks, so anything a callback
                // does through the database is already tracked.
                mDatabase = db;
                LogDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // A library step that runs before any migration.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Validation builds the expected TableInfo for each table in turn, reads what the
                // file actually contains and compares. At the first mismatch it returns a failure
                // that names the table and entity class, with the expected and found descriptions,
                // and the library does not open the database. Column arguments are name, type,
                // notNull, primaryKeyPosition, defaultValue and createdFrom: for example id is NOT
                // NULL and first in the primary key (true, 1), while eventNum is nullable and not
                // in the key (false, 0).
                Map<String, TableInfo.Column> _columnsApp = new HashMap<>(13);
                _columnsApp.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsApp.put("eventNum", new TableInfo.Column("eventNum", "INTEGER", false, 0, null, 1));
                _columnsApp.put("updateTimestamp", new TableInfo.Column("updateTimestamp", "INTEGER", true, 0, null, 1));
                _columnsApp.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, 1));
                _columnsApp.put("currentVersionName", new TableInfo.Column("currentVersionName", "TEXT", false, 0, null, 1));
                _columnsApp.put("firstVersionName", new TableInfo.Column("firstVersionName", "TEXT", false, 0, null, 1));
                _columnsApp.put("previousVersionName", new TableInfo.Column("previousVersionName", "TEXT", false, 0, null, 1));
                _columnsApp.put("currentInstallSource", new TableInfo.Column("currentInstallSource", "TEXT", false, 0, null, 1));
                _columnsApp.put("firstInstallSource", new TableInfo.Column("firstInstallSource", "TEXT", false, 0, null, 1));
                _columnsApp.put("previousInstallSource", new TableInfo.Column("previousInstallSource", "TEXT", false, 0, null, 1));
                _columnsApp.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, 1));
                _columnsApp.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
                _columnsApp.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysApp = new HashSet<>(0);
                Set<TableInfo.Index> _indicesApp = new HashSet<>(0);
                TableInfo _infoApp = new TableInfo("app", _columnsApp, _foreignKeysApp, _indicesApp);
                // Reads the table's actual columns, foreign keys and indices from the open
                // database, to be compared with _infoApp.
                TableInfo _existingApp = TableInfo.read(db, "app");
                if (!_infoApp.equals(_existingApp)) {
                    return new RoomOpenHelper.ValidationResult(false, "app(com.lannetro.statistics.db.tables.App).\n Expected:\n" + _infoApp + "\n Found:\n" + _existingApp);
                }
                Map<String, TableInfo.Column> _columnsDevice = new HashMap<>(17);
                _columnsDevice.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsDevice.put("eventNum", new TableInfo.Column("eventNum", "INTEGER", false, 0, null, 1));
                _columnsDevice.put("updateTimestamp", new TableInfo.Column("updateTimestamp", "INTEGER", true, 0, null, 1));
                _columnsDevice.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
                _columnsDevice.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
                _columnsDevice.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, 1));
                _columnsDevice.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, 1));
                _columnsDevice.put("system", new TableInfo.Column("system", "TEXT", false, 0, null, 1));
                _columnsDevice.put("systemVersion", new TableInfo.Column("systemVersion", "TEXT", false, 0, null, 1));
                _columnsDevice.put("advertisingId", new TableInfo.Column("advertisingId", "TEXT", false, 0, null, 1));
                _columnsDevice.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, 1));
                _columnsDevice.put("limitedAdTracking", new TableInfo.Column("limitedAdTracking", "INTEGER", false, 0, null, 1));
                _columnsDevice.put("limitedNotifications", new TableInfo.Column("limitedNotifications", "INTEGER", false, 0, null, 1));
                _columnsDevice.put("limitedDropZone", new TableInfo.Column("limitedDropZone", "INTEGER", false, 0, null, 1));
                // Nullable INTEGER with no default. It must stay this way, or databases upgraded
                // through migration1To2 would fail this check.
                _columnsDevice.put("limitedStorage", new TableInfo.Column("limitedStorage", "INTEGER", false, 0, null, 1));
                _columnsDevice.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
                _columnsDevice.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<>(0);
                Set<TableInfo.Index> _indicesDevice = new HashSet<>(0);
                TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
                TableInfo _existingDevice = TableInfo.read(db, "device");
                if (!_infoDevice.equals(_existingDevice)) {
                    return new RoomOpenHelper.ValidationResult(false, "device(com.lannetro.statistics.db.tables.Device).\n Expected:\n" + _infoDevice + "\n Found:\n" + _existingDevice);
                }
                Map<String, TableInfo.Column> _columnsGeo = new HashMap<>(6);
                _columnsGeo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsGeo.put("eventNum", new TableInfo.Column("eventNum", "INTEGER", false, 0, null, 1));
                _columnsGeo.put("updateTimestamp", new TableInfo.Column("updateTimestamp", "INTEGER", true, 0, null, 1));
                _columnsGeo.put("ispCode", new TableInfo.Column("ispCode", "TEXT", true, 0, null, 1));
                _columnsGeo.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
                _columnsGeo.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysGeo = new HashSet<>(0);
                Set<TableInfo.Index> _indicesGeo = new HashSet<>(0);
                TableInfo _infoGeo = new TableInfo("geo", _columnsGeo, _foreignKeysGeo, _indicesGeo);
                TableInfo _existingGeo = TableInfo.read(db, "geo");
                if (!_infoGeo.equals(_existingGeo)) {
                    return new RoomOpenHelper.ValidationResult(false, "geo(com.lannetro.statistics.db.tables.Geo).\n Expected:\n" + _infoGeo + "\n Found:\n" + _existingGeo);
                }
                Map<String, TableInfo.Column> _columnsItem = new HashMap<>(7);
                _columnsItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsItem.put("eventNum", new TableInfo.Column("eventNum", "INTEGER", false, 0, null, 1));
                _columnsItem.put("updateTimestamp", new TableInfo.Column("updateTimestamp", "INTEGER", true, 0, null, 1));
                _columnsItem.put("key", new TableInfo.Column("key", "TEXT", true, 0, null, 1));
                _columnsItem.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
                _columnsItem.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
                _columnsItem.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysItem = new HashSet<>(0);
                Set<TableInfo.Index> _indicesItem = new HashSet<>(0);
                TableInfo _infoItem = new TableInfo("item", _columnsItem, _foreignKeysItem, _indicesItem);
                TableInfo _existingItem = TableInfo.read(db, "item");
                if (!_infoItem.equals(_existingItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "item(com.lannetro.statistics.db.tables.Item).\n Expected:\n" + _infoItem + "\n Found:\n" + _existingItem);
                }
                Map<String, TableInfo.Column> _columnsUser = new HashMap<>(9);
                _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsUser.put("eventNum", new TableInfo.Column("eventNum", "INTEGER", false, 0, null, 1));
                _columnsUser.put("updateTimestamp", new TableInfo.Column("updateTimestamp", "INTEGER", true, 0, null, 1));
                _columnsUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
                _columnsUser.put("accountType", new TableInfo.Column("accountType", "TEXT", true, 0, null, 1));
                _columnsUser.put("registrationType", new TableInfo.Column("registrationType", "TEXT", true, 0, null, 1));
                _columnsUser.put("visitorAccountAssociation", new TableInfo.Column("visitorAccountAssociation", "TEXT", true, 0, null, 1));
                _columnsUser.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
                _columnsUser.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<>(0);
                Set<TableInfo.Index> _indicesUser = new HashSet<>(0);
                TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
                TableInfo _existingUser = TableInfo.read(db, "user");
                if (!_infoUser.equals(_existingUser)) {
                    return new RoomOpenHelper.ValidationResult(false, "user(com.lannetro.statistics.db.tables.User).\n Expected:\n" + _infoUser + "\n Found:\n" + _existingUser);
                }
                // Unlike the other data tables, event has no updateTimestamp but adds NOT NULL
                // size and headId. headId is a plain INTEGER: _foreignKeysEvent is empty, so no
                // constraint is declared or checked.
                Map<String, TableInfo.Column> _columnsEvent = new HashMap<>(19);
                _columnsEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsEvent.put("eventNum", new TableInfo.Column("eventNum", "INTEGER", false, 0, null, 1));
                _columnsEvent.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("headId", new TableInfo.Column("headId", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, 1));
                _columnsEvent.put("sessionId", new TableInfo.Column("sessionId", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventDate", new TableInfo.Column("eventDate", "INTEGER", false, 0, null, 1));
                _columnsEvent.put("eventTimestamp", new TableInfo.Column("eventTimestamp", "INTEGER", false, 0, null, 1));
                _columnsEvent.put("eventPreviousTimestamp", new TableInfo.Column("eventPreviousTimestamp", "INTEGER", false, 0, null, 1));
                _columnsEvent.put("eventName", new TableInfo.Column("eventName", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventSource", new TableInfo.Column("eventSource", "TEXT", true, 0, null, 1));
                _columnsEvent.put("eventAnchors", new TableInfo.Column("eventAnchors", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventObjectId", new TableInfo.Column("eventObjectId", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventParams", new TableInfo.Column("eventParams", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventResultSet", new TableInfo.Column("eventResultSet", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventReferrer", new TableInfo.Column("eventReferrer", "TEXT", false, 0, null, 1));
                _columnsEvent.put("netType", new TableInfo.Column("netType", "TEXT", false, 0, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<>(0);
                Set<TableInfo.Index> _indicesEvent = new HashSet<>(0);
                TableInfo _infoEvent = new TableInfo("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
                TableInfo _existingEvent = TableInfo.read(db, "event");
                if (!_infoEvent.equals(_existingEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "event(com.lannetro.statistics.db.tables.Event).\n Expected:\n" + _infoEvent + "\n Found:\n" + _existingEvent);
                }
                // head is the only table without uploadState and pid; every column except id is
                // nullable.
                Map<String, TableInfo.Column> _columnsHead = new HashMap<>(13);
                _columnsHead.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsHead.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, 1));
                _columnsHead.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, 1));
                _columnsHead.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, 1));
                _columnsHead.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, 1));
                _columnsHead.put("osVersion", new TableInfo.Column("osVersion", "TEXT", false, 0, null, 1));
                _columnsHead.put("systemLanguage", new TableInfo.Column("systemLanguage", "TEXT", false, 0, null, 1));
                _columnsHead.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, 1));
                _columnsHead.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0, null, 1));
                _columnsHead.put("channel", new TableInfo.Column("channel", "TEXT", false, 0, null, 1));
                _columnsHead.put("gaid", new TableInfo.Column("gaid", "TEXT", false, 0, null, 1));
                _columnsHead.put("spcode", new TableInfo.Column("spcode", "TEXT", false, 0, null, 1));
                _columnsHead.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysHead = new HashSet<>(0);
                Set<TableInfo.Index> _indicesHead = new HashSet<>(0);
                TableInfo _infoHead = new TableInfo("head", _columnsHead, _foreignKeysHead, _indicesHead);
                TableInfo _existingHead = TableInfo.read(db, "head");
                if (!_infoHead.equals(_existingHead)) {
                    return new RoomOpenHelper.ValidationResult(false, "head(com.lannetro.statistics.db.tables.Head).\n Expected:\n" + _infoHead + "\n Found:\n" + _existingHead);
                }
                // Reached only when all seven tables matched, which lets the open go on.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // No post-migration work; the empty override satisfies the delegate.
            @Override
            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            }
        }, "1f544b2045ae4702d863b2b17189db46", "18b3432703ddccdb8dd971edcc856200");
        // Passes the Room configuration's context and file name to the lower-level helper, with
        // openHelper as its callback, so create, upgrade and open events of the SQLite file reach
        // the delegate above.
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _configurationBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(openHelper).build();
        // The factory comes from the Room configuration, so the helper type is whatever the
        // builder was set up with.
        androidx.sqlite.db.SupportSQLiteOpenHelper mOpenHelper = configuration.sqliteOpenHelperFactory.create(_configurationBuilder);
        return mOpenHelper;
    }

    @Override
    public void clearAllTables() {
        // The library's main-thread check runs before any work is done.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All seven DELETEs share one transaction: if any throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back every delete.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `app`");
            _db.execSQL("DELETE FROM `device`");
            _db.execSQL("DELETE FROM `geo`");
            _db.execSQL("DELETE FROM `item`");
            _db.execSQL("DELETE FROM `user`");
            _db.execSQL("DELETE FROM `event`");
            _db.execSQL("DELETE FROM `head`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block runs whether or not the deletes succeeded, so the checkpoint and
            // VACUUM still run after a rollback.
            super.endTransaction();
            // A full WAL checkpoint moves logged changes into the main file, so the VACUUM that
            // follows can shrink it. The returned cursor is closed at once because only the side
            // effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite does not allow VACUUM inside a transaction. If the caller was already in an
            // outer transaction, the connection is still in it after endTransaction, and VACUUM is
            // skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * The tracker watches the same seven table names as the DDL, and observers can only be
     * registered for those names. The maps are empty because no shadow tables or views are
     * declared.
     */
    protected InvalidationTracker createInvalidationTracker() {
        Map<String, String> _shadowTablesMap = new HashMap<>(0);
        Map<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app", "device", "geo", "item", "user", "event", "head");
    }

    @Override // com.lannetro.statistics.db.helper.LogDatabase
    public AppDao appDao() {
        AppDao appDao;
        if (this.appDao != null) {
            return this.appDao;
        }
        synchronized (this) {
            if (this.appDao == null) {
                this.appDao = new AppDaoImpl(this);
            }
            appDao = this.appDao;
        }
        return appDao;
    }

    @Override // com.lannetro.statistics.db.helper.LogDatabase
    public SessionDao sessionDao() {
        SessionDao sessionDao;
        if (this.deviceDao != null) {
            return this.deviceDao;
        }
        synchronized (this) {
            if (this.deviceDao == null) {
                this.deviceDao = new DeviceDaoImpl(this);
            }
            sessionDao = this.deviceDao;
        }
        return sessionDao;
    }

    @Override // com.lannetro.statistics.db.helper.LogDatabase
    public EventDao eventDao() {
        EventDao eventDao;
        if (this.geoDao != null) {
            return this.geoDao;
        }
        synchronized (this) {
            if (this.geoDao == null) {
                this.geoDao = new EventDaoImpl(this);
            }
            eventDao = this.geoDao;
        }
        return eventDao;
    }

    @Override // com.lannetro.statistics.db.helper.LogDatabase
    public GeoDao geoDao() {
        GeoDao geoDao;
        if (this.itemDao != null) {
            return this.itemDao;
        }
        synchronized (this) {
            if (this.itemDao == null) {
                this.itemDao = new GeoDaoImpl(this);
            }
            geoDao = this.itemDao;
        }
        return geoDao;
    }

    @Override // com.lannetro.statistics.db.helper.LogDatabase
    public ItemDao itemDao() {
        ItemDao itemDao;
        if (this.userDao != null) {
            return this.userDao;
        }
        synchronized (this) {
            if (this.userDao == null) {
                this.userDao = new ItemDaoImpl(this);
            }
            itemDao = this.userDao;
        }
        return itemDao;
    }

    @Override // com.lannetro.statistics.db.helper.LogDatabase
    public RecordDao recordDao() {
        RecordDao recordDao;
        if (this.eventDao != null) {
            return this.eventDao;
        }
        synchronized (this) {
            if (this.eventDao == null) {
                this.eventDao = new UserDao_Impl(this);
            }
            recordDao = this.eventDao;
        }
        return recordDao;
    }

    @Override // com.lannetro.statistics.db.helper.LogDatabase
    public HeadDao headDao() {
        HeadDao headDao;
        if (this.headDao != null) {
            return this.headDao;
        }
        synchronized (this) {
            if (this.headDao == null) {
                this.headDao = new HeadDaoImpl(this);
            }
            headDao = this.headDao;
        }
        return headDao;
    }
}
