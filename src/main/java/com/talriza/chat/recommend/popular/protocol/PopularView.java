/*
 * Lists the results a popular-feed screen receives: profile videos, feed markers with an extra
 * object, liked ids, galas info, and failures tagged with a request type.
 */
package com.talriza.chat.recommend.popular.protocol;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.ui.activity.home.feed.FeedEntity;

import java.util.List;

public interface PopularView {

    void onProfileVideosLoaded(List<AfVideoInfo> videos);

    void onVideosLoaded(List<FeedEntity.FeedMarker> videos, Object object);

    void onLikesLoaded(List<String> likes);

    void onGalasInfoLoaded(GalasInfo galasInfo);

    void onRequestFailed(int code, String msg, int requestType);
}
