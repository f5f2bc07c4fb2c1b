/*
 * Defines the ten-table SQLite schema of the app's Room database and gives out one lazily built
 * DAO for each access interface. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks
 * create, drop, check and open the schema, then hands that delegate to the configured
 * SupportSQLiteOpenHelper factory. On open the delegate stores the database and starts the
 * invalidation tracker, which createInvalidationTracker builds over the same table names that
 * createAllTables, dropAllTables and clearAllTables list. The DAO getters all lock on the database
 * instance, and each fills its own volatile field at most once. Changing a table means editing its
 * CREATE statement, its validation block, the drop, delete and tracker lists, and the stored
 * identity hash together.
 */
package com.talriza.chat.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.talriza.chat.net.dns.database.IDomainEntityDao;
import com.talriza.chat.net.dns.database.IDomainEntityDao_Impl;
import com.talriza.chat.room.event.EventDao;
import com.talriza.chat.room.event.EventDao_Impl;
import com.talriza.chat.room.head.HeadDao;
import com.talriza.chat.room.head.HeadDaoImpl;
import com.talriza.chat.room.message.OperationMessageDaoImpl;
import com.talriza.chat.room.message.OperationMsgDao;
import com.talriza.chat.room.video.VideoLikeDao;
import com.talriza.chat.room.video.VideoLikeDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database behind AppDatabase, which declares the abstract DAO getters overridden at the
 * bottom of this class. Schema version 1 is the only version the delegate in createOpenHelper
 * declares.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field stays null until its getter first runs, then holds that one instance for the
   * life of the database. volatile makes sure a thread that reads a non-null value outside the
   * lock also sees a fully built DAO.
   */
  private volatile HeadDao headDao;

  /**
   * Backs videoLikeDao(). The field name differs from the getter name, so search by type when
   * tracing uses.
   */
  private volatile VideoLikeDao videoDao;

  /**
   * Backs operationMsgDao() and holds an OperationMessageDaoImpl once that getter first runs.
   */
  private volatile OperationMsgDao operationMsgDao;

  /**
   * Backs domainEntityDao(), filled on first call with an IDomainEntityDao_Impl bound to this
   * database.
   */
  private volatile IDomainEntityDao domainEntityDao;

  /**
   * Backs eventDao(), filled on first call with an EventDao_Impl bound to this database.
   */
  private volatile EventDao eventDao;

  /**
   * Called by Room while the database is being built. It returns the helper through which every
   * later read and write reaches SQLite, and it opens no connection itself.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. The two strings after the delegate are the
    // identity hash and a legacy hash that RoomOpenHelper compares with the row written into
    // room_master_table, so an existing file with a different stored hash is rejected on open.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only when the database file is new. Every statement uses IF NOT EXISTS, so a second
      // run on the same file changes nothing.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The primary key here is the TEXT column id, so rows are keyed by string and not by
        // rowid. onValidateSchema expects exactly these eight columns with the same types and NOT
        // NULL flags.
        db.execSQL("CREATE TABLE IF NOT EXISTS `adConfig` (`id` TEXT NOT NULL, `position_type` TEXT, `position` TEXT, `advert_id` TEXT, `enable_flag` INTEGER NOT NULL, `show_time` INTEGER NOT NULL, `show_frequency` INTEGER NOT NULL, `created_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // `_id` is AUTOINCREMENT and NOT NULL, so SQLite assigns increasing ids and never reuses
        // one after a delete.
        db.execSQL("CREATE TABLE IF NOT EXISTS `adInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `adUnitId` TEXT, `imgUrl` TEXT, `linkUrl` TEXT, `eventtrackersUrl` TEXT, `showtrackersUrl` TEXT, `localFile` TEXT, `loadSuccessTime` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, `showState` INTEGER NOT NULL, `tag` TEXT, `bidId` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DownInfo` (`url` TEXT NOT NULL, `length` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        // Twenty-two columns, all TEXT apart from the autoincrement key, so any of these fields
        // may be null in a stored row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `head` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imei` TEXT, `imsi` TEXT, `brand` TEXT, `client_version_code` TEXT, `channel` TEXT, `version_code` TEXT, `os_version` TEXT, `Model` TEXT, `net_type` TEXT, `user_id` TEXT, `gaid` TEXT, `deviceid` TEXT, `sp_code` TEXT, `scene` TEXT, `rec_id` TEXT, `alg` TEXT, `platform` TEXT, `session_id` TEXT, `android_id` TEXT, `system_language` TEXT, `md5` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `offline_like` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vid` TEXT, `liked` INTEGER NOT NULL, `uid` TEXT)");
        // Unlike adInfo, `_id` is declared without NOT NULL. The matching validation column in
        // onValidateSchema therefore has notNull false, and the two must change together.
        db.execSQL("CREATE TABLE IF NOT EXISTS `queryRecentInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` INTEGER NOT NULL, `name` TEXT, `count` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        // `_id` again lacks NOT NULL. msgValidStartTime, msgValidEndTime, notifyId and showData
        // are nullable INTEGERs, while the remaining INTEGER columns are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `operation_message` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `msgType` INTEGER NOT NULL, `extra` TEXT, `msgId` TEXT, `ver` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `desc` TEXT, `image` TEXT, `imageSize` TEXT, `networkStatus` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `body` TEXT, `rec` TEXT, `msgValidStartTime` INTEGER, `msgValidEndTime` INTEGER, `configId` TEXT, `showStatus` INTEGER NOT NULL, `notifyId` INTEGER, `showTimes` INTEGER NOT NULL, `isAutoHide` INTEGER NOT NULL, `showData` INTEGER, `displayMode` INTEGER NOT NULL)");
        // The primary key is the INTEGER column id and not the first column, chartletSource.
        // Validation checks the key position per column, so moving the PRIMARY KEY clause to
        // another column would fail validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Sticker` (`chartletSource` INTEGER NOT NULL, `id` INTEGER NOT NULL, `chartletId` TEXT, `type` INTEGER NOT NULL, `platform_type` INTEGER NOT NULL, `icon` TEXT, `url` TEXT, `md5` TEXT, `name` TEXT, `createTime` INTEGER NOT NULL, `isLocalRes` INTEGER NOT NULL, `download` INTEGER NOT NULL, `chartletDesc` TEXT, `position` INTEGER NOT NULL, `musicId` TEXT, `min_android_version` TEXT, `desc_image` TEXT, `is_beauty` INTEGER NOT NULL, `minAndroidDisplayVersion` TEXT, `platformType` TEXT, `androidScopeMemory` TEXT, `activityId` TEXT, `activityTitle` TEXT, `faceDetectNoticeType` INTEGER NOT NULL, `chartletJoinNum` INTEGER NOT NULL, `path` TEXT, `progress` INTEGER NOT NULL, `downStatus` INTEGER NOT NULL, `configpath` TEXT, `musicPath` TEXT, `useTime` INTEGER NOT NULL, `chartletRecUrl` TEXT, `sourceType` INTEGER NOT NULL, `shootResetMode` INTEGER NOT NULL, `chartletEntryUrl` TEXT, PRIMARY KEY(`id`))");
        // Primary key id is a plain INTEGER without AUTOINCREMENT, so a deleted id can be handed
        // out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `domain` (`id` INTEGER NOT NULL, `domain` TEXT, `ipList` TEXT, PRIMARY KEY(`id`))");
        // Forty-two columns. Only the first four are NOT NULL, so every event field after type may
        // be stored as null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Event1Min` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `headId` INTEGER NOT NULL, `uploadState` INTEGER NOT NULL, `type` INTEGER NOT NULL, `video_id` TEXT, `page_id` INTEGER, `pre_page_id` INTEGER, `activity_id` TEXT, `play_continuously_count` INTEGER, `previd` TEXT, `curvid` TEXT, `play_complete` INTEGER, `play_duration` INTEGER, `banner_id` TEXT, `notify_msg_type` TEXT, `scene` TEXT, `rec_id` TEXT, `alg` TEXT, `counter` INTEGER, `client_time` TEXT, `music_id` TEXT, `item_type` TEXT, `item_id` TEXT, `video_duration` INTEGER, `extra` TEXT, `buffer_time` INTEGER, `buffer_count` INTEGER, `cdn_host` TEXT, `delay_time` INTEGER, `page_duration` INTEGER, `downBytes` INTEGER, `timeInMs` INTEGER, `netType` TEXT, `duet_id` TEXT, `event_id` TEXT, `data` TEXT, `sessionId` TEXT, `extra_1` TEXT, `extra_2` TEXT, `user_status` TEXT, `report_nth` INTEGER, `google_id` TEXT)");
        // Bookkeeping table that holds the schema identity. dropAllTables leaves it in place, and
        // the INSERT on the next line overwrites its row.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row with key 42. The hash written here must equal
        // the first hash passed to RoomOpenHelper, or the next open of this file fails the
        // identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e0db3bcb00305ee106c7acc686a8499c')");
      }

      // Runs during a destructive migration, which deletes every stored row in the ten tables
      // before the schema is recreated.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `adConfig`");
        db.execSQL("DROP TABLE IF EXISTS `adInfo`");
        db.execSQL("DROP TABLE IF EXISTS `DownInfo`");
        db.execSQL("DROP TABLE IF EXISTS `head`");
        db.execSQL("DROP TABLE IF EXISTS `offline_like`");
        db.execSQL("DROP TABLE IF EXISTS `queryRecentInfo`");
        db.execSQL("DROP TABLE IF EXISTS `operation_message`");
        db.execSQL("DROP TABLE IF EXISTS `Sticker`");
        db.execSQL("DROP TABLE IF EXISTS `domain`");
        db.execSQL("DROP TABLE IF EXISTS `Event1Min`");
        // mCallbacks is null when the builder registered no callbacks. Callbacks run in
        // registration order and only after all ten tables are dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file, so registered callbacks can already insert
      // into the tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Called on every open, new or existing.
      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Must be set before the tracker starts and before callbacks run, because both work
        // through this database handle.
        mDatabase = db;
        // Sets up change tracking on this connection before any callback runs, so writes made from
        // an onOpen callback are already seen by observers.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before any migration step. DBUtil.dropFtsSyncTriggers removes the triggers that keep
      // full-text tables in sync, so migrations can alter tables without those triggers firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Builds the expected shape of each table, reads the actual shape from the file and compares
      // them one table at a time in a fixed order. It returns on the first mismatch, so only that
      // table is reported. A false result makes RoomOpenHelper throw IllegalStateException with
      // the returned text.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each map's capacity equals its column count: 8 here, 42 for Event1Min. Every column is
        // registered under its exact SQL name, because the map key is what the comparison matches.
        final HashMap<String, TableInfo.Column> _columnsAdConfig = new HashMap<String, TableInfo.Column>(8);
        // The arguments after the name and type are the NOT NULL flag, the column's position in
        // the primary key (0 if not part of it) and the default value (null for none). Here `id
        // TEXT NOT NULL` with PRIMARY KEY(`id`) gives true and 1, while `position_type TEXT` gives
        // false and 0.
        _columnsAdConfig.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsAdConfig.put("position_type", new TableInfo.Column("position_type", "TEXT", false, 0, null, 1));
        _columnsAdConfig.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, 1));
        _columnsAdConfig.put("advert_id", new TableInfo.Column("advert_id", "TEXT", false, 0, null, 1));
        _columnsAdConfig.put("enable_flag", new TableInfo.Column("enable_flag", "INTEGER", true, 0, null, 1));
        _columnsAdConfig.put("show_time", new TableInfo.Column("show_time", "INTEGER", true, 0, null, 1));
        _columnsAdConfig.put("show_frequency", new TableInfo.Column("show_frequency", "INTEGER", true, 0, null, 1));
        _columnsAdConfig.put("created_time", new TableInfo.Column("created_time", "INTEGER", true, 0, null, 1));
        // Empty sets because this table declares no foreign keys and no indices. Adding an index
        // to the CREATE statement without adding it here would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdConfig = new TableInfo("adConfig", _columnsAdConfig, _foreignKeysAdConfig, _indicesAdConfig);
        // Reads the table as it exists in the file, so any difference from the CREATE statement
        // shows up in the equals check below.
        final TableInfo _existingAdConfig = TableInfo.read(db, "adConfig");
        // On a mismatch the message names the table and its entity class, and prints the expected
        // and found shapes one after the other for comparison.
        if (! _infoAdConfig.equals(_existingAdConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "adConfig(com.talriza.chat.ad.bean.config.ConfigDataBean).\n"
                  + " Expected:\n" + _infoAdConfig + "\n"
                  + " Found:\n" + _existingAdConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsAdInfo = new HashMap<String, TableInfo.Column>(12);
        // AUTOINCREMENT NOT NULL key, so notNull is true and the key position is 1.
        _columnsAdInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsAdInfo.put("adUnitId", new TableInfo.Column("adUnitId", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("linkUrl", new TableInfo.Column("linkUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("eventtrackersUrl", new TableInfo.Column("eventtrackersUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("showtrackersUrl", new TableInfo.Column("showtrackersUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("localFile", new TableInfo.Column("localFile", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("loadSuccessTime", new TableInfo.Column("loadSuccessTime", "INTEGER", true, 0, null, 1));
        _columnsAdInfo.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0, null, 1));
        _columnsAdInfo.put("showState", new TableInfo.Column("showState", "INTEGER", true, 0, null, 1));
        _columnsAdInfo.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("bidId", new TableInfo.Column("bidId", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdInfo = new TableInfo("adInfo", _columnsAdInfo, _foreignKeysAdInfo, _indicesAdInfo);
        final TableInfo _existingAdInfo = TableInfo.read(db, "adInfo");
        if (! _infoAdInfo.equals(_existingAdInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "adInfo(com.talriza.chat.ad.room.AdInfo).\n"
                  + " Expected:\n" + _infoAdInfo + "\n"
                  + " Found:\n" + _existingAdInfo);
        }
        // Two columns with url as the TEXT primary key. The key position 1 goes on url, and length
        // is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsDownInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsDownInfo.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
        _columnsDownInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownInfo = new TableInfo("DownInfo", _columnsDownInfo, _foreignKeysDownInfo, _indicesDownInfo);
        final TableInfo _existingDownInfo = TableInfo.read(db, "DownInfo");
        if (! _infoDownInfo.equals(_existingDownInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "DownInfo(com.talriza.chat.camera.music.database.DownInfo).\n"
                  + " Expected:\n" + _infoDownInfo + "\n"
                  + " Found:\n" + _existingDownInfo);
        }
        // Only `_id` is NOT NULL. All twenty-one TEXT columns are registered with notNull false to
        // match the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsHead = new HashMap<String, TableInfo.Column>(22);
        _columnsHead.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsHead.put("imei", new TableInfo.Column("imei", "TEXT", false, 0, null, 1));
        _columnsHead.put("imsi", new TableInfo.Column("imsi", "TEXT", false, 0, null, 1));
        _columnsHead.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, 1));
        _columnsHead.put("client_version_code", new TableInfo.Column("client_version_code", "TEXT", false, 0, null, 1));
        _columnsHead.put("channel", new TableInfo.Column("channel", "TEXT", false, 0, null, 1));
        _columnsHead.put("version_code", new TableInfo.Column("version_code", "TEXT", false, 0, null, 1));
        _columnsHead.put("os_version", new TableInfo.Column("os_version", "TEXT", false, 0, null, 1));
        _columnsHead.put("Model", new TableInfo.Column("Model", "TEXT", false, 0, null, 1));
        _columnsHead.put("net_type", new TableInfo.Column("net_type", "TEXT", false, 0, null, 1));
        _columnsHead.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("gaid", new TableInfo.Column("gaid", "TEXT", false, 0, null, 1));
        _columnsHead.put("deviceid", new TableInfo.Column("deviceid", "TEXT", false, 0, null, 1));
        _columnsHead.put("sp_code", new TableInfo.Column("sp_code", "TEXT", false, 0, null, 1));
        _columnsHead.put("scene", new TableInfo.Column("scene", "TEXT", false, 0, null, 1));
        _columnsHead.put("rec_id", new TableInfo.Column("rec_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("alg", new TableInfo.Column("alg", "TEXT", false, 0, null, 1));
        _columnsHead.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, 1));
        _columnsHead.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("android_id", new TableInfo.Column("android_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("system_language", new TableInfo.Column("system_language", "TEXT", false, 0, null, 1));
        _columnsHead.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHead = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHead = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHead = new TableInfo("head", _columnsHead, _foreignKeysHead, _indicesHead);
        final TableInfo _existingHead = TableInfo.read(db, "head");
        if (! _infoHead.equals(_existingHead)) {
          return new RoomOpenHelper.ValidationResult(false, "head(com.talriza.chat.room.head.table.Head).\n"
                  + " Expected:\n" + _infoHead + "\n"
                  + " Found:\n" + _existingHead);
        }
        // `liked` is the only NOT NULL column besides the key, matching `liked INTEGER NOT NULL`
        // in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsOfflineLike = new HashMap<String, TableInfo.Column>(4);
        _columnsOfflineLike.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsOfflineLike.put("vid", new TableInfo.Column("vid", "TEXT", false, 0, null, 1));
        _columnsOfflineLike.put("liked", new TableInfo.Column("liked", "INTEGER", true, 0, null, 1));
        _columnsOfflineLike.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineLike = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineLike = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineLike = new TableInfo("offline_like", _columnsOfflineLike, _foreignKeysOfflineLike, _indicesOfflineLike);
        final TableInfo _existingOfflineLike = TableInfo.read(db, "offline_like");
        if (! _infoOfflineLike.equals(_existingOfflineLike)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_like(com.talriza.chat.room.video.VideoLikeInfo).\n"
                  + " Expected:\n" + _infoOfflineLike + "\n"
                  + " Found:\n" + _existingOfflineLike);
        }
        final HashMap<String, TableInfo.Column> _columnsQueryRecentInfo = new HashMap<String, TableInfo.Column>(5);
        // notNull is false because the CREATE statement omits NOT NULL on this key. If it were
        // true, a file created by createAllTables would fail its own validation.
        _columnsQueryRecentInfo.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsQueryRecentInfo.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsQueryRecentInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsQueryRecentInfo.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsQueryRecentInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQueryRecentInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQueryRecentInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQueryRecentInfo = new TableInfo("queryRecentInfo", _columnsQueryRecentInfo, _foreignKeysQueryRecentInfo, _indicesQueryRecentInfo);
        final TableInfo _existingQueryRecentInfo = TableInfo.read(db, "queryRecentInfo");
        if (! _infoQueryRecentInfo.equals(_existingQueryRecentInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "queryRecentInfo(com.talriza.chat.camera.music.database.db.QueryRecentInfo).\n"
                  + " Expected:\n" + _infoQueryRecentInfo + "\n"
                  + " Found:\n" + _existingQueryRecentInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsOperationMessage = new HashMap<String, TableInfo.Column>(23);
        // Same case as queryRecentInfo: the AUTOINCREMENT key has no NOT NULL, so notNull is false
        // with key position 1.
        _columnsOperationMessage.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsOperationMessage.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("msgId", new TableInfo.Column("msgId", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("ver", new TableInfo.Column("ver", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("imageSize", new TableInfo.Column("imageSize", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("networkStatus", new TableInfo.Column("networkStatus", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("rec", new TableInfo.Column("rec", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("msgValidStartTime", new TableInfo.Column("msgValidStartTime", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("msgValidEndTime", new TableInfo.Column("msgValidEndTime", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("configId", new TableInfo.Column("configId", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("showStatus", new TableInfo.Column("showStatus", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("notifyId", new TableInfo.Column("notifyId", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("showTimes", new TableInfo.Column("showTimes", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("isAutoHide", new TableInfo.Column("isAutoHide", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("showData", new TableInfo.Column("showData", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("displayMode", new TableInfo.Column("displayMode", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperationMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperationMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperationMessage = new TableInfo("operation_message", _columnsOperationMessage, _foreignKeysOperationMessage, _indicesOperationMessage);
        final TableInfo _existingOperationMessage = TableInfo.read(db, "operation_message");
        if (! _infoOperationMessage.equals(_existingOperationMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "operation_message(com.talriza.chat.room.msg.OperationMsgInfo).\n"
                  + " Expected:\n" + _infoOperationMessage + "\n"
                  + " Found:\n" + _existingOperationMessage);
        }
        // Thirty-five columns. The key position 1 sits on id, registered on the next-but-one line,
        // not on chartletSource.
        final HashMap<String, TableInfo.Column> _columnsSticker = new HashMap<String, TableInfo.Column>(35);
        _columnsSticker.put("chartletSource", new TableInfo.Column("chartletSource", "INTEGER", true, 0, null, 1));
        // Matches PRIMARY KEY(`id`) in the CREATE statement. chartletSource above keeps key
        // position 0 even though it is the first column.
        _columnsSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSticker.put("chartletId", new TableInfo.Column("chartletId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("platform_type", new TableInfo.Column("platform_type", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        _columnsSticker.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsSticker.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
        _columnsSticker.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSticker.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("isLocalRes", new TableInfo.Column("isLocalRes", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("download", new TableInfo.Column("download", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletDesc", new TableInfo.Column("chartletDesc", "TEXT", false, 0, null, 1));
        _columnsSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("musicId", new TableInfo.Column("musicId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("min_android_version", new TableInfo.Column("min_android_version", "TEXT", false, 0, null, 1));
        _columnsSticker.put("desc_image", new TableInfo.Column("desc_image", "TEXT", false, 0, null, 1));
        _columnsSticker.put("is_beauty", new TableInfo.Column("is_beauty", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("minAndroidDisplayVersion", new TableInfo.Column("minAndroidDisplayVersion", "TEXT", false, 0, null, 1));
        _columnsSticker.put("platformType", new TableInfo.Column("platformType", "TEXT", false, 0, null, 1));
        _columnsSticker.put("androidScopeMemory", new TableInfo.Column("androidScopeMemory", "TEXT", false, 0, null, 1));
        _columnsSticker.put("activityId", new TableInfo.Column("activityId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("activityTitle", new TableInfo.Column("activityTitle", "TEXT", false, 0, null, 1));
        _columnsSticker.put("faceDetectNoticeType", new TableInfo.Column("faceDetectNoticeType", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletJoinNum", new TableInfo.Column("chartletJoinNum", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsSticker.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("downStatus", new TableInfo.Column("downStatus", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("configpath", new TableInfo.Column("configpath", "TEXT", false, 0, null, 1));
        _columnsSticker.put("musicPath", new TableInfo.Column("musicPath", "TEXT", false, 0, null, 1));
        _columnsSticker.put("useTime", new TableInfo.Column("useTime", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletRecUrl", new TableInfo.Column("chartletRecUrl", "TEXT", false, 0, null, 1));
        _columnsSticker.put("sourceType", new TableInfo.Column("sourceType", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("shootResetMode", new TableInfo.Column("shootResetMode", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletEntryUrl", new TableInfo.Column("chartletEntryUrl", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSticker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSticker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSticker = new TableInfo("Sticker", _columnsSticker, _foreignKeysSticker, _indicesSticker);
        final TableInfo _existingSticker = TableInfo.read(db, "Sticker");
        if (! _infoSticker.equals(_existingSticker)) {
          return new RoomOpenHelper.ValidationResult(false, "Sticker(com.talriza.chat.expose.camera.bean.Sticker).\n"
                  + " Expected:\n" + _infoSticker + "\n"
                  + " Found:\n" + _existingSticker);
        }
        // Three columns. domain and ipList are nullable TEXT, so a row may hold an id with no
        // domain or address list.
        final HashMap<String, TableInfo.Column> _columnsDomain = new HashMap<String, TableInfo.Column>(3);
        _columnsDomain.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDomain.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, 1));
        _columnsDomain.put("ipList", new TableInfo.Column("ipList", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDomain = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDomain = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDomain = new TableInfo("domain", _columnsDomain, _foreignKeysDomain, _indicesDomain);
        final TableInfo _existingDomain = TableInfo.read(db, "domain");
        if (! _infoDomain.equals(_existingDomain)) {
          return new RoomOpenHelper.ValidationResult(false, "domain(com.talriza.chat.net.dns.database.DomainEntity).\n"
                  + " Expected:\n" + _infoDomain + "\n"
                  + " Found:\n" + _existingDomain);
        }
        // The largest table, 42 columns. Its expected shape is built the same way as the others.
        final HashMap<String, TableInfo.Column> _columnsEvent1Min = new HashMap<String, TableInfo.Column>(42);
        _columnsEvent1Min.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsEvent1Min.put("headId", new TableInfo.Column("headId", "INTEGER", true, 0, null, 1));
        _columnsEvent1Min.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
        _columnsEvent1Min.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsEvent1Min.put("video_id", new TableInfo.Column("video_id", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("page_id", new TableInfo.Column("page_id", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("pre_page_id", new TableInfo.Column("pre_page_id", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("activity_id", new TableInfo.Column("activity_id", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("play_continuously_count", new TableInfo.Column("play_continuously_count", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("previd", new TableInfo.Column("previd", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("curvid", new TableInfo.Column("curvid", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("play_complete", new TableInfo.Column("play_complete", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("play_duration", new TableInfo.Column("play_duration", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("banner_id", new TableInfo.Column("banner_id", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("notify_msg_type", new TableInfo.Column("notify_msg_type", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("scene", new TableInfo.Column("scene", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("rec_id", new TableInfo.Column("rec_id", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("alg", new TableInfo.Column("alg", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("counter", new TableInfo.Column("counter", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("client_time", new TableInfo.Column("client_time", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("music_id", new TableInfo.Column("music_id", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("item_type", new TableInfo.Column("item_type", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("item_id", new TableInfo.Column("item_id", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("video_duration", new TableInfo.Column("video_duration", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("buffer_time", new TableInfo.Column("buffer_time", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("buffer_count", new TableInfo.Column("buffer_count", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("cdn_host", new TableInfo.Column("cdn_host", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("delay_time", new TableInfo.Column("delay_time", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("page_duration", new TableInfo.Column("page_duration", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("downBytes", new TableInfo.Column("downBytes", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("timeInMs", new TableInfo.Column("timeInMs", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("netType", new TableInfo.Column("netType", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("duet_id", new TableInfo.Column("duet_id", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("event_id", new TableInfo.Column("event_id", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("sessionId", new TableInfo.Column("sessionId", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("extra_1", new TableInfo.Column("extra_1", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("extra_2", new TableInfo.Column("extra_2", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("user_status", new TableInfo.Column("user_status", "TEXT", false, 0, null, 1));
        _columnsEvent1Min.put("report_nth", new TableInfo.Column("report_nth", "INTEGER", false, 0, null, 1));
        _columnsEvent1Min.put("google_id", new TableInfo.Column("google_id", "TEXT", false, 0, null, 1));
        // Builds the empty foreign-key and index sets inline. The comparison is the same as for
        // the other tables, which build these sets as named locals first.
        final TableInfo _infoEvent1Min = new TableInfo("Event1Min", _columnsEvent1Min, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingEvent1Min = TableInfo.read(db, "Event1Min");
        if (! _infoEvent1Min.equals(_existingEvent1Min)) {
          return new RoomOpenHelper.ValidationResult(false, "Event1Min(com.talriza.chat.data.count.Event1Min).\n"
                  + " Expected:\n" + _infoEvent1Min + "\n"
                  + " Found:\n" + _existingEvent1Min);
        }
        // Reached only when all ten tables match. Returning true lets the open or migration
        // finish.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Empty because nothing needs restoring after a migration. It runs only after
      // onValidateSchema has accepted the migrated schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "e0db3bcb00305ee106c7acc686a8499c", "d3ca4b1337958fbb1fe2dc88bdbfd25e");
    // The helper gets the app context, the database file name from the configuration and the
    // RoomOpenHelper above as its callback. SQLite therefore drives creation, upgrades and opens
    // through the delegate methods.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    // The factory comes from the builder configuration, so the SQLite implementation can be
    // swapped without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties all ten tables in one transaction but keeps the schema and the identity row in
   * room_master_table.
   */
  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the database was built to allow main-thread
    // queries, because the deletes, checkpoint and VACUUM below can be slow.
    super.assertNotMainThread();
    // Opens the writable connection if it is not open yet, which can trigger creation or migration
    // through the delegate first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Started through the database rather than the raw connection, so the invalidation tracker
      // can see the transaction end and notify observers of all ten tables.
      super.beginTransaction();
      // None of the tables declares foreign keys, so the order of these deletes has no effect on
      // constraints.
      _db.execSQL("DELETE FROM `adConfig`");
      _db.execSQL("DELETE FROM `adInfo`");
      _db.execSQL("DELETE FROM `DownInfo`");
      _db.execSQL("DELETE FROM `head`");
      _db.execSQL("DELETE FROM `offline_like`");
      _db.execSQL("DELETE FROM `queryRecentInfo`");
      _db.execSQL("DELETE FROM `operation_message`");
      _db.execSQL("DELETE FROM `Sticker`");
      _db.execSQL("DELETE FROM `domain`");
      _db.execSQL("DELETE FROM `Event1Min`");
      // Without this call, endTransaction rolls back every delete. If any delete throws, this is
      // skipped and the tables keep their rows.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and failure. After a rollback the checkpoint and VACUUM below still run on
      // the unchanged data.
      super.endTransaction();
      // A FULL checkpoint copies pending write-ahead-log pages into the main file, so the VACUUM
      // that follows can rebuild and shrink that file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction open,
      // endTransaction leaves it open and this check skips the VACUUM.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The invalidation tracker watches the same ten tables that createAllTables creates. A new
   * table must be added here too, or observers of queries on it will never be notified of changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table has shadow tables and no view depends on a table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names here must match the names in createAllTables exactly, including case such as
    // DownInfo and Event1Min.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "adConfig","adInfo","DownInfo","head","offline_like","queryRecentInfo","operation_message","Sticker","domain","Event1Min");
  }

  /**
   * Double-checked lazy creation, repeated in each getter below: a lock-free read first, then a
   * second null check under the lock.
   */
  @Override
  public HeadDao headDao() {
    // Fast path once the DAO exists. The volatile read makes locking unnecessary here.
    if (headDao != null) {
      return headDao;
    } else {
      // Locks on the database instance, so all five getters share one lock. Building one DAO
      // briefly blocks the first call to another.
      synchronized(this) {
        // Rechecked under the lock because another thread may have built the DAO between the first
        // check and getting the lock. Example: two threads both see null, and the first builds the
        // DAO. The second then finds it set and returns the same instance.
        if(headDao == null) {
          headDao = new HeadDaoImpl(this);
        }
        return headDao;
      }
    }
  }

  /**
   * Same lazy pattern as headDao(), storing into the videoDao field.
   */
  @Override
  public VideoLikeDao videoLikeDao() {
    if (videoDao != null) {
      return videoDao;
    } else {
      synchronized(this) {
        if(videoDao == null) {
          videoDao = new VideoLikeDao_Impl(this);
        }
        return videoDao;
      }
    }
  }

  /**
   * The field checked and filled here holds an OperationMessageDaoImpl. Every call returns that
   * same instance.
   */
  @Override
  public OperationMsgDao operationMsgDao() {
    if (operationMsgDao != null) {
      return operationMsgDao;
    } else {
      synchronized(this) {
        // The check and the assignment sit under the same lock as the other getters, so only one
        // OperationMessageDaoImpl is ever built.
        if(operationMsgDao == null) {
          operationMsgDao = new OperationMessageDaoImpl(this);
        }
        return operationMsgDao;
      }
    }
  }

  /**
   * Same lazy pattern. The DAO is built with this database and reads and writes the domain table
   * through it.
   */
  @Override
  public IDomainEntityDao domainEntityDao() {
    if (domainEntityDao != null) {
      return domainEntityDao;
    } else {
      synchronized(this) {
        if(domainEntityDao == null) {
          domainEntityDao = new IDomainEntityDao_Impl(this);
        }
        return domainEntityDao;
      }
    }
  }

  /**
   * Same lazy pattern for the event DAO, which shares the database and its invalidation tracker
   * with the other DAOs.
   */
  @Override
  public EventDao eventDao() {
    if (eventDao != null) {
      return eventDao;
    } else {
      synchronized(this) {
        if(eventDao == null) {
          eventDao = new EventDao_Impl(this);
        }
        return eventDao;
      }
    }
  }
}
