/*
 * Holds the data object of the news response: one list bean under official_news and one under
 * tutorial_news.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
class ComposeNewsInfo {


    @SerializedName("official_news")
    public NewsInfoListBean official_news;
    @SerializedName("tutorial_news")
    public TutorialInfoListBean tutorial_news;

}
