package com.talriza.chat.me.association.relation.following.protocol;

import com.lannetro.common.me.bean.AfUserInfo;

import java.util.List;

/**
 * 打开某用户的关注用户页面接口协议
 */
public interface FollowingView {

    /**
     * 展示某用户的关注用户列表
     * @param infos 关注用户列表
     */
    void showFollowingList(List<AfUserInfo> infos);

    /**
     * 展示本地已关注的用户id集合
     * @param ids 已关注用户id集合
     */
    void showFollowedIds(List<String> ids);

    /**
     * 错误码
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void showError(int errorCode, String errorMsg);

    /**
     * toast
     * @param toastMsg 提示信息
     */
    void showToast(String toastMsg);

    void onFollowResult(String jsonResult);
}
