/*
 * Data-access contract for StatusDoudi rows, each holding an app type with show and click times.
 * Single and Completable methods only describe the work, which runs when subscribed; the others
 * run at once on the caller's thread.
 */
package com.lannetro.downloadstatus.simple.dao;

import io.reactivex.Completable;
import io.reactivex.Single;
import kotlin.Metadata;
import java.util.Collection;
import java.util.List;

@Metadata
public interface IStatusDoudiDao {

    Single<Long> insert(StatusDoudi doudi);

    long insertSyn(StatusDoudi doudi);

    /**
     * Returns null when no row has the type, where queryLastOneBy reports an error instead.
     */
    StatusDoudi queryByType(int type);

    /**
     * The query skips step rows, newest first, and returns the one after them.
     */
    StatusDoudi queryOrderByTimeDesc(int step);

    List<StatusDoudi> queryListOrderByTimeDesc();

    Single<StatusDoudi> queryLastOneBy(int type);

    Completable delete(StatusDoudi doudi);

    Completable delete(Collection<? extends StatusDoudi> doudi);

    void update(StatusDoudi entity);

    Completable updateASyn(StatusDoudi entity);

    int deleteByType(int type);

    Single<List<StatusDoudi>> all();

}
