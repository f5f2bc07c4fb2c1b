package com.lannetro.downloadstatus.simple.download.protocol.friends;

import com.lannetro.downloadstatus.R2;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;

import d.a.g_2;

import f.a.k;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Builds placeholder friends with random local avatars for users without real friend data.
 */
public final class FakeFriendGenerator {
    public static final FakeFriendGenerator INSTANCE = new FakeFriendGenerator();

    /**
     * 可供随机选择的头像
     */
    private final static List<Integer> avatarIds = k.b(
            R2.drawable.status_local_avatar_1,
            R2.drawable.status_local_avatar_2,
            R2.drawable.status_local_avatar_3,
            R2.drawable.status_local_avatar_4,
            R2.drawable.status_local_avatar_5,
            R2.drawable.status_local_avatar_6,
            R2.drawable.status_local_avatar_7,
            R2.drawable.status_local_avatar_8,
            R2.drawable.status_local_avatar_9,
            R2.drawable.status_local_avatar_10,
            R2.drawable.status_local_avatar_11,
            R2.drawable.status_local_avatar_12
    );


    private FakeFriendGenerator() {

    }

    /**
     * Picks uniformly from the twelve avatars, so repeats are possible.
     */
    public int randomAvatarId() {
        return k.a(avatarIds, f.h.c_2.a);
    }

    /**
     * Returns count friends, each with a different avatar; zero or negative gives an empty list.
     */
    public List<FriendEntity> generateFriends(int count) {
        ArrayList<FriendEntity> friends = new ArrayList<>();
        if (count <= 0)
            return friends;
        HashSet<Integer> set = new HashSet<>();
        // The loop only ends once count distinct ids are found, so a count above 12 never returns.
        while (set.size() < count) {
            final int id = randomAvatarId();
            // A repeated avatar is skipped without adding a friend, keeping the avatars unique.
            if (!set.add(id)) continue;
            final FriendEntity friend = new FriendEntity();
            friend.setAvatarId(id);
            friends.add(friend);
        }
        return friends;
    }

    public g_2<List<FriendEntity>> loadFakeFriends() {
        // The list is generated once, when this is called, not each time someone subscribes.
        final g_2<List<FriendEntity>> list = g_2.a(generateFriends(5));
        return list;
    }

}
