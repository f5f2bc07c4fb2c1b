/*
 * Supplies the concrete Room database at schema version 2: it tells Room how to create, drop,
 * validate and open five tables, tracks those tables for change notifications, empties them on
 * request and hands out one lazily created DAO per table. Room calls createOpenHelper while
 * building the database. The helper's delegate then runs createAllTables on a new file,
 * onValidateSchema after migrations and onOpen on every open, and forwards each lifecycle event to
 * the registered callbacks, such as DatabaseCallback. All DAOs receive this instance, so they
 * share its open helper, transactions and invalidation tracker.
 */
package com.lannetro.downloadstatus.simple.room;

import androidx.room.util.TableInfo;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import com.lannetro.downloadstatus.simple.dao.IStatusDoudiDao;
import com.lannetro.downloadstatus.simple.dao.IStatusDoudiDao_Impl;
import com.lannetro.downloadstatus.simple.dao.IStatusFriendDao;
import com.lannetro.downloadstatus.simple.dao.IStatusFriendDao_Impl;
import com.lannetro.downloadstatus.simple.dao.IStatusHistoryDao;
import com.lannetro.downloadstatus.simple.dao.IStatusHistoryDao_Impl;
import com.lannetro.downloadstatus.simple.dao.IStatusOpenedDao;
import com.lannetro.downloadstatus.simple.dao.IStatusOpenedDao_Impl;
import com.lannetro.downloadstatus.simple.dao.IStatusUsedDao;
import com.lannetro.downloadstatus.simple.dao.IStatusUsedDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class StatusHistoryAppDatabase_Impl extends StatusHistoryAppDatabase {
    /**
     * Each DAO field is volatile so that the unlocked null check in its getter sees a fully set
     * reference, even when another thread wrote it under the lock.
     */
    private volatile IStatusHistoryDao statusHistoryDao;

    private volatile IStatusFriendDao statusFriendDao;

    private volatile IStatusUsedDao statusUsedDao;

    private volatile IStatusOpenedDao statusOpenedDao;

    private volatile IStatusDoudiDao statusDoudiDao;

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // The delegate carries schema version 2. The two strings passed after it are the identity
        // hash stored in room_master_table and a legacy hash. RoomOpenHelper compares the stored
        // value with both on open and refuses to open a file whose hash matches neither.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // These column definitions are the ones onValidateSchema expects. For example,
                // file_size INTEGER NOT NULL becomes notNull true there, while md5 TEXT becomes
                // false. Changing a column here without changing it there makes the check fail
                // whenever it runs.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `StatusHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `md5` TEXT, `original_url` TEXT, `source_path` TEXT, `local_path` TEXT, `file_size` INTEGER NOT NULL, `icon_path` TEXT, `source_type` INTEGER NOT NULL, `media_type` INTEGER NOT NULL, `mime_type` TEXT, `user_avatar` TEXT, `user_name` TEXT, `create_time` INTEGER NOT NULL, `c_time` INTEGER NOT NULL, `photo_group` TEXT, `height` INTEGER NOT NULL, `width` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `downloadStatus` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FriendEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_pk` TEXT, `avatar_url` TEXT, `status_count` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `c_time` INTEGER NOT NULL, `show` INTEGER NOT NULL, `seen` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `StatusUsed` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `use_count` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `last_use_time` INTEGER NOT NULL, `last_use_date` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `StatusOpened` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `open_count` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `last_open_time` INTEGER NOT NULL, `last_open_date` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `StatusDoudi` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `app_type` INTEGER NOT NULL, `show_time` INTEGER NOT NULL, `show_date` INTEGER NOT NULL, `click_time` INTEGER NOT NULL)");
                // room_master_table holds the identity row, and writing the hash at creation lets
                // later opens pass the identity check. INSERT OR REPLACE keeps it to a single row
                // if this runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fefefc10c5dfe203add88b2834efdf99')");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Drops all five tables, then calls onDestructiveMigration on each callback in
                // registration order. The null check covers a database built without any
                // callbacks.
                _db.execSQL("DROP TABLE IF EXISTS `StatusHistory`");
                _db.execSQL("DROP TABLE IF EXISTS `FriendEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `StatusUsed`");
                _db.execSQL("DROP TABLE IF EXISTS `StatusOpened`");
                _db.execSQL("DROP TABLE IF EXISTS `StatusDoudi`");
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i ++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after createAllTables on a brand-new file, so callbacks already see every table
            // in place.
            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i ++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Stores the opened handle first and then starts the invalidation tracker on it.
                // As a result, each callback's onOpen runs only once change tracking is ready.
                mDatabase = _db;
                StatusHistoryAppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i ++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Drops Room's FTS content-sync triggers before any migration step runs. None of
                // the five tables declared here is an FTS table.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Builds the expected description of each table and compares it with what
                // TableInfo.read finds in the file, in the order StatusHistory, FriendEntity,
                // StatusUsed, StatusOpened, StatusDoudi. The first mismatch returns an invalid
                // result whose message shows both sides, and Room then refuses to finish opening.
                // Column arguments are name, SQL type, notNull, primary-key position (1 for the
                // key column, 0 otherwise), default value, and where the definition came from. The
                // map capacity of 19 equals this table's column count.
                final HashMap<String, TableInfo.Column> _columnsStatusHistory = new HashMap<String, TableInfo.Column>(19);
                _columnsStatusHistory.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsStatusHistory.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("original_url", new TableInfo.Column("original_url", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("source_path", new TableInfo.Column("source_path", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("local_path", new TableInfo.Column("local_path", "TEXT", false, 0, null, 1));
                // Example: file_size is declared INTEGER NOT NULL, so it is notNull true here. A
                // file whose file_size allows NULL reads back as false, and the StatusHistory
                // comparison fails.
                _columnsStatusHistory.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("icon_path", new TableInfo.Column("icon_path", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("source_type", new TableInfo.Column("source_type", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("media_type", new TableInfo.Column("media_type", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("user_avatar", new TableInfo.Column("user_avatar", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("c_time", new TableInfo.Column("c_time", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("photo_group", new TableInfo.Column("photo_group", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0, null, 1));
                // No foreign keys or indices are expected, so a file that holds an index on this
                // table also fails the comparison.
                final HashSet<TableInfo.ForeignKey> _foreignKeysStatusHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStatusHistory = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStatusHistory = new TableInfo("StatusHistory", _columnsStatusHistory, _foreignKeysStatusHistory, _indicesStatusHistory);
                // Reading a table that does not exist yields no columns, so a missing
                // StatusHistory table fails here as well.
                final TableInfo _existingStatusHistory = TableInfo.read(_db, "StatusHistory");
                if (! _infoStatusHistory.equals(_existingStatusHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "StatusHistory(com.lannetro.downloadstatus.simple.dao.StatusHistory).\n"
                            + " Expected:\n" + _infoStatusHistory + "\n"
                            + " Found:\n" + _existingStatusHistory);
                }
                // FriendEntity is checked the same way over its eight columns. Only id is part of
                // the primary key.
                final HashMap<String, TableInfo.Column> _columnsFriendEntity = new HashMap<String, TableInfo.Column>(8);
                _columnsFriendEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsFriendEntity.put("user_pk", new TableInfo.Column("user_pk", "TEXT", false, 0, null, 1));
                _columnsFriendEntity.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, 1));
                _columnsFriendEntity.put("status_count", new TableInfo.Column("status_count", "INTEGER", true, 0, null, 1));
                _columnsFriendEntity.put("app_type", new TableInfo.Column("app_type", "INTEGER", true, 0, null, 1));
                _columnsFriendEntity.put("c_time", new TableInfo.Column("c_time", "INTEGER", true, 0, null, 1));
                _columnsFriendEntity.put("show", new TableInfo.Column("show", "INTEGER", true, 0, null, 1));
                _columnsFriendEntity.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFriendEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFriendEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFriendEntity = new TableInfo("FriendEntity", _columnsFriendEntity, _foreignKeysFriendEntity, _indicesFriendEntity);
                final TableInfo _existingFriendEntity = TableInfo.read(_db, "FriendEntity");
                if (! _infoFriendEntity.equals(_existingFriendEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "FriendEntity(com.lannetro.downloadstatus.simple.dao.FriendEntity).\n"
                            + " Expected:\n" + _infoFriendEntity + "\n"
                            + " Found:\n" + _existingFriendEntity);
                }
                // StatusUsed, StatusOpened and StatusDoudi use _id as their key. StatusMigration
                // creates these three tables, so its statements must produce exactly these columns
                // for an upgraded file to pass.
                final HashMap<String, TableInfo.Column> _columnsStatusUsed = new HashMap<String, TableInfo.Column>(5);
                _columnsStatusUsed.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                _columnsStatusUsed.put("use_count", new TableInfo.Column("use_count", "INTEGER", true, 0, null, 1));
                _columnsStatusUsed.put("app_type", new TableInfo.Column("app_type", "INTEGER", true, 0, null, 1));
                _columnsStatusUsed.put("last_use_time", new TableInfo.Column("last_use_time", "INTEGER", true, 0, null, 1));
                _columnsStatusUsed.put("last_use_date", new TableInfo.Column("last_use_date", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStatusUsed = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStatusUsed = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStatusUsed = new TableInfo("StatusUsed", _columnsStatusUsed, _foreignKeysStatusUsed, _indicesStatusUsed);
                final TableInfo _existingStatusUsed = TableInfo.read(_db, "StatusUsed");
                if (! _infoStatusUsed.equals(_existingStatusUsed)) {
                    return new RoomOpenHelper.ValidationResult(false, "StatusUsed(com.lannetro.downloadstatus.simple.dao.StatusUsed).\n"
                            + " Expected:\n" + _infoStatusUsed + "\n"
                            + " Found:\n" + _existingStatusUsed);
                }
                final HashMap<String, TableInfo.Column> _columnsStatusOpened = new HashMap<String, TableInfo.Column>(5);
                _columnsStatusOpened.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                _columnsStatusOpened.put("open_count", new TableInfo.Column("open_count", "INTEGER", true, 0, null, 1));
                _columnsStatusOpened.put("app_type", new TableInfo.Column("app_type", "INTEGER", true, 0, null, 1));
                _columnsStatusOpened.put("last_open_time", new TableInfo.Column("last_open_time", "INTEGER", true, 0, null, 1));
                _columnsStatusOpened.put("last_open_date", new TableInfo.Column("last_open_date", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStatusOpened = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStatusOpened = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStatusOpened = new TableInfo("StatusOpened", _columnsStatusOpened, _foreignKeysStatusOpened, _indicesStatusOpened);
                final TableInfo _existingStatusOpened = TableInfo.read(_db, "StatusOpened");
                if (! _infoStatusOpened.equals(_existingStatusOpened)) {
                    return new RoomOpenHelper.ValidationResult(false, "StatusOpened(com.lannetro.downloadstatus.simple.dao.StatusOpened).\n"
                            + " Expected:\n" + _infoStatusOpened + "\n"
                            + " Found:\n" + _existingStatusOpened);
                }
                final HashMap<String, TableInfo.Column> _columnsStatusDoudi = new HashMap<String, TableInfo.Column>(5);
                _columnsStatusDoudi.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                _columnsStatusDoudi.put("app_type", new TableInfo.Column("app_type", "INTEGER", true, 0, null, 1));
                _columnsStatusDoudi.put("show_time", new TableInfo.Column("show_time", "INTEGER", true, 0, null, 1));
                _columnsStatusDoudi.put("show_date", new TableInfo.Column("show_date", "INTEGER", true, 0, null, 1));
                _columnsStatusDoudi.put("click_time", new TableInfo.Column("click_time", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStatusDoudi = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStatusDoudi = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStatusDoudi = new TableInfo("StatusDoudi", _columnsStatusDoudi, _foreignKeysStatusDoudi, _indicesStatusDoudi);
                final TableInfo _existingStatusDoudi = TableInfo.read(_db, "StatusDoudi");
                if (! _infoStatusDoudi.equals(_existingStatusDoudi)) {
                    return new RoomOpenHelper.ValidationResult(false, "StatusDoudi(com.lannetro.downloadstatus.simple.dao.StatusDoudi).\n"
                            + " Expected:\n" + _infoStatusDoudi + "\n"
                            + " Found:\n" + _existingStatusDoudi);
                }
                // Reached only when all five tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // No operation
            }
        }, "fefefc10c5dfe203add88b2834efdf99", "90a6e7bd229013102c32b6860554c46c");
        // Takes the file name from the builder's configuration, which is "database-status" in
        // AppDatabaseHolder, and routes every create, upgrade and open event through
        // _openCallback. The factory chosen on the builder then creates the helper itself.
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(_openCallback).build();
        final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries,
        // as AppDatabaseHolder does.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction. Either every table is emptied or, if a
            // statement throws, none of them are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `StatusHistory`");
            _db.execSQL("DELETE FROM `FriendEntity`");
            _db.execSQL("DELETE FROM `StatusUsed`");
            _db.execSQL("DELETE FROM `StatusOpened`");
            _db.execSQL("DELETE FROM `StatusDoudi`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even after a failure. Ending the transaction commits or rolls back, and then a
            // full WAL checkpoint writes pending pages back to the main file.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so this step is skipped when the caller
            // holds an outer one. Otherwise it shrinks the file after the deletes.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables and no views. The five names
        // listed are the tables whose writes notify observers registered with the tracker.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StatusHistory","FriendEntity","StatusUsed","StatusOpened","StatusDoudi");
    }

    /**
     * Each DAO getter creates its implementation on the first call and returns that same object
     * afterwards. Locking on this database makes concurrent first calls agree on a single
     * instance.
     */
    @Override
    public IStatusHistoryDao statusHistoryDao() {
        if (statusHistoryDao != null) {
            return statusHistoryDao;
        } else {
            // All five getters lock on the same object, so concurrent first calls to different
            // DAOs also wait on one another.
            synchronized(this) {
                if(statusHistoryDao == null) {
                    statusHistoryDao = new IStatusHistoryDao_Impl(this);
                }
                return statusHistoryDao;
            }
        }
    }

    @Override
    public IStatusFriendDao statusFriendDao() {
        if (statusFriendDao != null) {
            return statusFriendDao;
        } else {
            synchronized(this) {
                if(statusFriendDao == null) {
                    statusFriendDao = new IStatusFriendDao_Impl(this);
                }
                return statusFriendDao;
            }
        }
    }

    @Override
    public IStatusUsedDao statusUsedDao() {
        if (statusUsedDao != null) {
            return statusUsedDao;
        } else {
            synchronized(this) {
                if(statusUsedDao == null) {
                    statusUsedDao = new IStatusUsedDao_Impl(this);
                }
                return statusUsedDao;
            }
        }
    }

    @Override
    public IStatusOpenedDao statusOpenedDao() {
        if (statusOpenedDao != null) {
            return statusOpenedDao;
        } else {
            synchronized(this) {
                if(statusOpenedDao == null) {
                    statusOpenedDao = new IStatusOpenedDao_Impl(this);
                }
                return statusOpenedDao;
            }
        }
    }

    @Override
    public IStatusDoudiDao statusDoudiDao() {
        if (statusDoudiDao != null) {
            return statusDoudiDao;
        } else {
            synchronized(this) {
                if(statusDoudiDao == null) {
                    statusDoudiDao = new IStatusDoudiDao_Impl(this);
                }
                return statusDoudiDao;
            }
        }
    }
}
