package com.lannetro.statistics.db.helper;

import androidx.room.b.f_2;
import androidx.room.h_2;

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
import com.lannetro.statistics.db.dao.UserDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class LogDatabase_Impl extends LogDatabase {
    private volatile AppDao appDao;
    private volatile SessionDao deviceDao;
    private volatile EventDao geoDao;
    private volatile GeoDao itemDao;
    private volatile ItemDao userDao;
    private volatile RecordDao eventDao;
    private volatile HeadDao headDao;

    @Override
    protected androidx.k.a.c_2 b(androidx.room.a_2 configuration) {
        // Schema version 2 must match the version the builder migrates to; the two hash strings
        // passed below let Room detect a schema that changed without a version bump.
        androidx.room.m openHelper = new androidx.room.m(configuration, new androidx.room.m.a_2(2) {
            @Override // androidx.room.m.a_2
            public void b(androidx.k.a.b_2 db) {
                // Every table except head carries uploadState and pid as NOT NULL columns, so
                // inserts must always supply both; eventNum is the only nullable INTEGER shared by
                // the per-entity tables.
                db.c("CREATE TABLE IF NOT EXISTS `app` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `updateTimestamp` INTEGER NOT NULL, `appId` TEXT NOT NULL, `currentVersionName` TEXT, `firstVersionName` TEXT, `previousVersionName` TEXT, `currentInstallSource` TEXT, `firstInstallSource` TEXT, `previousInstallSource` TEXT, `platform` TEXT, `uploadState` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
                db.c("CREATE TABLE IF NOT EXISTS `device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `updateTimestamp` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `category` TEXT, `brand` TEXT, `model` TEXT, `system` TEXT, `systemVersion` TEXT, `advertisingId` TEXT, `language` TEXT, `limitedAdTracking` INTEGER, `limitedNotifications` INTEGER, `limitedDropZone` INTEGER, `limitedStorage` INTEGER, `uploadState` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
                db.c("CREATE TABLE IF NOT EXISTS `geo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `updateTimestamp` INTEGER NOT NULL, `ispCode` TEXT NOT NULL, `uploadState` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
                db.c("CREATE TABLE IF NOT EXISTS `item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `updateTimestamp` INTEGER NOT NULL, `key` TEXT NOT NULL, `value` TEXT NOT NULL, `uploadState` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
                db.c("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `updateTimestamp` INTEGER NOT NULL, `userId` TEXT NOT NULL, `accountType` TEXT NOT NULL, `registrationType` TEXT NOT NULL, `visitorAccountAssociation` TEXT NOT NULL, `uploadState` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
                // Events point at a head row through headId, but no foreign key is declared, so
                // deleting a head row leaves its events in place.
                db.c("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventNum` INTEGER, `uploadState` INTEGER NOT NULL, `size` INTEGER NOT NULL, `headId` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `deviceId` TEXT, `sessionId` TEXT, `eventDate` INTEGER, `eventTimestamp` INTEGER, `eventPreviousTimestamp` INTEGER, `eventName` TEXT, `eventSource` TEXT NOT NULL, `eventAnchors` TEXT, `eventObjectId` TEXT, `eventParams` TEXT, `eventResultSet` TEXT, `eventReferrer` TEXT, `netType` TEXT)");
                db.c("CREATE TABLE IF NOT EXISTS `head` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT, `userId` TEXT, `brand` TEXT, `model` TEXT, `osVersion` TEXT, `systemLanguage` TEXT, `platform` TEXT, `appVersion` TEXT, `channel` TEXT, `gaid` TEXT, `spcode` TEXT, `md5` TEXT)");
                // The master table holds one row with id 42 storing the identity hash; Room
                // compares it on open to decide whether the file matches this schema.
                db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash string passed to the open helper, or every
                // open reports a schema mismatch.
                db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1f544b2045ae4702d863b2b17189db46')");
            }

            @Override // androidx.room.m.a_2
            public void a(androidx.k.a.b_2 db) {
                // Drops run in the same order as creation; since no table references another, the
                // order itself is not load-bearing.
                db.c("DROP TABLE IF EXISTS `app`");
                db.c("DROP TABLE IF EXISTS `device`");
                db.c("DROP TABLE IF EXISTS `geo`");
                db.c("DROP TABLE IF EXISTS `item`");
                db.c("DROP TABLE IF EXISTS `user`");
                db.c("DROP TABLE IF EXISTS `event`");
                db.c("DROP TABLE IF EXISTS `head`");
                // Registered callbacks are told about the destructive drop after all tables are
                // gone, so they see an empty schema.
                if (LogDatabase_Impl.this.c != null) {
                    int _size = LogDatabase_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((androidx.room.k.b_2) LogDatabase_Impl.this.c.get(_i)).c(db);
                    }
                }
            }

            @Override // androidx.room.m.a_2
            protected void d(androidx.k.a.b_2 db) {
                if (LogDatabase_Impl.this.c != null) {
                    int _size = LogDatabase_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((androidx.room.k.b_2) LogDatabase_Impl.this.c.get(_i)).a(db);
                    }
                }
            }

            @Override // androidx.room.m.a_2
            public void c(androidx.k.a.b_2 db) {
                // The connection is stored before the base-class open hook and the callbacks run,
                // so any query they issue uses this database.
                LogDatabase_Impl.this.a = db;
                LogDatabase_Impl.this.a(db);
                if (LogDatabase_Impl.this.c != null) {
                    int _size = LogDatabase_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((androidx.room.k.b_2) LogDatabase_Impl.this.c.get(_i)).b(db);
                    }
                }
            }

            @Override // androidx.room.m.a_2
            public void g(androidx.k.a.b_2 db) {
                // Runs before migrations begin; it prepares the connection so migration statements
                // execute with Room's expected settings.
                androidx.room.b.c_2.a(db);
            }

            @Override // androidx.room.m.a_2
            protected androidx.room.m.b_2 f(androidx.k.a.b_2 db) {
                // Each map's initial capacity equals the column count, e.g. 13 for app, matching
                // the thirteen columns in its CREATE statement.
                Map<String, f_2.a_2> _columnsApp = new HashMap<>(13);
                // Arguments read as name, declared type, not-null flag, primary-key position,
                // default value and a trailing constant; id is the only column with key position
                // 1.
                _columnsApp.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsApp.put("eventNum", new f_2.a_2("eventNum", "INTEGER", false, 0, null, 1));
                _columnsApp.put("updateTimestamp", new f_2.a_2("updateTimestamp", "INTEGER", true, 0, null, 1));
                _columnsApp.put("appId", new f_2.a_2("appId", "TEXT", true, 0, null, 1));
                _columnsApp.put("currentVersionName", new f_2.a_2("currentVersionName", "TEXT", false, 0, null, 1));
                _columnsApp.put("firstVersionName", new f_2.a_2("firstVersionName", "TEXT", false, 0, null, 1));
                _columnsApp.put("previousVersionName", new f_2.a_2("previousVersionName", "TEXT", false, 0, null, 1));
                _columnsApp.put("currentInstallSource", new f_2.a_2("currentInstallSource", "TEXT", false, 0, null, 1));
                _columnsApp.put("firstInstallSource", new f_2.a_2("firstInstallSource", "TEXT", false, 0, null, 1));
                _columnsApp.put("previousInstallSource", new f_2.a_2("previousInstallSource", "TEXT", false, 0, null, 1));
                _columnsApp.put("platform", new f_2.a_2("platform", "TEXT", false, 0, null, 1));
                _columnsApp.put("uploadState", new f_2.a_2("uploadState", "INTEGER", true, 0, null, 1));
                _columnsApp.put("pid", new f_2.a_2("pid", "INTEGER", true, 0, null, 1));
                Set<f_2.b_2> _foreignKeysApp = new HashSet<>(0);
                Set<f_2.d_2> _indicesApp = new HashSet<>(0);
                f_2 _infoApp = new f_2("app", _columnsApp, _foreignKeysApp, _indicesApp);
                f_2 _existingApp = f_2.a(db, "app");
                // Validation stops at the first mismatching table, so a report names only one
                // table even if several differ.
                if (!_infoApp.equals(_existingApp)) {
                    // Returning false here makes Room reject the open instead of running on a
                    // schema that differs from this one.
                    return new androidx.room.m.b_2(false, "app(com.lannetro.statistics.db.tables.App).\n Expected:\n" + _infoApp + "\n Found:\n" + _existingApp);
                }
                Map<String, f_2.a_2> _columnsDevice = new HashMap<>(17);
                _columnsDevice.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsDevice.put("eventNum", new f_2.a_2("eventNum", "INTEGER", false, 0, null, 1));
                _columnsDevice.put("updateTimestamp", new f_2.a_2("updateTimestamp", "INTEGER", true, 0, null, 1));
                _columnsDevice.put("deviceId", new f_2.a_2("deviceId", "TEXT", true, 0, null, 1));
                _columnsDevice.put("category", new f_2.a_2("category", "TEXT", false, 0, null, 1));
                _columnsDevice.put("brand", new f_2.a_2("brand", "TEXT", false, 0, null, 1));
                _columnsDevice.put("model", new f_2.a_2("model", "TEXT", false, 0, null, 1));
                _columnsDevice.put("system", new f_2.a_2("system", "TEXT", false, 0, null, 1));
                _columnsDevice.put("systemVersion", new f_2.a_2("systemVersion", "TEXT", false, 0, null, 1));
                _columnsDevice.put("advertisingId", new f_2.a_2("advertisingId", "TEXT", false, 0, null, 1));
                _columnsDevice.put("language", new f_2.a_2("language", "TEXT", false, 0, null, 1));
                _columnsDevice.put("limitedAdTracking", new f_2.a_2("limitedAdTracking", "INTEGER", false, 0, null, 1));
                _columnsDevice.put("limitedNotifications", new f_2.a_2("limitedNotifications", "INTEGER", false, 0, null, 1));
                _columnsDevice.put("limitedDropZone", new f_2.a_2("limitedDropZone", "INTEGER", false, 0, null, 1));
                _columnsDevice.put("limitedStorage", new f_2.a_2("limitedStorage", "INTEGER", false, 0, null, 1));
                _columnsDevice.put("uploadState", new f_2.a_2("uploadState", "INTEGER", true, 0, null, 1));
                _columnsDevice.put("pid", new f_2.a_2("pid", "INTEGER", true, 0, null, 1));
                Set<f_2.b_2> _foreignKeysDevice = new HashSet<>(0);
                Set<f_2.d_2> _indicesDevice = new HashSet<>(0);
                f_2 _infoDevice = new f_2("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
                f_2 _existingDevice = f_2.a(db, "device");
                // After the 1-to-2 migration the device table must also contain limitedStorage as
                // a nullable INTEGER, or this check fails.
                if (!_infoDevice.equals(_existingDevice)) {
                    return new androidx.room.m.b_2(false, "device(com.lannetro.statistics.db.tables.Device).\n Expected:\n" + _infoDevice + "\n Found:\n" + _existingDevice);
                }
                Map<String, f_2.a_2> _columnsGeo = new HashMap<>(6);
                _columnsGeo.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsGeo.put("eventNum", new f_2.a_2("eventNum", "INTEGER", false, 0, null, 1));
                _columnsGeo.put("updateTimestamp", new f_2.a_2("updateTimestamp", "INTEGER", true, 0, null, 1));
                _columnsGeo.put("ispCode", new f_2.a_2("ispCode", "TEXT", true, 0, null, 1));
                _columnsGeo.put("uploadState", new f_2.a_2("uploadState", "INTEGER", true, 0, null, 1));
                _columnsGeo.put("pid", new f_2.a_2("pid", "INTEGER", true, 0, null, 1));
                Set<f_2.b_2> _foreignKeysGeo = new HashSet<>(0);
                Set<f_2.d_2> _indicesGeo = new HashSet<>(0);
                f_2 _infoGeo = new f_2("geo", _columnsGeo, _foreignKeysGeo, _indicesGeo);
                f_2 _existingGeo = f_2.a(db, "geo");
                if (!_infoGeo.equals(_existingGeo)) {
                    return new androidx.room.m.b_2(false, "geo(com.lannetro.statistics.db.tables.Geo).\n Expected:\n" + _infoGeo + "\n Found:\n" + _existingGeo);
                }
                Map<String, f_2.a_2> _columnsItem = new HashMap<>(7);
                _columnsItem.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsItem.put("eventNum", new f_2.a_2("eventNum", "INTEGER", false, 0, null, 1));
                _columnsItem.put("updateTimestamp", new f_2.a_2("updateTimestamp", "INTEGER", true, 0, null, 1));
                _columnsItem.put("key", new f_2.a_2("key", "TEXT", true, 0, null, 1));
                _columnsItem.put("value", new f_2.a_2("value", "TEXT", true, 0, null, 1));
                _columnsItem.put("uploadState", new f_2.a_2("uploadState", "INTEGER", true, 0, null, 1));
                _columnsItem.put("pid", new f_2.a_2("pid", "INTEGER", true, 0, null, 1));
                Set<f_2.b_2> _foreignKeysItem = new HashSet<>(0);
                Set<f_2.d_2> _indicesItem = new HashSet<>(0);
                f_2 _infoItem = new f_2("item", _columnsItem, _foreignKeysItem, _indicesItem);
                f_2 _existingItem = f_2.a(db, "item");
                if (!_infoItem.equals(_existingItem)) {
                    return new androidx.room.m.b_2(false, "item(com.lannetro.statistics.db.tables.Item).\n Expected:\n" + _infoItem + "\n Found:\n" + _existingItem);
                }
                Map<String, f_2.a_2> _columnsUser = new HashMap<>(9);
                _columnsUser.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsUser.put("eventNum", new f_2.a_2("eventNum", "INTEGER", false, 0, null, 1));
                _columnsUser.put("updateTimestamp", new f_2.a_2("updateTimestamp", "INTEGER", true, 0, null, 1));
                _columnsUser.put("userId", new f_2.a_2("userId", "TEXT", true, 0, null, 1));
                _columnsUser.put("accountType", new f_2.a_2("accountType", "TEXT", true, 0, null, 1));
                _columnsUser.put("registrationType", new f_2.a_2("registrationType", "TEXT", true, 0, null, 1));
                _columnsUser.put("visitorAccountAssociation", new f_2.a_2("visitorAccountAssociation", "TEXT", true, 0, null, 1));
                _columnsUser.put("uploadState", new f_2.a_2("uploadState", "INTEGER", true, 0, null, 1));
                _columnsUser.put("pid", new f_2.a_2("pid", "INTEGER", true, 0, null, 1));
                Set<f_2.b_2> _foreignKeysUser = new HashSet<>(0);
                Set<f_2.d_2> _indicesUser = new HashSet<>(0);
                f_2 _infoUser = new f_2("user", _columnsUser, _foreignKeysUser, _indicesUser);
                f_2 _existingUser = f_2.a(db, "user");
                if (!_infoUser.equals(_existingUser)) {
                    return new androidx.room.m.b_2(false, "user(com.lannetro.statistics.db.tables.User).\n Expected:\n" + _infoUser + "\n Found:\n" + _existingUser);
                }
                Map<String, f_2.a_2> _columnsEvent = new HashMap<>(19);
                _columnsEvent.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsEvent.put("eventNum", new f_2.a_2("eventNum", "INTEGER", false, 0, null, 1));
                _columnsEvent.put("uploadState", new f_2.a_2("uploadState", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("size", new f_2.a_2("size", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("headId", new f_2.a_2("headId", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("pid", new f_2.a_2("pid", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("deviceId", new f_2.a_2("deviceId", "TEXT", false, 0, null, 1));
                _columnsEvent.put("sessionId", new f_2.a_2("sessionId", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventDate", new f_2.a_2("eventDate", "INTEGER", false, 0, null, 1));
                _columnsEvent.put("eventTimestamp", new f_2.a_2("eventTimestamp", "INTEGER", false, 0, null, 1));
                _columnsEvent.put("eventPreviousTimestamp", new f_2.a_2("eventPreviousTimestamp", "INTEGER", false, 0, null, 1));
                _columnsEvent.put("eventName", new f_2.a_2("eventName", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventSource", new f_2.a_2("eventSource", "TEXT", true, 0, null, 1));
                _columnsEvent.put("eventAnchors", new f_2.a_2("eventAnchors", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventObjectId", new f_2.a_2("eventObjectId", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventParams", new f_2.a_2("eventParams", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventResultSet", new f_2.a_2("eventResultSet", "TEXT", false, 0, null, 1));
                _columnsEvent.put("eventReferrer", new f_2.a_2("eventReferrer", "TEXT", false, 0, null, 1));
                _columnsEvent.put("netType", new f_2.a_2("netType", "TEXT", false, 0, null, 1));
                Set<f_2.b_2> _foreignKeysEvent = new HashSet<>(0);
                Set<f_2.d_2> _indicesEvent = new HashSet<>(0);
                f_2 _infoEvent = new f_2("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
                f_2 _existingEvent = f_2.a(db, "event");
                if (!_infoEvent.equals(_existingEvent)) {
                    return new androidx.room.m.b_2(false, "event(com.lannetro.statistics.db.tables.Event).\n Expected:\n" + _infoEvent + "\n Found:\n" + _existingEvent);
                }
                Map<String, f_2.a_2> _columnsHead = new HashMap<>(13);
                _columnsHead.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsHead.put("deviceId", new f_2.a_2("deviceId", "TEXT", false, 0, null, 1));
                _columnsHead.put("userId", new f_2.a_2("userId", "TEXT", false, 0, null, 1));
                _columnsHead.put("brand", new f_2.a_2("brand", "TEXT", false, 0, null, 1));
                _columnsHead.put("model", new f_2.a_2("model", "TEXT", false, 0, null, 1));
                _columnsHead.put("osVersion", new f_2.a_2("osVersion", "TEXT", false, 0, null, 1));
                _columnsHead.put("systemLanguage", new f_2.a_2("systemLanguage", "TEXT", false, 0, null, 1));
                _columnsHead.put("platform", new f_2.a_2("platform", "TEXT", false, 0, null, 1));
                _columnsHead.put("appVersion", new f_2.a_2("appVersion", "TEXT", false, 0, null, 1));
                _columnsHead.put("channel", new f_2.a_2("channel", "TEXT", false, 0, null, 1));
                _columnsHead.put("gaid", new f_2.a_2("gaid", "TEXT", false, 0, null, 1));
                _columnsHead.put("spcode", new f_2.a_2("spcode", "TEXT", false, 0, null, 1));
                _columnsHead.put("md5", new f_2.a_2("md5", "TEXT", false, 0, null, 1));
                Set<f_2.b_2> _foreignKeysHead = new HashSet<>(0);
                Set<f_2.d_2> _indicesHead = new HashSet<>(0);
                f_2 _infoHead = new f_2("head", _columnsHead, _foreignKeysHead, _indicesHead);
                f_2 _existingHead = f_2.a(db, "head");
                if (!_infoHead.equals(_existingHead)) {
                    return new androidx.room.m.b_2(false, "head(com.lannetro.statistics.db.tables.Head).\n Expected:\n" + _infoHead + "\n Found:\n" + _existingHead);
                }
                // All seven tables matched, so the open is allowed to continue.
                return new androidx.room.m.b_2(true, null);
            }

            @Override // androidx.room.m.a_2
            public void h(androidx.k.a.b_2 db) {
            }
        }, "1f544b2045ae4702d863b2b17189db46", "18b3432703ddccdb8dd971edcc856200");
        // The file name and context come from the configuration passed in, so this class never
        // chooses where the database lives.
        androidx.k.a.c_2.b_2 _configurationBuilder = androidx.k.a.c_2.b_2.a(configuration.b).a(configuration.c).a(openHelper).a();
        androidx.k.a.c_2 mOpenHelper = configuration.a.a(_configurationBuilder);
        return mOpenHelper;
    }

    @Override // androidx.room.k
    protected h_2 c() {
        Map<String, String> _shadowTablesMap = new HashMap<>(0);
        Map<String, Set<String>> _viewTables = new HashMap<>(0);
        // The seven table names registered here are the ones whose changes can be observed; a new
        // table must be added to this list.
        return new h_2(this, _shadowTablesMap, _viewTables, "app", "device", "geo", "item", "user", "event", "head");
    }

    @Override // com.lannetro.statistics.db.helper.LogDatabase
    public AppDao keyValueDao() {
        AppDao appDao;
        // Fast path reads the volatile field without locking once the instance exists.
        if (this.appDao != null) {
            return this.appDao;
        }
        // Second null check under the lock means concurrent first callers create only one
        // instance.
        synchronized (this) {
            if (this.appDao == null) {
                this.appDao = new AppDaoImpl(this);
            }
            // The value is copied to a local inside the lock so the method returns what this
            // thread saw, not a later reread.
            appDao = this.appDao;
        }
        return appDao;
    }

    @Override // com.lannetro.statistics.db.helper.LogDatabase
    public SessionDao eventDao() {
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
    public EventDao deviceInfoDao() {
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
    public GeoDao accountDao() {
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
    public ItemDao logDao() {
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
    public RecordDao configDao() {
        RecordDao recordDao;
        if (this.eventDao != null) {
            return this.eventDao;
        }
        synchronized (this) {
            if (this.eventDao == null) {
                // This getter builds a UserDao for the RecordDao slot, so RecordDao must stay
                // assignable from UserDao.
                this.eventDao = new UserDao(this);
            }
            recordDao = this.eventDao;
        }
        return recordDao;
    }

    @Override // com.lannetro.statistics.db.helper.LogDatabase
    public HeadDao sessionDao() {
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
