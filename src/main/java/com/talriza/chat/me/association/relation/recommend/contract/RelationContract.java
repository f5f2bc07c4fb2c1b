/*
 * Declares the callbacks that a relation screen receives from RelationPresenter; every method has
 * an empty default, so a view overrides only the results it needs, and failures arrive through
 * onFailure inherited from ResultListener.
 */
package com.talriza.chat.me.association.relation.recommend.contract;

import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.interaction.ResultListener;

import java.util.ArrayList;
import java.util.List;

public interface RelationContract {

    interface RelationView extends ResultListener {

        default void onUserIdReceived(String userId) {
        }

        default void onVideosLoaded(ArrayList<AfVideoInfo> videos, boolean isContactVideo) {

        }

        default void onCreationIdsLoaded(List<String> ids) {

        }

        default void onUsersLoaded(List<AfUserInfo> users, boolean isContactSearch) {
        }

        default void onFollowedIdsLoaded(List<String> ids) {
        }

        default void showFollowingCount(int count) {

        }

    }
}
