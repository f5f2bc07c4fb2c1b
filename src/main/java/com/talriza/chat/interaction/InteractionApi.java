/*
 * Declares the callbacks through which interaction requests report results: follow state, likes,
 * comments, share links, video and MV details, deletion and pin changes. The outer interface has
 * no methods of its own; implementers receive results through the nested callback types.
 */
package com.talriza.chat.interaction;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import java.util.ArrayList;
import java.util.List;

public interface InteractionApi {

    /**
     * Pin results reach only callbacks that also implement this interface; otherwise
     * InteractionRepository drops them.
     */
    interface PinListener extends InteractionCallback {
        void onPinChanged(int pinFlag);
    }

    interface InteractionCallback {

        void onFollowingChecked(ArrayList<String> users);


        void onFollowChanged(String userId);


        /**
         * error receives the request's user data as an Integer, not a server error.
         */
        void onShareUrl(String shortUrl, String commonWaterUrl, String insWaterUrl, int error);


        void onVideoDetail(AfVideoInfo videoInfo);


        void onMvDetail(MvDetailInfo videoInfo);


        void onLiked(String creationId);


        void onDisliked(String creationId);


        void onUnliked(String creationId);


        void onCommentsLoaded(List<AfCommentInfo> commentInfoList);


        /**
         * comment is null when the response could not be parsed.
         */
        void onCommentPosted(AfCommentInfo comment);


        void onDeleted(String creationId);


        void onCommentLikeChanged(String likeCount);


        void onFollowed(String userId);


        void onFollowingStatus(boolean isFollowing);


        void onLikeStatus(boolean isFollowing);

        void onEnabled();


        void onDisabled();


        void onCancelled();

        void onVideoLikeChanged(String likes);

        void onFailureWithCode(int failureType, String error, int funcCode);

    }

}
