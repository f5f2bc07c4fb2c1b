/*
 * Response whose data holds two list beans, official news and tutorials. fromJson parses the whole
 * body, and the getters reach through data into each bean's list.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.TutorialInfo;

import java.lang.reflect.Type;
import java.util.List;

@Keep
public class ListOfficalNewsDataResponse extends BaseResponse {

    @SerializedName("data")
    public ComposeNewsInfo data;

    public static ListOfficalNewsDataResponse fromJson(String json) {
        return (ListOfficalNewsDataResponse) JsonUtils.fromJson(json, (Type) ListOfficalNewsDataResponse.class);
    }


    public List<NewsInfo> getOfficalData() {
        // Requires data and official_news to be present, or this chain throws
        // NullPointerException. getTutorialData needs tutorial_news in the same way.
        return data.official_news.list;

    }

    public List<TutorialInfo> getTutorialData() {
        return data.tutorial_news.list;
    }


}
