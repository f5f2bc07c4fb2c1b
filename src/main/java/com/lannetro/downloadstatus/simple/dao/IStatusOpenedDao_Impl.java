/*
 * Room data access for the StatusOpened table, which holds the columns _id, open_count, app_type,
 * last_open_time and last_open_date. The constructor builds one insert adapter, one delete
 * adapter, one update adapter and one shared delete statement against the given RoomDatabase.
 * Every write method reuses these inside a beginTransaction / setTransactionSuccessful /
 * endTransaction sequence. Methods that return Completable or Single do no database work until
 * subscribed, while methods returning plain values or void run on the caller's thread. Each read
 * copies cursor columns into new StatusOpened objects through their setters.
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

public final class IStatusOpenedDao_Impl implements IStatusOpenedDao {
    /**
     * Shared by every method and by the adapters built in the constructor; each transaction and
     * query below goes through it.
     */
    private final RoomDatabase __db;

    /**
     * Deletes by primary key only; the other columns of the passed entity are ignored.
     */
    private final EntityDeletionOrUpdateAdapter<StatusOpened> __deletionAdapterOfStatusOpened;

    private final EntityInsertionAdapter<StatusOpened> __insertionAdapterOfStatusOpened;
    /**
     * Compiled once and reused by deleteExclude, which must release it after each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteExclude;

    /**
     * Rewrites every column of the row whose _id matches the entity's _id.
     */
    private final EntityDeletionOrUpdateAdapter<StatusOpened> __updateAdapterOfStatusOpened;

    public IStatusOpenedDao_Impl(RoomDatabase db) {
        this.__db = db;
        // With OR REPLACE, a row that conflicts on a unique column such as an existing _id is
        // removed and the new values are written in its place, instead of the insert failing.
        this.__insertionAdapterOfStatusOpened = new EntityInsertionAdapter<StatusOpened>(db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `StatusOpened` (`_id`,`open_count`,`app_type`,`last_open_time`,`last_open_date`) VALUES (?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement statement, StatusOpened value) {
                // A null boxed _id is bound as SQL NULL rather than unboxed, which would throw a
                // NullPointerException.
                if (value.get_id() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.get_id().longValue());
                }
                statement.bindLong(2, value.getOpenCount());
                statement.bindLong(3, value.getAppType());
                statement.bindLong(4, value.getLastOpenTime());
                statement.bindLong(5, value.getLastOpenDate());
            }
        };
        this.__deletionAdapterOfStatusOpened = new EntityDeletionOrUpdateAdapter<StatusOpened>(db) {
            public String createQuery() {
                return "DELETE FROM `StatusOpened` WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, StatusOpened value) {
                // If _id is null, the WHERE clause compares against NULL, which is never true in
                // SQL, so no row is deleted.
                if (value.get_id() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.get_id().longValue());
                }
            }
        };
        this.__updateAdapterOfStatusOpened = new EntityDeletionOrUpdateAdapter<StatusOpened>(db) {
            public String createQuery() {
                return "UPDATE OR ABORT `StatusOpened` SET `_id` = ?,`open_count` = ?,`app_type` = ?,`last_open_time` = ?,`last_open_date` = ? WHERE `_id` = ?";
            }

            // The statement has six placeholders: five for the new column values and a sixth for
            // the WHERE key.
            public void bind(SupportSQLiteStatement statement, StatusOpened value) {
                if (value.get_id() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.get_id().longValue());
                }
                statement.bindLong(2, value.getOpenCount());
                statement.bindLong(3, value.getAppType());
                statement.bindLong(4, value.getLastOpenTime());
                statement.bindLong(5, value.getLastOpenDate());
                // The same _id fills both parameter 1 and parameter 6, so the row keeps its key. A
                // null _id matches no row, which makes the update a no-op.
                if (value.get_id() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, value.get_id().longValue());
                }
            }
        };
        // Removes rows of one app type whose date differs from the given one. Only that date's
        // rows for that type are kept, and other app types are untouched.
        this.__preparedStmtOfDeleteExclude = new SharedSQLiteStatement(db) {
            public String createQuery() {
                return "DELETE FROM StatusOpened WHERE  last_open_date != ? and app_type =?";
            }
        };
    }

    /**
     * The returned Completable wraps a Callable, so nothing is written until it is run. The whole
     * collection goes through one g()/j()/h() sequence.
     */
    public Completable insertAll(final Collection<? extends StatusOpened> users) {
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                // Wrapping the whole collection in one transaction means a failure partway leaves
                // none of it written, because endTransaction rolls back without
                // setTransactionSuccessful.
                IStatusOpenedDao_Impl.this.__db.beginTransaction();
                try {
                    IStatusOpenedDao_Impl.this.__insertionAdapterOfStatusOpened.insert(users);
                    IStatusOpenedDao_Impl.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    IStatusOpenedDao_Impl.this.__db.endTransaction();
                }
            }
        });
    }

    /**
     * Emits the row id returned by insertAndReturnId when subscribed. A replaced row still yields
     * the id of the row that was written.
     */
    public Single<Long> insert(final StatusOpened opened) {
        return Single.fromCallable(new Callable<Long>() {
            public Long call() throws Exception {
                IStatusOpenedDao_Impl.this.__db.beginTransaction();
                try {
                    long _result = IStatusOpenedDao_Impl.this.__insertionAdapterOfStatusOpened.insertAndReturnId(opened);
                    IStatusOpenedDao_Impl.this.__db.setTransactionSuccessful();
                    return _result;
                } finally {
                    IStatusOpenedDao_Impl.this.__db.endTransaction();
                }
            }
        });
    }

    /**
     * Synchronous twin of insert, which blocks the calling thread and returns the row id directly.
     */
    public long insertSyn(StatusOpened opened) {
        // Room's guard that throws if this blocking call is made from within a suspending
        // transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfStatusOpened.insertAndReturnId(opened);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * The number of deleted rows reported by handle is discarded, so the Completable completes
     * even when no row matched.
     */
    public Completable delete(final StatusOpened opened) {
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                IStatusOpenedDao_Impl.this.__db.beginTransaction();
                try {
                    IStatusOpenedDao_Impl.this.__deletionAdapterOfStatusOpened.handle(opened);
                    IStatusOpenedDao_Impl.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    IStatusOpenedDao_Impl.this.__db.endTransaction();
                }
            }
        });
    }

    /**
     * handleMultiple runs the delete once per entity inside this single transaction. Entities with
     * a null _id delete nothing.
     */
    public Completable delete(final Collection<? extends StatusOpened> users) {
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                IStatusOpenedDao_Impl.this.__db.beginTransaction();
                try {
                    IStatusOpenedDao_Impl.this.__deletionAdapterOfStatusOpened.handleMultiple(users);
                    IStatusOpenedDao_Impl.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    IStatusOpenedDao_Impl.this.__db.endTransaction();
                }
            }
        });
    }

    /**
     * Runs at once on the caller's thread, unlike updateASyn, which only writes when its returned
     * Completable is run.
     */
    public void update(StatusOpened opened) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // OR ABORT makes a constraint violation throw out of handle. The finally block then
            // ends the transaction without it being marked successful, so the change is rolled
            // back.
            this.__updateAdapterOfStatusOpened.handle(opened);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Same work as update, deferred until the Completable is subscribed. Each subscription runs
     * the update again.
     */
    public Completable updateASyn(final StatusOpened opened) {
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                IStatusOpenedDao_Impl.this.__db.beginTransaction();
                try {
                    IStatusOpenedDao_Impl.this.__updateAdapterOfStatusOpened.handle(opened);
                    IStatusOpenedDao_Impl.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    IStatusOpenedDao_Impl.this.__db.endTransaction();
                }
            }
        });
    }

    /**
     * Returns the number of rows removed. For rows (date 5, type 1), (date 4, type 1) and (date 4,
     * type 2), deleteExclude(5, 1) removes only the (4, 1) row and returns 1.
     */
    public int deleteExclude(int openDate, int appType) {
        this.__db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement. Parameters are bound before the
        // transaction starts, so a binding failure leaves no transaction open.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteExclude.acquire();
        _stmt.bindLong(1, openDate);
        _stmt.bindLong(2, appType);
        this.__db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            // Release comes after endTransaction and inside finally, so the shared statement is
            // returned for reuse even when the delete throws.
            this.__preparedStmtOfDeleteExclude.release(_stmt);
        }
    }

    /**
     * Rows come back oldest first by last_open_time. An empty table yields an empty list, not an
     * error.
     */
    public Single<List<StatusOpened>> all() {
        // The pooled query object is held by the Callable, so the same statement is reused on
        // every subscription. It is only returned to the pool in finalize, when the Callable is
        // garbage-collected.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StatusOpened order by last_open_time", 0);
        return RxRoom.createSingle(new Callable<List<StatusOpened>>() {
            public List<StatusOpened> call() throws Exception {
                Cursor _cursor = androidx.room.util.DBUtil.query(IStatusOpenedDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfOpenCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
                    int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
                    int _cursorIndexOfLastOpenTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open_time");
                    int _cursorIndexOfLastOpenDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open_date");
                    // getCount sizes the list up front. getColumnIndexOrThrow above fails fast if
                    // a column is missing from the result.
                    List<StatusOpened> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        StatusOpened _item = new StatusOpened();
                        // The null check keeps a NULL _id as null instead of the 0 that getLong
                        // would return.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _item.set_id(null);
                        } else {
                            _item.set_id(Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                        }
                        _item.setOpenCount(_cursor.getInt(_cursorIndexOfOpenCount));
                        _item.setAppType(_cursor.getInt(_cursorIndexOfAppType));
                        _item.setLastOpenTime(_cursor.getLong(_cursorIndexOfLastOpenTime));
                        _item.setLastOpenDate(_cursor.getInt(_cursorIndexOfLastOpenDate));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releasing here instead of after call lets the Single be subscribed more than once
            // against the still-bound statement.
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Counts rows that match both the date and the app type.
     */
    public int queryCountIn(int openDate, int appType) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(1) FROM StatusOpened WHERE last_open_date =? and app_type =?", 2);
        _statement.bindLong(1, openDate);
        _statement.bindLong(2, appType);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            // count(1) produces exactly one row even when nothing matches, so the result is 0 in
            // that case. The moveToFirst fallback only covers an empty cursor.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same as the two-argument overload but counts every app type on that date.
     */
    public int queryCountIn(int openDate) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(1) FROM StatusOpened WHERE last_open_date =?", 1);
        _statement.bindLong(1, openDate);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns one app_type per matching row, oldest first. Duplicates are kept, so a type opened
     * three times that day appears three times.
     */
    public List<Integer> query(int openDate) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT app_type FROM StatusOpened WHERE last_open_date =? order by last_open_time", 1);
        _statement.bindLong(1, openDate);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            List<Integer> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // A NULL app_type becomes a null list element rather than 0.
                _result.add(_cursor.isNull(0) ? null : Integer.valueOf(_cursor.getInt(0)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The date is bound when this method is called, not when the Single is subscribed, so later
     * subscriptions still query that date.
     */
    public Single<List<StatusOpened>> queryASynIn(int openDate) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StatusOpened WHERE last_open_date =? order by last_open_time", 1);
        _statement.bindLong(1, openDate);
        return RxRoom.createSingle(new Callable<List<StatusOpened>>() {
            public List<StatusOpened> call() throws Exception {
                Cursor _cursor = androidx.room.util.DBUtil.query(IStatusOpenedDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfOpenCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
                    int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
                    int _cursorIndexOfLastOpenTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open_time");
                    int _cursorIndexOfLastOpenDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open_date");
                    List<StatusOpened> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        StatusOpened _item = new StatusOpened();
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _item.set_id(null);
                        } else {
                            _item.set_id(Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                        }
                        _item.setOpenCount(_cursor.getInt(_cursorIndexOfOpenCount));
                        _item.setAppType(_cursor.getInt(_cursorIndexOfAppType));
                        _item.setLastOpenTime(_cursor.getLong(_cursorIndexOfLastOpenTime));
                        _item.setLastOpenDate(_cursor.getInt(_cursorIndexOfLastOpenDate));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            protected void finalize() {
                _statement.release();
            }
        });
    }

    public StatusOpened queryOrderByTimeDesc(int offset) {
        // In SQLite, "limit ?,1" skips ? rows and returns at most one row, so the bound value is
        // an offset. For example, a value of 1 returns the second-newest row by time.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StatusOpened order by last_open_time desc limit ?,1", 1);
        _statement.bindLong(1, offset);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfOpenCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
            int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
            int _cursorIndexOfLastOpenTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open_time");
            int _cursorIndexOfLastOpenDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open_date");
            StatusOpened _result = null;
            // Returns null if no row exists at the given offset.
            if (_cursor.moveToFirst()) {
                StatusOpened _item = new StatusOpened();
                // A NULL _id maps to null, matching the handling in the list queries.
                _item.set_id(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                _item.setOpenCount(_cursor.getInt(_cursorIndexOfOpenCount));
                _item.setAppType(_cursor.getInt(_cursorIndexOfAppType));
                _item.setLastOpenTime(_cursor.getLong(_cursorIndexOfLastOpenTime));
                _item.setLastOpenDate(_cursor.getInt(_cursorIndexOfLastOpenDate));
                _result = _item;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the row on that date with the largest last_open_time, or null if the date has no
     * rows. Rows tied on time come back in an order SQL leaves unspecified.
     */
    public StatusOpened queryLastOneIn(int lastOpenDate) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StatusOpened WHERE last_open_date =? order by last_open_time desc limit 1", 1);
        _statement.bindLong(1, lastOpenDate);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfOpenCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
            int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
            int _cursorIndexOfLastOpenTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open_time");
            int _cursorIndexOfLastOpenDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open_date");
            StatusOpened _result = null;
            if (_cursor.moveToFirst()) {
                StatusOpened _item = new StatusOpened();
                _item.set_id(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                _item.setOpenCount(_cursor.getInt(_cursorIndexOfOpenCount));
                _item.setAppType(_cursor.getInt(_cursorIndexOfAppType));
                _item.setLastOpenTime(_cursor.getLong(_cursorIndexOfLastOpenTime));
                _item.setLastOpenDate(_cursor.getInt(_cursorIndexOfLastOpenDate));
                _result = _item;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Unlike queryLastOneIn, this does not produce null for an empty result. It throws
     * androidx.room.EmptyResultSetException instead.
     */
    public Single<StatusOpened> queryLastOneBy(int openDate, int appType) {
        // Both filters are bound now, so each subscription looks up the same date and app type.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StatusOpened WHERE last_open_date =? and app_type =? order by last_open_time desc limit 1", 2);
        _statement.bindLong(1, openDate);
        _statement.bindLong(2, appType);
        return RxRoom.createSingle(new Callable<StatusOpened>() {
            public StatusOpened call() throws Exception {
                StatusOpened statusOpened;
                Cursor _cursor = androidx.room.util.DBUtil.query(IStatusOpenedDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfOpenCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
                    int _cursorIndexOfAppType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
                    int _cursorIndexOfLastOpenTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open_time");
                    int _cursorIndexOfLastOpenDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open_date");
                    // Only the first row is read. limit 1 means the cursor holds at most one.
                    if (_cursor.moveToFirst()) {
                        StatusOpened _item = new StatusOpened();
                        _item.set_id(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                        _item.setOpenCount(_cursor.getInt(_cursorIndexOfOpenCount));
                        _item.setAppType(_cursor.getInt(_cursorIndexOfAppType));
                        _item.setLastOpenTime(_cursor.getLong(_cursorIndexOfLastOpenTime));
                        _item.setLastOpenDate(_cursor.getInt(_cursorIndexOfLastOpenDate));
                        statusOpened = _item;
                    } else {
                        statusOpened = null;
                    }
                    if (statusOpened != null) {
                        return statusOpened;
                    }
                    // The message includes the SQL text. The error reaches subscribers through
                    // onError instead of as a null item, which a Single cannot emit.
                    throw new androidx.room.EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                } finally {
                    _cursor.close();
                }
            }

            // Same deferred release as in all, tying the pooled statement's lifetime to this
            // Callable.
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
