package com.lannetro.create.mv.history;

import androidx.k.a.f_2;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.lannetro.common.create.mv.model.MvDraftInfo;

import d.a.m;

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
                // INSERT OR REPLACE means a row whose id already exists is overwritten rather than
                // failing, so a repeated post replaces its earlier history entry.
                return "INSERT OR REPLACE INTO `MvPostHistory` (`id`,`mvId`,`creationId`,`localPath`,`createTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(f_2 stmt, MvDraftInfo value) {
                // A null id binds SQL NULL, which lets SQLite assign a new row id when id is the
                // integer primary key.
                if (value.getId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getId().longValue());
                }
                if (value.getMvId() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getMvId());
                }
                if (value.getCreationId() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getCreationId());
                }
                if (value.getLocalPath() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getLocalPath());
                }
                // createTime is bound without a null branch, so it is a primitive and always
                // written.
                stmt.a(5, value.getCreateTime());
            }
        };
        this.__deletionAdapterOfMvDraftInfo = new EntityDeletionOrUpdateAdapter<MvDraftInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `MvPostHistory` WHERE `id` = ?";
            }

            @Override
            public void bind(f_2 stmt, MvDraftInfo value) {
                if (value.getId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getId().longValue());
                }
            }
        };
        this.__updateAdapterOfMvDraftInfo = new EntityDeletionOrUpdateAdapter<MvDraftInfo>(__db) {
            @Override
            public String createQuery() {
                // The sixth parameter repeats the id for the WHERE clause, so bind must set it in
                // the same order as the SET list.
                return "UPDATE OR ABORT `MvPostHistory` SET `id` = ?,`mvId` = ?,`creationId` = ?,`localPath` = ?,`createTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(f_2 stmt, MvDraftInfo value) {
                if (value.getId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getId().longValue());
                }
                if (value.getMvId() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getMvId());
                }
                if (value.getCreationId() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getCreationId());
                }
                if (value.getLocalPath() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getLocalPath());
                }
                stmt.a(5, value.getCreateTime());
                // Binds the same id as parameter 1; if it were null the WHERE would match no row
                // and nothing would be updated.
                if (value.getId() == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.getId().longValue());
                }
            }
        };
    }

    @Override
    public m<Long> insert(final MvDraftInfo mvPostHis) {
        return m.a(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // The transaction is opened before the insert and ended in finally, so a thrown
                // exception ends it without the success mark and the insert is rolled back.
                __db.g();
                try {
                    final Long _result = __insertionAdapterOfMvDraftInfo.insertAndReturnId(mvPostHis);
                    // Marks the transaction successful only after the insert returns; without this
                    // step ending the transaction would discard the row.
                    __db.j();
                    return _result;
                } finally {
                    __db.h();
                }
            }
        });
    }
}
