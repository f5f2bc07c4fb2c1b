package com.lannetro.downloadstatus.simple.dao;

import d.a.b_2;
import d.a.m;

import f.n;

import java.util.Collection;
import java.util.List;

/**
 * DAO for StatusOpened records, grouped by c_time and source type.
 */
@n
public interface IStatusOpenedDao {
    m<List<StatusOpened>> all();

    /**
     * history id 集合
     */
    List<Integer> query(int cTime);

    m<List<StatusOpened>> queryASynIn(int cTime);

    int queryCountIn(int cTime);

    /**
     * This overload filters by source type as well as c_time.
     */
    int queryCountIn(int sourceType, int cTime);

    StatusOpened queryLastOneIn(int cTime);

    StatusOpened queryOrderByTimeDesc(int statusHistoryId);

    m<StatusOpened> queryLastOneBy(int sourceType, int cTime);

    m<Long> insert(StatusOpened status);

    long insertSyn(StatusOpened status);

    b_2 insertAll(Collection<? extends StatusOpened> openedList);

    b_2 delete(StatusOpened status);

    b_2 delete(Collection<? extends StatusOpened> openedList);

    /**
     * Returns the number of rows removed.
     */
    int deleteExclude(int cTime, int sourceType);

    void update(StatusOpened statusOpened);

    b_2 updateASyn(StatusOpened statusOpened);

}
