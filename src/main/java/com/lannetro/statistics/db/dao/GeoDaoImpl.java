/*
 * Maps NetworkInfo2 objects to and from the `geo` table through Room. It supports batch insert and
 * update, pruning of rows in uploadState 2 down to the ten with the highest ids, a read of the
 * single newest row, and a read of every row not in a given state. Write statements are built once
 * in the constructor, and each write runs in its own transaction. Reads acquire a pooled query,
 * copy cursor columns into new objects, and release everything in a finally block. Every method is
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

import com.lannetro.statistics.db.entity.NetworkInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to the RoomDatabase given to its constructor, because all its statements
 * compile against it.
 */
public final class GeoDaoImpl implements GeoDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<NetworkInfo2> __insertionAdapterOfNetworkInfo2;
    private final EntityDeletionOrUpdateAdapter<NetworkInfo2> __deletionAdapterOfNetworkInfo2;
    private final EntityDeletionOrUpdateAdapter<NetworkInfo2> __updateAdapterOfNetworkInfo2;
    /**
     * Holds the fixed pruning DELETE, which has no parameters; it is compiled on first acquire and
     * reused afterwards.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldUploadedGeos;

    public GeoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNetworkInfo2 = new EntityInsertionAdapter<NetworkInfo2>(__db) {
            @Override
            public String createQuery() {
                // Column order fixes bind indexes 1 to 6. As in the event table, nullif turns an
                // id of 0 into NULL, so the row goes in without an explicit key, while OR ABORT
                // fails the statement on a constraint conflict.
                return "INSERT OR ABORT INTO `geo` (`id`,`eventNum`,`updateTimestamp`,`ispCode`,`uploadState`,`pid`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NetworkInfo2 networkInfo2) {
                bindValues(stmt, networkInfo2);
            }

            // eventNum and ispCode may be null and are bound as NULL when absent; updateTimestamp,
            // uploadState and pid are bound without a check.
            public void bindValues(SupportSQLiteStatement stmt, NetworkInfo2 networkInfo2) {
                stmt.bindLong(1, networkInfo2.getId());
                // A null Long cannot be unboxed for bindLong, so it goes through bindNull.
                if (networkInfo2.getEventNum() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, networkInfo2.getEventNum());
                }
                stmt.bindLong(3, networkInfo2.getUpdateTimestamp());
                if (networkInfo2.getIspCode() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, networkInfo2.getIspCode());
                }
                stmt.bindLong(5, networkInfo2.getUploadState());
                stmt.bindLong(6, networkInfo2.getPid());
            }
        };
        this.__deletionAdapterOfNetworkInfo2 = new EntityDeletionOrUpdateAdapter<NetworkInfo2>(__db) {
            @Override
            public String createQuery() {
                // Only the id is bound, so the other fields of the passed object do not matter.
                return "DELETE FROM `geo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NetworkInfo2 networkInfo2) {
                bindId(stmt, networkInfo2);
            }

            public void bindId(SupportSQLiteStatement stmt, NetworkInfo2 networkInfo2) {
                stmt.bindLong(1, networkInfo2.getId());
            }
        };
        this.__updateAdapterOfNetworkInfo2 = new EntityDeletionOrUpdateAdapter<NetworkInfo2>(__db) {
            @Override
            public String createQuery() {
                // Sets all six columns, id to its own value, and finds the row by the id bound
                // again at index 7.
                return "UPDATE OR ABORT `geo` SET `id` = ?,`eventNum` = ?,`updateTimestamp` = ?,`ispCode` = ?,`uploadState` = ?,`pid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NetworkInfo2 networkInfo2) {
                bindValues(stmt, networkInfo2);
            }

            public void bindValues(SupportSQLiteStatement stmt, NetworkInfo2 networkInfo2) {
                stmt.bindLong(1, networkInfo2.getId());
                if (networkInfo2.getEventNum() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, networkInfo2.getEventNum());
                }
                stmt.bindLong(3, networkInfo2.getUpdateTimestamp());
                if (networkInfo2.getIspCode() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, networkInfo2.getIspCode());
                }
                stmt.bindLong(5, networkInfo2.getUploadState());
                stmt.bindLong(6, networkInfo2.getPid());
                // Repeats the id from index 1 for the WHERE clause, so an update never moves a row
                // to another key.
                stmt.bindLong(7, networkInfo2.getId());
            }
        };
        this.__preparedStmtOfDeleteOldUploadedGeos = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keeps the ten state-2 rows with the highest ids and deletes older state-2 rows;
                // rows in other states are never touched. Example: with state-2 ids 1 to 15, the
                // subquery picks 15 down to 6, so ids 1 to 5 are deleted. With ten or fewer such
                // rows, nothing is deleted.
                String _query = "DELETE FROM geo WHERE uploadState = 2 AND id NOT IN(SELECT id FROM geo WHERE uploadState = 2 ORDER BY id DESC LIMIT 10)";
                return _query;
            }
        };
    }

    /**
     * Inserts the whole list in one transaction; if any row aborts, the rows already inserted by
     * this call are rolled back.
     */
    @Override
    public void insertGeos(List<NetworkInfo2> geo) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfNetworkInfo2.insert(geo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Updates each object's row by id in one transaction. The affected-row count is dropped, so
     * objects whose id matches no row are skipped silently.
     */
    @Override
    public void updateGeos(List<NetworkInfo2> geos) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfNetworkInfo2.handleMultiple(geos);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Borrows the shared statement, runs the prune in its own transaction, and returns the
     * statement in finally even if the delete throws.
     */
    @Override
    public void deleteOldUploadedGeos() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteOldUploadedGeos.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteOldUploadedGeos.release(_stmt);
        }
    }

    /**
     * Returns the row with the highest id whatever its uploadState, or null when the table is
     * empty.
     */
    @Override
    public NetworkInfo2 getLatestGeo() {
        final String _sql = "SELECT * FROM geo ORDER BY id DESC LIMIT 1 ";
        // Zero arguments are needed, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventNum = CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
            final int _cursorIndexOfIspCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ispCode");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final NetworkInfo2 _result;
            // moveToFirst is false on an empty result, which leads to the null return.
            if (_cursor.moveToFirst()) {
                _result = new NetworkInfo2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final Long _tmpEventNum;
                // eventNum is the one nullable Long column here, so only it checks isNull; ispCode
                // comes back as null from getString on its own.
                if (_cursor.isNull(_cursorIndexOfEventNum)) {
                    _tmpEventNum = null;
                } else {
                    _tmpEventNum = _cursor.getLong(_cursorIndexOfEventNum);
                }
                _result.setEventNum(_tmpEventNum);
                final long _tmpUpdateTimestamp;
                _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
                _result.setUpdateTimestamp(_tmpUpdateTimestamp);
                final String _tmpIspCode;
                _tmpIspCode = _cursor.getString(_cursorIndexOfIspCode);
                _result.setIspCode(_tmpIspCode);
                final int _tmpUploadState;
                _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
                _result.setUploadState(_tmpUploadState);
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                _result.setPid(_tmpPid);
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
     * Returns every row whose uploadState differs from status, with no limit or order. Example:
     * status 2 gives rows in state 0 or 1 but none in state 2. An empty list, not null, means
     * nothing matched.
     */
    @Override
    public List<NetworkInfo2> getGeosNotInUploadState(int status) {
        final String _sql = "SELECT * FROM geo WHERE uploadState != ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, (long) status);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventNum = CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
            final int _cursorIndexOfIspCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ispCode");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            // Presizes the list to the cursor's row count.
            final List<NetworkInfo2> _result = new ArrayList<NetworkInfo2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final NetworkInfo2 _item;
                _item = new NetworkInfo2();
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
                final String _tmpIspCode;
                _tmpIspCode = _cursor.getString(_cursorIndexOfIspCode);
                _item.setIspCode(_tmpIspCode);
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
            // The cursor is closed and the pooled query released whether mapping succeeds or
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
