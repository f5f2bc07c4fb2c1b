/*
 * Implements the domain DAO on a RoomDatabase. The insert, update and clear statements are built
 * once in the constructor and reused. Each write runs inside its own transaction on the shared
 * database. The IP list travels through StringTypeConverter: it becomes JSON text when bound and
 * is parsed back when read.
 */
package com.talriza.chat.net.dns.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class IDomainEntityDao_Impl implements IDomainEntityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DomainEntity> __insertionAdapterOfDomainEntity;

  private final EntityDeletionOrUpdateAdapter<DomainEntity> __updateAdapterOfDomainEntity;

  private final StringTypeConverter __stringTypeConverter = new StringTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public IDomainEntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, an insert whose row conflicts with an existing one replaces it instead of
    // failing. Inserting the same buildEntityList output twice therefore leaves one set of rows.
    this.__insertionAdapterOfDomainEntity = new EntityInsertionAdapter<DomainEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `domain` (`id`,`domain`,`ipList`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DomainEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getDomain() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDomain());
        }
        final String _tmp;
        // The whole IP list is stored as a single JSON string column. A null result from the
        // converter binds SQL NULL.
        _tmp = __stringTypeConverter.someObjectListToString(value.getIpList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    // OR ABORT stops the statement on a constraint violation. An entity whose id matches no row
    // changes nothing and inserts nothing.
    this.__updateAdapterOfDomainEntity = new EntityDeletionOrUpdateAdapter<DomainEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `domain` SET `id` = ?,`domain` = ?,`ipList` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DomainEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getDomain() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDomain());
        }
        final String _tmp;
        _tmp = __stringTypeConverter.someObjectListToString(value.getIpList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // The fourth placeholder is the WHERE id, bound to the same value as the first, so an
        // update can never move a row to a different id.
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM domain";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<DomainEntity> domainEntityList) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction. If any insert throws, setTransactionSuccessful is skipped
      // and endTransaction rolls back every row of the list.
      __insertionAdapterOfDomainEntity.insert(domainEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final DomainEntity domainEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDomainEntity.insert(domainEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<DomainEntity> domainEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update once per entity in the list, all within this transaction.
      __updateAdapterOfDomainEntity.handleMultiple(domainEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released only in the finally
    // block, so the next clear call can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // The statement has no WHERE clause, so every row is removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<DomainEntity> getAllIpList() {
    final String _sql = "SELECT `domain`.`id` AS `id`, `domain`.`domain` AS `domain`, `domain`.`ipList` AS `ipList` FROM domain";
    // The query has no bind arguments, hence the count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name before the loop. A missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
      final int _cursorIndexOfIpList = CursorUtil.getColumnIndexOrThrow(_cursor, "ipList");
      // The list is presized to the cursor's row count.
      final List<DomainEntity> _result = new ArrayList<DomainEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DomainEntity _item;
        _item = new DomainEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDomain;
        _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
        _item.setDomain(_tmpDomain);
        final List<String> _tmpIpList;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfIpList);
        // A NULL column becomes Collections.emptyList(), which is immutable, rather than null.
        _tmpIpList = __stringTypeConverter.stringToSomeObjectList(_tmp);
        _item.setIpList(_tmpIpList);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even if parsing a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
