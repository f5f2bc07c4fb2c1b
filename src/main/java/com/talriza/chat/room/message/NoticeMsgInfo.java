/*
 * Immutable record of a notice notification: the NoticeInfo payload, its source and message id, a
 * large-style flag, a push-SDK flag and an optional NotificationStat, serialized by Gson under
 * fixed keys. The constructor rejects a null notice, source or message id; equals, hashCode and
 * toString all cover the six fields.
 */
package com.talriza.chat.room.message;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.NotificationStat;

import kotlin.jvm.internal.Intrinsics;
public final class NoticeMsgInfo {
    @SerializedName("noticeInfo")
    private final NoticeInfo noticeInfo;
    @SerializedName("source")
    private final String source;
    @SerializedName("messageId")
    private final String messageId;
    @SerializedName("largeStyle")
    private final boolean largeStyle;
    @SerializedName("isFromPushSdk")
    private final boolean fromPushSdk;
    @SerializedName("showInfo")
    private final NotificationStat showInfo;

    /**
     * The parameter is named notificationInfo but is stored in noticeInfo under the JSON key
     * "noticeInfo"; the null-check message and the toString label use the parameter name.
     */
    public NoticeMsgInfo(NoticeInfo notificationInfo, String source, String messageId, boolean largeStyle, boolean fromPushSdk,
                         NotificationStat showInfo) {
        Intrinsics.checkNotNullParameter(notificationInfo, "notificationInfo");
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        this.noticeInfo = notificationInfo;
        this.source = source;
        this.messageId = messageId;
        this.largeStyle = largeStyle;
        this.fromPushSdk = fromPushSdk;
        this.showInfo = showInfo;
    }

    public final NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public final String getSource() {
        return source;
    }

    public final String getMessageId() {
        return messageId;
    }

    public final boolean getLargeStyle() {
        return largeStyle;
    }

    public final boolean getFromPushSdk() {
        return fromPushSdk;
    }

    public final NotificationStat getShowInfo() {
        return showInfo;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NoticeMsgInfo) {
                NoticeMsgInfo that = (NoticeMsgInfo) other;
                // areEqual treats two nulls as equal, so instances whose showInfo is null on both
                // sides still match when the other fields agree.
                if (Intrinsics.areEqual(this.noticeInfo, that.noticeInfo) && Intrinsics.areEqual(this.source, that.source) && Intrinsics.areEqual(this.messageId, that.messageId) && this.largeStyle == that.largeStyle && this.fromPushSdk == that.fromPushSdk && Intrinsics.areEqual(this.showInfo, that.showInfo)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int result = noticeInfo != null ? noticeInfo.hashCode() : 0;
        result = result * 31 + (source != null ? source.hashCode() : 0);
        result = result * 31 + (messageId != null ? messageId.hashCode() : 0);
        // Each boolean adds 1 or 0 before the remaining multiplications, so largeStyle ends up
        // weighted by 961 and fromPushSdk by 31: largeStyle=true with fromPushSdk=false adds 961
        // to the final hash, the swapped flags add only 31, so the two cases hash differently.
        result = result * 31 + (largeStyle ? 1 : 0);
        result = result * 31 + (fromPushSdk ? 1 : 0);
        return result * 31 + (showInfo != null ? showInfo.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "NoticeMsgInfo(notificationInfo=" + this.noticeInfo + ", source=" + this.source + ", messageId=" + this.messageId + ", largeStyle=" + this.largeStyle + ", isFromPushSdk=" + this.fromPushSdk + ", showInfo=" + this.showInfo + ")";
    }
}
