/*
 * Immutable record for a posted-video notification: an AfVideoInfo payload, its source, message
 * id, NotificationStat and two display flags, serialized by Gson. The constructor requires all
 * four object arguments to be non-null; equals, hashCode and toString cover all six fields.
 */
package com.talriza.chat.room.message;

import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.data.bean.NotificationStat;

import kotlin.jvm.internal.Intrinsics;
public final class PostVideoMsgInfo {
    /**
     * The field is named videoInfo but its JSON key, the constructor parameter and the toString
     * label are all notificationInfo, so JSON must use "notificationInfo".
     */
    @SerializedName("notificationInfo")
    private final AfVideoInfo videoInfo;
    @SerializedName("source")
    private final String source;
    @SerializedName("messageId")
    private final String messageId;
    @SerializedName("info")
    private final NotificationStat info;
    @SerializedName("largeStyle")
    private final boolean largeStyle;
    @SerializedName("isFromPushSdk")
    private final boolean fromPushSdk;

    /**
     * The argument order differs from NoticeMsgInfo: info comes before the two booleans, so calls
     * copied between the two classes must be reordered.
     */
    public PostVideoMsgInfo(AfVideoInfo notificationInfo, String source, String messageId, NotificationStat info, boolean largeStyle, boolean fromPushSdk) {
        Intrinsics.checkNotNullParameter(notificationInfo, "notificationInfo");
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(info, "info");
        this.videoInfo = notificationInfo;
        this.source = source;
        this.messageId = messageId;
        this.info = info;
        this.largeStyle = largeStyle;
        this.fromPushSdk = fromPushSdk;
    }

    public final AfVideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    public final String getSource() {
        return this.source;
    }

    public final String getMessageId() {
        return this.messageId;
    }

    public final NotificationStat getInfo() {
        return this.info;
    }

    public final boolean getLargeStyle() {
        return this.largeStyle;
    }

    public final boolean getFromPushSdk() {
        return this.fromPushSdk;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PostVideoMsgInfo) {
                PostVideoMsgInfo that = (PostVideoMsgInfo) other;
                // Object fields are compared with null-aware areEqual and the two flags with ==;
                // instances that differ only in largeStyle are unequal.
                if (Intrinsics.areEqual(this.videoInfo, that.videoInfo) && Intrinsics.areEqual(this.source, that.source) && Intrinsics.areEqual(this.messageId, that.messageId) && Intrinsics.areEqual(this.info, that.info) && this.largeStyle == that.largeStyle && this.fromPushSdk == that.fromPushSdk) {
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
        int result = videoInfo != null ? videoInfo.hashCode() : 0;
        result = result * 31 + (source != null ? source.hashCode() : 0);
        result = result * 31 + (messageId != null ? messageId.hashCode() : 0);
        result = result * 31 + (info != null ? info.hashCode() : 0);
        // Because info is folded in before the flags, largeStyle is weighted by 31 and fromPushSdk
        // by 1 in the final hash, so largeStyle=true alone adds 31 and fromPushSdk=true alone adds
        // 1.
        result = result * 31 + (largeStyle ? 1 : 0);
        return result * 31 + (fromPushSdk ? 1 : 0);
    }

    @Override
    public String toString() {
        return "PostVideoMsgInfo(notificationInfo=" + this.videoInfo + ", source=" + this.source + ", messageId=" + this.messageId + ", info=" + this.info + ", largeStyle=" + this.largeStyle + ", isFromPushSdk=" + this.fromPushSdk + ")";
    }
}
