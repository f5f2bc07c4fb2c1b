/*
 * Implements DownloadAppDatabase on Room with one table, DownLoadInfo. Room calls createOpenHelper
 * and createInvalidationTracker when the database is built. The open-helper delegate creates the
 * table on a new file, checks an existing file's schema against the expected one, and forwards
 * create, open and destructive-migration events to the builder's callbacks, such as the one in
 * DatabaseHolder. Beside that it can empty the table and hands out one lazily made DAO.
 */
package com.lannetro.download.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lannetro.download.db.DownloadInfoDao;
import com.lannetro.download.db.DownloadInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DownloadAppDatabase_Impl extends DownloadAppDatabase {
  /**
   * volatile, so a DAO published inside the synchronized block is seen by threads that read it on
   * the unlocked fast path.
   */
  private volatile DownloadInfoDao downloadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must agree with the TableInfo built in onValidateSchema, or opening the
        // file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownLoadInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourcePath` TEXT, `md5` TEXT, `localPath` TEXT, `length` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema's identity hash in row 42, so a later open can compare it with the
        // same value passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0cdebf715615315024755234aaa7d628')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DownLoadInfo`");
        // Runs after the table is dropped, letting each builder callback react to a destructive
        // migration.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        DownloadAppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape: _id is the only primary-key column (position 1), and together with
        // length the only non-null one; sourcePath, md5 and localPath may be null.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(5);
        _columns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("sourcePath", new TableInfo.Column("sourcePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownLoadInfo = new TableInfo("DownLoadInfo", _columns, _foreignKeys, _indices);
        final TableInfo _existingDownLoadInfo = TableInfo.read(_db, "DownLoadInfo");
        // Any difference in columns, types, nullability, keys or indices fails validation with a
        // message that shows both the expected and the found table.
        if (! _infoDownLoadInfo.equals(_existingDownLoadInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "DownLoadInfo(com.lannetro.download.dao.DownLoadInfo).\n"
                  + " Expected:\n" + _infoDownLoadInfo + "\n"
                  + " Found:\n" + _existingDownLoadInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "0cdebf715615315024755234aaa7d628", "82b152f3c761881508cee315c9725dec");
    // The RoomOpenHelper becomes the SQLite helper's callback, so the delegate above runs on each
    // create, open or upgrade of the named file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views; only DownLoadInfo
    // is observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DownLoadInfo");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DownLoadInfo`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM sit in finally, after the transaction ends, so they run even if
      // the delete throws; VACUUM is skipped while an outer transaction is still open, since
      // SQLite refuses it inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DownloadInfoDao getDownloadDao() {
    // The fast path returns the existing DAO without locking; the re-check under this lock stops
    // two threads from each creating one.
    if (downloadDao != null) {
      return downloadDao;
    } else {
      synchronized(this) {
        if(downloadDao == null) {
          downloadDao = new DownloadInfoDaoImpl(this);
        }
        return downloadDao;
      }
    }
  }
}
