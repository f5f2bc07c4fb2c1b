/*
 * Contract for Instagram access, implemented by StatusInsServiceImpl. It covers login and cookie
 * state, raw page calls that return JSON, and story and full-detail loading. It turns posts or
 * saved records into selectable items and saves the chosen ones, handing back their ids as Longs.
 * @Keep protects it from shrinking so ARouter can find it.
 */
package com.lannetro.downloadstatus.simple.download.protocol;

import androidx.annotation.Keep;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.google.gson.JsonObject;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.bean.ins.FullDetailModel;
import com.lannetro.downloadstatus.simple.bean.ins.StoryModel;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;

import io.reactivex.Observable;
import java.util.List;

@Keep
public interface IStatusInsService extends IProvider {

    Observable<JsonObject> callResult(String postQueryHash, String s);

    boolean hasLogin();

    String loadCookies();

    Observable<StoryModel> loadFriends(String uid);

    Observable<FullDetailModel> loadFriendFullDetailModel(String url, String uid);

    Observable<List<ImageSelectInfo>> loadFriendFullDetail(String url, String uid);

    Observable<List<ImageSelectInfo>> loadMultipleFilesDetail(List<? extends StatusHistory> record);

    Observable<List<Long>> downloadSelectedFiles(List<? extends ImageSelectInfo> selectedFiles);

    Observable<List<FriendEntity>> loadIns5FriendsWithStatus();
}
