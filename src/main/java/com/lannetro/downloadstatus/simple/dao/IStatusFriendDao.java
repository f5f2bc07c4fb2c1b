/*
 * Data-access contract for FriendEntity rows, looked up by user key, app type, show flag or seen
 * flag, with counts, bulk inserts and removal of old rows by type. Some lookups come both as a
 * blocking method and as a Single, such as query and queryASyn.
 */
package com.lannetro.downloadstatus.simple.dao;

import io.reactivex.Completable;
import io.reactivex.Single;
import kotlin.Metadata;
import java.util.Collection;
import java.util.List;

@Metadata
public interface IStatusFriendDao {
    Single<List<FriendEntity>> all();

    Single<Long> insert(FriendEntity friend);

    long insertSyn(FriendEntity friend);

    List<FriendEntity> queryOrderShow(int type);

    List<FriendEntity> queryByShow(int appType, int i);

    Single<List<FriendEntity>> queryBySeen(int appType, int seen);

    FriendEntity query(String userPk);

    Single<FriendEntity> queryASyn(String userPk);

    int queryCountBy(int type);

    Completable insertAll(Collection<? extends FriendEntity> friend);

    void update(FriendEntity friend);

    Completable delete(Collection<? extends FriendEntity> friend);

    Completable delete(FriendEntity friend);

    Completable deleteOld(int type);

    Completable updateASyn(FriendEntity friend);

}
