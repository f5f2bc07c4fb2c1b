/*
 * Presenter for a PersonView that loads recommended users, list counts and received-like counts
 * through a network data source. It follows, unfollows and checks follow state through an
 * InteractionRepository. Data-source results reach the view through per-call callbacks. Follow
 * results arrive through one shared InteractionCallback given to the repository at construction,
 * and only its error, followed and following-status events reach the view. Each delivery to the
 * view checks isViewAttached first, so late results are dropped. A null or empty id makes every
 * load and query method return without a request.
 */
package com.talriza.chat.me.person.protocol.impl;

import android.text.TextUtils;

import com.common.callback.DataCallback;
import com.lannetro.common.me.bean.AfListNumInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.interaction.InteractionApi;
import com.talriza.chat.interaction.InteractionRepository;
import com.talriza.chat.me.common.model.PersonDataSource;
import com.talriza.chat.me.common.model.impl.PersonNetworkDataSource;
import com.talriza.chat.me.person.protocol.PersonView;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import java.util.ArrayList;
import java.util.List;

public class PersonPresenter extends BasePresenter<PersonView> {

    private PersonDataSource repository = new PersonNetworkDataSource();
    /**
     * One callback serves every request made through followHelper; the events this presenter does
     * not use are left empty.
     */
    private InteractionRepository followHelper = new InteractionRepository(new InteractionApi.InteractionCallback() {

        @Override
        public void onFailureWithCode(int code, String msg, int source) {
            if (isViewAttached()) {
                getView().showError(code, msg, source);
            }
        }

        @Override
        public void onFollowed(String userId) {
            if (isViewAttached()) {
                // The view receives the followed user's id as its message text.
                getView().showMessage(userId);
            }
        }

        @Override
        public void onFollowingStatus(boolean followed) {
            if (isViewAttached()) {
                getView().showFollowStatus(followed);
            }
        }

        @Override
        public void onFollowChanged(String userId) {
        }

        @Override
        public void onEnabled() {
        }

        @Override
        public void onDisabled() {
        }

        @Override
        public void onFollowingChecked(ArrayList<String> list) {
        }

        @Override
        public void onLiked(String videoId) {
        }

        @Override
        public void onUnliked(String videoId) {
        }

        @Override
        public void onVideoLikeChanged(String videoId) {
        }

        @Override
        public void onVideoDetail(AfVideoInfo userInfo) {
        }

        @Override
        public void onMvDetail(MvDetailInfo info) {
        }

        @Override
        public void onDeleted(String videoId) {
        }

        @Override
        public void onCommentLikeChanged(String commentId) {
        }

        @Override
        public void onCommentsLoaded(List<AfCommentInfo> comments) {
        }

        @Override
        public void onDisliked(String videoId) {
        }

        @Override
        public void onCommentPosted(AfCommentInfo comment) {
        }

        @Override
        public void onShareUrl(String thumbnailUrl, String videoId, String shareUrl, int lastVideoIndex) {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onLikeStatus(boolean liked) {
        }
    });

    public void loadUserList(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Failures arrive through onError, which carries no source, so 0 is passed to the view as
        // the source.
        repository.getRecommendUsers(id, new DataCallback<List<AfUserInfo>>() {
            @Override
            public void onDone(List<AfUserInfo> userInfoList) {
                if (isViewAttached()) {
                    getView().showUserList(userInfoList);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (isViewAttached()) {
                    getView().showError(code, msg, 0);
                }
            }
        });
    }

    /**
     * The caller's callback goes straight to the data source, so results reach it whether or not a
     * view is attached.
     */
    public void loadLongValue(String userId, DataCallback<Long> dataCallback) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        repository.getReceivedLikes(userId, dataCallback);
    }

    public void loadListNumInfo(String id){
        if (id==null||id.isEmpty()){
            return;
        }
        // The request is skipped entirely when no view is attached. The view is checked again on
        // arrival.
        if(isViewAttached()) {
            repository.getListNum(id,
                    new DataCallback<AfListNumInfo>() {

                        @Override
                        public void onDone(AfListNumInfo afListNumInfo) {
                            if(isViewAttached()) {
                                getView().showListNumInfo(afListNumInfo);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            if (isViewAttached()) {
                                getView().showError(code, msg, 0);
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as loadListNumInfo, but it goes through getListNumById and reports failures with
     * source 12 instead of 0. Both methods deliver success to showListNumInfo.
     */
    public void loadFansNum(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        if (isViewAttached()) {
            repository.getListNumById(id,
                    new DataCallback<AfListNumInfo>() {
                        @Override
                        public void onDone(AfListNumInfo afListNumInfo) {
                            if (isViewAttached()) {
                                getView().showListNumInfo(afListNumInfo);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            if (isViewAttached()) {
                                getView().showError(code, msg, 12);
                            }
                        }
                    });
        }
    }

    /**
     * No id check is made here. Any outcome comes back through the shared followHelper callback,
     * not a per-call one.
     */
    public void setFollow(String id,boolean follow) {
        if (follow) {
            followHelper.follow(id);
        } else {
            followHelper.unfollow(id);
        }

    }

    public void queryFollowState(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if(isViewAttached()) {
            // The answer arrives later through onFollowingStatus, which passes it to
            // showFollowStatus if the view is still attached.
            followHelper.checkFollowing(userId);
        }
    }
}
