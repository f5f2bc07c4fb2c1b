/*
 * Implements AppDao on Room by binding AppInfo fields to positional SQL parameters and reading
 * them back from cursors by column name. The constructor builds one reusable statement holder per
 * write path against the shared RoomDatabase. Each write method wraps its statement in a
 * transaction that commits only when setTransactionSuccessful() is reached. The two queries
 * acquire a pooled RoomSQLiteQuery and run it through DBUtil. They copy the matched rows into new
 * AppInfo objects, then close the cursor and release the query in a finally block. Each DAO method
 * first calls assertNotSuspendingTransaction().
 */
package com.lannetro.statistics.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lannetro.statistics.db.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps AppInfo to the `app` table. Column 12 (uploadState) is filled from getUploadState() and
 * column 13 (pid) from getPid(), both on write and on read. Keep the two mappings in step.
 */
public final class AppDaoImpl implements AppDao {
    /**
     * Every adapter and statement below is built on this database, and every transaction in this
     * class is opened and closed on it.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused on each call; its SQL comes from createQuery() and
     * each list element is bound through bind().
     */
    private final EntityInsertionAdapter<AppInfo> __insertionAdapterOfAppInfo;

    private final EntityDeletionOrUpdateAdapter<AppInfo> __deletionAdapterOfAppInfo;

    private final EntityDeletionOrUpdateAdapter<AppInfo> __updateAdapterOfAppInfo;

    /**
     * Holds one compiled DELETE that deleteUploadedExceptRecent() acquires and releases on each
     * call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteUploadedExceptRecent;

    /**
     * All the statement holders are created here against the same __db, so their work joins the
     * transactions opened on it.
     */
    public AppDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppInfo = new EntityInsertionAdapter<AppInfo>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an AppInfo that was never given an
                // id is written with a NULL id instead of 0. OR ABORT makes a constraint conflict
                // throw and undo this statement.
                return "INSERT OR ABORT INTO `app` (`id`,`eventNum`,`updateTimestamp`,`appId`,`currentVersionName`,`firstVersionName`,`previousVersionName`,`currentInstallSource`,`firstInstallSource`,`previousInstallSource`,`platform`,`uploadState`,`pid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppInfo value) {
                stmt.bindLong(1, value.getId());
                // eventNum is a boxed value, so a null is bound as SQL NULL explicitly; calling
                // longValue() on it would throw a NullPointerException.
                if (value.getEventNum() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getEventNum().longValue());
                }
                stmt.bindLong(3, value.getUpdateTimestamp());
                // getUniqueId() fills position 4, the `appId` column. Each String field binds SQL
                // NULL when its getter returns null and the text otherwise.
                if (value.getUniqueId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUniqueId());
                }
                if (value.getCurrentVersionName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCurrentVersionName());
                }
                if (value.getFirstVersionName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFirstVersionName());
                }
                if (value.getPreviousVersionName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPreviousVersionName());
                }
                if (value.getCurrentInstallSource() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCurrentInstallSource());
                }
                if (value.getFirstInstallSource() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFirstInstallSource());
                }
                if (value.getPreviousInstallSource() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPreviousInstallSource());
                }
                if (value.getPlatform() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getPlatform());
                }
                stmt.bindLong(12, value.getUploadState());
                stmt.bindLong(13, value.getPid());
            }
        };
        this.__deletionAdapterOfAppInfo = new EntityDeletionOrUpdateAdapter<AppInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `app` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppInfo value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfAppInfo = new EntityDeletionOrUpdateAdapter<AppInfo>(__db) {
            @Override
            public String createQuery() {
                // Parameter 14 locates the row by id, and id is also rewritten with the same
                // value. For an entity with id 5, parameters 1 and 14 are both 5. An entity whose
                // id matches no row changes nothing.
                return "UPDATE OR ABORT `app` SET `id` = ?,`eventNum` = ?,`updateTimestamp` = ?,`appId` = ?,`currentVersionName` = ?,`firstVersionName` = ?,`previousVersionName` = ?,`currentInstallSource` = ?,`firstInstallSource` = ?,`previousInstallSource` = ?,`platform` = ?,`uploadState` = ?,`pid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppInfo value) {
                // Parameters 1 to 13 are bound exactly as in the insertion adapter, so both bind
                // methods must change together.
                stmt.bindLong(1, value.getId());
                if (value.getEventNum() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getEventNum().longValue());
                }
                stmt.bindLong(3, value.getUpdateTimestamp());
                if (value.getUniqueId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUniqueId());
                }
                if (value.getCurrentVersionName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCurrentVersionName());
                }
                if (value.getFirstVersionName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFirstVersionName());
                }
                if (value.getPreviousVersionName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPreviousVersionName());
                }
                if (value.getCurrentInstallSource() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCurrentInstallSource());
                }
                if (value.getFirstInstallSource() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFirstInstallSource());
                }
                if (value.getPreviousInstallSource() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPreviousInstallSource());
                }
                if (value.getPlatform() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getPlatform());
                }
                stmt.bindLong(12, value.getUploadState());
                stmt.bindLong(13, value.getPid());
                // Feeds WHERE `id` = ?, which selects the row to overwrite.
                stmt.bindLong(14, value.getId());
            }
        };
        this.__preparedStmtOfDeleteUploadedExceptRecent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The subquery picks the ten highest ids among rows with uploadState 2, and every
                // other such row is deleted. With state-2 ids 1 to 15 it removes 1 to 5; with ten
                // or fewer such rows it removes none. Rows in any other state are untouched.
                return "DELETE FROM app WHERE uploadState = 2 AND id NOT IN(SELECT id FROM app WHERE uploadState = 2 ORDER BY id DESC LIMIT 10)";
            }
        };
    }

    @Override
    public void insert(List<AppInfo> appInfos) {
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // it throws before any work starts.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list goes in as one unit. If one row aborts, the exception skips the
            // setTransactionSuccessful() call, so the finally block runs without it.
            this.__insertionAdapterOfAppInfo.insert(appInfos);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(List<AppInfo> appInfos) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the UPDATE once per element inside this transaction, so an
            // exception from any element rolls back the whole batch.
            this.__updateAdapterOfAppInfo.handleMultiple(appInfos);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteUploadedExceptRecent() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction opens and handed back in the
        // finally block, so it is returned even when the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteUploadedExceptRecent.acquire();
        this.__db.beginTransaction();
        try {
            // The number of deleted rows returned here is discarded.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Released after endTransaction(), so the statement is returned last.
            this.__preparedStmtOfDeleteUploadedExceptRecent.release(_stmt);
        }
    }

    @Override
    public AppInfo findLatestByAppId(String uniqueId) {
        // ORDER BY id DESC LIMIT 1 keeps only the highest id for the given appId. With rows 3 and
        // 8 for one appId, row 8 is returned.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM app WHERE appId = ? ORDER BY id DESC LIMIT 1", 1);
        // A null argument binds NULL, and appId = NULL is never true in SQL, so no row matches and
        // the method returns null.
        if (uniqueId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, uniqueId);
        }
        this.__db.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor, and null passes no cancellation signal.
        Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are looked up by name because SELECT * gives no fixed order. A column
            // missing from the result throws here, before any row is read.
            int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfEventNum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
            int _cursorIndexOfUpdateTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
            int _cursorIndexOfUniqueId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            int _cursorIndexOfCurrentVersionName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentVersionName");
            int _cursorIndexOfFirstVersionName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "firstVersionName");
            int _cursorIndexOfPreviousVersionName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "previousVersionName");
            int _cursorIndexOfCurrentInstallSource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentInstallSource");
            int _cursorIndexOfFirstInstallSource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "firstInstallSource");
            int _cursorIndexOfPreviousInstallSource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "previousInstallSource");
            int _cursorIndexOfPlatform = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
            int _cursorIndexOfVersionCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            int _cursorIndexOfBuildCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            AppInfo _result;
            // Only the first row is read; an empty cursor makes the method return null rather than
            // an empty AppInfo.
            if (_cursor.moveToFirst()) {
                _result = new AppInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfRowId));
                // getLong() returns a primitive, so the isNull() check is what keeps a NULL
                // eventNum as null instead of a number.
                if (_cursor.isNull(_cursorIndexOfEventNum)) {
                    _result.setEventNum(null);
                } else {
                    _result.setEventNum(_cursor.getLong(_cursorIndexOfEventNum));
                }
                _result.setUpdateTimestamp(_cursor.getLong(_cursorIndexOfUpdateTimestamp));
                // The appId column is read into the uniqueId property, which mirrors the write
                // side binding getUniqueId() at position 4.
                _result.setUniqueId(_cursor.getString(_cursorIndexOfUniqueId));
                _result.setCurrentVersionName(_cursor.getString(_cursorIndexOfCurrentVersionName));
                _result.setFirstVersionName(_cursor.getString(_cursorIndexOfFirstVersionName));
                _result.setPreviousVersionName(_cursor.getString(_cursorIndexOfPreviousVersionName));
                _result.setCurrentInstallSource(_cursor.getString(_cursorIndexOfCurrentInstallSource));
                _result.setFirstInstallSource(_cursor.getString(_cursorIndexOfFirstInstallSource));
                _result.setPreviousInstallSource(_cursor.getString(_cursorIndexOfPreviousInstallSource));
                _result.setPlatform(_cursor.getString(_cursorIndexOfPlatform));
                _result.setUploadState(_cursor.getInt(_cursorIndexOfVersionCode));
                _result.setPid(_cursor.getInt(_cursorIndexOfBuildCode));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on every path, including a thrown exception; the pooled query must not be used
            // after release().
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AppInfo> findByUploadStateNot(int state) {
        // Rows whose uploadState is NULL fail the != test too, so they are left out. There is no
        // ORDER BY, so rows come back in whatever order the database yields.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM app WHERE uploadState != ?", 1);
        _statement.bindLong(1, state);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfRowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfEventNum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eventNum");
            int _cursorIndexOfUpdateTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
            int _cursorIndexOfUniqueId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            int _cursorIndexOfCurrentVersionName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentVersionName");
            int _cursorIndexOfFirstVersionName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "firstVersionName");
            int _cursorIndexOfPreviousVersionName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "previousVersionName");
            int _cursorIndexOfCurrentInstallSource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currentInstallSource");
            int _cursorIndexOfFirstInstallSource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "firstInstallSource");
            int _cursorIndexOfPreviousInstallSource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "previousInstallSource");
            int _cursorIndexOfPlatform = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
            int _cursorIndexOfVersionCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            int _cursorIndexOfBuildCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            // Pre-sized from the row count; no matches yield an empty list, never null.
            List<AppInfo> _result = new ArrayList<>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext() visits each row once, the
            // first one included.
            while (_cursor.moveToNext()) {
                AppInfo _item = new AppInfo();
                _item.setId(_cursor.getLong(_cursorIndexOfRowId));
                // Same null guard as in findLatestByAppId: a NULL eventNum stays null instead of
                // becoming a number.
                if (_cursor.isNull(_cursorIndexOfEventNum)) {
                    _item.setEventNum(null);
                } else {
                    _item.setEventNum(_cursor.getLong(_cursorIndexOfEventNum));
                }
                _item.setUpdateTimestamp(_cursor.getLong(_cursorIndexOfUpdateTimestamp));
                _item.setUniqueId(_cursor.getString(_cursorIndexOfUniqueId));
                _item.setCurrentVersionName(_cursor.getString(_cursorIndexOfCurrentVersionName));
                _item.setFirstVersionName(_cursor.getString(_cursorIndexOfFirstVersionName));
                _item.setPreviousVersionName(_cursor.getString(_cursorIndexOfPreviousVersionName));
                _item.setCurrentInstallSource(_cursor.getString(_cursorIndexOfCurrentInstallSource));
                _item.setFirstInstallSource(_cursor.getString(_cursorIndexOfFirstInstallSource));
                _item.setPreviousInstallSource(_cursor.getString(_cursorIndexOfPreviousInstallSource));
                _item.setPlatform(_cursor.getString(_cursorIndexOfPlatform));
                _item.setUploadState(_cursor.getInt(_cursorIndexOfVersionCode));
                _item.setPid(_cursor.getInt(_cursorIndexOfBuildCode));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
