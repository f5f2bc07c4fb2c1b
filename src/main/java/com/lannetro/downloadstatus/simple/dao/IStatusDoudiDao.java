package com.lannetro.downloadstatus.simple.dao;

import d.a.b_2;
import d.a.m;

import f.n;

import java.util.Collection;
import java.util.List;

@n
public interface IStatusDoudiDao {

    /**
     * Returns a deferred result that yields the new row id.
     */
    m<Long> insert(StatusDoudi doudi);

    /**
     * Runs on the calling thread and returns the row id straight away.
     */
    long insertSyn(StatusDoudi doudi);

    StatusDoudi queryByType(int type);

    /**
     * The query skips the newest row and returns the one after it, so step only sets a limit.
     */
    StatusDoudi queryOrderByTimeDesc(int step);

    List<StatusDoudi> queryListOrderByTimeDesc();

    /**
     * The stream fails when no row of that type exists, instead of giving null.
     */
    m<StatusDoudi> queryLastOneBy(int type);

    b_2 delete(StatusDoudi doudi);

    b_2 delete(Collection<? extends StatusDoudi> doudi);

    void update(StatusDoudi entity);

    b_2 updateASyn(StatusDoudi entity);

    /**
     * Returns the number of rows deleted.
     */
    int deleteByType(int type);

    m<List<StatusDoudi>> all();

}
