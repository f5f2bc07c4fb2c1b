/*
 * One page of news items, with the items under list and the has_next flag beside them.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.data.bean.NewsInfo;

import java.util.List;

@Keep
class NewsInfoListBean   { 

    @SerializedName("has_next")
    public boolean hasNext;
    @SerializedName("list")
    public List<NewsInfo> list;
}
