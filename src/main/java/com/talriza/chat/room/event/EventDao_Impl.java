/*
 * Implements the Room DAO over the Event1Min table. Every write runs in its own transaction. Every
 * read selects the fixed COLUMNS list and maps each row back by position through readEvent.
 * Because of this, COLUMNS, the 42 insert placeholders, the bindEvent indexes and the readEvent
 * indexes must stay in the same order. Adding or moving a column means changing all four together.
 * Both update methods go through insertList, so an update is a full-row REPLACE and not an UPDATE
 * statement.
 */
package com.talriza.chat.room.event;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talriza.chat.data.count.Event1Min;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Event1Min table of the "database-event" Room database (AppDatabase.eventDao()). Inserts and
 * updates write the whole row (INSERT OR REPLACE): an event with _id 0 gets a new row, a stored one
 * is overwritten. The query parameters are used as the callers pass them: queryRange and
 * queryByStateAndKey take (uploadState, type[, cdn_host]); queryByFilter takes (uploadState, type,
 * data, activity_id, music_id). deleteByState removes the rows in either state; rows of state 5
 * (the CDN, DNS and upload tallies) outlive the process, as the callers that look for another
 * process's rows expect.
 */
public final class EventDao_Impl implements EventDao {
    /**
     * Column i in this list is bound at index i+1 by bindEvent and read at cursor index i by
     * readEvent. For example, `type` is fourth: it is bound at 4 and read at 3.
     */
    private static final String COLUMNS = "`_id`,`headId`,`uploadState`,`type`,`video_id`,`page_id`,`pre_page_id`,`activity_id`,`play_continuously_count`,`previd`,`curvid`,`play_complete`,`play_duration`,`banner_id`,`notify_msg_type`,`scene`,`rec_id`,`alg`,`counter`,`client_time`,`music_id`,`item_type`,`item_id`,`video_duration`,`extra`,`buffer_time`,`buffer_count`,`cdn_host`,`delay_time`,`page_duration`,`downBytes`,`timeInMs`,`netType`,`duet_id`,`event_id`,`data`,`sessionId`,`extra_1`,`extra_2`,`user_status`,`report_nth`,`google_id`";

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Event1Min> __insertionAdapterOfEvent1Min;

    private final EntityDeletionOrUpdateAdapter<Event1Min> __deletionAdapterOfEvent1Min;

    /**
     * A single compiled DELETE that is reused across calls. acquire and release must pair so that
     * the next call can take it again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByState;

    public EventDao_Impl(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfEvent1Min = new EntityInsertionAdapter<Event1Min>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound _id of 0 into NULL, which lets SQLite generate a new
                // key. Any other _id collides with its existing row and takes the REPLACE path,
                // which deletes that row and writes the new one.
                return "INSERT OR REPLACE INTO `Event1Min` (" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Event1Min value) {
                bindEvent(stmt, value);
            }
        };
        this.__deletionAdapterOfEvent1Min = new EntityDeletionOrUpdateAdapter<Event1Min>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Event1Min` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Event1Min value) {
                // Rows are matched on _id only. An event whose _id equals no stored row deletes
                // nothing and raises no error.
                stmt.bindLong(1, value._id);
            }
        };
        this.__preparedStmtOfDeleteByState = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Both placeholders are always bound. Passing the same state twice deletes the
                // rows of just that one state.
                return "DELETE FROM Event1Min WHERE uploadState = ? OR uploadState = ?";
            }
        };
    }

    /**
     * Binds every field in COLUMNS order. Primitive fields are bound directly. Boxed or String
     * fields go through the helpers so that a null field becomes SQL NULL and not 0 or an empty
     * string.
     */
    private static void bindEvent(SupportSQLiteStatement stmt, Event1Min value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.headId);
        stmt.bindLong(3, value.uploadState);
        stmt.bindLong(4, value.type);
        bindString(stmt, 5, value.video_id);
        bindLong(stmt, 6, value.page_id);
        bindLong(stmt, 7, value.pre_page_id);
        bindString(stmt, 8, value.activity_id);
        bindLong(stmt, 9, value.play_continuously_count);
        bindString(stmt, 10, value.previd);
        bindString(stmt, 11, value.curvid);
        bindLong(stmt, 12, value.play_complete);
        bindLong(stmt, 13, value.play_duration);
        bindString(stmt, 14, value.banner_id);
        bindString(stmt, 15, value.notify_msg_type);
        bindString(stmt, 16, value.scene);
        bindString(stmt, 17, value.rec_id);
        bindString(stmt, 18, value.alg);
        bindLong(stmt, 19, value.counter);
        bindString(stmt, 20, value.client_time);
        bindString(stmt, 21, value.music_id);
        bindString(stmt, 22, value.item_type);
        bindString(stmt, 23, value.item_id);
        bindLong(stmt, 24, value.video_duration);
        bindString(stmt, 25, value.extra);
        bindLong(stmt, 26, value.buffer_time);
        bindLong(stmt, 27, value.buffer_count);
        bindString(stmt, 28, value.cdn_host);
        bindLong(stmt, 29, value.delay_time);
        bindLong(stmt, 30, value.page_duration);
        bindLong(stmt, 31, value.downBytes);
        bindLong(stmt, 32, value.timeInMs);
        bindString(stmt, 33, value.netType);
        bindString(stmt, 34, value.duet_id);
        bindString(stmt, 35, value.event_id);
        bindString(stmt, 36, value.data);
        bindString(stmt, 37, value.sessionId);
        bindString(stmt, 38, value.extra_1);
        bindString(stmt, 39, value.extra_2);
        bindString(stmt, 40, value.user_status);
        bindLong(stmt, 41, value.report_nth);
        bindString(stmt, 42, value.google_id);
    }

    /**
     * Takes Number so that both the Integer and the Long fields fit. A null is stored as NULL,
     * which readEvent turns back into null.
     */
    private static void bindLong(SupportSQLiteStatement stmt, int index, Number value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindLong(index, value.longValue());
        }
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Reads by fixed position, so this is correct only for cursors built by query, which always
     * selects COLUMNS. Nullable numeric columns check isNull first because getInt and getLong
     * cannot return null. Without the check, a stored NULL would come back as a number.
     */
    private static Event1Min readEvent(Cursor cursor) {
        Event1Min event = new Event1Min(cursor.getInt(3));
        event._id = cursor.getLong(0);
        event.headId = cursor.getLong(1);
        event.uploadState = cursor.getInt(2);
        event.type = cursor.getInt(3);
        event.video_id = cursor.getString(4);
        event.page_id = cursor.isNull(5) ? null : cursor.getInt(5);
        event.pre_page_id = cursor.isNull(6) ? null : cursor.getInt(6);
        event.activity_id = cursor.getString(7);
        event.play_continuously_count = cursor.isNull(8) ? null : cursor.getInt(8);
        event.previd = cursor.getString(9);
        event.curvid = cursor.getString(10);
        event.play_complete = cursor.isNull(11) ? null : cursor.getInt(11);
        event.play_duration = cursor.isNull(12) ? null : cursor.getLong(12);
        event.banner_id = cursor.getString(13);
        event.notify_msg_type = cursor.getString(14);
        event.scene = cursor.getString(15);
        event.rec_id = cursor.getString(16);
        event.alg = cursor.getString(17);
        event.counter = cursor.isNull(18) ? null : cursor.getLong(18);
        event.client_time = cursor.getString(19);
        event.music_id = cursor.getString(20);
        event.item_type = cursor.getString(21);
        event.item_id = cursor.getString(22);
        event.video_duration = cursor.isNull(23) ? null : cursor.getLong(23);
        event.extra = cursor.getString(24);
        event.buffer_time = cursor.isNull(25) ? null : cursor.getLong(25);
        event.buffer_count = cursor.isNull(26) ? null : cursor.getInt(26);
        event.cdn_host = cursor.getString(27);
        event.delay_time = cursor.isNull(28) ? null : cursor.getLong(28);
        event.page_duration = cursor.isNull(29) ? null : cursor.getLong(29);
        event.downBytes = cursor.isNull(30) ? null : cursor.getLong(30);
        event.timeInMs = cursor.isNull(31) ? null : cursor.getLong(31);
        event.netType = cursor.getString(32);
        event.duet_id = cursor.getString(33);
        event.event_id = cursor.getString(34);
        event.data = cursor.getString(35);
        event.sessionId = cursor.getString(36);
        event.extra_1 = cursor.getString(37);
        event.extra_2 = cursor.getString(38);
        event.user_status = cursor.getString(39);
        event.report_nth = cursor.isNull(40) ? null : cursor.getInt(40);
        event.google_id = cursor.getString(41);
        return event;
    }

    @Override
    public long insert(Event1Min event) {
        // insertAndReturnId returns the row id that was written. For an event with _id 0 this is
        // the newly generated key, which the caller needs in _id for a later update or deleteArray
        // to reach the same row.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfEvent1Min.insertAndReturnId(event);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertList(List<Event1Min> events) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list is written in one transaction. If any row throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every row of the
            // batch.
            __insertionAdapterOfEvent1Min.insert(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertArray(Event1Min... events) {
        // An empty array still opens and commits an empty transaction.
        insertList(Arrays.asList(events));
    }

    @Override
    public void updateList(List<Event1Min> events) {
        // Because this is a REPLACE, every column is rewritten. A field left null in the passed
        // event clears that column in the stored row.
        insertList(events);
    }

    @Override
    public void updateArray(Event1Min... events) {
        insertList(Arrays.asList(events));
    }

    @Override
    public void deleteByState(int state, int otherState) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts. It is released in the finally
        // block after endTransaction, so it goes back to the shared slot even when
        // executeUpdateDelete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByState.acquire();
        _stmt.bindLong(1, state);
        _stmt.bindLong(2, otherState);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByState.release(_stmt);
        }
    }

    @Override
    public void deleteArray(Event1Min... events) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each event is deleted by its _id, and the whole array is handled inside this one
            // transaction.
            __deletionAdapterOfEvent1Min.handleMultiple(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Event1Min> queryByStateWithLimit(int state, int limit) {
        // The limit is bound as a parameter. For example, (0, 100) runs `uploadState = 0 LIMIT
        // 100`. There is no ORDER BY, so SQLite decides which matching rows come first.
        return query("uploadState = ? LIMIT ?", state, limit);
    }

    @Override
    public List<Event1Min> queryByStateAndKey(int state, int limit, String key) {
        // The three arguments bind, in order, to uploadState, type and cdn_host. There is no LIMIT
        // clause, so every matching row is returned.
        return query("uploadState = ? AND type = ? AND cdn_host = ?", state, limit, key);
    }

    @Override
    public List<Event1Min> queryByFilter(int state, int limit, String key, String value, String extra) {
        // The five arguments bind in order. A null argument binds NULL, and `= NULL` is never true
        // in SQL, so such a call returns an empty list.
        return query("uploadState = ? AND type = ? AND data = ? AND activity_id = ? AND music_id = ?",
                state, limit, key, value, extra);
    }

    @Override
    public List<Event1Min> queryRange(int offset, int limit) {
        // The two arguments bind to uploadState and type. No OFFSET or LIMIT clause is applied.
        return query("uploadState = ? AND type = ?", offset, limit);
    }

    /**
     * The where clause must contain exactly args.length placeholders, because that count sizes the
     * query. Each argument is bound by its runtime type at index i+1. Any non-null argument that
     * is not a String must be a Number, or the cast throws.
     */
    private List<Event1Min> query(String where, Object... args) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT " + COLUMNS + " FROM Event1Min WHERE " + where, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                _statement.bindNull(i + 1);
            } else if (args[i] instanceof String) {
                _statement.bindString(i + 1, (String) args[i]);
            } else {
                _statement.bindLong(i + 1, ((Number) args[i]).longValue());
            }
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getCount pre-sizes the list to the number of rows the cursor holds.
            final List<Event1Min> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(readEvent(_cursor));
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if readEvent throws partway
            // through the rows.
            _cursor.close();
            _statement.release();
        }
    }
}
