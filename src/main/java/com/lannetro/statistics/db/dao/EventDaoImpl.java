/*
 * Maps EventRecord objects to and from the `event` table through Room. It supports batch insert,
 * update and delete, a bulk reset of uploadState from 1 to 0 for rows whose pid differs from a
 * given one, and two reads filtered by uploadState. Write statements are built once in the
 * constructor and kept for the object's life, and each write method wraps its work in one
 * transaction. Each read acquires a pooled query and walks the cursor column by column into fresh
 * records. It then closes the cursor and releases the query in a finally block. Every method is
 * blocking and must not run inside a suspending Room transaction.
 */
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

import com.lannetro.statistics.db.entity.EventRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance is tied to the one RoomDatabase passed in, because every adapter and shared
 * statement below compiles its SQL against that database.
 */
public final class EventDaoImpl implements EventDao {
    /**
     * Every transaction, statement and query in this class begins and ends on this database.
     */
    private final RoomDatabase __db;
    /**
     * Holds the INSERT for the event table; Room compiles it on first acquire and reuses the
     * compiled statement while no other call holds it.
     */
    private final EntityInsertionAdapter<EventRecord> __insertionAdapterOfEventRecord;
    /**
     * Matches rows by id alone, so the other fields of a record passed for deletion have no
     * effect.
     */
    private final EntityDeletionOrUpdateAdapter<EventRecord> __deletionAdapterOfEventRecord;
    /**
     * Also matches by id; a record whose id is in no row updates nothing and raises no error.
     */
    private final EntityDeletionOrUpdateAdapter<EventRecord> __updateAdapterOfEventRecord;
    /**
     * Its single pid parameter is bound anew on each updateProcessId call before the statement
     * runs.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateProcessId;

    /**
     * Only builds the adapter objects here; none of them touches the database until first used.
     */
    public EventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEventRecord = new EntityInsertionAdapter<EventRecord>(__db) {
            @Override
            public String createQuery() {
                // Column order here fixes the placeholder indexes 1 to 19 used in bindValues.
                // nullif turns a bound id of 0 into NULL, so a new record whose id is still 0 is
                // inserted without an explicit key. Any other id is stored as given, and OR ABORT
                // fails the statement on a constraint conflict.
                return "INSERT OR ABORT INTO `event` (`id`,`eventNum`,`uploadState`,`size`,`headId`,`pid`,`deviceId`,`sessionId`,`eventDate`,`eventTimestamp`,`eventPreviousTimestamp`,`eventName`,`eventSource`,`eventAnchors`,`eventObjectId`,`eventParams`,`eventResultSet`,`eventReferrer`,`netType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EventRecord eventRecord) {
                bindValues(stmt, eventRecord);
            }

            // Binds fields in the same order as the column list. Primitive values go in directly,
            // while boxed Long and String values become NULL when absent. Example: eventNum null
            // and deviceId "abc" bind NULL at 2 and "abc" at 7.
            public void bindValues(SupportSQLiteStatement stmt, EventRecord eventRecord) {
                // Index 1 feeds nullif, so an id of 0 here means no key is supplied.
                stmt.bindLong(1, eventRecord.getId());
                // A null Long must go through bindNull, because unboxing it for bindLong would
                // throw a NullPointerException.
                if (eventRecord.getEventNum() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, eventRecord.getEventNum());
                }
                // These four values are bound without a null check, so each getter must yield a
                // value.
                stmt.bindLong(3, eventRecord.getUploadState());
                stmt.bindLong(4, eventRecord.getSize());
                stmt.bindLong(5, eventRecord.getHeadId());
                stmt.bindLong(6, eventRecord.getPid());
                if (eventRecord.getDeviceId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, eventRecord.getDeviceId());
                }
                if (eventRecord.getSessionId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, eventRecord.getSessionId());
                }
                if (eventRecord.getEventDate() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, eventRecord.getEventDate());
                }
                if (eventRecord.getEventTimestamp() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, eventRecord.getEventTimestamp());
                }
                if (eventRecord.getEventPreviousTimestamp() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, eventRecord.getEventPreviousTimestamp());
                }
                if (eventRecord.getEventName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, eventRecord.getEventName());
                }
                if (eventRecord.getEventSource() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, eventRecord.getEventSource());
                }
                if (eventRecord.getEventAnchors() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, eventRecord.getEventAnchors());
                }
                if (eventRecord.getEventObjectId() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, eventRecord.getEventObjectId());
                }
                if (eventRecord.getEventParams() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, eventRecord.getEventParams());
                }
                if (eventRecord.getEventResultSet() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, eventRecord.getEventResultSet());
                }
                if (eventRecord.getEventReferrer() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, eventRecord.getEventReferrer());
                }
                if (eventRecord.getNetType() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, eventRecord.getNetType());
                }
            }
        };
        this.__deletionAdapterOfEventRecord = new EntityDeletionOrUpdateAdapter<EventRecord>(__db) {
            @Override
            public String createQuery() {
                // Only the id is bound, so deleting a stale copy of a record still removes the row
                // with that id.
                return "DELETE FROM `event` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EventRecord eventRecord) {
                bindId(stmt, eventRecord);
            }

            public void bindId(SupportSQLiteStatement stmt, EventRecord eventRecord) {
                stmt.bindLong(1, eventRecord.getId());
            }
        };
        this.__updateAdapterOfEventRecord = new EntityDeletionOrUpdateAdapter<EventRecord>(__db) {
            @Override
            public String createQuery() {
                // Sets every column, id included, and finds the row by the id bound again at index
                // 20; OR ABORT fails the statement on a constraint conflict.
                return "UPDATE OR ABORT `event` SET `id` = ?,`eventNum` = ?,`uploadState` = ?,`size` = ?,`headId` = ?,`pid` = ?,`deviceId` = ?,`sessionId` = ?,`eventDate` = ?,`eventTimestamp` = ?,`eventPreviousTimestamp` = ?,`eventName` = ?,`eventSource` = ?,`eventAnchors` = ?,`eventObjectId` = ?,`eventParams` = ?,`eventResultSet` = ?,`eventReferrer` = ?,`netType` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EventRecord eventRecord) {
                bindValues(stmt, eventRecord);
            }

            // Binds the same 19 values as the insert, plus the id once more for the WHERE clause.
            public void bindValues(SupportSQLiteStatement stmt, EventRecord eventRecord) {
                stmt.bindLong(1, eventRecord.getId());
                if (eventRecord.getEventNum() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, eventRecord.getEventNum());
                }
                stmt.bindLong(3, eventRecord.getUploadState());
                stmt.bindLong(4, eventRecord.getSize());
                stmt.bindLong(5, eventRecord.getHeadId());
                stmt.bindLong(6, eventRecord.getPid());
                if (eventRecord.getDeviceId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, eventRecord.getDeviceId());
                }
                if (eventRecord.getSessionId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, eventRecord.getSessionId());
                }
                if (eventRecord.getEventDate() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, eventRecord.getEventDate());
                }
                if (eventRecord.getEventTimestamp() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, eventRecord.getEventTimestamp());
                }
                if (eventRecord.getEventPreviousTimestamp() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, eventRecord.getEventPreviousTimestamp());
                }
                if (eventRecord.getEventName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, eventRecord.getEventName());
                }
                if (eventRecord.getEventSource() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, eventRecord.getEventSource());
                }
                if (eventRecord.getEventAnchors() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, eventRecord.getEventAnchors());
                }
                if (eventRecord.getEventObjectId() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, eventRecord.getEventObjectId());
                }
                if (eventRecord.getEventParams() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, eventRecord.getEventParams());
                }
                if (eventRecord.getEventResultSet() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, eventRecord.getEventResultSet());
                }
                if (eventRecord.getEventReferrer() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, eventRecord.getEventReferrer());
                }
                if (eventRecord.getNetType() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, eventRecord.getNetType());
                }
                // Index 20 holds the same id as index 1, so an update rewrites the row in place
                // and never moves it to another key.
                stmt.bindLong(20, eventRecord.getId());
            }
        };
        // The SQL is fixed, so one compiled statement is reused across calls.
        this.__preparedStmtOfUpdateProcessId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Puts events left in upload state 1 by other processes back to state 0
                String _query = "UPDATE event SET uploadState = 0 WHERE pid != ? AND uploadState = 1 ";
                return _query;
            }
        };
    }

    /**
     * Inserts the whole list in one transaction. If any insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the rows already written by this call. An empty list
     * just opens and commits an empty transaction.
     */
    @Override
    public void insertEvents(List<EventRecord> records) {
        // This is Room's guard, which throws when this blocking call is made from inside a
        // suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Runs the shared INSERT once per record, in list order.
            this.__insertionAdapterOfEventRecord.insert(records);
            this.__db.setTransactionSuccessful();
        } finally {
            // Runs whether or not the insert threw; without the success mark the transaction is
            // rolled back.
            this.__db.endTransaction();
        }
    }

    /**
     * Deletes each record's row by id, all in one transaction. The affected-row count from
     * handleMultiple is discarded, so ids that match no row pass without notice.
     */
    @Override
    public void deleteEvents(List<EventRecord> records) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfEventRecord.handleMultiple(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Rewrites every column of each matching row in one transaction, so either all the updates are
     * kept or none are if one aborts.
     */
    @Override
    public void updateEvents(List<EventRecord> records) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfEventRecord.handleMultiple(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * In one transaction, rows with uploadState 1 and a pid other than lastPid are set back to 0.
     * Example: with lastPid 4321, a row with pid 1200 in state 1 becomes state 0, while a row with
     * pid 4321 in state 1 keeps its state.
     */
    @Override
    public void updateProcessId(int lastPid) {
        this.__db.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement; it must be handed back with release, which the
        // finally block does even when the update fails.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateProcessId.acquire();
        // The pid is bound before the transaction opens; widening int to long loses nothing.
        _stmt.bindLong(1, (long) lastPid);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Releasing after endTransaction makes the statement free for the next call.
            this.__preparedStmtOfUpdateProcessId.release(_stmt);
        }
    }

    /**
     * Returns at most 200 rows whose uploadState equals state. The query has no ORDER BY, so when
     * more rows match, SQLite picks which 200 come back. When nothing matches, the result is an
     * empty list, not null.
     */
    @Override
    public List<EventRecord> getByUploadState(int state) {
        final String _sql = "SELECT * FROM event WHERE uploadState = ? LIMIT 200 ";
        // Takes a pooled query object sized for one argument; the finally block releases it back
        // to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, (long) state);
        this.__db.assertNotSuspendingTransaction();
        // false asks for the cursor as is, without copying it into memory first, and null means no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up once before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is missing from the result.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventNum = CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "headId");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfEventDate = CursorUtil.getColumnIndexOrThrow(_cursor, "eventDate");
            final int _cursorIndexOfEventTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTimestamp");
            final int _cursorIndexOfEventPreviousTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "eventPreviousTimestamp");
            final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
            final int _cursorIndexOfEventSource = CursorUtil.getColumnIndexOrThrow(_cursor, "eventSource");
            final int _cursorIndexOfEventAnchors = CursorUtil.getColumnIndexOrThrow(_cursor, "eventAnchors");
            final int _cursorIndexOfEventObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventObjectId");
            final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "eventParams");
            final int _cursorIndexOfEventResultSet = CursorUtil.getColumnIndexOrThrow(_cursor, "eventResultSet");
            final int _cursorIndexOfEventReferrer = CursorUtil.getColumnIndexOrThrow(_cursor, "eventReferrer");
            final int _cursorIndexOfNetType = CursorUtil.getColumnIndexOrThrow(_cursor, "netType");
            // Sizes the list to the row count up front, so adding the rows needs no growth.
            final List<EventRecord> _result = new ArrayList<EventRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventRecord _item;
                _item = new EventRecord();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final Long _tmpEventNum;
                // Nullable integer columns check isNull first, because getLong has no way to
                // return null.
                if (_cursor.isNull(_cursorIndexOfEventNum)) {
                    _tmpEventNum = null;
                } else {
                    _tmpEventNum = _cursor.getLong(_cursorIndexOfEventNum);
                }
                _item.setEventNum(_tmpEventNum);
                final int _tmpUploadState;
                // Columns bound without null checks on insert are read straight with getInt or
                // getLong.
                _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
                _item.setUploadState(_tmpUploadState);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final long _tmpHeadId;
                _tmpHeadId = _cursor.getLong(_cursorIndexOfHeadId);
                _item.setHeadId(_tmpHeadId);
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                _item.setPid(_tmpPid);
                final String _tmpDeviceId;
                // getString returns null for a NULL column, so string fields need no isNull check.
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final String _tmpSessionId;
                _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                _item.setSessionId(_tmpSessionId);
                final Long _tmpEventDate;
                if (_cursor.isNull(_cursorIndexOfEventDate)) {
                    _tmpEventDate = null;
                } else {
                    _tmpEventDate = _cursor.getLong(_cursorIndexOfEventDate);
                }
                _item.setEventDate(_tmpEventDate);
                final Long _tmpEventTimestamp;
                if (_cursor.isNull(_cursorIndexOfEventTimestamp)) {
                    _tmpEventTimestamp = null;
                } else {
                    _tmpEventTimestamp = _cursor.getLong(_cursorIndexOfEventTimestamp);
                }
                _item.setEventTimestamp(_tmpEventTimestamp);
                final Long _tmpEventPreviousTimestamp;
                if (_cursor.isNull(_cursorIndexOfEventPreviousTimestamp)) {
                    _tmpEventPreviousTimestamp = null;
                } else {
                    _tmpEventPreviousTimestamp = _cursor.getLong(_cursorIndexOfEventPreviousTimestamp);
                }
                _item.setEventPreviousTimestamp(_tmpEventPreviousTimestamp);
                final String _tmpEventName;
                _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
                _item.setEventName(_tmpEventName);
                final String _tmpEventSource;
                _tmpEventSource = _cursor.getString(_cursorIndexOfEventSource);
                _item.setEventSource(_tmpEventSource);
                final String _tmpEventAnchors;
                _tmpEventAnchors = _cursor.getString(_cursorIndexOfEventAnchors);
                _item.setEventAnchors(_tmpEventAnchors);
                final String _tmpEventObjectId;
                _tmpEventObjectId = _cursor.getString(_cursorIndexOfEventObjectId);
                _item.setEventObjectId(_tmpEventObjectId);
                final String _tmpEventParams;
                _tmpEventParams = _cursor.getString(_cursorIndexOfEventParams);
                _item.setEventParams(_tmpEventParams);
                final String _tmpEventResultSet;
                _tmpEventResultSet = _cursor.getString(_cursorIndexOfEventResultSet);
                _item.setEventResultSet(_tmpEventResultSet);
                final String _tmpEventReferrer;
                _tmpEventReferrer = _cursor.getString(_cursorIndexOfEventReferrer);
                _item.setEventReferrer(_tmpEventReferrer);
                final String _tmpNetType;
                _tmpNetType = _cursor.getString(_cursorIndexOfNetType);
                _item.setNetType(_tmpNetType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, and both happen
            // even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Unlike getByUploadState, this query has no LIMIT, so every matching row is loaded into
     * memory. A null name binds NULL, and since eventName = NULL is never true in SQL, the result
     * is then an empty list.
     */
    @Override
    public List<EventRecord> getByUploadStateAndName(int state, String name) {
        final String _sql = "SELECT * FROM event WHERE uploadState = ? AND eventName = ? ";
        // Sized for two arguments: the state at index 1 and the name at index 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, (long) state);
        if (name == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, name);
        }
        this.__db.assertNotSuspendingTransaction();
        // Rows are mapped with the same column-by-column copy as in getByUploadState, including
        // the isNull checks on the Long columns.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventNum = CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "headId");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfEventDate = CursorUtil.getColumnIndexOrThrow(_cursor, "eventDate");
            final int _cursorIndexOfEventTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTimestamp");
            final int _cursorIndexOfEventPreviousTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "eventPreviousTimestamp");
            final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
            final int _cursorIndexOfEventSource = CursorUtil.getColumnIndexOrThrow(_cursor, "eventSource");
            final int _cursorIndexOfEventAnchors = CursorUtil.getColumnIndexOrThrow(_cursor, "eventAnchors");
            final int _cursorIndexOfEventObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventObjectId");
            final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "eventParams");
            final int _cursorIndexOfEventResultSet = CursorUtil.getColumnIndexOrThrow(_cursor, "eventResultSet");
            final int _cursorIndexOfEventReferrer = CursorUtil.getColumnIndexOrThrow(_cursor, "eventReferrer");
            final int _cursorIndexOfNetType = CursorUtil.getColumnIndexOrThrow(_cursor, "netType");
            final List<EventRecord> _result = new ArrayList<EventRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventRecord _item;
                _item = new EventRecord();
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
                final int _tmpUploadState;
                _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
                _item.setUploadState(_tmpUploadState);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final long _tmpHeadId;
                _tmpHeadId = _cursor.getLong(_cursorIndexOfHeadId);
                _item.setHeadId(_tmpHeadId);
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                _item.setPid(_tmpPid);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final String _tmpSessionId;
                _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                _item.setSessionId(_tmpSessionId);
                final Long _tmpEventDate;
                if (_cursor.isNull(_cursorIndexOfEventDate)) {
                    _tmpEventDate = null;
                } else {
                    _tmpEventDate = _cursor.getLong(_cursorIndexOfEventDate);
                }
                _item.setEventDate(_tmpEventDate);
                final Long _tmpEventTimestamp;
                if (_cursor.isNull(_cursorIndexOfEventTimestamp)) {
                    _tmpEventTimestamp = null;
                } else {
                    _tmpEventTimestamp = _cursor.getLong(_cursorIndexOfEventTimestamp);
                }
                _item.setEventTimestamp(_tmpEventTimestamp);
                final Long _tmpEventPreviousTimestamp;
                if (_cursor.isNull(_cursorIndexOfEventPreviousTimestamp)) {
                    _tmpEventPreviousTimestamp = null;
                } else {
                    _tmpEventPreviousTimestamp = _cursor.getLong(_cursorIndexOfEventPreviousTimestamp);
                }
                _item.setEventPreviousTimestamp(_tmpEventPreviousTimestamp);
                final String _tmpEventName;
                _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
                _item.setEventName(_tmpEventName);
                final String _tmpEventSource;
                _tmpEventSource = _cursor.getString(_cursorIndexOfEventSource);
                _item.setEventSource(_tmpEventSource);
                final String _tmpEventAnchors;
                _tmpEventAnchors = _cursor.getString(_cursorIndexOfEventAnchors);
                _item.setEventAnchors(_tmpEventAnchors);
                final String _tmpEventObjectId;
                _tmpEventObjectId = _cursor.getString(_cursorIndexOfEventObjectId);
                _item.setEventObjectId(_tmpEventObjectId);
                final String _tmpEventParams;
                _tmpEventParams = _cursor.getString(_cursorIndexOfEventParams);
                _item.setEventParams(_tmpEventParams);
                final String _tmpEventResultSet;
                _tmpEventResultSet = _cursor.getString(_cursorIndexOfEventResultSet);
                _item.setEventResultSet(_tmpEventResultSet);
                final String _tmpEventReferrer;
                _tmpEventReferrer = _cursor.getString(_cursorIndexOfEventReferrer);
                _item.setEventReferrer(_tmpEventReferrer);
                final String _tmpNetType;
                _tmpNetType = _cursor.getString(_cursorIndexOfNetType);
                _item.setNetType(_tmpNetType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are freed here on both the normal and the throwing
            // path.
            _cursor.close();
            _statement.release();
        }
    }
}
