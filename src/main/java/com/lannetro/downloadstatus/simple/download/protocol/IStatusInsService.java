package com.lannetro.downloadstatus.simple.download.protocol;

import androidx.annotation.Keep;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.google.gson.o;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.bean.ins.FullDetailModel;
import com.lannetro.downloadstatus.simple.bean.ins.StoryModel;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;

import d.a.g_2;

import java.util.List;

/**
 * ARouter provider for the Instagram-side status features, kept so the router can look it up by
 * name.
 */
@Keep
public interface IStatusInsService extends IProvider {

    g_2<o> callResult(String postQueryHash, String s);

    boolean hasLogin();

    /**
     * Always returns a cookie header string, with empty values when not logged in.
     */
    String loadCookies();

    g_2<StoryModel> loadFriends(String uid);

    g_2<FullDetailModel> loadFriendFullDetailModel(String url, String uid);

    g_2<List<ImageSelectInfo>> loadFriendFullDetail(String url, String uid);

    /**
     * Records already saved in history come back with selection disabled.
     */
    g_2<List<ImageSelectInfo>> loadMultipleFilesDetail(List<? extends StatusHistory> record);

    /**
     * Emits the ids of the saved records, or fails with LoadEmptyException when nothing was saved.
     */
    g_2<List<Long>> downloadSelectedFiles(List<? extends ImageSelectInfo> selectedFiles);

    g_2<List<FriendEntity>> loadIns5FriendsWithStatus();
}
