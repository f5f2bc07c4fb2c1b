/*
 * Makes placeholder friends that carry only an avatar drawable id drawn from a fixed pool of
 * twelve, and is used as a singleton through INSTANCE. generateFriends keeps drawing until it has
 * the requested number of distinct avatars, and loadFakeFriends wraps five such friends in an
 * Observable.
 */
package com.lannetro.downloadstatus.simple.download.protocol.friends;

import com.lannetro.status.R;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;

import io.reactivex.Observable;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class FakeFriendGenerator {
    public static final FakeFriendGenerator INSTANCE = new FakeFriendGenerator();

    /**
     * 可供随机选择的头像
     */
    private final static List<Integer> avatarIds = CollectionsKt.listOf(
            R.drawable.status_local_avatar_1,
            R.drawable.status_local_avatar_2,
            R.drawable.status_local_avatar_3,
            R.drawable.status_local_avatar_4,
            R.drawable.status_local_avatar_5,
            R.drawable.status_local_avatar_6,
            R.drawable.status_local_avatar_7,
            R.drawable.status_local_avatar_8,
            R.drawable.status_local_avatar_9,
            R.drawable.status_local_avatar_10,
            R.drawable.status_local_avatar_11,
            R.drawable.status_local_avatar_12
    );


    private FakeFriendGenerator() {

    }

    /**
     * Picks uniformly from the twelve drawables using Kotlin's default random source, so repeated
     * calls can return the same id.
     */
    public int randomAvatarId() {
        return CollectionsKt.random(avatarIds, kotlin.random.Random.Default);
    }

    public List<FriendEntity> generateFriends(int count) {
        ArrayList<FriendEntity> friends = new ArrayList<>();
        // A zero or negative count returns an empty list without drawing any avatar.
        if (count <= 0)
            return friends;
        HashSet<Integer> set = new HashSet<>();
        // The set only counts distinct avatars, so a repeated draw is discarded and the loop ends
        // once count different ids exist; count therefore has to stay within the twelve available
        // avatars.
        while (set.size() < count) {
            final int id = randomAvatarId();
            if (!set.add(id)) continue;
            final FriendEntity friend = new FriendEntity();
            friend.setAvatarId(id);
            friends.add(friend);
        }
        return friends;
    }

    public Observable<List<FriendEntity>> loadFakeFriends() {
        // Observable.just takes a finished value, so the five friends are generated once when this
        // method runs, and every subscriber to the returned Observable sees that same list.
        final Observable<List<FriendEntity>> list = Observable.just(generateFriends(5));
        return list;
    }

}
