package com.lannetro.statistics.db.dao;

import com.lannetro.statistics.db.entity.AccountRecord;

import java.util.List;

/**
 * Access to AccountRecord rows, looked up by account key or status.
 */
public interface RecordDao {
    AccountRecord findByKey(String accountKey);

    List<AccountRecord> findAll();

    List<AccountRecord> findByStatus(int status);

    void saveAll(List<AccountRecord> records);

    void clearAll();

    void deleteByKey(String accountKey);

    void deleteAll(List<AccountRecord> entity);
}
