/*
 * Stores DownloadInfo records in the `DownLoadInfo` table through Room, keyed by rowId as `_id`.
 * The constructor builds three statement adapters for insert, update and delete, each binding
 * fields in the query's column order. insert, update and deleteAll each wrap one adapter call in
 * its own transaction. findBySourcePath runs a query and maps every cursor row into a new
 * DownloadInfo. The interface's default save method pairs it with insert or update.
 */
package com.lannetro.download.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DownloadInfoDaoImpl implements DownloadInfoDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DownloadInfo> __insertionAdapterOfDownloadInfo;

    private final EntityDeletionOrUpdateAdapter<DownloadInfo> __updateAdapterOfDownloadInfo;

    private final EntityDeletionOrUpdateAdapter<DownloadInfo> __deletionAdapterOfDownloadInfo;

    public DownloadInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadInfo = new EntityInsertionAdapter<DownloadInfo>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a rowId of 0 into NULL, so SQLite assigns a fresh `_id`; a
                // duplicate explicit `_id` aborts the statement.
                return "INSERT OR ABORT INTO `DownLoadInfo` (`_id`,`sourcePath`,`md5`,`localPath`,`length`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadInfo value) {
                // Indexes 1 to 5 must follow the column order in the query above. Null strings are
                // bound as SQL NULL explicitly.
                stmt.bindLong(1, value.rowId);
                if (value.getSourcePath() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSourcePath());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMd5());
                }
                if (value.getLocalPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLocalPath());
                }
                stmt.bindLong(5, value.getLength());
            }
        };
        this.__updateAdapterOfDownloadInfo = new EntityDeletionOrUpdateAdapter<DownloadInfo>(__db) {
            @Override
            public String createQuery() {
                // The row is matched by its current `_id` and `_id` is rewritten with the same
                // value. A rowId that matches no row changes nothing.
                return "UPDATE OR ABORT `DownLoadInfo` SET `_id` = ?,`sourcePath` = ?,`md5` = ?,`localPath` = ?,`length` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadInfo value) {
                stmt.bindLong(1, value.rowId);
                if (value.getSourcePath() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSourcePath());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMd5());
                }
                if (value.getLocalPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLocalPath());
                }
                stmt.bindLong(5, value.getLength());
                // Parameter 6 is the WHERE key. It uses the same rowId as parameter 1, so the key
                // never changes through update.
                stmt.bindLong(6, value.rowId);
            }
        };
        this.__deletionAdapterOfDownloadInfo = new EntityDeletionOrUpdateAdapter<DownloadInfo>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched only by `_id`, so a record that never came from the database
                // (rowId 0) deletes nothing.
                return "DELETE FROM `DownLoadInfo` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadInfo value) {
                stmt.bindLong(1, value.rowId);
            }
        };
    }

    @Override
    public void insert(DownloadInfo info) {
        // Throws if called inside a suspending transaction. Commit happens only when the adapter
        // call returns normally; otherwise endTransaction rolls the work back.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfDownloadInfo.insert(info);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll(Collection<DownloadInfo> info) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Runs the delete once per element inside this one transaction, so all deletions
            // commit together or none do.
            this.__deletionAdapterOfDownloadInfo.handleMultiple(info);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(DownloadInfo info) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfDownloadInfo.handle(info);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<DownloadInfo> findBySourcePath(String sourcePath) {
        // The lower-case table name reaches the same table because SQLite table names are
        // case-insensitive. The 1 is the number of bind arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM downloadinfo  where  sourcePath =?", 1);
        int _argIndex = 1;
        // A null path binds NULL, and `sourcePath = NULL` never matches in SQL, so the result is
        // then an empty list.
        if (sourcePath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sourcePath);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Each lookup throws if the column is missing from the result, before any row is read.
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePath");
            final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
            final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DownloadInfo _item;
                _item = new DownloadInfo();
                // rowId is read back so a later update or deleteAll on this object targets the
                // same row.
                _item.rowId = _cursor.getLong(_cursorIndexOfRowId);
                final String _tmpSourcePath;
                _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
                _item.setSourcePath(_tmpSourcePath);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmpMd5);
                final String _tmpLocalPath;
                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                _item.setLocalPath(_tmpLocalPath);
                final long _tmpLength;
                _tmpLength = _cursor.getLong(_cursorIndexOfLength);
                _item.setLength(_tmpLength);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping throws, closing the cursor and returning the pooled
            // statement.
            _cursor.close();
            _statement.release();
        }
    }
}
