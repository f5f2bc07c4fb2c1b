/*
 * Exposes the profile video list operations of IProfileInfoService by forwarding every call except
 * init(Context) to the object returned by ProfileInfoManager.Companion.getInstance(). That manager
 * holds all the state: the loaded profile list, the video list and the current entries. This class
 * has no fields of its own. The @Route annotation registers it with ARouter, so other code can
 * look it up by that path.
 */
package com.galviza.recommend.manager;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galviza.recommend.bean.RequestBean;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.beans.ProfileInfo;

import io.reactivex.Observable;

import kotlin.Metadata;

import retrofit2.Response;

import java.util.List;

@Metadata
@Route(path = "/recommend/profileinfo_manager")
public final class ProfileInfoService implements IProfileInfoService {
    @Override
    public void init(List<ProfileInfo> profileInfoList) {
        ProfileInfoManager.Companion.getInstance().init(profileInfoList);
    }

    @Override
    public void initVideoInfoList(List<? extends AfVideoInfo> videoInfoList) {
        ProfileInfoManager.Companion.getInstance().initVideoInfoList(videoInfoList);
    }

    @Override
    public AfVideoInfo getProfileDetail(String vid) {
        return ProfileInfoManager.Companion.getInstance().getProfileDetail(vid);
    }

    /**
     * Returns the manager's Observable unchanged and subscribes to nothing, so the caller picks
     * the schedulers and starts the request by subscribing.
     */
    @Override
    public Observable<Response<BaseResponse<List<AfVideoInfo>>>> onRefresh(RequestBean requestBean) {
        return ProfileInfoManager.Companion.getInstance().onRefresh(requestBean);
    }

    @Override
    public Observable<Response<BaseResponse<List<AfVideoInfo>>>> onLoadMore(RequestBean requestBean) {
        return ProfileInfoManager.Companion.getInstance().onLoadMore(requestBean);
    }

    @Override
    public AfVideoInfo getLastProfileInfo() {
        return ProfileInfoManager.Companion.getInstance().getLastProfileInfo();
    }

    @Override
    public void updateProfileInfo(AfVideoInfo videoInfo) {
        ProfileInfoManager.Companion.getInstance().updateProfileInfo(videoInfo);
    }

    @Override
    public void updateProfileInfoList(List<? extends AfVideoInfo> videoInfoList) {
        ProfileInfoManager.Companion.getInstance().updateProfileInfoList(videoInfoList);
    }

    @Override
    public void removeProfileInfo(String creationId) {
        ProfileInfoManager.Companion.getInstance().removeProfileInfo(creationId);
    }

    @Override
    public List<AfVideoInfo> getProfileInfoList() {
        return ProfileInfoManager.Companion.getInstance().getProfileInfoList();
    }

    /**
     * Does nothing, because the service keeps no state of its own that would need setting up from
     * the Context.
     */
    @Override
    public void init(Context context) {
    }
}
