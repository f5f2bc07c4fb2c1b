/*
 * Carries out every PersonDataSource request by delegating to one UseOkHttp client per instance.
 * Before each call, most methods stamp a typed callback with a request-type number and pass it as
 * both the success and the failure handler. The two follow lists pass their type number directly
 * to AfGetPersonFollowList and report through the raw listener instead. getReceivedLikes sets no
 * request type.
 */
package com.talriza.chat.me.common.model.impl;

import com.common.callback.DataCallback;
import com.network.callback.AfHttpResultListener;
import com.lannetro.common.me.bean.AfListNumInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.base.beans.UserProfileResponse;
import com.talriza.chat.me.common.model.PersonDataSource;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.UserDuetResponse;
import com.talriza.chat.net.response.VideosResponse;
import com.talriza.chat.stats.StatsState;

import java.util.List;

public class PersonNetworkDataSource implements PersonDataSource {

    private UseOkHttp httpClient;

    public PersonNetworkDataSource() {
        // The field is always null at this point, so each instance creates its own client.
        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
    }

    /**
     * 获取推荐用户列表
     *
     * @param uid      用户id
     * @param callback 回调
     */
    @Override
    public void getRecommendUsers(String uid, DataCallback<List<AfUserInfo>> callback){
        // 14 is also the type that getPersonVideoList sets, so the type alone does not tell these
        // two responses apart.
        callback.setRequestType(14);
        // Failures go through handleRecommendError rather than straight to the callback.
        httpClient.getRecommendUsersLite(uid, callback,
                (code, msg) -> handleRecommendError(callback, code, msg));

    }

    private static void handleRecommendError(DataCallback callback, int code, String msg) {
        // The server message is replaced by a fixed text; the code is passed through, together
        // with a fixed third argument.
        callback.onFailure(code, "bad response!", 39);
    }
    /**
     * 获取该用户收到的点赞数
     *
     * @param uid      用户id
     * @param callback 回调
     */
    @Override
    public void getReceivedLikes(String uid, DataCallback<Long> callback){
        // The same callback serves as both success and failure handler, and no request type is set
        // first.
        httpClient.getUserReceiveLikes(uid,callback,callback);
    }
    /**
     * 获取该用户的视频列表
     *
     * @param minTime    起始时间戳
     * @param userId     个人中心id
     * @param mStatsState
     */
    @Override
    public void getPersonVideoList(long minTime, String userId, StatsState mStatsState, DataCallback<VideosResponse> callback){
        callback.setRequestType(14);
        httpClient.AfGetPersonVideoListbyid(minTime,userId,callback,callback);
    }
    /**
     * 获取用户的duet列表
     *
     * @param offset    起始数字
     * @param id    用户id
     */
    @Override
    public void getDuetList(int offset, String id, DataCallback<UserDuetResponse> callback){
        callback.setRequestType(97);
        httpClient.getDuetListByUser(id,offset,callback,callback);
    }

    /**
     * 获取某用户的关注列表
     *
     * @param minTime   起始时间戳
     * @param userId    关注者的用户id
     * @param callback  回调
     */
    @Override
    public void getFollowingList(long minTime, String userId, AfHttpResultListener callback){

        // 15 is the type PersonFollowingPresenter checks for. userId is passed a second time in
        // the slot where getFollowerList passes null.
        httpClient.AfGetPersonFollowList(minTime,userId, 15,userId,callback);
    }
    /**
     * 获取某用户的粉丝列表
     *
     * @param minTime   起始时间戳
     * @param userId    被动访问的用户id
     * @param callback  回调
     */
    @Override
    public void getFollowerList(long minTime, String userId, AfHttpResultListener callback){

        // Type 16 marks follower responses, and no extra info is sent.
        httpClient.AfGetPersonFollowList(minTime, userId, 16,null, callback);
    }
    /**
     * 获取用户的列表数量信息
     *
     * @param userId   用户id
     * @param callback 回调
     */
    @Override
    public void getListNum(String userId, DataCallback<AfListNumInfo> callback){
        // getListNumById sets the same type 12, so a shared callback cannot tell the two apart by
        // type.
        callback.setRequestType(12);
        httpClient.getPersonListNum(userId, callback,callback);
    }
    @Override
    public void getListNumById(String userId, DataCallback<AfListNumInfo> callback){
        callback.setRequestType(12);
        httpClient.getPersonListNumbyid(userId,callback,callback);
    }
    /**
     * 获取用户profile视频列表
     *
     * @param mMinTime 起始时间戳
     * @param userId   用户ID
     */
    @Override
    public void getProfileVideos(long mMinTime, String userId, DataCallback<UserProfileResponse> callback){
        // 112 marks profile-video responses, and getLikeVideos uses 113.
        callback.setRequestType(112);
        httpClient.getUserProfileVideos(mMinTime,userId,callback,callback);
    }

    /**
     * 获取用户喜欢的视频列表
     *
     * @param mLikeMinTime 起始时间戳
     * @param userId   用户ID
     */
    @Override
    public void getLikeVideos(long mLikeMinTime, String userId, DataCallback<UserProfileResponse> callback){
        callback.setRequestType(113);
        httpClient.getUserLikeVideos(mLikeMinTime,userId,callback,callback);
    }
}
