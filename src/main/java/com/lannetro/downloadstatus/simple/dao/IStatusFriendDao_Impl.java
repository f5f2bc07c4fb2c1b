/*
 * Stores, reads and prunes FriendEntity rows in a Room database, mapping each entity's eight
 * fields to the columns id, user_pk, avatar_url, status_count, app_type, c_time, show and seen.
 * The constructor prepares one reusable adapter or shared statement per kind of write, and each
 * write method drives one of them inside a transaction on __db. Methods returning Completable or
 * Single do nothing until subscribed, while those returning plain values run their SQL on the
 * calling thread at once. Reads bind their arguments into a RoomSQLiteQuery, walk the resulting
 * Cursor and copy each column into a new FriendEntity.
 */
package com.lannetro.downloadstatus.simple.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import io.reactivex.Completable;
import io.reactivex.Single;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for FriendEntity rows. Each write runs between __db.beginTransaction() and __db.endTransaction(), with __db.setTransactionSuccessful()
 * reached only when the statement did not throw.
 */
public final class IStatusFriendDao_Impl implements IStatusFriendDao {
  /**
   * Single database handle shared by every adapter, statement and query in this class; each
   * transaction opened on it here is closed in a finally block, so a thrown exception never leaves
   * one open.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by insert, insertSyn and insertAll, so all three share the same
   * replace-on-conflict SQL.
   */
  private final EntityInsertionAdapter<FriendEntity> __insertionAdapterOfFriendEntity;

  /**
   * Used by both delete overloads; it matches rows on id only, so the other fields of the passed
   * entity play no part.
   */
  private final EntityDeletionOrUpdateAdapter<FriendEntity> __deletionAdapterOfFriendEntity;

  /**
   * Used by update and updateASyn; it rewrites all eight columns of the row whose id equals the
   * entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<FriendEntity> __updateAdapterOfFriendEntity;

  /**
   * Reusable DELETE statement for deleteOld; each acquire must be paired with a release so that
   * the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOld;

  public IStatusFriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFriendEntity = new EntityInsertionAdapter<FriendEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique constraint is deleted and the new one
        // written in its place, so inserting an entity whose id already exists overwrites that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `FriendEntity` (`id`,`user_pk`,`avatar_url`,`status_count`,`app_type`,`c_time`,`show`,`seen`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendEntity value) {
        // Placeholders are 1-based and follow the column order in the SQL above; the nullable id,
        // user_pk and avatar_url bind SQL NULL when absent, while the five int fields are always
        // bound as numbers.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getUserPk() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserPk());
        }
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatarUrl());
        }
        stmt.bindLong(4, value.getStatusCount());
        stmt.bindLong(5, value.getAppType());
        stmt.bindLong(6, value.getCTime());
        stmt.bindLong(7, value.getShow());
        stmt.bindLong(8, value.getSeen());
      }
    };
    this.__deletionAdapterOfFriendEntity = new EntityDeletionOrUpdateAdapter<FriendEntity>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and id = NULL is never true in SQL, so deleting an entity without
        // an id removes nothing and raises no error.
        return "DELETE FROM `FriendEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfFriendEntity = new EntityDeletionOrUpdateAdapter<FriendEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement; placeholders 1 to 8
        // carry the new values and placeholder 9 the id used to find the row.
        return "UPDATE OR ABORT `FriendEntity` SET `id` = ?,`user_pk` = ?,`avatar_url` = ?,`status_count` = ?,`app_type` = ?,`c_time` = ?,`show` = ?,`seen` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getUserPk() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserPk());
        }
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatarUrl());
        }
        stmt.bindLong(4, value.getStatusCount());
        stmt.bindLong(5, value.getAppType());
        stmt.bindLong(6, value.getCTime());
        stmt.bindLong(7, value.getShow());
        stmt.bindLong(8, value.getSeen());
        // Placeholder 9 repeats the id for the WHERE clause: an entity with id 7 binds 7 twice and
        // rewrites row 7 in place, while a null id matches no row and updates nothing.
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteOld = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose c_time differs from the bound value: with 20 bound, rows stamped
        // 19 or 21 are deleted and rows stamped 20 are kept.
        final String _query = "DELETE FROM FriendEntity WHERE  c_time != ?";
        return _query;
      }
    };
  }

  @Override
  public Completable insertAll(final Collection<? extends FriendEntity> entities) {
    // fromCallable defers the work until subscription, so the transaction runs on whichever
    // scheduler the caller subscribes on, and runs again on each new subscription.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // All entities go in one transaction, so if any insert throws, setTransactionSuccessful
          // is skipped and endTransaction rolls back the earlier inserts as well.
          __insertionAdapterOfFriendEntity.insert(entities);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Long> insert(final FriendEntity entity) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Yields the SQLite row id of the written row; under OR REPLACE that is the id of the
          // new row that took the old one's place.
          long _result = __insertionAdapterOfFriendEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Runs on the calling thread, unlike insert. The extra __db.assertNotSuspendingTransaction() call comes first, before the
   * transaction is opened.
   */
  @Override
  public long insertSyn(FriendEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same adapter and SQL as insert, so the returned row id means the same thing; only the
      // thread and timing differ.
      long _result = __insertionAdapterOfFriendEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable delete(final FriendEntity entity) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected-row count from handle is discarded, so the Completable completes even
          // when no row had the entity's id.
          __deletionAdapterOfFriendEntity.handle(entity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final Collection<? extends FriendEntity> entities) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Every entity is deleted in one transaction; one failure rolls back all deletions in
          // the batch.
          __deletionAdapterOfFriendEntity.handleMultiple(entities);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Synchronous counterpart of updateASyn. It runs immediately and also calls __db.assertNotSuspendingTransaction() first.
   */
  @Override
  public void update(final FriendEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matched rows are not checked, so an entity with an unknown id returns normally and changes
      // nothing.
      __updateAdapterOfFriendEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable updateASyn(final FriendEntity entity) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // An OR ABORT violation thrown here skips setTransactionSuccessful and reaches the
          // subscriber as an error after endTransaction has rolled back.
          __updateAdapterOfFriendEntity.handle(entity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable deleteOld(final int today) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The shared statement is acquired and bound before the transaction opens; the finally
        // block ends the transaction first and then releases the statement, so it is handed back
        // even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOld.acquire();
        int _argIndex = 1;
        // today is an int widened to long for binding, so it is compared with c_time as an
        // integer.
        _stmt.bindLong(_argIndex, today);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteOld.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<List<FriendEntity>> all() {
    final String _sql = "SELECT * FROM FriendEntity";
    // The query is acquired once, outside the callable, and lives as long as the callable does; it
    // is released only in finalize, so every subscription reruns the same statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<FriendEntity>>() {
      @Override
      public List<FriendEntity> call() throws Exception {
        // Reads the whole table with no ORDER BY, so row order is whatever SQLite returns; an
        // empty table yields an empty list, never null.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query instead of once per row; a
          // missing column throws before any row is read.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserPk = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_pk");
          final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
          final int _cursorIndexOfStatusCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "status_count");
          final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
          final int _cursorIndexOfCTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
          final int _cursorIndexOfShow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfSeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
          // Presized with the cursor's row count so adding rows never has to grow the list.
          final List<FriendEntity> _result = new ArrayList<FriendEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FriendEntity _item;
            _item = new FriendEntity();
            final Long _tmpId;
            // id is the only column checked for NULL here, so a NULL id becomes a null Long rather
            // than 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpUserPk;
            _tmpUserPk = _cursor.getString(_cursorIndexOfUserPk);
            _item.setUserPk(_tmpUserPk);
            final String _tmpAvatarUrl;
            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            _item.setAvatarUrl(_tmpAvatarUrl);
            final int _tmpStatusCount;
            _tmpStatusCount = _cursor.getInt(_cursorIndexOfStatusCount);
            _item.setStatusCount(_tmpStatusCount);
            final int _tmpAppType;
            _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
            _item.setAppType(_tmpAppType);
            final int _tmpCTime;
            _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
            _item.setCTime(_tmpCTime);
            final int _tmpShow;
            _tmpShow = _cursor.getInt(_cursorIndexOfShow);
            _item.setShow(_tmpShow);
            final int _tmpSeen;
            _tmpSeen = _cursor.getInt(_cursorIndexOfSeen);
            _item.setSeen(_tmpSeen);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Runs when the callable is garbage-collected, handing the query back through release;
        // nothing ties that moment to the end of a subscription.
        _statement.release();
      }
    });
  }

  @Override
  public FriendEntity query(String userPk) {
    // If userPk is null, NULL is bound, and user_pk = NULL matches no row, so the method returns
    // null.
    final String _sql = "SELECT * FROM FriendEntity WHERE  user_pk =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userPk == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userPk);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserPk = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_pk");
      final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfStatusCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "status_count");
      final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
      final int _cursorIndexOfCTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfShow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfSeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final FriendEntity _result;
      // Only the first row is used: if several rows share the same user_pk the rest are ignored,
      // and with no row the result is null.
      if(_cursor.moveToFirst()) {
        _result = new FriendEntity();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpUserPk;
        _tmpUserPk = _cursor.getString(_cursorIndexOfUserPk);
        _result.setUserPk(_tmpUserPk);
        final String _tmpAvatarUrl;
        _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _result.setAvatarUrl(_tmpAvatarUrl);
        final int _tmpStatusCount;
        _tmpStatusCount = _cursor.getInt(_cursorIndexOfStatusCount);
        _result.setStatusCount(_tmpStatusCount);
        final int _tmpAppType;
        _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
        _result.setAppType(_tmpAppType);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _result.setCTime(_tmpCTime);
        final int _tmpShow;
        _tmpShow = _cursor.getInt(_cursorIndexOfShow);
        _result.setShow(_tmpShow);
        final int _tmpSeen;
        _tmpSeen = _cursor.getInt(_cursorIndexOfSeen);
        _result.setSeen(_tmpSeen);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the query are released here because this method runs the query just
      // once, on the calling thread.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<FriendEntity> queryASyn(String userPk) {
    final String _sql = "SELECT * FROM FriendEntity WHERE  user_pk =?";
    // The argument is bound now, at call time, so a later subscription still searches for the
    // userPk given here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userPk == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userPk);
    }
    return RxRoom.createSingle(new Callable<FriendEntity>() {
      @Override
      public FriendEntity call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserPk = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_pk");
          final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
          final int _cursorIndexOfStatusCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "status_count");
          final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
          final int _cursorIndexOfCTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
          final int _cursorIndexOfShow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfSeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
          final FriendEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new FriendEntity();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpUserPk;
            _tmpUserPk = _cursor.getString(_cursorIndexOfUserPk);
            _result.setUserPk(_tmpUserPk);
            final String _tmpAvatarUrl;
            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            _result.setAvatarUrl(_tmpAvatarUrl);
            final int _tmpStatusCount;
            _tmpStatusCount = _cursor.getInt(_cursorIndexOfStatusCount);
            _result.setStatusCount(_tmpStatusCount);
            final int _tmpAppType;
            _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
            _result.setAppType(_tmpAppType);
            final int _tmpCTime;
            _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
            _result.setCTime(_tmpCTime);
            final int _tmpShow;
            _tmpShow = _cursor.getInt(_cursorIndexOfShow);
            _result.setShow(_tmpShow);
            final int _tmpSeen;
            _tmpSeen = _cursor.getInt(_cursorIndexOfSeen);
            _result.setSeen(_tmpSeen);
          } else {
            _result = null;
          }
          // Unlike query, an empty result is not passed on as null: the Single fails with
          // EmptyResultSetException, whose message carries the SQL text.
          if(_result == null) {
            throw new androidx.room.EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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
  public List<FriendEntity> queryOrderShow(int cTime) {
    // Rows come back sorted by show from smallest to largest; rows with equal show have no
    // guaranteed order among themselves.
    final String _sql = "SELECT * FROM FriendEntity WHERE  c_time =? order by show asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserPk = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_pk");
      final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfStatusCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "status_count");
      final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
      final int _cursorIndexOfCTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfShow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfSeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final List<FriendEntity> _result = new ArrayList<FriendEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FriendEntity _item;
        _item = new FriendEntity();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpUserPk;
        _tmpUserPk = _cursor.getString(_cursorIndexOfUserPk);
        _item.setUserPk(_tmpUserPk);
        final String _tmpAvatarUrl;
        _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _item.setAvatarUrl(_tmpAvatarUrl);
        final int _tmpStatusCount;
        _tmpStatusCount = _cursor.getInt(_cursorIndexOfStatusCount);
        _item.setStatusCount(_tmpStatusCount);
        final int _tmpAppType;
        _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
        _item.setAppType(_tmpAppType);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _item.setCTime(_tmpCTime);
        final int _tmpShow;
        _tmpShow = _cursor.getInt(_cursorIndexOfShow);
        _item.setShow(_tmpShow);
        final int _tmpSeen;
        _tmpSeen = _cursor.getInt(_cursorIndexOfSeen);
        _item.setSeen(_tmpSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FriendEntity> queryByShow(int cTime, int show) {
    final String _sql = "SELECT * FROM FriendEntity WHERE c_time =? and show =?";
    // Two arguments are bound in placeholder order: index 1 takes cTime and index 2 takes show,
    // and a row must match both exactly.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, show);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserPk = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_pk");
      final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfStatusCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "status_count");
      final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
      final int _cursorIndexOfCTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfShow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfSeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final List<FriendEntity> _result = new ArrayList<FriendEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FriendEntity _item;
        _item = new FriendEntity();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpUserPk;
        _tmpUserPk = _cursor.getString(_cursorIndexOfUserPk);
        _item.setUserPk(_tmpUserPk);
        final String _tmpAvatarUrl;
        _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _item.setAvatarUrl(_tmpAvatarUrl);
        final int _tmpStatusCount;
        _tmpStatusCount = _cursor.getInt(_cursorIndexOfStatusCount);
        _item.setStatusCount(_tmpStatusCount);
        final int _tmpAppType;
        _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
        _item.setAppType(_tmpAppType);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _item.setCTime(_tmpCTime);
        final int _tmpShow;
        _tmpShow = _cursor.getInt(_cursorIndexOfShow);
        _item.setShow(_tmpShow);
        final int _tmpSeen;
        _tmpSeen = _cursor.getInt(_cursorIndexOfSeen);
        _item.setSeen(_tmpSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<FriendEntity>> queryBySeen(int cTime, int seen) {
    // Same filter shape as queryByShow but on seen, and deferred like all(): the bound query is
    // reused by each subscription until finalize releases it.
    final String _sql = "SELECT * FROM FriendEntity WHERE c_time =? and seen =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, seen);
    return RxRoom.createSingle(new Callable<List<FriendEntity>>() {
      @Override
      public List<FriendEntity> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserPk = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_pk");
          final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
          final int _cursorIndexOfStatusCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "status_count");
          final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
          final int _cursorIndexOfCTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
          final int _cursorIndexOfShow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfSeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
          final List<FriendEntity> _result = new ArrayList<FriendEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FriendEntity _item;
            _item = new FriendEntity();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpUserPk;
            _tmpUserPk = _cursor.getString(_cursorIndexOfUserPk);
            _item.setUserPk(_tmpUserPk);
            final String _tmpAvatarUrl;
            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            _item.setAvatarUrl(_tmpAvatarUrl);
            final int _tmpStatusCount;
            _tmpStatusCount = _cursor.getInt(_cursorIndexOfStatusCount);
            _item.setStatusCount(_tmpStatusCount);
            final int _tmpAppType;
            _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
            _item.setAppType(_tmpAppType);
            final int _tmpCTime;
            _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
            _item.setCTime(_tmpCTime);
            final int _tmpShow;
            _tmpShow = _cursor.getInt(_cursorIndexOfShow);
            _item.setShow(_tmpShow);
            final int _tmpSeen;
            _tmpSeen = _cursor.getInt(_cursorIndexOfSeen);
            _item.setSeen(_tmpSeen);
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
  public int queryCountBy(int cTime) {
    // count(1) yields one row even when nothing matches, so a c_time with no rows already gives 0;
    // the else branch only covers a cursor that has no row at all.
    final String _sql = "SELECT count(1) FROM FriendEntity  where c_time=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column in the result, the count itself.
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
}
