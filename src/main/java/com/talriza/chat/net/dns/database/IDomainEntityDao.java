/*
 * Declares the operations on stored domain rows: bulk and single insert, bulk update by id, wiping
 * every row, and reading them all back.
 */
package com.talriza.chat.net.dns.database;

import java.util.List;

public interface IDomainEntityDao {
    void insertAll(List<DomainEntity> domainEntityList);

    void insert(DomainEntity domainEntity);

    void update(List<DomainEntity> domainEntityList);

    void clear();

    List<DomainEntity> getAllIpList();
}
