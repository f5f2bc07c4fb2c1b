/*
 * Room DAO implementation that reads and writes Head rows through one RoomDatabase. insert binds
 * every Head field into a prepared INSERT OR ABORT statement inside a transaction and returns the
 * new rowid. getById maps all 22 columns of the matching row back into a fresh Head. getIdByMd5
 * reads only the id column of the first matching row. Every query borrows a pooled RoomSQLiteQuery
 * and releases it in a finally block together with its cursor.
 */
package com.talriza.chat.room.head;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talriza.chat.room.head.table.Head;

@SuppressWarnings("unchecked")
public final class HeadDaoImpl implements HeadDao {
    /**
     * Shared by all methods. Each query method first calls assertNotSuspendingTransaction on it.
     */
    private final RoomDatabase database;

    /**
     * Holds one compiled INSERT statement that is reused for every row. bind fills its 22
     * parameters before each execution.
     */
    private final EntityInsertionAdapter<Head> insertionAdapter;

    private final SharedSQLiteStatement deleteByIdStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    public HeadDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<Head>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an _id of 0, which is the value of a Head that has never been
                // stored, into NULL so SQLite picks the next rowid. For example, the first row in
                // an empty table gets 1. A nonzero _id is inserted as given, and a clash on it
                // makes OR ABORT fail the statement. The column order here has to match the
                // parameter indexes used in bindEntity.
                return
                        "INSERT OR ABORT INTO `head` (`_id`,`imei`,`imsi`,`brand`,`client_version_code`,`channel`,`version_code`,`os_version`,`Model`,`net_type`,`user_id`,`gaid`,`deviceid`,`sp_code`,`scene`,`rec_id`,`alg`,`platform`,`session_id`,`android_id`,`system_language`,`md5`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Head value) {
                bindEntity(statement, value);
            }

            public void bindEntity(SupportSQLiteStatement stmt, Head entity) {
                // _id is a primitive long and is always bound. The 0 case is handled by nullif in
                // the SQL.
                stmt.bindLong(1, entity._id);

                // Each String field below follows the same rule: null is bound with bindNull so
                // the column stores SQL NULL, and anything else is bound as text.
                if (entity.imei == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.imei);
                }

                if (entity.imsi == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.imsi);
                }

                if (entity.brand == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.brand);
                }

                if (entity.client_version_code == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.client_version_code);
                }

                if (entity.channel == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.channel);
                }

                if (entity.version_code == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.version_code);
                }

                if (entity.os_version == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.os_version);
                }

                if (entity.Model == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.Model);
                }

                if (entity.net_type == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, entity.net_type);
                }

                if (entity.user_id == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, entity.user_id);
                }

                if (entity.gaid == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, entity.gaid);
                }

                if (entity.deviceid == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, entity.deviceid);
                }

                if (entity.sp_code == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, entity.sp_code);
                }

                // HeadCache.buildHead never sets scene, rec_id or alg, so rows inserted through it
                // store NULL in parameters 15 to 17.
                if (entity.scene == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, entity.scene);
                }

                if (entity.rec_id == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, entity.rec_id);
                }

                if (entity.alg == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, entity.alg);
                }

                if (entity.platform == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, entity.platform);
                }

                if (entity.session_id == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, entity.session_id);
                }

                if (entity.android_id == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, entity.android_id);
                }

                if (entity.system_language == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, entity.system_language);
                }

                // Parameter 22 is the content hash that getIdByMd5 later searches for.
                if (entity.md5 == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, entity.md5);
                }
            }
        };
        deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM head WHERE _id = ?";
                return _query;
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM head";
                return _query;
            }
        };
    }

    @Override
    public long insert(Head head) {
        // Room's guard that rejects this blocking call when the thread is inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the rowid SQLite assigned. HeadCache treats only positive values as a stored
            // row.
            long result = insertionAdapter.insertAndReturnId(head);
            database.setTransactionSuccessful();
            return result;
        } finally {
            // If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls
            // the transaction back.
            database.endTransaction();
        }
    }

    @Override
    public Head getById(long id) {
        // Every column is selected with an explicit alias, so each one can be found by name below.
        // The aliases must match the names passed to getColumnIndexOrThrow.
        final String _sql =
                "SELECT `head`.`_id` AS `_id`, `head`.`imei` AS `imei`, `head`.`imsi` AS `imsi`, `head`.`brand` AS `brand`, `head`.`client_version_code` AS `client_version_code`, `head`.`channel` AS `channel`, `head`.`version_code` AS `version_code`, `head`.`os_version` AS `os_version`, `head`.`Model` AS `Model`, `head`.`net_type` AS `net_type`, `head`.`user_id` AS `user_id`, `head`.`gaid` AS `gaid`, `head`.`deviceid` AS `deviceid`, `head`.`sp_code` AS `sp_code`, `head`.`scene` AS `scene`, `head`.`rec_id` AS `rec_id`, `head`.`alg` AS `alg`, `head`.`platform` AS `platform`, `head`.`session_id` AS `session_id`, `head`.`android_id` AS `android_id`, `head`.`system_language` AS `system_language`, `head`.`md5` AS `md5` FROM head WHERE _id = ? ";
        // Borrows a pooled query with one bind argument. It must be released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        database.assertNotSuspendingTransaction();
        // The cursor is used directly without being copied, and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indexes are resolved before the row is read. A missing column therefore
            // throws IllegalArgumentException even when no row matches.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfImei = CursorUtil.getColumnIndexOrThrow(_cursor, "imei");
            final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
            final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
            final int _cursorIndexOfClientVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "client_version_code");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "Model");
            final int _cursorIndexOfNetType = CursorUtil.getColumnIndexOrThrow(_cursor, "net_type");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfGaid = CursorUtil.getColumnIndexOrThrow(_cursor, "gaid");
            final int _cursorIndexOfDeviceid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceid");
            final int _cursorIndexOfSpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sp_code");
            final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
            final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_id");
            final int _cursorIndexOfAlg = CursorUtil.getColumnIndexOrThrow(_cursor, "alg");
            final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
            final int _cursorIndexOfAndroidId = CursorUtil.getColumnIndexOrThrow(_cursor, "android_id");
            final int _cursorIndexOfSystemLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "system_language");
            final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            final Head _result;
            // Only the first row is read. _id is the primary key, so at most one row can match.
            if (_cursor.moveToFirst()) {
                _result = new Head();
                _result._id = _cursor.getLong(_cursorIndexOfId);
                _result.imei = _cursor.getString(_cursorIndexOfImei);
                _result.imsi = _cursor.getString(_cursorIndexOfImsi);
                _result.brand = _cursor.getString(_cursorIndexOfBrand);
                _result.client_version_code = _cursor.getString(_cursorIndexOfClientVersionCode);
                _result.channel = _cursor.getString(_cursorIndexOfChannel);
                _result.version_code = _cursor.getString(_cursorIndexOfVersionCode);
                _result.os_version = _cursor.getString(_cursorIndexOfOsVersion);
                _result.Model = _cursor.getString(_cursorIndexOfModel);
                _result.net_type = _cursor.getString(_cursorIndexOfNetType);
                _result.user_id = _cursor.getString(_cursorIndexOfUserId);
                _result.gaid = _cursor.getString(_cursorIndexOfGaid);
                _result.deviceid = _cursor.getString(_cursorIndexOfDeviceid);
                _result.sp_code = _cursor.getString(_cursorIndexOfSpCode);
                _result.scene = _cursor.getString(_cursorIndexOfScene);
                _result.rec_id = _cursor.getString(_cursorIndexOfRecId);
                _result.alg = _cursor.getString(_cursorIndexOfAlg);
                _result.platform = _cursor.getString(_cursorIndexOfPlatform);
                _result.session_id = _cursor.getString(_cursorIndexOfSessionId);
                _result.android_id = _cursor.getString(_cursorIndexOfAndroidId);
                _result.system_language = _cursor.getString(_cursorIndexOfSystemLanguage);
                _result.md5 = _cursor.getString(_cursorIndexOfMd5);
            } else {
                // No matching row gives null, which HeadCache.getHeadById passes on to its caller.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query is returned to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long getIdByMd5(String md5) {
        // Nothing in the entity makes md5 unique, so only the first returned row is used if
        // several share a hash.
        final String _sql = "SELECT _id FROM head WHERE md5 = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);

        int _argIndex = 1;
        if (md5 == null) {
            // A null hash is bound as NULL. In SQL, md5 = NULL never matches, so the method then
            // returns 0.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, md5);
        }

        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
