/*
 * Feed-item form of AfInvestInfo, tagged with the feed marker and parsed from JSON by
 * parseInvestFeed.
 */
package com.talriza.chat.ui.activity.home.feed;

import com.google.gson.JsonElement;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

public class InvestFeedInfo extends AfInvestInfo implements FeedEntity.FeedMarker{
    public static InvestFeedInfo parseInvestFeed(JsonElement json){
        InvestFeedInfo info = null;
        if(json != null){
            try{
                // Parses the same JSON twice, into this type and into an AfUserInfo; null input or
                // an exception, which is printed, yields null.
                info = JsonUtils.fromJson(json,InvestFeedInfo.class);
                if(info != null){
                    info.mUserinfo = JsonUtils.fromJson(json,AfUserInfo.class);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return info;
    }
}
