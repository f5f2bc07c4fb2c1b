/*
 * Implements the ItemDao contract against the `item` table using Room's statement and cursor
 * helpers. The constructor prepares four reusable statements that share the database handle: a
 * seven-column insert, a delete by id, a full-row update by id, and a fixed DELETE that trims
 * state-2 rows to the ten highest ids. The three list-based write methods each run inside one
 * transaction, so a failure on any entity rolls back the whole batch. The three queries map each
 * cursor row into a new EventRecord2 with identical column-by-column code and return a list, which
 * is empty when nothing matches.
 */
package com.lannetro.statistics.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lannetro.statistics.db.entity.EventRecord2;

import java.util.ArrayList;
import java.util.List;

public final class ItemDaoImpl implements ItemDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<EventRecord2> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<EventRecord2> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<EventRecord2> updateAdapter;

    /**
     * Compiled once and reused; each execution must pair acquire with release so the statement can
     * be handed out again.
     */
    private final SharedSQLiteStatement deleteOldStatement;

    public ItemDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<EventRecord2>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so new records are not stored under key
                // 0; other ids are inserted as given. OR ABORT throws on a constraint violation.
                return "INSERT OR ABORT INTO `item` (`id`,`eventNum`,`updateTimestamp`,`key`,`value`,`uploadState`,`pid`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EventRecord2 value) {
                statement.bindLong(1, value.getId());
                // eventNum is the one nullable number. A null Long goes through bindNull, because
                // bindLong takes a primitive and unboxing null would throw.
                if (value.getEventNum() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, value.getEventNum());
                }
                // updateTimestamp, uploadState and pid are bound with bindLong and have no null
                // branch.
                statement.bindLong(3, value.getUpdateTimestamp());
                if (value.getKey() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getKey());
                }
                if (value.getValue() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getValue());
                }
                statement.bindLong(6, value.getUploadState());
                statement.bindLong(7, value.getPid());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EventRecord2>(database) {
            @Override
            public String createQuery() {
                // Matches on id only; an entity with no matching row deletes nothing and raises no
                // error.
                return "DELETE FROM `item` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EventRecord2 value) {
                statement.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<EventRecord2>(database) {
            @Override
            public String createQuery() {
                // Every column including id is rewritten. id receives the entity's own id at
                // position 1 and is matched again at position 8, so an entity with id 42 updates
                // only row 42 and keeps that id.
                return "UPDATE OR ABORT `item` SET `id` = ?,`eventNum` = ?,`updateTimestamp` = ?,`key` = ?,`value` = ?,`uploadState` = ?,`pid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EventRecord2 value) {
                statement.bindLong(1, value.getId());
                if (value.getEventNum() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, value.getEventNum());
                }
                statement.bindLong(3, value.getUpdateTimestamp());
                if (value.getKey() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getKey());
                }
                if (value.getValue() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getValue());
                }
                statement.bindLong(6, value.getUploadState());
                statement.bindLong(7, value.getPid());
                // Position 8 fills the trailing WHERE `id` = ?. Left unbound it would be NULL, and
                // no row would match.
                statement.bindLong(8, value.getId());
            }
        };
        this.deleteOldStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The inner SELECT picks the ten largest state-2 ids, and every other state-2 row
                // is deleted. With ten or fewer such rows nothing is deleted. No arguments are
                // bound, so one compiled statement serves every call.
                final String query = "DELETE FROM item WHERE uploadState = 2 AND id NOT IN(SELECT id FROM item WHERE uploadState = 2 ORDER BY id DESC LIMIT 10)";
                return query;
            }
        };
    }

    /**
     * Inserts the list in order under one transaction. If any entity violates a constraint, OR
     * ABORT throws and endTransaction rolls back the rows already inserted in this call. An empty
     * list commits an empty transaction.
     */
    @Override
    public void insertAll(List<EventRecord2> entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs the delete statement once per entity, keyed on id, within one transaction.
     * handleMultiple's count of deleted rows is discarded here, so the caller cannot tell how many
     * rows were removed.
     */
    @Override
    public void delete(List<EventRecord2> entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapter.handleMultiple(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Follows the same per-entity pattern with the update statement. Each entity overwrites the
     * row with its id, and entities whose id is not in the table change nothing.
     */
    @Override
    public void update(List<EventRecord2> entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handleMultiple(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The shared statement is acquired before the transaction and released in the finally after
     * endTransaction, so it goes back for reuse even when the delete throws.
     */
    @Override
    public void deleteOldUploaded() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteOldStatement.acquire();
        database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed; that count is dropped.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteOldStatement.release(_stmt);
        }
    }

    /**
     * Returns every row whose uploadState differs from state. The SQL has no ORDER BY, so the list
     * order is whatever SQLite yields.
     */
    @Override
    public List<EventRecord2> findByUploadStateNot(int state) {
        final String _sql = "SELECT * FROM item WHERE uploadState != ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, state);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventNum = CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            // getCount gives the number of result rows and is used only to presize the list.
            final List<EventRecord2> _result = new ArrayList<EventRecord2>(_cursor.getCount());
            // moveToNext starts from before the first row, so an empty result skips the loop and
            // returns an empty list rather than null.
            while (_cursor.moveToNext()) {
                final EventRecord2 _item;
                _item = new EventRecord2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final Long _tmpEventNum;
                // isNull is checked first because getLong on a NULL column yields 0, which would
                // be indistinguishable from a stored eventNum of 0.
                if (_cursor.isNull(_cursorIndexOfEventNum)) {
                    _tmpEventNum = null;
                } else {
                    _tmpEventNum = _cursor.getLong(_cursorIndexOfEventNum);
                }
                _item.setEventNum(_tmpEventNum);
                final long _tmpUpdateTimestamp;
                _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
                _item.setUpdateTimestamp(_tmpUpdateTimestamp);
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                _item.setKey(_tmpKey);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                _item.setValue(_tmpValue);
                final int _tmpUploadState;
                // uploadState and pid are read with getInt into ints with no null check, unlike
                // eventNum.
                _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
                _item.setUploadState(_tmpUploadState);
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                _item.setPid(_tmpPid);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row with the given key, highest id first. A null key binds SQL NULL, and since
     * `key` = NULL is never true, the result is then empty.
     */
    @Override
    public List<EventRecord2> findByKey(String key) {
        // `key` is wrapped in backticks because KEY is an SQLite keyword.
        final String _sql = "SELECT * FROM item WHERE `key` = ? ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventNum = CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final List<EventRecord2> _result = new ArrayList<EventRecord2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventRecord2 _item;
                _item = new EventRecord2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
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
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                _item.setKey(_tmpKey);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                _item.setValue(_tmpValue);
                final int _tmpUploadState;
                _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
                _item.setUploadState(_tmpUploadState);
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                _item.setPid(_tmpPid);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The subquery yields one MAX(id) per distinct key, and rows with a NULL key form one group of
     * their own. For example, key a with ids 1 and 4 plus key b with id 2 returns ids 4 then 2.
     */
    @Override
    public List<EventRecord2> findLatestPerKey() {
        final String _sql = "SELECT * FROM item WHERE id IN (SELECT MAX(id) FROM item GROUP BY `key`) ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventNum = CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final List<EventRecord2> _result = new ArrayList<EventRecord2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventRecord2 _item;
                _item = new EventRecord2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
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
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                _item.setKey(_tmpKey);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                _item.setValue(_tmpValue);
                final int _tmpUploadState;
                _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
                _item.setUploadState(_tmpUploadState);
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                _item.setPid(_tmpPid);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
