package com.talriza.chat.discover.common.protocal.impl;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.beans.UserProfileResponse;
import com.talriza.chat.discover.common.protocal.VideoListContract;
import com.talriza.chat.net.UseOkHttp;

import java.util.ArrayList;
import java.util.List;

public class VideoListModelImpl implements VideoListContract {
    private UseOkHttp http;
    private VideoListCallback callback;

    public VideoListModelImpl(VideoListCallback callback) {
        this.callback = callback;
        if (http == null) {
            http = new UseOkHttp();
        }
    }

    /**
     * Only id 0 sends a request; any other id does nothing and no callback fires. cursor is not
     * used.
     */
    public void fetchRefreshVideos(String cursor, String search, int id, int pageSize, boolean firstEnter) {
        if (id == 0) {
            // Page argument 1 marks a refresh; the more-videos path passes 2.
            http.getInvestVideoList(search, pageSize, 1, ret -> handleRefreshResponse(firstEnter, ret), (code, msg) -> handleRefreshError(code, msg));
        }
    }

    private void handleRefreshResponse(boolean firstEnter, UserProfileResponse ret) {
        List<ProfileInfo> dataList = ret.getData();
        List<AfVideoInfo> beanList = new ArrayList<>();
        // An empty data list still reports an empty refresh.
        for (ProfileInfo info : dataList) {
            beanList.add(AfVideoInfo.getAfVideoInfo(info));
        }
        callback.onRefreshVideos(beanList, firstEnter);
    }

    private void handleRefreshError(int code, String msg) {
        // Both the refresh and more paths report failures with request type 26.
        callback.onFailureWithCode(code, msg, 26);
    }

    /**
     * Like fetchMoreVideos's refresh counterpart, only id 0 sends a request.
     */
    public void fetchMoreVideos(String cursor, String search, int id, int pageSizem, boolean allowReport) {
        if (id == 0) {
            http.getInvestVideoList(search, pageSizem, 2, ret -> handleMoreResponse(allowReport, ret), (code, msg) -> handleMoreError(code, msg));
        }
    }

    private void handleMoreResponse(boolean allowReport, UserProfileResponse ret) {
        List<ProfileInfo> dataList = ret.getData();
        List<AfVideoInfo> beanList = new ArrayList<>();
        for (ProfileInfo info : dataList) {
            beanList.add(AfVideoInfo.getAfVideoInfo(info));
        }
        callback.onMoreVideos(beanList, allowReport);
    }

    private void handleMoreError(int code, String msg) {
        callback.onFailureWithCode(code, msg, 26);
    }
}
