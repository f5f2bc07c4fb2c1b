/*
 * Notice list response parsed in two passes. JsonUtils first reads the body, then each notice's
 * body string is parsed again into a VideoInfo and attached to that notice.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.NoticeInfo;

import java.lang.reflect.Type;
import java.util.List;

@Keep
public class NoticeResponse extends BaseResponse{

    @SerializedName("unReadCount")
    private long unReadCount;

    @SerializedName("data")
    private List<NoticeInfo> data;


    public List<NoticeInfo> getData() {
        return data;
    }

    /**
     * Returns 0 when data is missing instead of throwing.
     */
    public int getDataSize(){
        return data== null?0 : data.size();
    }

    public int getCountInRange(){
        // Narrows the long unread count to an int.
        return (int) unReadCount;
    }


    public static NoticeResponse fromJson(String json) {
        NoticeResponse response = (NoticeResponse) JsonUtils.fromJson(json, (Type) NoticeResponse.class);
        // A null response or a missing list is returned as is, skipping the second pass.
        if (response == null || response.getData() == null) {
            return response;
        }

        for (NoticeInfo info : response.getData()) {
            info.setVideoInfo((NoticeInfo.VideoInfo) JsonUtils.fromJson(info.getBody(), (Type) NoticeInfo.VideoInfo.class));
        }

        return response;
    }
}
