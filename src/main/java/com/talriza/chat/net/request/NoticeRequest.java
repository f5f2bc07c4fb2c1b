/*
 * Query for one page of a user's notices of one type, sent with the keys receiveId, type,
 * pageSize, messageId and clientMaxId.
 */
package com.talriza.chat.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.NoticeInfo;

@Keep
public class NoticeRequest {

    @SerializedName("receiveId")
    private String mUserId;

    @SerializedName("type")
    private NoticeInfo.NoticeType mType;

    @SerializedName("pageSize")
    private int mPageSize = 10;

    @SerializedName("messageId")
    private long mLastMessageId = 0;

    /**
     * 限定结果集的最大范围
     */
    @SerializedName("clientMaxId")
    private long restrictId = 0;

    /**
     * This is the only constructor, so it always overwrites the field defaults of 10 and 0. The
     * time argument is stored as restrictId and goes out as clientMaxId.
     */
    public NoticeRequest(String userId, NoticeInfo.NoticeType type, int pageSize, long lastMessageId, long time) {
        mUserId = userId;
        mType = type;
        mPageSize = pageSize;
        mLastMessageId = lastMessageId;
        restrictId = time;
    }

    public NoticeInfo.NoticeType getType() {
        return mType;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public long getLastMessageId() {
        return mLastMessageId;
    }

    public long getRestrictId() {
        return restrictId;
    }

    public String toJson(){
        return JsonUtils.toJson(this);
    }


}
