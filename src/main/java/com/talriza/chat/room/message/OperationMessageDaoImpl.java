/*
 * Stores and reads operation message records in the SQLite table operation_message through Room,
 * moving all 23 columns of each row to and from an OperationMsgInfo. The constructor builds one
 * insert adapter, one delete-by-_id adapter, one full-row update adapter and four shared DELETE
 * statements, all tied to the same RoomDatabase. The public methods reuse these objects instead of
 * building SQL on every call. Each write runs inside a transaction that is marked successful only
 * after its statement returns, so an exception leaves nothing committed. Each read takes a pooled
 * query, walks a cursor, turns each row into a new OperationMsgInfo field by field, and closes the
 * cursor and releases the query in a finally block.
 */
package com.talriza.chat.room.message;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed implementation of OperationMsgDao. Its write methods take the database's transaction
 * for the length of one statement. Its read methods return fresh objects built from cursor rows,
 * so changing a returned OperationMsgInfo does not touch the table until it is passed to insert or
 * update.
 */
public final class OperationMessageDaoImpl implements OperationMsgDao {
    /**
     * The database that every adapter and shared statement below is built on. Each public method
     * calls assertNotSuspendingTransaction on it before doing anything else, and each write goes
     * through its beginTransaction/endTransaction pair.
     */
    private final RoomDatabase __db;

    /**
     * Adapter behind insert. It binds an OperationMsgInfo into the 23-placeholder INSERT built in
     * the constructor.
     */
    private final androidx.room.EntityInsertionAdapter<OperationMsgInfo> __insertionAdapter;

    /**
     * Adapter that deletes one row chosen only by the entity's `_id` value. All other fields of
     * the entity are ignored.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<OperationMsgInfo> __deletionAdapter;

    /**
     * Adapter behind update. It rewrites every column of the row whose `_id` equals the entity's
     * row id.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<OperationMsgInfo> __updateAdapter;

    /**
     * Shared statement used by deleteById. It deletes rows by notifyId but keeps those whose
     * showStatus is 1.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    /**
     * Shared statement used by updateShowStatus. Despite the field name it holds a DELETE, not an
     * UPDATE.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateShowStatus;

    /**
     * Shared statement used by deleteByType. It removes every row with the given notifyId,
     * whatever its showStatus.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

    /**
     * Shared statement whose SQL removes every row of operation_message with no WHERE clause.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Wires each adapter and shared statement to the given database and supplies its SQL through
     * createQuery. Adding or renaming a column means changing the INSERT, the UPDATE, both bind
     * methods and all four SELECT readers together, because each one lists the columns in the same
     * fixed order.
     */
    public OperationMessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new androidx.room.EntityInsertionAdapter<OperationMsgInfo>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw instead of silently replacing or
                // skipping the row. The 23 placeholders match bind positions 1 to 23 in the exact
                // order of the column list, so reordering either side stores values in the wrong
                // columns.
                return "INSERT OR ABORT INTO `operation_message` (`_id`,`msgType`,`extra`,`msgId`,`ver`,`title`,`type`,`desc`,`image`,`imageSize`,`networkStatus`,`priority`,`body`,`rec`,`msgValidStartTime`,`msgValidEndTime`,`configId`,`showStatus`,`notifyId`,`showTimes`,`isAutoHide`,`showData`,`displayMode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills the INSERT placeholders from the entity. Nullable object fields get bindNull
            // when absent, and every other field is bound directly with bindLong or bindString.
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, OperationMsgInfo value) {
                // A null row id is bound as SQL NULL rather than a number, so the insert does not
                // pass a row id of its own for position 1.
                if (value.getRowId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getRowId());
                }
                // msgType, ver, networkStatus, priority, showStatus, showTimes and displayMode are
                // bound without a null check. Whatever their getters return is written as a
                // number.
                stmt.bindLong(2, value.getMsgType());
                if (value.getExtra() == null) {
                    stmt.bindNull(3);
                } else {
                    // String fields such as extra, msgId, title, type, desc, image, imageSize,
                    // body, rec and configId each follow the same pattern: NULL when the getter
                    // gives null, otherwise the text.
                    stmt.bindString(3, value.getExtra());
                }
                if (value.getMsgId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMsgId());
                }
                stmt.bindLong(5, value.getVersion());
                if (value.getTitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTitle());
                }
                if (value.getType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getType());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDescription());
                }
                if (value.getImage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getImage());
                }
                if (value.getImageSize() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getImageSize());
                }
                // networkStatus and priority go to positions 11 and 12 as plain numbers.
                stmt.bindLong(11, value.getNetworkStatus());
                stmt.bindLong(12, value.getPriority());
                if (value.getBody() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getBody());
                }
                if (value.getReceiver() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getReceiver());
                }
                // The validity start and end times are nullable longs. A null start or end is
                // stored as NULL, not 0, and the readers below turn NULL back into null.
                if (value.getValidStartTime() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getValidStartTime());
                }
                if (value.getValidEndTime() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getValidEndTime());
                }
                if (value.getConfigId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getConfigId());
                }
                stmt.bindLong(18, value.getShowStatus());
                // notifyId is nullable and goes to position 19. The DELETE statements that filter
                // on notifyId compare against this stored value.
                if (value.getNotifyId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getNotifyId());
                }
                stmt.bindLong(20, value.getShowTimes());
                final int _tmp;
                // The auto-hide flag is stored as 1 for true and 0 for false. The readers turn any
                // nonzero value back into true, so a stored 2 would also read as true.
                _tmp = value.getAutoHide() ? 1 : 0;
                stmt.bindLong(21, _tmp);
                // showData is nullable and is the column the two ordered queries sort on.
                if (value.getShowData() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindLong(22, value.getShowData());
                }
                // displayMode fills the last placeholder, 23, which closes the column list of the
                // INSERT.
                stmt.bindLong(23, value.getDisplayMode());
            }
        };
        this.__deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<OperationMsgInfo>(__db) {
            @Override
            public String createQuery() {
                // Matches on `_id` only. If the entity's row id is null, `_id = NULL` is never
                // true in SQL, so no row is deleted.
                return "DELETE FROM `operation_message` WHERE `_id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, OperationMsgInfo value) {
                // Only one placeholder exists here, so only the row id is bound.
                if (value.getRowId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getRowId());
                }
            }
        };
        this.__updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<OperationMsgInfo>(__db) {
            @Override
            public String createQuery() {
                // Sets all 23 columns, including `_id` itself, and then finds the row through the
                // 24th placeholder in the WHERE clause. Because `_id` is bound in both places from
                // the same getter, the row keeps its id. OR ABORT makes a constraint violation
                // throw.
                return "UPDATE OR ABORT `operation_message` SET `_id` = ?,`msgType` = ?,`extra` = ?,`msgId` = ?,`ver` = ?,`title` = ?,`type` = ?,`desc` = ?,`image` = ?,`imageSize` = ?,`networkStatus` = ?,`priority` = ?,`body` = ?,`rec` = ?,`msgValidStartTime` = ?,`msgValidEndTime` = ?,`configId` = ?,`showStatus` = ?,`notifyId` = ?,`showTimes` = ?,`isAutoHide` = ?,`showData` = ?,`displayMode` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, OperationMsgInfo value) {
                // Positions 1 to 23 are bound exactly as in the insert adapter. Any change to one
                // bind method has to be copied to the other.
                if (value.getRowId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getRowId());
                }
                stmt.bindLong(2, value.getMsgType());
                if (value.getExtra() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getExtra());
                }
                if (value.getMsgId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMsgId());
                }
                stmt.bindLong(5, value.getVersion());
                if (value.getTitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTitle());
                }
                if (value.getType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getType());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDescription());
                }
                if (value.getImage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getImage());
                }
                if (value.getImageSize() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getImageSize());
                }
                stmt.bindLong(11, value.getNetworkStatus());
                stmt.bindLong(12, value.getPriority());
                if (value.getBody() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getBody());
                }
                if (value.getReceiver() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getReceiver());
                }
                if (value.getValidStartTime() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getValidStartTime());
                }
                if (value.getValidEndTime() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getValidEndTime());
                }
                if (value.getConfigId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getConfigId());
                }
                stmt.bindLong(18, value.getShowStatus());
                if (value.getNotifyId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getNotifyId());
                }
                stmt.bindLong(20, value.getShowTimes());
                final int _tmp;
                // Same 1/0 encoding for the auto-hide flag as on insert, so an update keeps the
                // format the readers expect.
                _tmp = value.getAutoHide() ? 1 : 0;
                stmt.bindLong(21, _tmp);
                if (value.getShowData() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindLong(22, value.getShowData());
                }
                stmt.bindLong(23, value.getDisplayMode());
                // the `_id` of the WHERE clause
                if (value.getRowId() == null) {
                    // With a null row id the WHERE clause becomes `_id = NULL`, which matches
                    // nothing, so the update changes no row and raises no error.
                    stmt.bindNull(24);
                } else {
                    stmt.bindLong(24, value.getRowId());
                }
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // One placeholder, for notifyId. Rows with showStatus 1 are left in place. For
                // example, rows (notifyId 7, showStatus 0) and (notifyId 7, showStatus 1) lose
                // only the first. A row whose showStatus is NULL also survives, because `NULL !=
                // 1` is not true in SQL.
                final String _query = "DELETE FROM operation_message WHERE notifyId == ? and showStatus !=1";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateShowStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The first placeholder is compared with showStatus using `!=` and the second with
                // msgType using `==`. Only rows with a non-null configId can be removed. Example:
                // arguments (2, 3) delete rows with msgType 3, a configId present, and any
                // showStatus other than 2.
                final String _query = "DELETE FROM operation_message WHERE showStatus != ? and msgType == ? and configId not null";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes by notifyId alone. Unlike the statement behind deleteById, it keeps no
                // row on account of its showStatus.
                final String _query = "DELETE FROM operation_message WHERE notifyId == ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No placeholders and no WHERE clause, so executing it empties the table.
                final String _query = "DELETE FROM operation_message";
                return _query;
            }
        };
    }

    /**
     * Inserts one row and returns the id that insertAndReturnId reports for it. The id is read
     * before setTransactionSuccessful, so a caller never receives an id for a row whose
     * transaction was then rolled back.
     */
    @Override
    public long insert(OperationMsgInfo info) {
        long result;
        // Room's check that this blocking call is not made inside a suspending transaction. It
        // runs before any transaction or statement is opened, so a failure here leaves nothing to
        // clean up.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            result = __insertionAdapter.insertAndReturnId(info);
            // Only reached if the insert did not throw. Without this call, endTransaction in the
            // finally block would roll the insert back.
            __db.setTransactionSuccessful();
            return result;
        } finally {
            // Runs on both success and failure, so the transaction begun above is always closed.
            // Either it commits, or it rolls back when setTransactionSuccessful was not reached.
            __db.endTransaction();
        }
    }

    /**
     * Rewrites every column of the row whose `_id` matches the entity. The count of changed rows
     * that handle returns is dropped, so a caller cannot tell whether any row matched, for example
     * when the row id is null or no longer exists.
     */
    @Override
    public void update(OperationMsgInfo info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapter.handle(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(int notifyId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction starts and handed back in the
        // finally block after endTransaction. Every acquire must be paired with a release, even
        // when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // Binding happens before beginTransaction, so the only work inside the transaction is the
        // delete itself.
        _stmt.bindLong(_argIndex, notifyId);
        __db.beginTransaction();
        try {
            // The number of deleted rows is not returned. A call that matches nothing behaves the
            // same as one that deletes rows.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public void deleteByType(int notifyId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, notifyId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // The transaction is ended before the statement is released, and both run in finally.
            // The shared statement therefore returns to its pool after the commit or rollback.
            __db.endTransaction();
            __preparedStmtOfDeleteByType.release(_stmt);
        }
    }

    @Override
    public void updateShowStatus(int showStatus, int showStatusNotify) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateShowStatus.acquire();
        int _argIndex = 1;
        // Position 1 is the `showStatus != ?` placeholder.
        _stmt.bindLong(_argIndex, showStatus);
        _argIndex = 2;
        // Position 2 is the `msgType == ?` placeholder. Swapping the two arguments would keep and
        // delete different rows.
        _stmt.bindLong(_argIndex, showStatusNotify);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateShowStatus.release(_stmt);
        }
    }

    @Override
    public OperationMsgInfo findById(String msgId) {
        final String _sql = "SELECT `operation_message`.`_id` AS `_id`, `operation_message`.`msgType` AS `msgType`, `operation_message`.`extra` AS `extra`, `operation_message`.`msgId` AS `msgId`, `operation_message`.`ver` AS `ver`, `operation_message`.`title` AS `title`, `operation_message`.`type` AS `type`, `operation_message`.`desc` AS `desc`, `operation_message`.`image` AS `image`, `operation_message`.`imageSize` AS `imageSize`, `operation_message`.`networkStatus` AS `networkStatus`, `operation_message`.`priority` AS `priority`, `operation_message`.`body` AS `body`, `operation_message`.`rec` AS `rec`, `operation_message`.`msgValidStartTime` AS `msgValidStartTime`, `operation_message`.`msgValidEndTime` AS `msgValidEndTime`, `operation_message`.`configId` AS `configId`, `operation_message`.`showStatus` AS `showStatus`, `operation_message`.`notifyId` AS `notifyId`, `operation_message`.`showTimes` AS `showTimes`, `operation_message`.`isAutoHide` AS `isAutoHide`, `operation_message`.`showData` AS `showData`, `operation_message`.`displayMode` AS `displayMode` FROM operation_message WHERE msgId = ?";
        final int _argCount = 1;
        // The query object comes from Room's pool, sized for one argument. It is handed back
        // through release in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null msgId is bound as NULL. `msgId = NULL` is never true in SQL, so the method then
        // returns null even if rows with a NULL msgId exist.
        if (msgId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, msgId);
        }
        __db.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and with no cancellation signal. The cursor is
        // read directly and closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column position is looked up once by its alias before the rows are read. If the
            // SELECT list and these names drift apart, this throws rather than reading the wrong
            // column.
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSize");
            final int _cursorIndexOfNetworkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "networkStatus");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "rec");
            final int _cursorIndexOfValidStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidStartTime");
            final int _cursorIndexOfValidEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidEndTime");
            final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
            final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
            final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyId");
            final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
            final int _cursorIndexOfAutoHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isAutoHide");
            final int _cursorIndexOfShowData = CursorUtil.getColumnIndexOrThrow(_cursor, "showData");
            final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
            final OperationMsgInfo _result;
            // An empty result leaves moveToFirst false, and the method returns null instead of
            // throwing.
            if (_cursor.moveToFirst()) {
                final Long _tmpRowId;
                // The row id is checked with isNull before reading. A plain getLong would turn
                // NULL into 0, which could not be told apart from a real id of 0.
                if (_cursor.isNull(_cursorIndexOfRowId)) {
                    _tmpRowId = null;
                } else {
                    _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                }
                final int _tmpMsgType;
                // Primitive fields are read with getInt or getLong and no null check. A NULL in
                // msgType, ver, networkStatus, priority, showStatus, showTimes or displayMode
                // therefore becomes 0.
                _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
                final String _tmpExtra;
                // getString returns null for a NULL column, so nullable text fields need no
                // separate isNull check.
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                final String _tmpMsgId;
                _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                final String _tmpImageSize;
                _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
                final int _tmpNetworkStatus;
                _tmpNetworkStatus = _cursor.getInt(_cursorIndexOfNetworkStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final String _tmpReceiver;
                _tmpReceiver = _cursor.getString(_cursorIndexOfReceiver);
                final Long _tmpValidStartTime;
                // The time columns, notifyId and showData are read into boxed types only after an
                // isNull check, so a stored NULL comes back as null rather than 0.
                if (_cursor.isNull(_cursorIndexOfValidStartTime)) {
                    _tmpValidStartTime = null;
                } else {
                    _tmpValidStartTime = _cursor.getLong(_cursorIndexOfValidStartTime);
                }
                final Long _tmpValidEndTime;
                if (_cursor.isNull(_cursorIndexOfValidEndTime)) {
                    _tmpValidEndTime = null;
                } else {
                    _tmpValidEndTime = _cursor.getLong(_cursorIndexOfValidEndTime);
                }
                final String _tmpConfigId;
                _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
                final int _tmpShowStatus;
                _tmpShowStatus = _cursor.getInt(_cursorIndexOfShowStatus);
                final Integer _tmpNotifyId;
                if (_cursor.isNull(_cursorIndexOfNotifyId)) {
                    _tmpNotifyId = null;
                } else {
                    _tmpNotifyId = _cursor.getInt(_cursorIndexOfNotifyId);
                }
                final int _tmpShowTimes;
                _tmpShowTimes = _cursor.getInt(_cursorIndexOfShowTimes);
                final boolean _tmpAutoHide;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAutoHide);
                // Undoes the 1/0 encoding used by the adapters. Any nonzero stored value reads as
                // true.
                _tmpAutoHide = _tmp != 0;
                final Long _tmpShowData;
                if (_cursor.isNull(_cursorIndexOfShowData)) {
                    _tmpShowData = null;
                } else {
                    _tmpShowData = _cursor.getLong(_cursorIndexOfShowData);
                }
                final int _tmpDisplayMode;
                _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
                // The constructor arguments follow the table's column order. This must stay in
                // step with the OperationMsgInfo constructor's parameter order, since many
                // neighbouring parameters share a type and a swap would compile without error.
                _result = new OperationMsgInfo(_tmpRowId, _tmpMsgType, _tmpExtra, _tmpMsgId, _tmpVersion, _tmpTitle, _tmpType, _tmpDescription, _tmpImage, _tmpImageSize, _tmpNetworkStatus, _tmpPriority, _tmpBody, _tmpReceiver, _tmpValidStartTime, _tmpValidEndTime, _tmpConfigId, _tmpShowStatus, _tmpNotifyId, _tmpShowTimes, _tmpAutoHide, _tmpShowData, _tmpDisplayMode);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, and both happen on every
            // exit path, including a throw from getColumnIndexOrThrow.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<OperationMsgInfo> queryByStatusForReshow(int status) {
        final String _sql = "SELECT `operation_message`.`_id` AS `_id`, `operation_message`.`msgType` AS `msgType`, `operation_message`.`extra` AS `extra`, `operation_message`.`msgId` AS `msgId`, `operation_message`.`ver` AS `ver`, `operation_message`.`title` AS `title`, `operation_message`.`type` AS `type`, `operation_message`.`desc` AS `desc`, `operation_message`.`image` AS `image`, `operation_message`.`imageSize` AS `imageSize`, `operation_message`.`networkStatus` AS `networkStatus`, `operation_message`.`priority` AS `priority`, `operation_message`.`body` AS `body`, `operation_message`.`rec` AS `rec`, `operation_message`.`msgValidStartTime` AS `msgValidStartTime`, `operation_message`.`msgValidEndTime` AS `msgValidEndTime`, `operation_message`.`configId` AS `configId`, `operation_message`.`showStatus` AS `showStatus`, `operation_message`.`notifyId` AS `notifyId`, `operation_message`.`showTimes` AS `showTimes`, `operation_message`.`isAutoHide` AS `isAutoHide`, `operation_message`.`showData` AS `showData`, `operation_message`.`displayMode` AS `displayMode` FROM operation_message WHERE showStatus = ?";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // The status is bound as a long to the single `showStatus = ?` placeholder.
        _statement.bindLong(_argIndex, status);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSize");
            final int _cursorIndexOfNetworkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "networkStatus");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "rec");
            final int _cursorIndexOfValidStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidStartTime");
            final int _cursorIndexOfValidEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidEndTime");
            final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
            final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
            final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyId");
            final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
            final int _cursorIndexOfAutoHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isAutoHide");
            final int _cursorIndexOfShowData = CursorUtil.getColumnIndexOrThrow(_cursor, "showData");
            final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
            // The list is sized from the cursor's row count, so adding rows in the loop does not
            // need to grow it.
            final List<OperationMsgInfo> _result = new ArrayList<OperationMsgInfo>(_cursor.getCount());
            // moveToNext starts before the first row. The loop therefore visits every row, and on
            // an empty cursor it does not run at all.
            while(_cursor.moveToNext()) {
                final OperationMsgInfo _item;
                final Long _tmpRowId;
                if (_cursor.isNull(_cursorIndexOfRowId)) {
                    _tmpRowId = null;
                } else {
                    _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                }
                final int _tmpMsgType;
                _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                final String _tmpMsgId;
                _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                final String _tmpImageSize;
                _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
                final int _tmpNetworkStatus;
                _tmpNetworkStatus = _cursor.getInt(_cursorIndexOfNetworkStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final String _tmpReceiver;
                _tmpReceiver = _cursor.getString(_cursorIndexOfReceiver);
                final Long _tmpValidStartTime;
                if (_cursor.isNull(_cursorIndexOfValidStartTime)) {
                    _tmpValidStartTime = null;
                } else {
                    _tmpValidStartTime = _cursor.getLong(_cursorIndexOfValidStartTime);
                }
                final Long _tmpValidEndTime;
                if (_cursor.isNull(_cursorIndexOfValidEndTime)) {
                    _tmpValidEndTime = null;
                } else {
                    _tmpValidEndTime = _cursor.getLong(_cursorIndexOfValidEndTime);
                }
                final String _tmpConfigId;
                // configId is read as text and may be null. That is the same property the DELETE
                // behind updateShowStatus tests with `configId not null`.
                _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
                final int _tmpShowStatus;
                _tmpShowStatus = _cursor.getInt(_cursorIndexOfShowStatus);
                final Integer _tmpNotifyId;
                if (_cursor.isNull(_cursorIndexOfNotifyId)) {
                    _tmpNotifyId = null;
                } else {
                    _tmpNotifyId = _cursor.getInt(_cursorIndexOfNotifyId);
                }
                final int _tmpShowTimes;
                _tmpShowTimes = _cursor.getInt(_cursorIndexOfShowTimes);
                final boolean _tmpAutoHide;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAutoHide);
                _tmpAutoHide = _tmp != 0;
                final Long _tmpShowData;
                if (_cursor.isNull(_cursorIndexOfShowData)) {
                    _tmpShowData = null;
                } else {
                    _tmpShowData = _cursor.getLong(_cursorIndexOfShowData);
                }
                final int _tmpDisplayMode;
                _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
                // Each row yields a new object that is added in cursor order, so the list keeps
                // the query's ordering.
                _item = new OperationMsgInfo(_tmpRowId, _tmpMsgType, _tmpExtra, _tmpMsgId, _tmpVersion, _tmpTitle, _tmpType, _tmpDescription, _tmpImage, _tmpImageSize, _tmpNetworkStatus, _tmpPriority, _tmpBody, _tmpReceiver, _tmpValidStartTime, _tmpValidEndTime, _tmpConfigId, _tmpShowStatus, _tmpNotifyId, _tmpShowTimes, _tmpAutoHide, _tmpShowData, _tmpDisplayMode);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<OperationMsgInfo> queryByStatus(int status) {
        final String _sql = "SELECT `operation_message`.`_id` AS `_id`, `operation_message`.`msgType` AS `msgType`, `operation_message`.`extra` AS `extra`, `operation_message`.`msgId` AS `msgId`, `operation_message`.`ver` AS `ver`, `operation_message`.`title` AS `title`, `operation_message`.`type` AS `type`, `operation_message`.`desc` AS `desc`, `operation_message`.`image` AS `image`, `operation_message`.`imageSize` AS `imageSize`, `operation_message`.`networkStatus` AS `networkStatus`, `operation_message`.`priority` AS `priority`, `operation_message`.`body` AS `body`, `operation_message`.`rec` AS `rec`, `operation_message`.`msgValidStartTime` AS `msgValidStartTime`, `operation_message`.`msgValidEndTime` AS `msgValidEndTime`, `operation_message`.`configId` AS `configId`, `operation_message`.`showStatus` AS `showStatus`, `operation_message`.`notifyId` AS `notifyId`, `operation_message`.`showTimes` AS `showTimes`, `operation_message`.`isAutoHide` AS `isAutoHide`, `operation_message`.`showData` AS `showData`, `operation_message`.`displayMode` AS `displayMode` FROM operation_message WHERE showStatus = ? and msgType!=5 ORDER BY showData ASC";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Only showStatus is a parameter here. The msgType exclusion is fixed in the SQL text.
        _statement.bindLong(_argIndex, status);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSize");
            final int _cursorIndexOfNetworkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "networkStatus");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "rec");
            final int _cursorIndexOfValidStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidStartTime");
            final int _cursorIndexOfValidEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidEndTime");
            final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
            final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
            final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyId");
            final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
            final int _cursorIndexOfAutoHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isAutoHide");
            final int _cursorIndexOfShowData = CursorUtil.getColumnIndexOrThrow(_cursor, "showData");
            final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
            // Rows are added in the query's ascending showData order. Callers that take the first
            // element get the smallest showData, or a row where it is NULL.
            final List<OperationMsgInfo> _result = new ArrayList<OperationMsgInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final OperationMsgInfo _item;
                final Long _tmpRowId;
                if (_cursor.isNull(_cursorIndexOfRowId)) {
                    _tmpRowId = null;
                } else {
                    _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                }
                final int _tmpMsgType;
                _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                final String _tmpMsgId;
                _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                final String _tmpImageSize;
                _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
                final int _tmpNetworkStatus;
                _tmpNetworkStatus = _cursor.getInt(_cursorIndexOfNetworkStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final String _tmpReceiver;
                _tmpReceiver = _cursor.getString(_cursorIndexOfReceiver);
                final Long _tmpValidStartTime;
                if (_cursor.isNull(_cursorIndexOfValidStartTime)) {
                    _tmpValidStartTime = null;
                } else {
                    _tmpValidStartTime = _cursor.getLong(_cursorIndexOfValidStartTime);
                }
                final Long _tmpValidEndTime;
                if (_cursor.isNull(_cursorIndexOfValidEndTime)) {
                    _tmpValidEndTime = null;
                } else {
                    _tmpValidEndTime = _cursor.getLong(_cursorIndexOfValidEndTime);
                }
                final String _tmpConfigId;
                _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
                final int _tmpShowStatus;
                _tmpShowStatus = _cursor.getInt(_cursorIndexOfShowStatus);
                final Integer _tmpNotifyId;
                if (_cursor.isNull(_cursorIndexOfNotifyId)) {
                    _tmpNotifyId = null;
                } else {
                    _tmpNotifyId = _cursor.getInt(_cursorIndexOfNotifyId);
                }
                final int _tmpShowTimes;
                _tmpShowTimes = _cursor.getInt(_cursorIndexOfShowTimes);
                final boolean _tmpAutoHide;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAutoHide);
                _tmpAutoHide = _tmp != 0;
                final Long _tmpShowData;
                if (_cursor.isNull(_cursorIndexOfShowData)) {
                    _tmpShowData = null;
                } else {
                    _tmpShowData = _cursor.getLong(_cursorIndexOfShowData);
                }
                final int _tmpDisplayMode;
                _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
                // Built the same way as in findById. The sort key showData comes back as null, not
                // 0, for rows where it is NULL.
                _item = new OperationMsgInfo(_tmpRowId, _tmpMsgType, _tmpExtra, _tmpMsgId, _tmpVersion, _tmpTitle, _tmpType, _tmpDescription, _tmpImage, _tmpImageSize, _tmpNetworkStatus, _tmpPriority, _tmpBody, _tmpReceiver, _tmpValidStartTime, _tmpValidEndTime, _tmpConfigId, _tmpShowStatus, _tmpNotifyId, _tmpShowTimes, _tmpAutoHide, _tmpShowData, _tmpDisplayMode);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<OperationMsgInfo> queryByType(int msgType) {
        // In SQLite, descending order puts NULL showData rows last, the reverse of queryByStatus.
        // Unlike queryByStatus, no msgType is excluded.
        final String _sql = "SELECT `operation_message`.`_id` AS `_id`, `operation_message`.`msgType` AS `msgType`, `operation_message`.`extra` AS `extra`, `operation_message`.`msgId` AS `msgId`, `operation_message`.`ver` AS `ver`, `operation_message`.`title` AS `title`, `operation_message`.`type` AS `type`, `operation_message`.`desc` AS `desc`, `operation_message`.`image` AS `image`, `operation_message`.`imageSize` AS `imageSize`, `operation_message`.`networkStatus` AS `networkStatus`, `operation_message`.`priority` AS `priority`, `operation_message`.`body` AS `body`, `operation_message`.`rec` AS `rec`, `operation_message`.`msgValidStartTime` AS `msgValidStartTime`, `operation_message`.`msgValidEndTime` AS `msgValidEndTime`, `operation_message`.`configId` AS `configId`, `operation_message`.`showStatus` AS `showStatus`, `operation_message`.`notifyId` AS `notifyId`, `operation_message`.`showTimes` AS `showTimes`, `operation_message`.`isAutoHide` AS `isAutoHide`, `operation_message`.`showData` AS `showData`, `operation_message`.`displayMode` AS `displayMode` FROM operation_message WHERE showStatus = ? ORDER BY showData DESC";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // The value named msgType is bound as the single showStatus argument. A call with 3
        // returns rows whose showStatus is 3, whatever their msgType.
        _statement.bindLong(_argIndex, msgType);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSize");
            final int _cursorIndexOfNetworkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "networkStatus");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "rec");
            final int _cursorIndexOfValidStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidStartTime");
            final int _cursorIndexOfValidEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidEndTime");
            final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
            final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
            final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyId");
            final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
            final int _cursorIndexOfAutoHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isAutoHide");
            final int _cursorIndexOfShowData = CursorUtil.getColumnIndexOrThrow(_cursor, "showData");
            final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
            // Sized from the row count, and filled in descending showData order by the loop below.
            final List<OperationMsgInfo> _result = new ArrayList<OperationMsgInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final OperationMsgInfo _item;
                final Long _tmpRowId;
                if (_cursor.isNull(_cursorIndexOfRowId)) {
                    _tmpRowId = null;
                } else {
                    _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                }
                final int _tmpMsgType;
                _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                final String _tmpMsgId;
                _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                final String _tmpImageSize;
                _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
                final int _tmpNetworkStatus;
                _tmpNetworkStatus = _cursor.getInt(_cursorIndexOfNetworkStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final String _tmpReceiver;
                _tmpReceiver = _cursor.getString(_cursorIndexOfReceiver);
                final Long _tmpValidStartTime;
                if (_cursor.isNull(_cursorIndexOfValidStartTime)) {
                    _tmpValidStartTime = null;
                } else {
                    _tmpValidStartTime = _cursor.getLong(_cursorIndexOfValidStartTime);
                }
                final Long _tmpValidEndTime;
                if (_cursor.isNull(_cursorIndexOfValidEndTime)) {
                    _tmpValidEndTime = null;
                } else {
                    _tmpValidEndTime = _cursor.getLong(_cursorIndexOfValidEndTime);
                }
                final String _tmpConfigId;
                _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
                final int _tmpShowStatus;
                _tmpShowStatus = _cursor.getInt(_cursorIndexOfShowStatus);
                final Integer _tmpNotifyId;
                if (_cursor.isNull(_cursorIndexOfNotifyId)) {
                    _tmpNotifyId = null;
                } else {
                    _tmpNotifyId = _cursor.getInt(_cursorIndexOfNotifyId);
                }
                final int _tmpShowTimes;
                _tmpShowTimes = _cursor.getInt(_cursorIndexOfShowTimes);
                final boolean _tmpAutoHide;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAutoHide);
                _tmpAutoHide = _tmp != 0;
                final Long _tmpShowData;
                if (_cursor.isNull(_cursorIndexOfShowData)) {
                    _tmpShowData = null;
                } else {
                    _tmpShowData = _cursor.getLong(_cursorIndexOfShowData);
                }
                final int _tmpDisplayMode;
                _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
                // Same field-by-field mapping as the other readers. A change to the column set has
                // to be made in all four copies.
                _item = new OperationMsgInfo(_tmpRowId, _tmpMsgType, _tmpExtra, _tmpMsgId, _tmpVersion, _tmpTitle, _tmpType, _tmpDescription, _tmpImage, _tmpImageSize, _tmpNetworkStatus, _tmpPriority, _tmpBody, _tmpReceiver, _tmpValidStartTime, _tmpValidEndTime, _tmpConfigId, _tmpShowStatus, _tmpNotifyId, _tmpShowTimes, _tmpAutoHide, _tmpShowData, _tmpDisplayMode);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup matches the other readers: the cursor is closed first, then the pooled query
            // is released, on both normal return and exception.
            _cursor.close();
            _statement.release();
        }
    }
}
