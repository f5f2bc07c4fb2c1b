/*
 * Contract for AccountRecord storage: lookup by key, full or int-status list queries, list update
 * and insert, and deletion by key or in bulk.
 */
package com.lannetro.statistics.db.dao;

import com.lannetro.statistics.db.entity.AccountRecord;

import java.util.List;

public interface RecordDao {
    AccountRecord findByKey(String accountKey);

    List<AccountRecord> findAll();

    List<AccountRecord> findByStatus(int status);

    void update(List<AccountRecord> records);

    void deleteUploaded();

    void deleteByKey(String accountKey);

    void insertAll(List<AccountRecord> entity);
}
