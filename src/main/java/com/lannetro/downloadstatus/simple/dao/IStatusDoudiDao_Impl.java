/*
 * Implements IStatusDoudiDao on Room over the StatusDoudi table. The constructor prepares one
 * insert, one delete and one update adapter plus a shared delete-by-type statement, each reused by
 * every later call. Each write runs between beginTransaction and endTransaction with
 * setTransactionSuccessful in between, so a throw rolls it back. Queries map the five columns back
 * onto a new StatusDoudi by column name. Methods returning Single or Completable do nothing until
 * subscribed; the rest block the calling thread.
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

public final class IStatusDoudiDao_Impl implements IStatusDoudiDao {
    /**
     * Database that every adapter, statement and query here is bound to.
     */
    private final RoomDatabase __db;

    /**
     * Writes all five columns of an entity; used by insert and insertSyn.
     */
    private final EntityInsertionAdapter<StatusDoudi> __insertionAdapterOfStatusDoudi;

    private final EntityDeletionOrUpdateAdapter<StatusDoudi> __deletionAdapterOfStatusDoudi;

    /**
     * Rewrites all columns of the row matching the entity's _id; used by update and updateASyn.
     */
    private final EntityDeletionOrUpdateAdapter<StatusDoudi> __updateAdapterOfStatusDoudi;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

    public IStatusDoudiDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStatusDoudi = new EntityInsertionAdapter<StatusDoudi>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE: inserting an entity whose _id already exists replaces that row
                // instead of failing.
                return "INSERT OR REPLACE INTO `StatusDoudi` (`_id`,`app_type`,`show_time`,`show_date`,`click_time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final StatusDoudi value) {
                // A null id is bound as SQL NULL; unboxing it for bindLong would throw.
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.get_id());
                }
                stmt.bindLong(2, value.getAppType());
                stmt.bindLong(3, value.getShowTime());
                stmt.bindLong(4, value.getShowDate());
                stmt.bindLong(5, value.getClickTime());
            }
        };
        // Deletes by _id alone; the other fields are not looked at. A null id binds NULL, and _id
        // = NULL is never true in SQL, so nothing is deleted.
        this.__deletionAdapterOfStatusDoudi = new EntityDeletionOrUpdateAdapter<StatusDoudi>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `StatusDoudi` WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final StatusDoudi value) {
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.get_id());
                }
            }
        };
        this.__updateAdapterOfStatusDoudi = new EntityDeletionOrUpdateAdapter<StatusDoudi>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT: a constraint violation stops this statement and surfaces as an
                // exception.
                return "UPDATE OR ABORT `StatusDoudi` SET `_id` = ?,`app_type` = ?,`show_time` = ?,`show_date` = ?,`click_time` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final StatusDoudi value) {
                // The id is bound twice, as the new value (1) and as the WHERE key (6); both come
                // from the same getter, so the key never changes. A null id matches no row, so
                // nothing is updated.
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.get_id());
                }
                stmt.bindLong(2, value.getAppType());
                stmt.bindLong(3, value.getShowTime());
                stmt.bindLong(4, value.getShowDate());
                stmt.bindLong(5, value.getClickTime());
                if (value.get_id() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.get_id());
                }
            }
        };
        // Compiled once and handed out through acquire and release, so repeated deleteByType calls
        // reuse it.
        this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM StatusDoudi WHERE app_type =?";
                return _query;
            }
        };
    }

    /**
     * Each subscription inserts again; the Single emits the row id from insertAndReturnId.
     */
    @Override
    public Single<Long> insert(final StatusDoudi entity) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    final long _result = __insertionAdapterOfStatusDoudi.insertAndReturnId(entity);
                    // Marking success before endTransaction is what commits; if insertAndReturnId
                    // throws, this line is skipped and endTransaction rolls back.
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public long insertSyn(final StatusDoudi doudi) {
        // Blocking form of insert. assertNotSuspendingTransaction is Room's guard against this
        // blocking work running inside a coroutine transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfStatusDoudi.insertAndReturnId(doudi);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Completes once the delete ran; completing does not mean a row with that id existed.
     */
    @Override
    public Completable delete(final StatusDoudi entity) {

        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __deletionAdapterOfStatusDoudi.handle(entity);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    /**
     * All deletions share one transaction, so an exception partway rolls back the rows already
     * removed.
     */
    @Override
    public Completable delete(final Collection<? extends StatusDoudi> entities) {

        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __deletionAdapterOfStatusDoudi.handleMultiple(entities);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public void update(final StatusDoudi doudi) {
        // Blocking update keyed on _id; an id with no row updates nothing and raises no error.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfStatusDoudi.handle(doudi);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The entity is captured by reference, so its state at subscription time, not at this call, is
     * what gets written.
     */
    @Override
    public Completable updateASyn(final StatusDoudi entity) {

        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __updateAdapterOfStatusDoudi.handle(entity);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    /**
     * Returns how many rows were removed, 0 when none have the type. The statement is released in
     * finally after the transaction ends, so it returns to the shared slot even on failure.
     */
    @Override
    public int deleteByType(final int type) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
        _stmt.bindLong(1, type);
        __db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByType.release(_stmt);
        }
    }

    @Override
    public Single<List<StatusDoudi>> all() {
        // Oldest first, by ascending show_time; an empty table gives an empty list, not an error.
        final String _sql = "SELECT * FROM StatusDoudi order by show_time";
        // Acquired once when the Single is built and reused by each subscription; it is released
        // only from finalize, when the callable is collected.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

        return RxRoom.createSingle(new Callable<List<StatusDoudi>>() {
            @Override
            public List<StatusDoudi> call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
                try {
                    // Indices are found by column name once per query, so the mapping does not
                    // rely on column order; a missing column throws.
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
                    final int _cursorIndexOfShowTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show_time");
                    final int _cursorIndexOfShowDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show_date");
                    final int _cursorIndexOfClickTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "click_time");
                    // Sized to the cursor's row count so the list does not grow while filling.
                    final List<StatusDoudi> _result = new ArrayList<StatusDoudi>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final StatusDoudi _item;
                        _item = new StatusDoudi();
                        final Long _tmp;
                        // _id can be NULL, so it goes into a boxed Long; the other columns are
                        // read as primitives.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfId);
                        }
                        _item.set_id(_tmp);
                        final int _tmpAppType;
                        _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
                        _item.setAppType(_tmpAppType);
                        final long _tmpShowTime;
                        _tmpShowTime = _cursor.getLong(_cursorIndexOfShowTime);
                        _item.setShowTime(_tmpShowTime);
                        final int _tmpShowDate;
                        _tmpShowDate = _cursor.getInt(_cursorIndexOfShowDate);
                        _item.setShowDate(_tmpShowDate);
                        final long _tmpClickTime;
                        _tmpClickTime = _cursor.getLong(_cursorIndexOfClickTime);
                        _item.setClickTime(_tmpClickTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when mapping throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Newest row for the type, the highest show_time, or null when none exists.
     */
    @Override
    public StatusDoudi queryByType(final int type) {
        final String _sql = "SELECT * FROM StatusDoudi WHERE app_type =? order by show_time desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        __db.assertNotSuspendingTransaction();
        final StatusDoudi _result;
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
            final int _cursorIndexOfShowTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show_time");
            final int _cursorIndexOfShowDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show_date");
            final int _cursorIndexOfClickTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "click_time");
            // The limit is 1, so at most this one row is read.
            if(_cursor.moveToFirst()) {
                _result = new StatusDoudi();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfId);
                }
                _result.set_id(_tmp);
                final int _tmpAppType;
                _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
                _result.setAppType(_tmpAppType);
                final long _tmpShowTime;
                _tmpShowTime = _cursor.getLong(_cursorIndexOfShowTime);
                _result.setShowTime(_tmpShowTime);
                final int _tmpShowDate;
                _tmpShowDate = _cursor.getInt(_cursorIndexOfShowDate);
                _result.setShowDate(_tmpShowDate);
                final long _tmpClickTime;
                _tmpClickTime = _cursor.getLong(_cursorIndexOfClickTime);
                _result.setClickTime(_tmpClickTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The synchronous query is done at return, so the statement is released here with the
            // cursor.
            _statement.release();
        }
    }

    /**
     * Returns null when step is at least the row count; e.g. with three rows, step 2 gives the
     * oldest and step 3 gives null.
     */
    @Override
    public StatusDoudi queryOrderByTimeDesc(final int step) {
        // step is an offset: the query skips that many rows and reads one, so 1 gives the
        // second-newest row.
        final String _sql = "SELECT * FROM StatusDoudi order by show_time desc limit ?,1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, step);
        __db.assertNotSuspendingTransaction();
        final StatusDoudi _result;
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
            final int _cursorIndexOfShowTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show_time");
            final int _cursorIndexOfShowDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show_date");
            final int _cursorIndexOfClickTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "click_time");
            if(_cursor.moveToFirst()) {
                _result = new StatusDoudi();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfId);
                }
                _result.set_id(_tmp);
                final int _tmpAppType;
                _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
                _result.setAppType(_tmpAppType);
                final long _tmpShowTime;
                _tmpShowTime = _cursor.getLong(_cursorIndexOfShowTime);
                _result.setShowTime(_tmpShowTime);
                final int _tmpShowDate;
                _tmpShowDate = _cursor.getInt(_cursorIndexOfShowDate);
                _result.setShowDate(_tmpShowDate);
                final long _tmpClickTime;
                _tmpClickTime = _cursor.getLong(_cursorIndexOfClickTime);
                _result.setClickTime(_tmpClickTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * One row per app_type. With SELECT * and GROUP BY, SQLite fills the other columns from a row
     * of each group that it picks itself, and the groups are then sorted by that row's show_time,
     * newest first. E.g. rows of types 1, 1 and 2 give a two-item list.
     */
    @Override
    public List<StatusDoudi> queryListOrderByTimeDesc() {
        final String _sql = "SELECT * FROM StatusDoudi group by app_type order by show_time desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
            final int _cursorIndexOfShowTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show_time");
            final int _cursorIndexOfShowDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show_date");
            final int _cursorIndexOfClickTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "click_time");
            final List<StatusDoudi> _result = new ArrayList<StatusDoudi>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final StatusDoudi _item;
                _item = new StatusDoudi();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfId);
                }
                _item.set_id(_tmp);
                final int _tmpAppType;
                _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
                _item.setAppType(_tmpAppType);
                final long _tmpShowTime;
                _tmpShowTime = _cursor.getLong(_cursorIndexOfShowTime);
                _item.setShowTime(_tmpShowTime);
                final int _tmpShowDate;
                _tmpShowDate = _cursor.getInt(_cursorIndexOfShowDate);
                _item.setShowDate(_tmpShowDate);
                final long _tmpClickTime;
                _tmpClickTime = _cursor.getLong(_cursorIndexOfClickTime);
                _item.setClickTime(_tmpClickTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same query as queryByType, deferred. A Single cannot emit null, so an empty result reaches
     * subscribers as EmptyResultSetException through onError.
     */
    @Override
    public Single<StatusDoudi> queryLastOneBy(final int type) {
        final String _sql = "SELECT * FROM StatusDoudi WHERE app_type =? order by show_time desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);

        return RxRoom.createSingle(new Callable<StatusDoudi>() {
            @Override
            public StatusDoudi call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
                    final int _cursorIndexOfShowTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show_time");
                    final int _cursorIndexOfShowDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "show_date");
                    final int _cursorIndexOfClickTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "click_time");
                    final StatusDoudi _result;
                    if(_cursor.moveToFirst()) {
                        _result = new StatusDoudi();
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfId);
                        }
                        _result.set_id(_tmp);
                        final int _tmpAppType;
                        _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
                        _result.setAppType(_tmpAppType);
                        final long _tmpShowTime;
                        _tmpShowTime = _cursor.getLong(_cursorIndexOfShowTime);
                        _result.setShowTime(_tmpShowTime);
                        final int _tmpShowDate;
                        _tmpShowDate = _cursor.getInt(_cursorIndexOfShowDate);
                        _result.setShowDate(_tmpShowDate);
                        final long _tmpClickTime;
                        _tmpClickTime = _cursor.getLong(_cursorIndexOfClickTime);
                        _result.setClickTime(_tmpClickTime);
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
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
}
