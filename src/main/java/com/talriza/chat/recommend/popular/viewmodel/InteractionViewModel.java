/*
 * Base view model that creates an InteractionRepository with itself as the listener and gives
 * every InteractionApi.PinListener callback an empty body. Subclasses override only the callbacks
 * they turn into LiveData updates. Results for the remaining callbacks are dropped. The repository
 * is built during field initialisation, before any subclass constructor body runs, so subclass
 * request methods can use it from the start.
 */
package com.talriza.chat.recommend.popular.viewmodel;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.talriza.chat.interaction.InteractionApi;
import com.talriza.chat.interaction.InteractionRepository;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel的基类
 */

public class InteractionViewModel extends com.talriza.chat.base.viewmodel.BaseViewModel implements InteractionApi.PinListener {
    /**
     * Receives this so its results return through the callbacks below. The field is protected and
     * non-final, which is why subclasses null-check it before each request.
     */
    protected InteractionRepository presenter = new InteractionRepository(this);

    @Override
    public void onShareUrl(String url, String caption, String videoId, int position) {

    }

    @Override
    public void onFollowed(String userId) {

    }

    @Override
    public void onUnliked(String videoId) {

    }

    @Override
    public void onLiked(String videoId) {

    }

    @Override
    public void onFollowingStatus(boolean following) {

    }

    @Override
    public void onFollowingChecked(ArrayList<String> follows) {

    }

    @Override
    public void onLikeStatus(boolean liked) {

    }

    @Override
    public void onVideoDetail(AfVideoInfo data) {

    }

    @Override
    public void onMvDetail(MvDetailInfo data) {

    }

    @Override
    public void onCommentPosted(AfCommentInfo info) {

    }

    @Override
    public void onCommentsLoaded(List<AfCommentInfo> datas) {

    }

    @Override
    public void onDisliked(String videoId) {

    }

    @Override
    public void onDeleted(String commentId) {

    }

    @Override
    public void onVideoLikeChanged(String videoId) {

    }

    @Override
    public void onCommentLikeChanged(String commentId) {

    }

    @Override
    public void onFollowChanged(String userId) {

    }

    /**
     * Empty here; PlayListViewModel overrides it to publish the failure together with its current
     * position.
     */
    @Override
    public void onFailureWithCode(int group, String videoId, int code) {

    }

    @Override
    public void onPinChanged(int pin) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onEnabled() {

    }

    @Override
    public void onDisabled() {

    }
}
