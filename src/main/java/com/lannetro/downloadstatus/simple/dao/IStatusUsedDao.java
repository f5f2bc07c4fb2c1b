package com.lannetro.downloadstatus.simple.dao;

import io.reactivex.Completable;
import io.reactivex.Single;
import kotlin.Metadata;
import java.util.Collection;
import java.util.List;

/**
 * Counterpart of IStatusOpenedDao for StatusUsed rows. Methods returning m or Completable are deferred,
 * while methods returning plain values or void run at once.
 */
@Metadata
public interface IStatusUsedDao {
    Single<List<StatusUsed>> all();

    Completable delete(StatusUsed user);

    Completable delete(Collection<? extends StatusUsed> users);

    Completable deleteExclude(int date, int appType);

    Single<Long> insert(StatusUsed user);

    Completable insertAll(Collection<? extends StatusUsed> users);

    long insertSyn(StatusUsed user);

    Single<List<StatusUsed>> queryASynIn(int date);

    List<Integer> queryAppTypeList();

    int queryCountIn(int date);

    Single<StatusUsed> queryLastOneBy(int date);

    List<StatusUsed> queryListOrderByTimeDesc();

    /**
     * Returns the row at that offset, newest first.
     */
    StatusUsed queryOrderByTimeDesc(int offset);

    void update(StatusUsed user);

    Completable updateASyn(StatusUsed user);
}
