/*
 * Implements the like-record DAO on a Room database by mapping VideoLikeInfo objects to rows of
 * the offline_like table. The constructor builds reusable statement adapters tied to the same
 * database. insert and update each run one adapter inside a transaction, which commits only when
 * the adapter returns without throwing. findLike binds the video id and user id into a pooled
 * query, copies at most the first matching row into a new VideoLikeInfo, and returns null when
 * nothing matches. The liked flag is stored as 1 or 0 and read back as true for any nonzero value.
 */
package com.talriza.chat.room.video;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class VideoLikeDao_Impl implements VideoLikeDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<VideoLikeInfo> __insertionAdapterOfVideoLikeInfo;

    private final EntityDeletionOrUpdateAdapter<VideoLikeInfo> __deletionAdapterOfVideoLikeInfo;

    private final EntityDeletionOrUpdateAdapter<VideoLikeInfo> __updateAdapterOfVideoLikeInfo;

    private final SharedSQLiteStatement __preparedStmtOfClearAllData;

    public VideoLikeDao_Impl(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfVideoLikeInfo = new EntityInsertionAdapter<VideoLikeInfo>(db) {
            @Override
            public String createQuery() {
                // An _id of 0, the default for a freshly created object, goes through nullif and
                // is bound as NULL, so a zero id is never written literally; a nonzero _id is
                // inserted as given.
                return "INSERT OR ABORT INTO `offline_like` (`_id`,`vid`,`liked`,`uid`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoLikeInfo value) {
                stmt.bindLong(1, value._id);
                // A null vid is bound explicitly as SQL NULL and is not passed to bindString.
                if (value.vid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.vid);
                }
                final int _tmp;
                // The boolean is stored as an integer: true becomes 1 and false becomes 0.
                _tmp = value.liked ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.uid == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.uid);
                }
            }
        };
        this.__deletionAdapterOfVideoLikeInfo = new EntityDeletionOrUpdateAdapter<VideoLikeInfo>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `offline_like` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoLikeInfo value) {
                stmt.bindLong(1, value._id);
            }
        };
        this.__updateAdapterOfVideoLikeInfo = new EntityDeletionOrUpdateAdapter<VideoLikeInfo>(db) {
            @Override
            public String createQuery() {
                // All four columns are rewritten, including _id with its own value, and the row is
                // chosen by the _id bound again at position 5, so an object whose _id matches no
                // row changes nothing.
                return "UPDATE OR ABORT `offline_like` SET `_id` = ?,`vid` = ?,`liked` = ?,`uid` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoLikeInfo value) {
                stmt.bindLong(1, value._id);
                if (value.vid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.vid);
                }
                final int _tmp;
                _tmp = value.liked ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.uid == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.uid);
                }
                // This binds the same key as position 1, so the WHERE clause targets the row the
                // object was loaded from.
                stmt.bindLong(5, value._id);
            }
        };
        this.__preparedStmtOfClearAllData = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM offline_like";
                return _query;
            }
        };
    }

    @Override
    public long insert(VideoLikeInfo videoLikeInfo) {
        // Room checks that this blocking call is not made while a suspending transaction is
        // active.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        long _result;
        try {
            // If the insert throws, setTransactionSuccessful is skipped, and endTransaction in the
            // finally block rolls the transaction back instead of committing it.
            _result = __insertionAdapterOfVideoLikeInfo.insertAndReturnId(videoLikeInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _result;
    }

    @Override
    public void update(VideoLikeInfo videoLikeInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the object and runs the UPDATE statement built above.
            __updateAdapterOfVideoLikeInfo.handle(videoLikeInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public VideoLikeInfo findLike(String vid, String uid) {
        // Both filters use =, so a vid or uid bound as NULL matches no row, because NULL = NULL is
        // not true in SQL.
        final String _sql = "SELECT `offline_like`.`_id` AS `_id`, `offline_like`.`vid` AS `vid`, `offline_like`.`liked` AS `liked`, `offline_like`.`uid` AS `uid` FROM offline_like WHERE vid = ? AND uid = ? ";
        // The query comes from Room's statement pool with two argument slots, and it must be
        // released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (vid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, vid);
        }
        _argIndex = 2;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        __db.assertNotSuspendingTransaction();
        VideoLikeInfo _result = null;
        // The false argument asks DBUtil not to copy the cursor, and the null argument means no
        // cancellation signal is used.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each getColumnIndexOrThrow call throws if the projection lacks that column, so a
            // schema mismatch fails here rather than when values are read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
            final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            // Only the first row is read, so any further rows with the same vid and uid are
            // ignored; an empty result leaves _result null.
            if (_cursor.moveToFirst()) {
                _result = new VideoLikeInfo();
                _result._id = _cursor.getLong(_cursorIndexOfId);
                _result.vid = _cursor.getString(_cursorIndexOfVid);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfLiked);
                // Any nonzero stored value reads back as true.
                _result.liked = _tmp != 0;
                _result.uid = _cursor.getString(_cursorIndexOfUid);
            }
        } finally {
            // The cursor is closed and the statement is returned to the pool even when reading
            // throws.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }
}
