/*
 * Declares the read, insert, update and delete operations for StatusHistory rows, most of them in
 * pairs: the Single or Completable form is subscribed to for its result, while the plain form
 * hands its result straight back to the caller.
 */
package com.lannetro.downloadstatus.simple.dao;

import io.reactivex.Completable;
import io.reactivex.Single;
import kotlin.Metadata;
import java.util.Collection;
import java.util.List;

@Metadata
public interface IStatusHistoryDao {
    Single<List<StatusHistory>> all();

    List<StatusHistory> allSyn();

    Single<Integer> allCountASyn();

    int allCount();

    StatusHistory query(long id);

    /**
     * Takes an id like query(long) but yields a list wrapped in a Single rather than one row.
     */
    Single<List<StatusHistory>> queryASyn(long id);

    /**
     * Overload of query that looks up by a cache file path and returns a list, unlike the id
     * overload.
     */
    List<StatusHistory> query(String cacheFilePath);

    /**
     * 查询得到当前来源应用对应的下载成功的图片列表
     */
    List<StatusHistory> queryDownloadSuccessBySourceType(int sourceType);

    int queryCountById(long id);

    /**
     * 查询得到当前来源应用对应的下载数据，并分页返回
     */
    List<StatusHistory> queryBySourceTypeAndPage(int sourceType, int index, int size);

    /**
     * 查询得到当前下载列表中，按时间排序的时间列表
     */
    Single<List<Integer>> queryCTime();

    /**
     * 查询得到当前来源应用中，对应时间的所有下载成功的数据列表
     */
    List<StatusHistory> queryDownloadSuccessByCTime(int cTime);

    List<StatusHistory> queryByCTime(int cTime);

    List<StatusHistory> queryBySourceTypeAndCTime(int sourceType, int cTime);

    int queryCountBy(int cTime);

    int queryPendingCountByType(int sourceType);

    Single<Long> insert(StatusHistory history);

    /**
     * Returns the long directly, as the plain counterpart of insert.
     */
    long insertSyn(StatusHistory history);

    Completable insertAll(Collection<? extends StatusHistory> historyList);

    Completable delete(StatusHistory history);

    Completable delete(Collection<? extends StatusHistory> historys);

    void update(StatusHistory statusHistory);

    Completable updateASyn(StatusHistory statusHistory);

}
