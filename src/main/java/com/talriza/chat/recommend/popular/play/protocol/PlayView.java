/*
 * Callbacks through which PlayPresenter hands video data, comments, like and follow state, status
 * messages and errors to the playback screen.
 */
package com.talriza.chat.recommend.popular.play.protocol;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import java.util.List;

public interface PlayView {
    void onPlayReset();

    /**
     * errorCode and msg come from the presenter's failure callback; failures with request code 21
     * never reach it.
     */
    void onError(int errorCode, String msg);

    void showVideoInfo(AfVideoInfo videoInfo);

    void showMvDetail(MvDetailInfo mvDetailInfo);

    void showComment(AfCommentInfo commentInfo);

    void showTitle(String title);

    /**
     * Receives the four values PlayPresenter gets from its onShareUrl callback.
     */
    void showUserInfo(String uid, String nick, String avatar, int followCount);

    void showComments(List<AfCommentInfo> data);

    void setLiked(boolean isLiked);

    void showCover(String cover);

    void setFollowed(boolean isFollowed);

    void showAuthor(String author);

    void showDescription(String description);

    void showStatus(String status);

    void showLabel(String label);

    void showTag(String tag);
}
