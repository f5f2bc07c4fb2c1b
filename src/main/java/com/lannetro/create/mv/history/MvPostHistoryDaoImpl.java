/*
 * Implements MvPostHistoryDao on a RoomDatabase for the MvPostHistory table. The constructor
 * builds three statement adapters, for insert-or-replace, delete by id and update by id, each
 * binding MvDraftInfo fields to positional placeholders. insert wraps the insertion adapter in a
 * Single that runs the write inside a transaction when subscribed and emits the new row id.
 */
package com.lannetro.create.mv.history;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.lannetro.common.create.mv.model.MvDraftInfo;

import io.reactivex.Single;
import java.util.concurrent.Callable;

public final class MvPostHistoryDaoImpl implements MvPostHistoryDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<MvDraftInfo> __insertionAdapterOfMvDraftInfo;

    private final EntityDeletionOrUpdateAdapter<MvDraftInfo> __deletionAdapterOfMvDraftInfo;

    private final EntityDeletionOrUpdateAdapter<MvDraftInfo> __updateAdapterOfMvDraftInfo;

    public MvPostHistoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMvDraftInfo = new EntityInsertionAdapter<MvDraftInfo>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE deletes any row that clashes on a key and writes the new one, so
                // inserting the same key twice keeps only the latest.
                return "INSERT OR REPLACE INTO `MvPostHistory` (`id`,`mvId`,`creationId`,`localPath`,`createTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MvDraftInfo value) {
                // Placeholders are filled in order from getMvId, getName, getPath, getUrl and
                // getDuration; each nullable value gets bindNull when absent, and the duration is
                // always bound as a long.
                if (value.getMvId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getMvId().longValue());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPath());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                stmt.bindLong(5, value.getDuration());
            }
        };
        this.__deletionAdapterOfMvDraftInfo = new EntityDeletionOrUpdateAdapter<MvDraftInfo>(__db) {
            @Override
            public String createQuery() {
                // Only the single placeholder, filled from getMvId, selects the row to delete.
                return "DELETE FROM `MvPostHistory` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MvDraftInfo value) {
                if (value.getMvId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getMvId().longValue());
                }
            }
        };
        this.__updateAdapterOfMvDraftInfo = new EntityDeletionOrUpdateAdapter<MvDraftInfo>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint clash fail the statement instead of replacing rows.
                return "UPDATE OR ABORT `MvPostHistory` SET `id` = ?,`mvId` = ?,`creationId` = ?,`localPath` = ?,`createTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MvDraftInfo value) {
                if (value.getMvId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getMvId().longValue());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPath());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                stmt.bindLong(5, value.getDuration());
                // Placeholder 6 in the WHERE clause repeats the value bound to placeholder 1, so
                // the row is matched by the same key it is written with.
                if (value.getMvId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getMvId().longValue());
                }
            }
        };
    }

    @Override
    public Single<Long> insert(final MvDraftInfo mvPostHis) {
        // fromCallable defers the write until subscription and runs it on the subscribing thread;
        // each subscription inserts again.
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    // insertAndReturnId yields the row id of the written row.
                    final Long _result = __insertionAdapterOfMvDraftInfo.insertAndReturnId(mvPostHis);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    // endTransaction in finally commits only if setTransactionSuccessful was
                    // reached; an exception from the insert rolls the transaction back and reaches
                    // the subscriber as an error.
                    __db.endTransaction();
                }
            }
        });
    }
}
