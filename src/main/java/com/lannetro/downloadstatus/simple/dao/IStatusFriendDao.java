package com.lannetro.downloadstatus.simple.dao;

import d.a.b_2;
import d.a.m;

import f.n;

import java.util.Collection;
import java.util.List;

@n
public interface IStatusFriendDao {
    m<List<FriendEntity>> all();

    m<Long> insert(FriendEntity friend);

    long insertSyn(FriendEntity friend);

    /**
     * Runs on the calling thread.
     */
    List<FriendEntity> queryOrderShow(int type);

    List<FriendEntity> queryByShow(int appType, int i);

    /**
     * Returns a deferred list.
     */
    m<List<FriendEntity>> queryBySeen(int appType, int seen);

    /**
     * Returns null when no friend has that userPk.
     */
    FriendEntity query(String userPk);

    m<FriendEntity> queryASyn(String userPk);

    /**
     * Runs on the calling thread and returns the count straight away.
     */
    int queryCountBy(int type);

    b_2 insertAll(Collection<? extends FriendEntity> friend);

    void update(FriendEntity friend);

    b_2 delete(Collection<? extends FriendEntity> friend);

    b_2 delete(FriendEntity friend);

    /**
     * The work is deferred; nothing is deleted until the result is subscribed to.
     */
    b_2 deleteOld(int type);

    b_2 updateASyn(FriendEntity friend);

}
