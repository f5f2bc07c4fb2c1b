package com.lannetro.statistics.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lannetro.statistics.db.entity.AccountRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of UserDao for the `user` table.
 */
public final class UserDao_Impl extends UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AccountRecord> __insertionAdapterOfAccountRecord;

  private final EntityDeletionOrUpdateAdapter<AccountRecord> __updateAdapterOfAccountRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUploaded;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccountRecord = new EntityInsertionAdapter<AccountRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `user` (`id`,`eventNum`,`updateTimestamp`,`userId`,`accountType`,`registrationType`,`visitorAccountAssociation`,`uploadState`,`pid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountRecord value) {
        bindAll(stmt, value);
      }
    };
    this.__updateAdapterOfAccountRecord = new EntityDeletionOrUpdateAdapter<AccountRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `user` SET `id` = ?,`eventNum` = ?,`updateTimestamp` = ?,`userId` = ?,`accountType` = ?,`registrationType` = ?,`visitorAccountAssociation` = ?,`uploadState` = ?,`pid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountRecord value) {
        bindAll(stmt, value);
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM user WHERE userId = ?";
      }
    };
    this.__preparedStmtOfDeleteUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM user WHERE uploadState = 2 AND id NOT IN(SELECT id FROM user WHERE uploadState = 2 ORDER BY id DESC LIMIT 10)";
      }
    };
  }

  private static void bindAll(SupportSQLiteStatement stmt, AccountRecord value) {
    stmt.bindLong(1, value.getId());
    if (value.getEventNum() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindLong(2, value.getEventNum());
    }
    stmt.bindLong(3, value.getUpdateTimestamp());
    bindText(stmt, 4, value.getAccountId());
    bindText(stmt, 5, value.getAccountType());
    bindText(stmt, 6, value.getRegistrationType());
    bindText(stmt, 7, value.getVisitorAssociation());
    stmt.bindLong(8, value.getUploadState());
    stmt.bindLong(9, value.getPid());
  }

  private static void bindText(SupportSQLiteStatement stmt, int index, String text) {
    if (text == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, text);
    }
  }

  @Override
  public void insertAll(final List<AccountRecord> accounts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccountRecord.insert(accounts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<AccountRecord> accounts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAccountRecord.handleMultiple(accounts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByKey(final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    bindText(_stmt, 1, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }

  @Override
  public void deleteUploaded() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploaded.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUploaded.release(_stmt);
    }
  }

  @Override
  public List<AccountRecord> findAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user", 0);
    return queryList(_statement);
  }

  @Override
  public List<AccountRecord> findByStatus(final int status) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE uploadState != ?", 1);
    _statement.bindLong(1, status);
    return queryList(_statement);
  }

  @Override
  public AccountRecord findByKey(final String userId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE userId = ? ORDER BY id DESC LIMIT 1", 1);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    final List<AccountRecord> _list = queryList(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  private List<AccountRecord> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventNum = CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
      final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "accountType");
      final int _cursorIndexOfRegistrationType = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationType");
      final int _cursorIndexOfVisitor = CursorUtil.getColumnIndexOrThrow(_cursor, "visitorAccountAssociation");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final List<AccountRecord> _result = new ArrayList<AccountRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AccountRecord _item = new AccountRecord();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setEventNum(_cursor.isNull(_cursorIndexOfEventNum) ? null : _cursor.getLong(_cursorIndexOfEventNum));
        _item.setUpdateTimestamp(_cursor.getLong(_cursorIndexOfUpdateTimestamp));
        _item.setAccountId(_cursor.getString(_cursorIndexOfUserId));
        _item.setAccountType(_cursor.getString(_cursorIndexOfAccountType));
        _item.setRegistrationType(_cursor.getString(_cursorIndexOfRegistrationType));
        _item.setVisitorAssociation(_cursor.getString(_cursorIndexOfVisitor));
        _item.setUploadState(_cursor.getInt(_cursorIndexOfUploadState));
        _item.setPid(_cursor.getInt(_cursorIndexOfPid));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
