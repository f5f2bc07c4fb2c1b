/*
 * Separates profile data requests from where the data comes from; PersonNetworkDataSource is the
 * implementation shown.
 */
package com.talriza.chat.me.common.model;

import com.common.callback.DataCallback;
import com.network.callback.AfHttpResultListener;
import com.lannetro.common.me.bean.AfListNumInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.base.beans.UserProfileResponse;
import com.talriza.chat.net.response.UserDuetResponse;
import com.talriza.chat.net.response.VideosResponse;
import com.talriza.chat.stats.StatsState;

import java.util.List;

/**
 * Loads profile-related data for a user. Most methods answer through a typed DataCallback; the
 * following and follower lists use the raw AfHttpResultListener.
 */
public interface PersonDataSource {
     void getRecommendUsers(String uid, DataCallback<List<AfUserInfo>> callback);

     void getReceivedLikes(String uid, DataCallback<Long> callback);

     /**
      * minTime is the start timestamp of the page, and userId names the profile owner.
      */
     void getPersonVideoList(long minTime, String userId, StatsState mStatsState, DataCallback<VideosResponse> callback);

     void getDuetList(int offset, String id, DataCallback<UserDuetResponse> callback);

     /**
      * This and getListNumById both deliver an AfListNumInfo, but the implementation reaches it
      * through different client calls.
      */
     void getListNum(String userId, DataCallback<AfListNumInfo> callback);

     void getListNumById(String userId, DataCallback<AfListNumInfo> callback);

     /**
      * The listener receives the request type, code, message, raw result and extra info, so the
      * caller must check the type and parse the result itself.
      */
     void getFollowingList(long minTime, String userId, AfHttpResultListener callback);

     /**
      * Uses the same raw-listener form as getFollowingList.
      */
     void getFollowerList(long minTime, String userId, AfHttpResultListener callback);

     void getLikeVideos(long minTime, String userId, DataCallback<UserProfileResponse> callback);

     void getProfileVideos(long minTime, String userId, DataCallback<UserProfileResponse> callback);


}
