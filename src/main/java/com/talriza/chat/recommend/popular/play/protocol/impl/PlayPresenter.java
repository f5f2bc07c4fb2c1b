/*
 * Connects an InteractionRepository to a PlayView: the repository reports results through the
 * callback built in the constructor. Each forwarded result reaches the view only while one is
 * attached, so results arriving after detach are dropped. onRelease cancels every request of the
 * repository this presenter owns.
 */
package com.talriza.chat.recommend.popular.play.protocol.impl;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.interaction.InteractionApi;
import com.talriza.chat.interaction.InteractionRepository;
import com.talriza.chat.recommend.popular.play.protocol.PlayView;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import java.util.ArrayList;
import java.util.List;

public class PlayPresenter extends BasePresenter<PlayView> {

    /**
     * Created once per presenter in the constructor and cancelled in onRelease.
     */
    private InteractionRepository dataLoader;

    public PlayPresenter() {
        dataLoader = new InteractionRepository(new InteractionApi.InteractionCallback() {
            // Following lists, enable and disable events and dislike results are ignored; each
            // other callback only forwards to the view.
            @Override
            public void onFollowingChecked(ArrayList<String> followingList) {

            }

            @Override
            public void onEnabled() {

            }

            @Override
            public void onDisabled() {

            }

            @Override
            public void onVideoDetail(AfVideoInfo videoInfo) {
                if (isViewAttached()) {
                    getView().showVideoInfo(videoInfo);
                }
            }

            @Override
            public void onMvDetail(MvDetailInfo mvDetailInfo) {
                if (isViewAttached()) {
                    getView().showMvDetail(mvDetailInfo);
                }
            }

            @Override
            public void onFollowingStatus(boolean status) {
                if (isViewAttached()) {
                    getView().setFollowed(status);
                }
            }

            @Override
            public void onLikeStatus(boolean status) {
                if (isViewAttached()) {
                    getView().setLiked(status);
                }
            }

            // String results are routed as follows: onFollowed to showTitle, onVideoLikeChanged to
            // showCover, onCommentLikeChanged to showDescription, onFollowChanged to showAuthor,
            // onLiked to showStatus, onUnliked to showLabel and onDeleted to showTag.
            @Override
            public void onFollowed(String msg) {
                if (isViewAttached()) {
                    getView().showTitle(msg);
                }
            }

            @Override
            public void onVideoLikeChanged(String msg) {
                if (isViewAttached()) {
                    getView().showCover(msg);
                }
            }

            @Override
            public void onCommentLikeChanged(String msg) {
                if (isViewAttached()) {
                    getView().showDescription(msg);
                }
            }

            @Override
            public void onFollowChanged(String msg) {
                if (isViewAttached()) {
                    getView().showAuthor(msg);
                }
            }

            @Override
            public void onLiked(String msg) {
                if (isViewAttached()) {
                    getView().showStatus(msg);
                }
            }

            @Override
            public void onUnliked(String msg) {
                if (isViewAttached()) {
                    getView().showLabel(msg);
                }
            }

            @Override
            public void onFailureWithCode(int code, String msg, int requestCode) {
                if (isViewAttached()) {
                    // Failures with request code 21 are dropped without notice; any other code
                    // reaches onError with the original code and message.
                    if (requestCode == 21) {
                        return;
                    }
                    getView().onError(code, msg);
                }
            }

            @Override
            public void onCommentsLoaded(List<AfCommentInfo> data) {
                if (isViewAttached()) {
                    getView().showComments(data);
                }
            }

            @Override
            public void onCommentPosted(AfCommentInfo data) {
                if (isViewAttached()) {
                    getView().showComment(data);
                }
            }

            // A cancelled request resets the playback view through onPlayReset.
            @Override
            public void onCancelled() {
                if (isViewAttached()) {
                    getView().onPlayReset();
                }
            }

            @Override
            public void onDeleted(String msg) {
                if (isViewAttached()) {
                    getView().showTag(msg);
                }
            }

            @Override
            public void onDisliked(String msg) {

            }

            // The four values of a share-url result are shown as user info.
            @Override
            public void onShareUrl(String uid, String nick, String avatar, int followCount) {
                if (isViewAttached()) {
                    getView().showUserInfo(uid, nick, avatar, followCount);
                }
            }
        });
    }

    /**
     * Stops the repository's pending work through cancelAll; dataLoader is not recreated here.
     */
    @Override
    public void onRelease() {
        dataLoader.cancelAll();
    }
}
