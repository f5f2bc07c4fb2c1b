package com.talriza.chat.discover.common.protocal.impl;

import com.network.callback.AfHttpResultListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.discover.common.bean.AfBannerInfo;
import com.talriza.chat.discover.common.protocal.BannerModel;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.request.FollowRequest;

import java.util.ArrayList;
import java.util.List;

public class BannerModelImpl implements AfHttpResultListener,BannerModel {
    private UseOkHttp http;
    private BannerModelCallback callback;

    public BannerModelImpl(BannerModelCallback callback){
        this.callback = callback;
        if(http == null) {
            http = new UseOkHttp();
        }
    }

    public void loadBanners(){
        // Success goes through _handleBanners; failure goes straight to onError.
        http.getBannerList(this::_handleBanners, (code, msg) -> handleError(code, msg));
    }

    /**
     * A null list yields an empty result rather than no callback; entries with bannerType 0 or
     * below are dropped.
     */
    private void _handleBanners(List bannerList){
        List<AfBannerInfo> bannerInfoList = new ArrayList<>();
        if(bannerList != null) {
            for(AfBannerInfo bannerInfo : (List<AfBannerInfo>)bannerList){
                if(bannerInfo.bannerType > 0){
                    bannerInfoList.add(bannerInfo);
                }
            }
        }

        callback.onBannersLoaded(bannerInfoList);
    }

    private void handleError(int code, String msg) {
        callback.onError(code, msg);
    }

    public void followUser(String userId, boolean follow){
        FollowRequest request = new FollowRequest(userId,follow);
        String json = request.toJson();
        // The JSON is passed twice; the second copy comes back as requestData, which the follow
        // success case reads as the user id.
        http.Follow(json, json, this);
    }

    @Override
    public void AfOnResult(int taskType, int resultCode, String msg, Object responseData, Object requestData) {
        if (callback != null) {
            // Any non-zero result code becomes onError, whatever the task type.
            if (resultCode == 0) {
                switch (taskType) {
                    case 42:
                        //首页-轮播图
                        try {
                            String response = (String) responseData;

                            JsonObject parent = JsonUtils.parseObject(response);
                            JsonArray json = parent.getAsJsonArray("data");

                            List<AfBannerInfo> bannerInfoList = new ArrayList<>();
                            // Each element is reparsed from its JSON text; the same bannerType
                            // above zero filter as _handleBanners applies.
                            for (JsonElement data : json){
                                AfBannerInfo bannerInfo = AfBannerInfo.parseFromJson(data.toString());
                                if(bannerInfo.bannerType > 0){
                                    bannerInfoList.add(bannerInfo);
                                }
                            }
                            callback.onBannersLoaded(bannerInfoList);
                        } catch (Exception e) {

                        }
                        break;
                    case 4://点击关注
                        // This relies on requestData being a String.
                        String userId = (String) requestData;
                        callback.onFollowSuccess(userId);
                        break;
                }
            } else {
                callback.onError(resultCode,msg);
            }
        }
    }
}
