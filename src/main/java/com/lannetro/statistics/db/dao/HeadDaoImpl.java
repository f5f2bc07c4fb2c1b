/*
 * Maps DeviceInfo2 objects to and from rows of the `head` table through Room's SupportSQLite
 * statements. The constructor builds three statement adapters that share the database handle. The
 * first is an insert that binds thirteen columns, the second is a delete keyed on id, and the
 * third is an update that rewrites every column of the row whose id matches. insertHead wraps the
 * insert in a transaction and returns the new row id. getHeadById and getHeadByKey each run a
 * one-parameter SELECT, map at most the first matching row into a fresh DeviceInfo2, and return
 * null when nothing matches, closing the cursor and releasing the pooled query before returning.
 */
package com.lannetro.statistics.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lannetro.statistics.db.entity.DeviceInfo2;

/**
 * Each adapter extends Room's SharedSQLiteStatement, which compiles its SQL on first use and
 * reuses that compiled statement while no other call holds it.
 */
public final class HeadDaoImpl implements HeadDao {
    /**
     * Handle used by every method for transactions and queries, and passed to each adapter so they
     * all compile against the same database.
     */
    private final RoomDatabase database;

    /**
     * Insert adapter; its bind positions 1 through 13 must stay in the same order as the column
     * list in its createQuery.
     */
    private final EntityInsertionAdapter<DeviceInfo2> insertionAdapter;

    /**
     * Delete adapter keyed on id alone; every other field of the passed entity is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<DeviceInfo2> deletionAdapter;

    /**
     * Update adapter; it binds 14 parameters, the first 13 for SET and the 14th for the WHERE id.
     */
    private final EntityDeletionOrUpdateAdapter<DeviceInfo2> updateAdapter;

    /**
     * Only creates the adapters; no SQL runs until a DAO method first uses one.
     */
    public HeadDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DeviceInfo2>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends NULL instead of an id of 0, so an entity still holding id 0
                // is not stored with the literal key 0, and when id is an INTEGER PRIMARY KEY
                // SQLite then picks the next rowid. OR ABORT makes a constraint violation throw
                // and undo just this statement.
                return "INSERT OR ABORT INTO `head` (`id`,`deviceId`,`userId`,`brand`,`model`,`osVersion`,`systemLanguage`,`platform`,`appVersion`,`channel`,`gaid`,`spcode`,`md5`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceInfo2 value) {
                // An id of 0 bound here becomes NULL through the nullif in the SQL; any other id
                // is inserted as given.
                statement.bindLong(1, value.getId());
                // Every string column follows this pattern: a null field goes through bindNull,
                // because bindString rejects null, so the column is stored as SQL NULL.
                if (value.getDeviceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getDeviceId());
                }
                if (value.getUserId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUserId());
                }
                if (value.getBrand() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getBrand());
                }
                if (value.getModel() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getModel());
                }
                if (value.getOsVersion() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getOsVersion());
                }
                if (value.getSystemLanguage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getSystemLanguage());
                }
                if (value.getPlatform() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getPlatform());
                }
                if (value.getAppVersion() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getAppVersion());
                }
                if (value.getChannel() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getChannel());
                }
                if (value.getGaid() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getGaid());
                }
                if (value.getSpcode() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getSpcode());
                }
                if (value.getMd5() == null) {
                    statement.bindNull(13);
                } else {
                    // md5 is bound last at position 13; getHeadByKey later finds rows by this
                    // column.
                    statement.bindString(13, value.getMd5());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DeviceInfo2>(database) {
            @Override
            public String createQuery() {
                // Only the id is bound; if no row has that id the statement changes nothing and
                // raises no error.
                return "DELETE FROM `head` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceInfo2 value) {
                statement.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DeviceInfo2>(database) {
            @Override
            public String createQuery() {
                // SET `id` = ? receives the entity's current id, the same value used by the WHERE,
                // so the key is rewritten to itself. For example, an entity with id 7 binds 7 at
                // positions 1 and 14, and only row 7 changes. OR ABORT throws on a constraint
                // violation.
                return "UPDATE OR ABORT `head` SET `id` = ?,`deviceId` = ?,`userId` = ?,`brand` = ?,`model` = ?,`osVersion` = ?,`systemLanguage` = ?,`platform` = ?,`appVersion` = ?,`channel` = ?,`gaid` = ?,`spcode` = ?,`md5` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceInfo2 value) {
                statement.bindLong(1, value.getId());
                if (value.getDeviceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getDeviceId());
                }
                if (value.getUserId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUserId());
                }
                if (value.getBrand() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getBrand());
                }
                if (value.getModel() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getModel());
                }
                if (value.getOsVersion() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getOsVersion());
                }
                if (value.getSystemLanguage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getSystemLanguage());
                }
                if (value.getPlatform() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getPlatform());
                }
                if (value.getAppVersion() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getAppVersion());
                }
                if (value.getChannel() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getChannel());
                }
                if (value.getGaid() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getGaid());
                }
                if (value.getSpcode() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getSpcode());
                }
                if (value.getMd5() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getMd5());
                }
                // Position 14 fills the trailing WHERE `id` = ?. An unbound parameter is NULL in
                // SQLite, so without this line the WHERE would match no row.
                statement.bindLong(14, value.getId());
            }
        };
    }

    /**
     * Returns the rowid SQLite reports for the inserted row via insertAndReturnId. A constraint
     * violation under OR ABORT escapes this method as an exception after the transaction has been
     * rolled back.
     */
    @Override
    public long insertHead(DeviceInfo2 headEntity) {
        long _result;
        // Room throws here if this thread is inside a suspending transaction, where this blocking
        // call is not allowed.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            _result = insertionAdapter.insertAndReturnId(headEntity);
            // Marks the transaction successful; if insert throws, this is skipped and endTransaction()
            // rolls back.
            database.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing only when setTransactionSuccessful() ran.
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public DeviceInfo2 getHeadById(long id) {
        final String _sql = "SELECT * FROM head WHERE id = ?";
        // Takes a pooled query object sized for one bound argument; it must be released in the
        // finally below so it goes back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        database.assertNotSuspendingTransaction();
        // Runs the SELECT outside any explicit transaction; the cursor is closed in the finally.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read. A missing
            // column throws IllegalArgumentException instead of silently reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
            final int _cursorIndexOfSystemLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "systemLanguage");
            final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfGaid = CursorUtil.getColumnIndexOrThrow(_cursor, "gaid");
            final int _cursorIndexOfSpcode = CursorUtil.getColumnIndexOrThrow(_cursor, "spcode");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            final DeviceInfo2 _result;
            // moveToFirst returns false on an empty result, which is the null-return case; any
            // rows after the first are ignored.
            if(_cursor.moveToFirst()) {
                _result = new DeviceInfo2();
                final long _tmpId;
                // id is read with getLong, and the string columns below come back as null when
                // stored as SQL NULL, so nulls written by the insert adapter round-trip unchanged.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _result.setDeviceId(_tmpDeviceId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpBrand;
                _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
                _result.setBrand(_tmpBrand);
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                _result.setModel(_tmpModel);
                final String _tmpOsVersion;
                _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
                _result.setOsVersion(_tmpOsVersion);
                final String _tmpSystemLanguage;
                _tmpSystemLanguage = _cursor.getString(_cursorIndexOfSystemLanguage);
                _result.setSystemLanguage(_tmpSystemLanguage);
                final String _tmpPlatform;
                _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
                _result.setPlatform(_tmpPlatform);
                final String _tmpAppVersion;
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                _result.setAppVersion(_tmpAppVersion);
                final String _tmpChannel;
                _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
                _result.setChannel(_tmpChannel);
                final String _tmpGaid;
                _tmpGaid = _cursor.getString(_cursorIndexOfGaid);
                _result.setGaid(_tmpGaid);
                final String _tmpSpcode;
                _tmpSpcode = _cursor.getString(_cursorIndexOfSpcode);
                _result.setSpcode(_tmpSpcode);
                final String _tmpNote;
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _result.setMd5(_tmpNote);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query object is released, and both steps run even if
            // mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Uses the same mapping as getHeadById but matches on the md5 column. Only the first matching
     * row is returned, and since the SQL has no ORDER BY, which row comes back when several share
     * an md5 value is not fixed.
     */
    @Override
    public DeviceInfo2 getHeadByKey(String key) {
        final String _sql = "SELECT * FROM head WHERE md5 = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key binds SQL NULL, and md5 = NULL is never true in SQL. A null key therefore
        // always yields null, even if some rows have a NULL md5.
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
            final int _cursorIndexOfSystemLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "systemLanguage");
            final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfGaid = CursorUtil.getColumnIndexOrThrow(_cursor, "gaid");
            final int _cursorIndexOfSpcode = CursorUtil.getColumnIndexOrThrow(_cursor, "spcode");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            final DeviceInfo2 _result;
            if(_cursor.moveToFirst()) {
                _result = new DeviceInfo2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _result.setDeviceId(_tmpDeviceId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpBrand;
                _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
                _result.setBrand(_tmpBrand);
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                _result.setModel(_tmpModel);
                final String _tmpOsVersion;
                _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
                _result.setOsVersion(_tmpOsVersion);
                final String _tmpSystemLanguage;
                _tmpSystemLanguage = _cursor.getString(_cursorIndexOfSystemLanguage);
                _result.setSystemLanguage(_tmpSystemLanguage);
                final String _tmpPlatform;
                _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
                _result.setPlatform(_tmpPlatform);
                final String _tmpAppVersion;
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                _result.setAppVersion(_tmpAppVersion);
                final String _tmpChannel;
                _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
                _result.setChannel(_tmpChannel);
                final String _tmpGaid;
                _tmpGaid = _cursor.getString(_cursorIndexOfGaid);
                _result.setGaid(_tmpGaid);
                final String _tmpSpcode;
                _tmpSpcode = _cursor.getString(_cursorIndexOfSpcode);
                _result.setSpcode(_tmpSpcode);
                final String _tmpNote;
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _result.setMd5(_tmpNote);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
