/*
 * Contract for an ARouter provider covering login state, common setup from a Context, follow
 * checks, user and profile fetches, cache clearing and the login type.
 */
package com.lannetro.common.main.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.beans.ProfileInfo;

import io.reactivex.Observable;
import retrofit2.Response;
public interface IMainCommonService extends IProvider {
    /**
     * 设置登录状态
     *
     * @param loginState
     */
    void setLoginState(int loginState);


    void setLoginStateWithMessage(int loginState, String message);


    void release();

    void refreshLoginState();

    void initCommon(Context context);

    boolean isFollowing(long uid);

    /**
     * Both fetches return the raw Retrofit Response, so callers can check the HTTP status before
     * reading the BaseResponse body.
     */
    Observable<Response<BaseResponse<Object>>> fetchUserInfo(String uid);

    Observable<Response<BaseResponse<ProfileInfo>>> fetchProfile(String uid);

    void clearCache();

    int getLoginType();
}
