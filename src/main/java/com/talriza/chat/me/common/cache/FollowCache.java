/*
 * Keeps process-wide follow state in a lazily created singleton: a list of user objects, the sets
 * of ids followed and unfollowed in this session, and a following count. changeFollowStatus is the
 * single entry point for a follow change. It updates both sets and the count, updates the matching
 * cached user, and copies the new count into CacheManager's user info. updateUserList refills the
 * user list and uses followedIds to decide which users to keep.
 */
package com.talriza.chat.me.common.cache;

import android.text.TextUtils;

import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.base.score.internal.ScoreManager;
import com.talriza.chat.data.CacheManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FollowCache {

    private static FollowCache instance;
    private List<AfUserInfo> followedUsers;
    private Set<String> followedIds;
    private Set<String> unfollowedIds;
    /**
     * Starts at 0, so call setFollowingCount with the server's value before changeFollowStatus
     * moves it up or down.
     */
    private AtomicInteger followingCount;

    private FollowCache() {
        this.followedUsers = new LinkedList<>();
        this.followedIds = new HashSet<>();
        this.unfollowedIds = new HashSet<>();
        this.followingCount = new AtomicInteger();
        this.followingCount.set(0);
    }

    public static FollowCache getInstance() {
        if (instance == null) {
            synchronized (FollowCache.class) {
                if (instance == null) {
                    instance = new FollowCache();
                }
            }
        }
        return instance;
    }

    /**
     * On the first fill every user is kept; on later fills, users whose id is already in
     * followedIds are dropped. For example, with followedIds {"b"} and a non-empty cache, the
     * input [a, b, c] leaves [a, c]. Every kept user is reset to not followed.
     */
    public void updateUserList(List<AfUserInfo> users) {
        if (this.followedUsers.isEmpty()) {
            for (AfUserInfo usr : users) {
                usr.setFollowStatus(false);
            }

            this.followedUsers.addAll(users);
        } else {
            this.followedUsers.clear();
            for (AfUserInfo usr : users) {
                if (this.isFollowed(usr)) {
                    continue;
                }
                usr.setFollowStatus(false);
                this.followedUsers.add(usr);
            }
        }
    }

    private void updateUserFollowStatus(String id, boolean isFollowed) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // Only the first user with a matching id is updated.
        for (AfUserInfo user : this.followedUsers) {
            if (id.equals(user.getUserId())) {
                user.setFollowStatus(isFollowed);
                break;
            }
        }
    }

    /**
     * Returns the cache's own list, so a caller that changes it changes the cache.
     */
    public List<AfUserInfo> getFollowedUsers() {
        return followedUsers;
    }

    public void setFollowingCount(int count) {
        this.followingCount.set(count);
    }

    /**
     * An empty id is ignored. Otherwise the count moves by one on every call, even when the id was
     * already in the target set. For example, with a count of 3, a follow gives 4 and a later
     * unfollow gives 3.
     */
    public void changeFollowStatus(String id, boolean isFollowed) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        int cnt;
        if (isFollowed) {
            this.unfollowedIds.remove(id);
            this.followedIds.add(id);
            cnt = this.followingCount.incrementAndGet();
            ScoreManager.getInstance().recordFollow(id);
        } else {
            this.followedIds.remove(id);
            this.unfollowedIds.add(id);
            cnt = this.followingCount.decrementAndGet();
        }
        updateUserFollowStatus(id, isFollowed);
        CacheManager.getInstance().getUserInfo().setFollowingNum(cnt);
    }

    /**
     * A null user or an empty id counts as not followed.
     */
    public boolean isFollowed(AfUserInfo user) {
        return (user != null && !TextUtils.isEmpty(user.getUserId())
                && this.followedIds.contains(user.getUserId()));
    }
}
