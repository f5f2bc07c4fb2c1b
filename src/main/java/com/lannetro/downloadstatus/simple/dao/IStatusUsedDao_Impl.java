/*
 * Stores and reads per-app-type usage records in the StatusUsed table through a RoomDatabase. The
 * constructor prepares insert, delete, update and a shared delete-by-filter statement once, and
 * the write methods reuse them, each inside its own transaction. Methods returning Completable or
 * Single only build a deferred task that touches the database when subscribed. The plain-return
 * methods run at once on the caller's thread. Reads turn each cursor row into a StatusUsed by
 * looking up column indexes by name, so the column order of the table does not matter.
 */
package com.lannetro.downloadstatus.simple.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class IStatusUsedDao_Impl implements IStatusUsedDao {
  /**
   * Shared by every adapter and query, so all transactions and cursors in this class go through
   * this one database.
   */
  private final RoomDatabase __db;

  /**
   * Writes all five columns with INSERT OR REPLACE, so a row that hits a uniqueness conflict
   * replaces the existing one instead of failing the insert.
   */
  private final EntityInsertionAdapter<StatusUsed> __insertionAdapterOfStatusUsed;

  /**
   * Deletes by _id only; the other fields of the passed entity play no part.
   */
  private final EntityDeletionOrUpdateAdapter<StatusUsed> __deletionAdapterOfStatusUsed;

  /**
   * Rewrites every column of the row whose _id matches the entity's _id; with UPDATE OR ABORT, a
   * constraint conflict fails the statement.
   */
  private final EntityDeletionOrUpdateAdapter<StatusUsed> __updateAdapterOfStatusUsed;

  /**
   * Handed out through acquire and release, so deleteExclude can reuse one compiled statement when
   * it is free.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExclude;

  public IStatusUsedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatusUsed = new EntityInsertionAdapter<StatusUsed>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StatusUsed` (`_id`,`use_count`,`app_type`,`last_use_time`,`last_use_date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusUsed value) {
        // A null _id is bound as SQL NULL, because passing it to bindLong would unbox null and
        // throw NullPointerException.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.get_id());
        }
        // Bind positions 2 to 5 follow the column list in the query text above; changing the order
        // in only one of the two writes values into the wrong columns.
        stmt.bindLong(2, value.getUseCount());
        stmt.bindLong(3, value.getAppType());
        stmt.bindLong(4, value.getLastUseTime());
        stmt.bindLong(5, value.getLastUseDate());
      }
    };
    this.__deletionAdapterOfStatusUsed = new EntityDeletionOrUpdateAdapter<StatusUsed>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `StatusUsed` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusUsed value) {
        // With a null _id the WHERE clause compares against NULL, which is never true in SQL, so
        // nothing is deleted.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.get_id());
        }
      }
    };
    this.__updateAdapterOfStatusUsed = new EntityDeletionOrUpdateAdapter<StatusUsed>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `StatusUsed` SET `_id` = ?,`use_count` = ?,`app_type` = ?,`last_use_time` = ?,`last_use_date` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusUsed value) {
        // Parameter 1 sets the new _id and parameter 6 selects the row, and both come from the
        // same value, so the key itself never changes; a null _id matches no row and updates
        // nothing.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.get_id());
        }
        stmt.bindLong(2, value.getUseCount());
        stmt.bindLong(3, value.getAppType());
        stmt.bindLong(4, value.getLastUseTime());
        stmt.bindLong(5, value.getLastUseDate());
        if (value.get_id() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.get_id());
        }
      }
    };
    this.__preparedStmtOfDeleteExclude = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes rows of one app type whose last_use_date differs from the first argument; rows
        // of other app types are untouched.
        final String _query = "DELETE FROM StatusUsed WHERE  last_use_date != ? and app_type =?";
        return _query;
      }
    };
  }

  @Override
  public Completable insertAll(final Collection<? extends StatusUsed> used) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // All rows go in one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole batch back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfStatusUsed.insert(used);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Long> insert(final StatusUsed used) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Emits the row id of the row that was inserted or that replaced an existing one.
          long _result = __insertionAdapterOfStatusUsed.insertAndReturnId(used);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public long insertSyn(final StatusUsed used) {
    // Blocking form of insert: it fails fast when called inside a suspending transaction, then
    // inserts on the calling thread and returns the row id.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfStatusUsed.insertAndReturnId(used);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable delete(final StatusUsed used) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Removes the single row matching the entity's _id; if the delete throws, the
          // transaction is rolled back in finally.
          __deletionAdapterOfStatusUsed.handle(used);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final Collection<? extends StatusUsed> used) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Deletes each entity by _id inside one transaction, so either every deletion applies or
          // none does.
          __deletionAdapterOfStatusUsed.handleMultiple(used);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void update(final StatusUsed used) {
    // Runs on the caller's thread, unlike updateASyn, which defers the same statement until it is
    // subscribed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStatusUsed.handle(used);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable updateASyn(final StatusUsed used) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfStatusUsed.handle(used);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Example: todayDate 5 and appType 2 remove every app-type-2 row whose last_use_date is not 5,
   * and keep that type's rows for day 5 and all rows of other types.
   */
  @Override
  public Completable deleteExclude(final int todayDate, final int appType) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Arguments are bound on the acquired statement before the transaction starts. The release
        // comes after endTransaction in finally, so the statement is returned even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExclude.acquire();
        _stmt.bindLong(1, todayDate);
        _stmt.bindLong(2, appType);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteExclude.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<List<StatusUsed>> all() {
    // Oldest use first, by ascending last_use_time. The query object is acquired when all() is
    // called, and a new cursor is opened on each subscription.
    final String _sql = "SELECT * FROM StatusUsed order by last_use_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<StatusUsed>>() {
      @Override
      public List<StatusUsed> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name once, before the loop; a missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
          final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
          final int _cursorIndexOfLastUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_time");
          final int _cursorIndexOfLastUseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_date");
          // The cursor's row count presizes the list; an empty table gives an empty list, not an
          // error.
          final List<StatusUsed> _result = new ArrayList<StatusUsed>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StatusUsed _item;
            _item = new StatusUsed();
            final Long _tmp;
            // Only _id is mapped as nullable; the other columns are read straight into primitives.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfId);
            }
            _item.set_id(_tmp);
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            _item.setUseCount(_tmpUseCount);
            final int _tmpAppType;
            _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
            _item.setAppType(_tmpAppType);
            final long _tmpLastUseTime;
            _tmpLastUseTime = _cursor.getLong(_cursorIndexOfLastUseTime);
            _item.setLastUseTime(_tmpLastUseTime);
            final int _tmpLastUseDate;
            _tmpLastUseDate = _cursor.getInt(_cursorIndexOfLastUseDate);
            _item.setLastUseDate(_tmpLastUseDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is released when this callable is finalized, so repeated subscriptions
      // reuse the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int queryCountIn(final int appType) {
    // count(1) always yields exactly one row, so the 0 branch below only covers a cursor that
    // comes back with no rows.
    final String _sql = "SELECT count(1) FROM StatusUsed WHERE app_type =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> queryAppTypeList() {
    // One entry per row, newest use first, so an app type with several rows appears several times.
    final String _sql = "SELECT app_type FROM StatusUsed order by last_use_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL app_type becomes a null element in the list.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<StatusUsed>> queryASynIn(final int lastUseDate) {
    // Matches rows whose last_use_date equals the argument, oldest use first; no match emits an
    // empty list, not an error.
    final String _sql = "SELECT * FROM StatusUsed WHERE last_use_date =? order by last_use_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lastUseDate);
    return RxRoom.createSingle(new Callable<List<StatusUsed>>() {
      @Override
      public List<StatusUsed> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
          final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
          final int _cursorIndexOfLastUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_time");
          final int _cursorIndexOfLastUseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_date");
          final List<StatusUsed> _result = new ArrayList<StatusUsed>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StatusUsed _item;
            _item = new StatusUsed();
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfId);
            }
            _item.set_id(_tmp);
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            _item.setUseCount(_tmpUseCount);
            final int _tmpAppType;
            _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
            _item.setAppType(_tmpAppType);
            final long _tmpLastUseTime;
            _tmpLastUseTime = _cursor.getLong(_cursorIndexOfLastUseTime);
            _item.setLastUseTime(_tmpLastUseTime);
            final int _tmpLastUseDate;
            _tmpLastUseDate = _cursor.getInt(_cursorIndexOfLastUseDate);
            _item.setLastUseDate(_tmpLastUseDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public StatusUsed queryOrderByTimeDesc(final int limit) {
    // The bound value is an offset: the query skips that many rows and reads one, so 1 gives the
    // second-newest row. No row at that offset gives null.
    final String _sql = "SELECT * FROM StatusUsed order by last_use_time desc limit ?,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite treats a negative offset as zero, so any negative value returns the newest row.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
      final int _cursorIndexOfLastUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_time");
      final int _cursorIndexOfLastUseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_date");
      final StatusUsed _result;
      // moveToFirst is false when the offset is at or past the row count, which gives the null
      // result below.
      if (_cursor.moveToFirst()) {
        _result = new StatusUsed();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.set_id(_tmpId);
        final int _tmpUseCount;
        _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
        _result.setUseCount(_tmpUseCount);
        final int _tmpAppType;
        _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
        _result.setAppType(_tmpAppType);
        final long _tmpLastUseTime;
        _tmpLastUseTime = _cursor.getLong(_cursorIndexOfLastUseTime);
        _result.setLastUseTime(_tmpLastUseTime);
        final int _tmpLastUseDate;
        _tmpLastUseDate = _cursor.getInt(_cursorIndexOfLastUseDate);
        _result.setLastUseDate(_tmpLastUseDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StatusUsed> queryListOrderByTimeDesc() {
    // GROUP BY app_type reduces the table to one row for each app_type value, and those rows are
    // then ordered newest use first.
    final String _sql = "SELECT * FROM StatusUsed group by app_type order by last_use_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
      final int _cursorIndexOfLastUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_time");
      final int _cursorIndexOfLastUseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_date");
      final List<StatusUsed> _result = new ArrayList<StatusUsed>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatusUsed _item;
        _item = new StatusUsed();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.set_id(_tmpId);
        final int _tmpUseCount;
        _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
        _item.setUseCount(_tmpUseCount);
        final int _tmpAppType;
        _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
        _item.setAppType(_tmpAppType);
        final long _tmpLastUseTime;
        _tmpLastUseTime = _cursor.getLong(_cursorIndexOfLastUseTime);
        _item.setLastUseTime(_tmpLastUseTime);
        final int _tmpLastUseDate;
        _tmpLastUseDate = _cursor.getInt(_cursorIndexOfLastUseDate);
        _item.setLastUseDate(_tmpLastUseDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<StatusUsed> queryLastOneBy(final int appType) {
    // Picks the newest row of the given app type, by last_use_time.
    final String _sql = "SELECT * FROM StatusUsed WHERE app_type =? order by last_use_time desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appType);
    return RxRoom.createSingle(new Callable<StatusUsed>() {
      @Override
      public StatusUsed call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
          final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
          final int _cursorIndexOfLastUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_time");
          final int _cursorIndexOfLastUseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_date");
          final StatusUsed _result;
          if (_cursor.moveToFirst()) {
            _result = new StatusUsed();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.set_id(_tmpId);
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            _result.setUseCount(_tmpUseCount);
            final int _tmpAppType;
            _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
            _result.setAppType(_tmpAppType);
            final long _tmpLastUseTime;
            _tmpLastUseTime = _cursor.getLong(_cursorIndexOfLastUseTime);
            _result.setLastUseTime(_tmpLastUseTime);
            final int _tmpLastUseDate;
            _tmpLastUseDate = _cursor.getInt(_cursorIndexOfLastUseDate);
            _result.setLastUseDate(_tmpLastUseDate);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an app type with no rows surfaces as an
          // EmptyResultSetException error that carries the SQL text.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
