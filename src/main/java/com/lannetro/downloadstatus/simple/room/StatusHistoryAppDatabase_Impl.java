package com.lannetro.downloadstatus.simple.room;

import androidx.room.b.f_2;
import androidx.room.h_2;
import androidx.room.k;
import androidx.room.m;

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

/**
 * Room-generated implementation: builds the open helper with schema version 2, checks existing
 * tables against the expected columns, and lazily creates one DAO instance per table.
 */
public final class StatusHistoryAppDatabase_Impl extends StatusHistoryAppDatabase {
    /**
     * Volatile so the unsynchronized first check in each accessor sees a fully published DAO
     * written under the lock by another thread.
     */
    private volatile IStatusHistoryDao statusHistoryDao;

    private volatile IStatusFriendDao statusFriendDao;

    private volatile IStatusUsedDao statusUsedDao;

    private volatile IStatusOpenedDao statusOpenedDao;

    private volatile IStatusDoudiDao statusDoudiDao;

    @Override
    protected androidx.k.a.c_2 b(androidx.room.a_2 configuration) {
        // The version number 2 passed here must match the end version of StatusMigration,
        // otherwise an upgrade from version 1 finds no migration path.
        final m _openCallback = new m(configuration, new m.a_2(2) {
            @Override
            public void b(androidx.k.a.b_2 _db) {
                // Runs only when the file is created fresh at version 2; upgraded files get their
                // new tables from StatusMigration instead, so both definitions must stay
                // column-compatible.
                _db.c("CREATE TABLE IF NOT EXISTS `StatusHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `md5` TEXT, `original_url` TEXT, `source_path` TEXT, `local_path` TEXT, `file_size` INTEGER NOT NULL, `icon_path` TEXT, `source_type` INTEGER NOT NULL, `media_type` INTEGER NOT NULL, `mime_type` TEXT, `user_avatar` TEXT, `user_name` TEXT, `create_time` INTEGER NOT NULL, `c_time` INTEGER NOT NULL, `photo_group` TEXT, `height` INTEGER NOT NULL, `width` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `downloadStatus` INTEGER NOT NULL)");
                _db.c("CREATE TABLE IF NOT EXISTS `FriendEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_pk` TEXT, `avatar_url` TEXT, `status_count` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `c_time` INTEGER NOT NULL, `show` INTEGER NOT NULL, `seen` INTEGER NOT NULL)");
                _db.c("CREATE TABLE IF NOT EXISTS `StatusUsed` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `use_count` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `last_use_time` INTEGER NOT NULL, `last_use_date` INTEGER NOT NULL)");
                _db.c("CREATE TABLE IF NOT EXISTS `StatusOpened` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `open_count` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `last_open_time` INTEGER NOT NULL, `last_open_date` INTEGER NOT NULL)");
                _db.c("CREATE TABLE IF NOT EXISTS `StatusDoudi` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `app_type` INTEGER NOT NULL, `show_time` INTEGER NOT NULL, `show_date` INTEGER NOT NULL, `click_time` INTEGER NOT NULL)");
                // Room stores the schema identity hash here and compares it on every open to
                // detect that the file was built from a different schema.
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash literal must equal the first hash passed to the open callback below;
                // editing one without the other makes every open fail the identity check.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fefefc10c5dfe203add88b2834efdf99')");
            }

            @Override
            public void a(androidx.k.a.b_2 _db) {
                // Destructive path: every table is dropped, so all stored history, friend and
                // usage rows are lost before registered callbacks are notified.
                _db.c("DROP TABLE IF EXISTS `StatusHistory`");
                _db.c("DROP TABLE IF EXISTS `FriendEntity`");
                _db.c("DROP TABLE IF EXISTS `StatusUsed`");
                _db.c("DROP TABLE IF EXISTS `StatusOpened`");
                _db.c("DROP TABLE IF EXISTS `StatusDoudi`");
                // The callback list may be null when the builder registered none, so each loop
                // guards against that before iterating.
                if (StatusHistoryAppDatabase_Impl.this.c != null) {
                    int _size = StatusHistoryAppDatabase_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i ++) {
                        StatusHistoryAppDatabase_Impl.this.c.get(_i).c(_db);
                    }
                }
            }

            @Override
            protected void d(androidx.k.a.b_2 _db) {
                if (StatusHistoryAppDatabase_Impl.this.c != null) {
                    int _size = StatusHistoryAppDatabase_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i ++) {
                        StatusHistoryAppDatabase_Impl.this.c.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void c(androidx.k.a.b_2 _db) {
                // The open database is stored before the base class and the callbacks run, so code
                // they trigger can already use it.
                StatusHistoryAppDatabase_Impl.this.a = _db;
                StatusHistoryAppDatabase_Impl.this.a(_db);
                if (StatusHistoryAppDatabase_Impl.this.c != null) {
                    int _size = StatusHistoryAppDatabase_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i ++) {
                        StatusHistoryAppDatabase_Impl.this.c.get(_i).b(_db);
                    }
                }
            }

            @Override
            public void g(androidx.k.a.b_2 _db) {
                // Runs before the schema check, ahead of validation in f, so the validation reads
                // a settled schema.
                androidx.room.b.c_2.a(_db);
            }

            // Validates each table against the expected columns, primary keys, foreign keys and
            // indices; the first mismatch returns failure with an expected-versus-found message
            // and later tables are not checked.
            @Override
            protected m.b_2 f(androidx.k.a.b_2 _db) {
                final HashMap<String, f_2.a_2> _columnsStatusHistory = new HashMap<String, f_2.a_2>(19);
                // Primary-key position 1 marks id as the key; nullability false matches the
                // AUTOINCREMENT key declared without NOT NULL in the create statement.
                _columnsStatusHistory.put("id", new f_2.a_2("id", "INTEGER", false, 1, null, 1));
                _columnsStatusHistory.put("md5", new f_2.a_2("md5", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("original_url", new f_2.a_2("original_url", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("source_path", new f_2.a_2("source_path", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("local_path", new f_2.a_2("local_path", "TEXT", false, 0, null, 1));
                // Only the declared affinity is compared, so these entries must use the same type
                // names the table reports or validation fails.
                _columnsStatusHistory.put("file_size", new f_2.a_2("file_size", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("icon_path", new f_2.a_2("icon_path", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("source_type", new f_2.a_2("source_type", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("media_type", new f_2.a_2("media_type", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("mime_type", new f_2.a_2("mime_type", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("user_avatar", new f_2.a_2("user_avatar", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("user_name", new f_2.a_2("user_name", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("create_time", new f_2.a_2("create_time", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("c_time", new f_2.a_2("c_time", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("photo_group", new f_2.a_2("photo_group", "TEXT", false, 0, null, 1));
                _columnsStatusHistory.put("height", new f_2.a_2("height", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("width", new f_2.a_2("width", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("duration", new f_2.a_2("duration", "INTEGER", true, 0, null, 1));
                _columnsStatusHistory.put("downloadStatus", new f_2.a_2("downloadStatus", "INTEGER", true, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysStatusHistory = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesStatusHistory = new HashSet<f_2.d_2>(0);
                final f_2 _infoStatusHistory = new f_2("StatusHistory", _columnsStatusHistory, _foreignKeysStatusHistory, _indicesStatusHistory);
                final f_2 _existingStatusHistory = f_2.a(_db, "StatusHistory");
                // Any difference, including an extra or missing column, fails the open, so a
                // change to an entity needs both a version bump and a migration.
                if (! _infoStatusHistory.equals(_existingStatusHistory)) {
                    return new m.b_2(false, "StatusHistory(com.lannetro.downloadstatus.simple.dao.StatusHistory).\n"
                            + " Expected:\n" + _infoStatusHistory + "\n"
                            + " Found:\n" + _existingStatusHistory);
                }
                final HashMap<String, f_2.a_2> _columnsFriendEntity = new HashMap<String, f_2.a_2>(8);
                _columnsFriendEntity.put("id", new f_2.a_2("id", "INTEGER", false, 1, null, 1));
                _columnsFriendEntity.put("user_pk", new f_2.a_2("user_pk", "TEXT", false, 0, null, 1));
                _columnsFriendEntity.put("avatar_url", new f_2.a_2("avatar_url", "TEXT", false, 0, null, 1));
                _columnsFriendEntity.put("status_count", new f_2.a_2("status_count", "INTEGER", true, 0, null, 1));
                _columnsFriendEntity.put("app_type", new f_2.a_2("app_type", "INTEGER", true, 0, null, 1));
                _columnsFriendEntity.put("c_time", new f_2.a_2("c_time", "INTEGER", true, 0, null, 1));
                _columnsFriendEntity.put("show", new f_2.a_2("show", "INTEGER", true, 0, null, 1));
                _columnsFriendEntity.put("seen", new f_2.a_2("seen", "INTEGER", true, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysFriendEntity = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesFriendEntity = new HashSet<f_2.d_2>(0);
                final f_2 _infoFriendEntity = new f_2("FriendEntity", _columnsFriendEntity, _foreignKeysFriendEntity, _indicesFriendEntity);
                final f_2 _existingFriendEntity = f_2.a(_db, "FriendEntity");
                if (! _infoFriendEntity.equals(_existingFriendEntity)) {
                    return new m.b_2(false, "FriendEntity(com.lannetro.downloadstatus.simple.dao.FriendEntity).\n"
                            + " Expected:\n" + _infoFriendEntity + "\n"
                            + " Found:\n" + _existingFriendEntity);
                }
                final HashMap<String, f_2.a_2> _columnsStatusUsed = new HashMap<String, f_2.a_2>(5);
                // Migrated tables declare _id with NOT NULL while this entry expects it nullable;
                // whether that passes depends on how the primary-key column's nullability is read
                // back.
                _columnsStatusUsed.put("_id", new f_2.a_2("_id", "INTEGER", false, 1, null, 1));
                _columnsStatusUsed.put("use_count", new f_2.a_2("use_count", "INTEGER", true, 0, null, 1));
                _columnsStatusUsed.put("app_type", new f_2.a_2("app_type", "INTEGER", true, 0, null, 1));
                // The migration declares this column as LONG; the comparison works on affinity,
                // and a LONG declaration resolves to INTEGER, so it matches here.
                _columnsStatusUsed.put("last_use_time", new f_2.a_2("last_use_time", "INTEGER", true, 0, null, 1));
                _columnsStatusUsed.put("last_use_date", new f_2.a_2("last_use_date", "INTEGER", true, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysStatusUsed = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesStatusUsed = new HashSet<f_2.d_2>(0);
                final f_2 _infoStatusUsed = new f_2("StatusUsed", _columnsStatusUsed, _foreignKeysStatusUsed, _indicesStatusUsed);
                final f_2 _existingStatusUsed = f_2.a(_db, "StatusUsed");
                if (! _infoStatusUsed.equals(_existingStatusUsed)) {
                    return new m.b_2(false, "StatusUsed(com.lannetro.downloadstatus.simple.dao.StatusUsed).\n"
                            + " Expected:\n" + _infoStatusUsed + "\n"
                            + " Found:\n" + _existingStatusUsed);
                }
                final HashMap<String, f_2.a_2> _columnsStatusOpened = new HashMap<String, f_2.a_2>(5);
                _columnsStatusOpened.put("_id", new f_2.a_2("_id", "INTEGER", false, 1, null, 1));
                _columnsStatusOpened.put("open_count", new f_2.a_2("open_count", "INTEGER", true, 0, null, 1));
                _columnsStatusOpened.put("app_type", new f_2.a_2("app_type", "INTEGER", true, 0, null, 1));
                _columnsStatusOpened.put("last_open_time", new f_2.a_2("last_open_time", "INTEGER", true, 0, null, 1));
                _columnsStatusOpened.put("last_open_date", new f_2.a_2("last_open_date", "INTEGER", true, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysStatusOpened = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesStatusOpened = new HashSet<f_2.d_2>(0);
                final f_2 _infoStatusOpened = new f_2("StatusOpened", _columnsStatusOpened, _foreignKeysStatusOpened, _indicesStatusOpened);
                final f_2 _existingStatusOpened = f_2.a(_db, "StatusOpened");
                if (! _infoStatusOpened.equals(_existingStatusOpened)) {
                    return new m.b_2(false, "StatusOpened(com.lannetro.downloadstatus.simple.dao.StatusOpened).\n"
                            + " Expected:\n" + _infoStatusOpened + "\n"
                            + " Found:\n" + _existingStatusOpened);
                }
                final HashMap<String, f_2.a_2> _columnsStatusDoudi = new HashMap<String, f_2.a_2>(5);
                _columnsStatusDoudi.put("_id", new f_2.a_2("_id", "INTEGER", false, 1, null, 1));
                _columnsStatusDoudi.put("app_type", new f_2.a_2("app_type", "INTEGER", true, 0, null, 1));
                _columnsStatusDoudi.put("show_time", new f_2.a_2("show_time", "INTEGER", true, 0, null, 1));
                _columnsStatusDoudi.put("show_date", new f_2.a_2("show_date", "INTEGER", true, 0, null, 1));
                _columnsStatusDoudi.put("click_time", new f_2.a_2("click_time", "INTEGER", true, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysStatusDoudi = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesStatusDoudi = new HashSet<f_2.d_2>(0);
                final f_2 _infoStatusDoudi = new f_2("StatusDoudi", _columnsStatusDoudi, _foreignKeysStatusDoudi, _indicesStatusDoudi);
                final f_2 _existingStatusDoudi = f_2.a(_db, "StatusDoudi");
                if (! _infoStatusDoudi.equals(_existingStatusDoudi)) {
                    return new m.b_2(false, "StatusDoudi(com.lannetro.downloadstatus.simple.dao.StatusDoudi).\n"
                            + " Expected:\n" + _infoStatusDoudi + "\n"
                            + " Found:\n" + _existingStatusDoudi);
                }
                // All five tables matched, so the open proceeds.
                return new m.b_2(true, null);
            }

            @Override
            public void h(androidx.k.a.b_2 _db) {
                // No operation
            }
        }, "fefefc10c5dfe203add88b2834efdf99", "90a6e7bd229013102c32b6860554c46c");
        // Builds the SQLite open configuration from the context and database name held by the Room
        // configuration, with the callback above handling create, upgrade and validation.
        final androidx.k.a.c_2.b_2 _sqliteConfig = androidx.k.a.c_2.b_2.a(configuration.b).a(configuration.c).a(_openCallback).a();
        final androidx.k.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected h_2 c() {
        // No shadow tables or views; the invalidation tracker watches the five tables listed by
        // name.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new h_2(this, _shadowTablesMap, _viewTables, "StatusHistory","FriendEntity","StatusUsed","StatusOpened","StatusDoudi");
    }

    @Override
    public IStatusHistoryDao statusHistoryDao() {
        if (statusHistoryDao != null) {
            return statusHistoryDao;
        } else {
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
