/*
 * Fetches follower pages and follow states for the follower screen and forwards each answer to the
 * attached view. Pages come from PersonNetworkDataSource through loadFollowers. Follow checks and
 * follow or unfollow actions go through an InteractionRepository whose callback is built in the
 * constructor. Of that callback only the failure, following-checked and followed methods reach the
 * view; the others have empty bodies. Every forward first checks isViewAttached, so answers
 * arriving after the view detaches are dropped.
 */
package com.talriza.chat.me.association.relation.follower.protocol.impl;

import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.interaction.InteractionApi;
import com.talriza.chat.interaction.InteractionRepository;
import com.talriza.chat.me.association.relation.follower.protocol.PersonFollowerView;
import com.talriza.chat.me.common.model.PersonDataSource;
import com.talriza.chat.me.common.model.impl.PersonNetworkDataSource;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import java.util.ArrayList;
import java.util.List;

import com.network.callback.AfHttpResultListener;
public class PersonFollowerPresenter extends BasePresenter<PersonFollowerView> {

    /**
     * Source of follower pages, set in the constructor.
     */
    private PersonDataSource followerApi;
    /**
     * Runs follow checks and follow or unfollow requests; their answers come back through the
     * callback below.
     */
    private InteractionRepository followManager;

    public PersonFollowerPresenter() {
        followManager = new InteractionRepository(new InteractionApi.InteractionCallback() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailureWithCode(int reqCode, String message, int reqType) {
                // Any failed interaction, whatever its request type, is reported to the view as a
                // list error, so the view's retry or error display runs.
                if (isViewAttached()) {
                    getView().onError(reqCode, message);
                }
            }

            @Override
            public void onEnabled() {

            }

            @Override
            public void onDisabled() {

            }

            @Override
            public void onVideoDetail(AfVideoInfo info) {

            }

            @Override
            public void onMvDetail(MvDetailInfo info) {

            }

            @Override
            public void onCommentPosted(AfCommentInfo info) {

            }

            @Override
            public void onCommentsLoaded(List<AfCommentInfo> infos) {

            }

            @Override
            public void onCommentLikeChanged(String commentId) {

            }

            @Override
            public void onShareUrl(String type, String link, String desc, int flag) {

            }

            @Override
            public void onFollowingStatus(boolean following) {

            }

            @Override
            public void onFollowingChecked(ArrayList<String> followedIds) {
                // Answer to updateFollowStates: the ids among the checked users that are followed.
                if (isViewAttached()) {
                    getView().onFollowStateChanged(followedIds);
                }
            }

            @Override
            public void onFollowed(String jsonResult) {
                // Answer to setFollowState; the raw JSON is passed unchanged to the view's
                // onUnfollowSuccess.
                if (isViewAttached()) {
                    getView().onUnfollowSuccess(jsonResult);
                }
            }

            @Override
            public void onFollowChanged(String userId) {

            }

            @Override
            public void onVideoLikeChanged(String videoId) {

            }

            @Override
            public void onLikeStatus(boolean isLike) {

            }

            @Override
            public void onLiked(String videoId) {

            }

            @Override
            public void onUnliked(String videoId) {

            }

            @Override
            public void onDeleted(String id) {

            }

            @Override
            public void onDisliked(String videoId) {

            }
        });
        followerApi = new PersonNetworkDataSource();
    }

    public void loadFollowers(long cursor, String userId) {
        // The listener answers asynchronously; this method returns before any result.
        followerApi.getFollowerList(cursor, userId, new AfHttpResultListener() {
            @Override
            public void AfOnResult(int reqId, int code, String desc, Object data, Object requestData) {
                // Only results with request id 16 are handled; other ids get no callback.
                if (reqId == 16) {
                    // Code 0 is success; any other code goes to onError with the server's
                    // description.
                    if (code == 0) {
                        try {
                            // Expects data.followers in the JSON held in data. If parsing fails the
                            // error is only printed and the view gets no callback, so no error
                            // view is shown.
                            List<AfUserInfo> users = JsonUtils.parseList(JsonUtils.parseObject((String) data).getAsJsonObject("data").getAsJsonArray("followers"), AfUserInfo.class);
                            if (isViewAttached()) {
                                getView().onFollowersLoaded(users);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (isViewAttached()) {
                            getView().onError(code, desc);
                        }
                    }
                }
            }
        });
    }

    public void updateFollowStates(ArrayList<String> userIds) {
        // The answer arrives in onFollowingChecked, or in onFailureWithCode on failure.
        followManager.checkFollowingList(userIds);
    }

    public void setFollowState(String userId, boolean follow) {
        // The outcome arrives in onFollowed, or in onFailureWithCode on failure.
        if (follow) {
            followManager.follow(userId);
        } else {
            followManager.unfollow(userId);
        }
    }
}
