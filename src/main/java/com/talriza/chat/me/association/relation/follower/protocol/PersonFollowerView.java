/*
 * Callbacks through which PersonFollowerPresenter returns a follower page, an error, the followed
 * ids, or a follow action's JSON result.
 */
package com.talriza.chat.me.association.relation.follower.protocol;

import com.lannetro.common.me.bean.AfUserInfo;

import java.util.List;

public interface PersonFollowerView {
    void onFollowersLoaded(List<AfUserInfo> userList);

    void onError(int errCode, String errMsg);

    void onFollowStateChanged(List<String> followedIds);

    void onUnfollowSuccess(String followState);
}
