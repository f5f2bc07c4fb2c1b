/*
 * Declares the operations of a video list service as an ARouter provider, so an implementation can
 * be looked up through ARouter. The operations fill and edit an in-memory list of AfVideoInfo and
 * fetch pages as Retrofit responses.
 */
package com.galviza.recommend.manager;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.galviza.recommend.bean.RequestBean;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.beans.ProfileInfo;

import io.reactivex.Observable;

import retrofit2.Response;

import java.util.List;

public interface IProfileInfoService extends IProvider {

    void init(List<ProfileInfo> profileInfoList);

    void initVideoInfoList(List<? extends AfVideoInfo> videoInfoList);

    AfVideoInfo getProfileDetail(String vid);

    AfVideoInfo getLastProfileInfo();

    void updateProfileInfo(AfVideoInfo videoInfo);

    void updateProfileInfoList(List<? extends AfVideoInfo> videoInfoList);

    void removeProfileInfo(String creationId);

    /**
     * ProfileInfoManager has matching public methods; its refresh clears the list before
     * requesting, and its load-more keeps the list and appends.
     */
    Observable<Response<BaseResponse<List<AfVideoInfo>>>> onRefresh(RequestBean requestBean);

    Observable<Response<BaseResponse<List<AfVideoInfo>>>> onLoadMore(RequestBean requestBean);

    List<AfVideoInfo> getProfileInfoList();
}
