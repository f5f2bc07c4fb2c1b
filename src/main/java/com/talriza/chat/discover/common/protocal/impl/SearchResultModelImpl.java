package com.talriza.chat.discover.common.protocal.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.network.callback.AfHttpResultListener;
import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.discover.common.protocal.SearchResultModel;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchResultModelImpl implements AfHttpResultListener,SearchResultModel {
    private UseOkHttp http;
    private SearchResultModelCallback callback;

    public SearchResultModelImpl(SearchResultModelCallback callback) {
        this.callback = callback;
        if (http == null) {
            http = new UseOkHttp();
        }
    }

    public void search(String searchContent, int searchType, int pageSize,long page) {
        // This model registers itself as the callback, so results arrive in AfOnResult.
        http.searchList(searchContent, searchType, pageSize,page, this);
    }

    @Override
    public void AfOnResult(int taskType, int resultCode, String msg, Object responseData, Object requestData) {
        if (callback != null) {
            if (resultCode == 0) {
                switch (taskType) {
                    case 50://搜索列表数据
                        // The lists are created before parsing so a failure part way still
                        // delivers whatever was parsed, in field order users, hashtags, music,
                        // duets.
                        List<AfUserInfo> userInfoList = new ArrayList<>();
                        List<AfInvestInfo> investInfoList = new ArrayList<>();
                        List<AfMusicColletInfo> musicList = new ArrayList<>();
                        List<AfDuetInfo> duetList = new ArrayList<>();
                        try {
                            String response = (String) responseData;
                            JsonObject parent = JsonUtils.parseObject(response);
                            JsonObject data = parent.getAsJsonObject("data");

                            JsonArray userList = data.getAsJsonArray("user_list");
                            JsonArray investList = data.getAsJsonArray("hashtag_list");
                            JsonArray ablumList = data.getAsJsonArray("musicList");
                            JsonArray duetInfoList = data.getAsJsonArray("duetList");

                            // If a key such as user_list is missing its array is null, the loop
                            // throws, and every later list stays empty.
                            for (JsonElement obj : userList) {
                                AfUserInfo info = AfUserInfo.parseFromJson(obj.toString());
                                userInfoList.add(info);
                            }

                            for (JsonElement obj : investList) {
                                AfInvestInfo info = AfInvestInfo.parseFromJson(obj);
                                investInfoList.add(info);
                            }

                            for (JsonElement obj : ablumList) {
                                AfMusicColletInfo info = AfMusicColletInfo.parseFromJson(obj);
                                musicList.add(info);
                            }

                            for (JsonElement obj : duetInfoList) {
                                AfDuetInfo info = AfDuetInfo.parseFromJson(obj);
                                duetList.add(info);
                            }

                        } catch (Exception e) {

                        }
                        // This is reached even after a parse failure, which also clears the
                        // presenter's searching flag.
                        callback.onSearchResult(userInfoList, investInfoList, musicList, duetList, requestData);
                        break;
                }
            } else {
                // The task type is passed as requestType, and requestData is passed back as the
                // search tag.
                callback.onSearchError(taskType,resultCode, msg,requestData);
            }
        }


    }
}
