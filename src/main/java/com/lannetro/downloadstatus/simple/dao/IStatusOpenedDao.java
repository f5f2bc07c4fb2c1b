/*
 * Declares the queries, inserts, updates and deletes for StatusOpened rows; methods returning
 * Single or Completable are the deferred forms, and the others hand their result straight back to
 * the caller.
 */
package com.lannetro.downloadstatus.simple.dao;

import io.reactivex.Completable;
import io.reactivex.Single;
import kotlin.Metadata;
import java.util.Collection;
import java.util.List;

@Metadata
public interface IStatusOpenedDao {
    Single<List<StatusOpened>> all();

    /**
     * history id 集合
     */
    List<Integer> query(int cTime);

    Single<List<StatusOpened>> queryASynIn(int cTime);

    int queryCountIn(int cTime);

    /**
     * Overload of queryCountIn that adds sourceType; the number of int arguments decides which
     * overload is called.
     */
    int queryCountIn(int sourceType, int cTime);

    StatusOpened queryLastOneIn(int cTime);

    StatusOpened queryOrderByTimeDesc(int statusHistoryId);

    Single<StatusOpened> queryLastOneBy(int sourceType, int cTime);

    Single<Long> insert(StatusOpened status);

    long insertSyn(StatusOpened status);

    Completable insertAll(Collection<? extends StatusOpened> openedList);

    Completable delete(StatusOpened status);

    Completable delete(Collection<? extends StatusOpened> openedList);

    /**
     * Unlike the delete overloads, returns a plain int rather than a Completable.
     */
    int deleteExclude(int cTime, int sourceType);

    void update(StatusOpened statusOpened);

    Completable updateASyn(StatusOpened statusOpened);

}
