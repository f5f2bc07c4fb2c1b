/*
 * Stores and reads device rows through the Room database passed to the constructor. The
 * constructor builds three entity adapters and two shared statements once. insert, update,
 * updateAdvertisingId and deleteUploaded each run one of these inside a transaction of their own.
 * findLatest and findByState run a fresh query and copy each cursor row, column by column, into a
 * new DeviceInfo. The insert and update adapters and both cursor mappings list the same seventeen
 * columns, so a column added to the table must be added in all four places. Every method calls
 * assertNotSuspendingTransaction before it touches the database.
 */
package com.lannetro.statistics.db.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.lannetro.statistics.db.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDaoImpl implements SessionDao {
  // Owns the transactions and query calls used by every method, and every adapter and shared
  // statement below is tied to it.
  private final androidx.room.RoomDatabase __db;

  // Writes whole DeviceInfo rows. It is built once here and reused by each insert call, so the
  // statement text is not rebuilt per call.
  private final androidx.room.EntityInsertionAdapter<DeviceInfo> __insertionAdapter;

  // Deletes by id alone, so every other field of the entity passed in is ignored.
  private final androidx.room.EntityDeletionOrUpdateAdapter<DeviceInfo> __deletionAdapter;

  // Rewrites all seventeen columns of the row whose id equals the entity's id.
  private final androidx.room.EntityDeletionOrUpdateAdapter<DeviceInfo> __updateAdapter;

  // Holds one compiled statement that callers acquire and release in turn. updateAdvertisingId is
  // the only method shown that uses it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAdvertisingId;

  // Shared statement for deleteUploaded. It takes no arguments, so nothing is bound before it
  // runs.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUploaded;

  public DeviceDaoImpl(final androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new androidx.room.EntityInsertionAdapter<DeviceInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL and passes any other id through unchanged: id 0
        // is written as NULL, id 7 as 7. With OR ABORT, a constraint violation such as a duplicate
        // id makes the statement throw instead of skipping or replacing the row.
        return "INSERT OR ABORT INTO `device` (`id`,`eventNum`,`updateTimestamp`,`deviceId`,`category`,`brand`,`model`,`system`,`systemVersion`,`advertisingId`,`language`,`limitedAdTracking`,`limitedNotifications`,`limitedDropZone`,`limitedStorage`,`uploadState`,`pid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, DeviceInfo value) {
        // Bind indexes 1 to 17 follow the column order in createQuery. Changing one side without
        // the other puts values in the wrong columns. Boxed fields such as eventNum and the
        // limited flags are checked and bound as NULL when absent. updateTimestamp, uploadState
        // and pid are bound with no null check.
        stmt.bindLong(1, value.getId());
        if (value.getEventNum() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getEventNum());
        }
        stmt.bindLong(3, value.getUpdateTimestamp());
        if (value.getDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceId());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategory());
        }
        if (value.getMobileBrandName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMobileBrandName());
        }
        if (value.getMobileModelName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMobileModelName());
        }
        if (value.getOperatingSystem() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOperatingSystem());
        }
        if (value.getOperatingSystemVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOperatingSystemVersion());
        }
        if (value.getAdvertisingId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAdvertisingId());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLanguage());
        }
        if (value.getIsLimitedAdTracking() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getIsLimitedAdTracking());
        }
        if (value.getIsLimitedNotifications() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getIsLimitedNotifications());
        }
        if (value.getIsLimitedDropzone() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getIsLimitedDropzone());
        }
        if (value.getIsLimitedStorage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getIsLimitedStorage());
        }
        stmt.bindLong(16, value.getUploadState());
        stmt.bindLong(17, value.getPid());
      }
    };
    this.__deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<DeviceInfo>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is matched. An entity whose id is not in the table deletes nothing
        // and raises no error.
        return "DELETE FROM `device` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, DeviceInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<DeviceInfo>(__db) {
      @Override
      public String createQuery() {
        // The WHERE id = ? is bound to the entity's own id at index 18. Index 1 sets id to that
        // same value, so the key never changes. An entity with an id that is not in the table
        // updates nothing.
        return "UPDATE OR ABORT `device` SET `id` = ?,`eventNum` = ?,`updateTimestamp` = ?,`deviceId` = ?,`category` = ?,`brand` = ?,`model` = ?,`system` = ?,`systemVersion` = ?,`advertisingId` = ?,`language` = ?,`limitedAdTracking` = ?,`limitedNotifications` = ?,`limitedDropZone` = ?,`limitedStorage` = ?,`uploadState` = ?,`pid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, DeviceInfo value) {
        stmt.bindLong(1, value.getId());
        if (value.getEventNum() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getEventNum());
        }
        stmt.bindLong(3, value.getUpdateTimestamp());
        if (value.getDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceId());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategory());
        }
        if (value.getMobileBrandName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMobileBrandName());
        }
        if (value.getMobileModelName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMobileModelName());
        }
        if (value.getOperatingSystem() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOperatingSystem());
        }
        if (value.getOperatingSystemVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOperatingSystemVersion());
        }
        if (value.getAdvertisingId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAdvertisingId());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLanguage());
        }
        if (value.getIsLimitedAdTracking() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getIsLimitedAdTracking());
        }
        if (value.getIsLimitedNotifications() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getIsLimitedNotifications());
        }
        if (value.getIsLimitedDropzone() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getIsLimitedDropzone());
        }
        if (value.getIsLimitedStorage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getIsLimitedStorage());
        }
        stmt.bindLong(16, value.getUploadState());
        stmt.bindLong(17, value.getPid());
        // Index 18 is the WHERE argument. It must be the same id as index 1, or the update would
        // move the row to another key.
        stmt.bindLong(18, value.getId());
      }
    };
    this.__preparedStmtOfUpdateAdvertisingId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose advertisingId IS NULL are touched, so a value already stored is never
        // overwritten by a later key.
        final String _query = "UPDATE device SET advertisingId = ? WHERE advertisingId IS NULL";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Among rows with uploadState 2, only the ten with the highest ids survive, and rows in
        // any other state are left alone. Example: uploaded rows with ids 1 to 15 lose ids 1 to 5
        // and keep 6 to 15. Eight uploaded rows lose none.
        final String _query = "DELETE FROM device WHERE uploadState = 2 AND id NOT IN(SELECT id FROM device WHERE uploadState = 2 ORDER BY id DESC LIMIT 10)";
        return _query;
      }
    };
  }

  // The whole list is written between beginTransaction() and endTransaction().
  // setTransactionSuccessful() is reached only if every insert returned without throwing, so a
  // duplicate id at any position leaves none of the list committed.
  @Override
  public void insert(List<DeviceInfo> deviceInfoList) {
    // Room check that this blocking call is not being made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs its INSERT once per list element, in list order. An empty list inserts
      // nothing and still commits.
      __insertionAdapter.insert(deviceInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Applies every entity's full-row update in one transaction. If any statement throws,
  // endTransaction runs without setTransactionSuccessful and none of the list's changes are kept.
  @Override
  public void update(List<DeviceInfo> deviceInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and executes the update statement once for each entity. Entities
      // whose id matches no row simply change nothing.
      __updateAdapter.handleMultiple(deviceInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // It fills a NULL advertisingId with the key in every row that has none. A null key binds
  // NULL, so such rows stay NULL.
  @Override
  public void updateAdvertisingId(String key) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the try and released in finally after
    // endTransaction(). It must be released on every path, or the next caller cannot reuse it.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAdvertisingId.acquire();
    int _argIndex = 1;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    // The key is bound before the transaction begins. Only executeUpdateDelete runs inside it, so
    // the commit covers just that one statement.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAdvertisingId.release(_stmt);
    }
  }

  // Trims uploaded rows down to the ten newest by id, in one transaction, using the shared
  // statement that is released in finally.
  @Override
  public void deleteUploaded() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the try, so release in finally runs on both the success and the exception
    // path.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploaded.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUploaded.release(_stmt);
    }
  }

  // Returns the row with the highest id, or null when the table is empty. It uses no transaction
  // because it only reads.
  @Override
  public DeviceInfo findLatest() {
    final String _sql = "SELECT * FROM device ORDER BY id DESC LIMIT 1 ";
    // Zero arguments, since the SQL has no placeholders. The query object is released in finally
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments ask for no copied cursor and no cancellation signal. The cursor
    // stays open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is resolved by name once, before any row is read. A missing column
      // throws here rather than giving a wrong index later.
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventNum = CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
      final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfMobileBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
      final int _cursorIndexOfMobileModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfOperatingSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "system");
      final int _cursorIndexOfOperatingSystemVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "systemVersion");
      final int _cursorIndexOfAdvertisingId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertisingId");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfIsLimitedAdTracking = CursorUtil.getColumnIndexOrThrow(_cursor, "limitedAdTracking");
      final int _cursorIndexOfIsLimitedNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "limitedNotifications");
      final int _cursorIndexOfIsLimitedDropzone = CursorUtil.getColumnIndexOrThrow(_cursor, "limitedDropZone");
      final int _cursorIndexOfIsLimitedStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "limitedStorage");
      final int _cursorIndexOfScreenWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfScreenHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final DeviceInfo _result;
      // moveToFirst returns false on an empty result, which yields null. LIMIT 1 means at most one
      // row is ever mapped.
      if(_cursor.moveToFirst()) {
        _result = new DeviceInfo();
        final long _tmpRowId;
        _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
        _result.setId(_tmpRowId);
        final Long _tmpEventNum;
        // isNull is checked first so a NULL eventNum stays null rather than being read as a
        // number.
        if (_cursor.isNull(_cursorIndexOfEventNum)) {
          _tmpEventNum = null;
        } else {
          _tmpEventNum = _cursor.getLong(_cursorIndexOfEventNum);
        }
        _result.setEventNum(_tmpEventNum);
        final long _tmpUpdateTimestamp;
        _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
        _result.setUpdateTimestamp(_tmpUpdateTimestamp);
        final String _tmpDeviceId;
        // String columns are passed to the setter exactly as the cursor returns them, with no null
        // check.
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _result.setCategory(_tmpCategory);
        final String _tmpMobileBrandName;
        _tmpMobileBrandName = _cursor.getString(_cursorIndexOfMobileBrandName);
        _result.setMobileBrandName(_tmpMobileBrandName);
        final String _tmpMobileModelName;
        _tmpMobileModelName = _cursor.getString(_cursorIndexOfMobileModelName);
        _result.setMobileModelName(_tmpMobileModelName);
        final String _tmpOperatingSystem;
        _tmpOperatingSystem = _cursor.getString(_cursorIndexOfOperatingSystem);
        _result.setOperatingSystem(_tmpOperatingSystem);
        final String _tmpOperatingSystemVersion;
        _tmpOperatingSystemVersion = _cursor.getString(_cursorIndexOfOperatingSystemVersion);
        _result.setOperatingSystemVersion(_tmpOperatingSystemVersion);
        final String _tmpAdvertisingId;
        _tmpAdvertisingId = _cursor.getString(_cursorIndexOfAdvertisingId);
        _result.setAdvertisingId(_tmpAdvertisingId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _result.setLanguage(_tmpLanguage);
        final Long _tmpIsLimitedAdTracking;
        if (_cursor.isNull(_cursorIndexOfIsLimitedAdTracking)) {
          _tmpIsLimitedAdTracking = null;
        } else {
          _tmpIsLimitedAdTracking = _cursor.getLong(_cursorIndexOfIsLimitedAdTracking);
        }
        _result.setIsLimitedAdTracking(_tmpIsLimitedAdTracking);
        final Long _tmpIsLimitedNotifications;
        if (_cursor.isNull(_cursorIndexOfIsLimitedNotifications)) {
          _tmpIsLimitedNotifications = null;
        } else {
          _tmpIsLimitedNotifications = _cursor.getLong(_cursorIndexOfIsLimitedNotifications);
        }
        _result.setIsLimitedNotifications(_tmpIsLimitedNotifications);
        final Long _tmpIsLimitedDropzone;
        if (_cursor.isNull(_cursorIndexOfIsLimitedDropzone)) {
          _tmpIsLimitedDropzone = null;
        } else {
          _tmpIsLimitedDropzone = _cursor.getLong(_cursorIndexOfIsLimitedDropzone);
        }
        _result.setIsLimitedDropzone(_tmpIsLimitedDropzone);
        final Long _tmpIsLimitedStorage;
        if (_cursor.isNull(_cursorIndexOfIsLimitedStorage)) {
          _tmpIsLimitedStorage = null;
        } else {
          _tmpIsLimitedStorage = _cursor.getLong(_cursorIndexOfIsLimitedStorage);
        }
        _result.setIsLimitedStorage(_tmpIsLimitedStorage);
        final int _tmpScreenWidth;
        // uploadState and pid are read as plain ints with no null check, matching how they are
        // bound on insert.
        _tmpScreenWidth = _cursor.getInt(_cursorIndexOfScreenWidth);
        _result.setUploadState(_tmpScreenWidth);
        final int _tmpScreenHeight;
        _tmpScreenHeight = _cursor.getInt(_cursorIndexOfScreenHeight);
        _result.setPid(_tmpScreenHeight);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose uploadState differs from state, not the ones equal to it. With state
  // 2, a row in state 1 is returned and a row in state 2 is not.
  @Override
  public List<DeviceInfo> findByState(int state) {
    final String _sql = "SELECT * FROM device WHERE uploadState != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder is bound before the query runs. Index 1 matches the only ? in the
    // SQL.
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventNum = CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
      final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfMobileBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
      final int _cursorIndexOfMobileModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfOperatingSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "system");
      final int _cursorIndexOfOperatingSystemVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "systemVersion");
      final int _cursorIndexOfAdvertisingId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertisingId");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfIsLimitedAdTracking = CursorUtil.getColumnIndexOrThrow(_cursor, "limitedAdTracking");
      final int _cursorIndexOfIsLimitedNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "limitedNotifications");
      final int _cursorIndexOfIsLimitedDropzone = CursorUtil.getColumnIndexOrThrow(_cursor, "limitedDropZone");
      final int _cursorIndexOfIsLimitedStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "limitedStorage");
      final int _cursorIndexOfScreenWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfScreenHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      // Presized to the cursor's row count, so adding the items does not grow the list.
      final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(_cursor.getCount());
      // moveToNext starts from before the first row, so the loop visits each row exactly once. It
      // does not run at all when there are no rows.
      while(_cursor.moveToNext()) {
        final DeviceInfo _item;
        // A new DeviceInfo is made for each row, so no items in the returned list share an object.
        _item = new DeviceInfo();
        final long _tmpRowId;
        _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
        _item.setId(_tmpRowId);
        final Long _tmpEventNum;
        if (_cursor.isNull(_cursorIndexOfEventNum)) {
          _tmpEventNum = null;
        } else {
          _tmpEventNum = _cursor.getLong(_cursorIndexOfEventNum);
        }
        _item.setEventNum(_tmpEventNum);
        final long _tmpUpdateTimestamp;
        _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
        _item.setUpdateTimestamp(_tmpUpdateTimestamp);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpMobileBrandName;
        _tmpMobileBrandName = _cursor.getString(_cursorIndexOfMobileBrandName);
        _item.setMobileBrandName(_tmpMobileBrandName);
        final String _tmpMobileModelName;
        _tmpMobileModelName = _cursor.getString(_cursorIndexOfMobileModelName);
        _item.setMobileModelName(_tmpMobileModelName);
        final String _tmpOperatingSystem;
        _tmpOperatingSystem = _cursor.getString(_cursorIndexOfOperatingSystem);
        _item.setOperatingSystem(_tmpOperatingSystem);
        final String _tmpOperatingSystemVersion;
        _tmpOperatingSystemVersion = _cursor.getString(_cursorIndexOfOperatingSystemVersion);
        _item.setOperatingSystemVersion(_tmpOperatingSystemVersion);
        final String _tmpAdvertisingId;
        _tmpAdvertisingId = _cursor.getString(_cursorIndexOfAdvertisingId);
        _item.setAdvertisingId(_tmpAdvertisingId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        final Long _tmpIsLimitedAdTracking;
        if (_cursor.isNull(_cursorIndexOfIsLimitedAdTracking)) {
          _tmpIsLimitedAdTracking = null;
        } else {
          _tmpIsLimitedAdTracking = _cursor.getLong(_cursorIndexOfIsLimitedAdTracking);
        }
        _item.setIsLimitedAdTracking(_tmpIsLimitedAdTracking);
        final Long _tmpIsLimitedNotifications;
        if (_cursor.isNull(_cursorIndexOfIsLimitedNotifications)) {
          _tmpIsLimitedNotifications = null;
        } else {
          _tmpIsLimitedNotifications = _cursor.getLong(_cursorIndexOfIsLimitedNotifications);
        }
        _item.setIsLimitedNotifications(_tmpIsLimitedNotifications);
        final Long _tmpIsLimitedDropzone;
        if (_cursor.isNull(_cursorIndexOfIsLimitedDropzone)) {
          _tmpIsLimitedDropzone = null;
        } else {
          _tmpIsLimitedDropzone = _cursor.getLong(_cursorIndexOfIsLimitedDropzone);
        }
        _item.setIsLimitedDropzone(_tmpIsLimitedDropzone);
        final Long _tmpIsLimitedStorage;
        if (_cursor.isNull(_cursorIndexOfIsLimitedStorage)) {
          _tmpIsLimitedStorage = null;
        } else {
          _tmpIsLimitedStorage = _cursor.getLong(_cursorIndexOfIsLimitedStorage);
        }
        _item.setIsLimitedStorage(_tmpIsLimitedStorage);
        final int _tmpScreenWidth;
        _tmpScreenWidth = _cursor.getInt(_cursorIndexOfScreenWidth);
        _item.setUploadState(_tmpScreenWidth);
        final int _tmpScreenHeight;
        _tmpScreenHeight = _cursor.getInt(_cursorIndexOfScreenHeight);
        _item.setPid(_tmpScreenHeight);
        _result.add(_item);
      }
      // An empty ArrayList comes back when no row matches, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
