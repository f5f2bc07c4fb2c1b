/*
 * Names which notice of which type to clear for a user. It is serialized through
 * BaseRequest.toJson, where the id goes out as clearId, the type as type, and userId under its
 * field name because it has no annotation.
 */
package com.talriza.chat.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.data.bean.NoticeInfo;

@Keep
public class NoticeDeleteRequest extends BaseRequest {

    @SerializedName("clearId")
    private long messageId;
    @SerializedName("type")
    private NoticeInfo.NoticeType messageType;

    private String userId;

    public NoticeDeleteRequest(String userId, NoticeInfo.NoticeType messageType, long messageId) {
        this.messageId = messageId;
        this.messageType = messageType;
        this.userId = userId;
    }

    public long getMessageId() {
        return messageId;
    }

    /**
     * The parameter is an int that widens into the long field. Ids above Integer.MAX_VALUE can
     * therefore be set only through the constructor.
     */
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public NoticeInfo.NoticeType getMessageType() {
        return messageType;
    }

    public void setMessageType(NoticeInfo.NoticeType messageType) {
        this.messageType = messageType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



}
