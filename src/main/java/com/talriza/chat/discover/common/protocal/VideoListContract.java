package com.talriza.chat.discover.common.protocal;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.interaction.ResultListener;

import java.util.List;

public interface VideoListContract {
    interface VideoListCallback extends ResultListener{
        /**
         * Refresh results replace the list; firstEnter is passed back unchanged from the fetch
         * call.
         */
        void onRefreshVideos(List<AfVideoInfo> videoInfoList, boolean firstEnter);
        void onMoreVideos(List<AfVideoInfo> videoInfoList, boolean allowReport);
    }
}
