package com.lannetro.downloadstatus.simple.dao;

import d.a.b_2;
import d.a.m;

import f.n;

import java.util.Collection;
import java.util.List;

/**
 * Counterpart of IStatusOpenedDao for StatusUsed rows. Methods returning m or b_2 are deferred,
 * while methods returning plain values or void run at once.
 */
@n
public interface IStatusUsedDao {
    m<List<StatusUsed>> all();

    b_2 delete(StatusUsed user);

    b_2 delete(Collection<? extends StatusUsed> users);

    b_2 deleteExclude(int date, int appType);

    m<Long> insert(StatusUsed user);

    b_2 insertAll(Collection<? extends StatusUsed> users);

    long insertSyn(StatusUsed user);

    m<List<StatusUsed>> queryASynIn(int date);

    List<Integer> queryAppTypeList();

    int queryCountIn(int date);

    m<StatusUsed> queryLastOneBy(int date);

    List<StatusUsed> queryListOrderByTimeDesc();

    /**
     * The parameter name may not match the SQL the implementation uses, so check how that query
     * applies it.
     */
    StatusUsed queryOrderByTimeDesc(int offset);

    void update(StatusUsed user);

    b_2 updateASyn(StatusUsed user);
}
