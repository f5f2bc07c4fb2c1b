/*
 * Declares the callback through which fetched popular-feed lists, liked video ids, galas info and
 * request failures are handed back to the caller.
 */
package com.talriza.chat.recommend.popular.protocol;

import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.ui.activity.home.feed.FeedEntity;

import java.util.List;

public interface PopularContract {

    interface PopularCallback {
        void onVideosLoaded(List<FeedEntity.FeedMarker> videos, Object object);
        void onLikesLoaded(List<String> likes);
        void onGalasInfoLoaded(GalasInfo galasInfo);
        void onRequestFailed(int code, String msg, int requestType);
    }
}
