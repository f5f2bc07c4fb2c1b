/*
 * Immutable holder for a new-style push message together with its source, message id, a push-SDK
 * flag and a NotificationStat, with Gson keys fixed by @SerializedName so the JSON form stays the
 * same if fields are renamed. Equality and hashing cover all five fields.
 */
package com.talriza.chat.room.message;

import com.google.gson.annotations.SerializedName;
import com.melvirex.sdk.model.NewStylePushMessage;
import com.talriza.chat.data.bean.NotificationStat;

import kotlin.jvm.internal.Intrinsics;
public final class NewStylePushMsgInfo {
    @SerializedName("newStyleMessage")
    private final NewStylePushMessage newStyleMessage;
    @SerializedName("source")
    private final String source;
    @SerializedName("messageId")
    private final String messageId;
    /**
     * The JSON key is "isFromPushSdk" while the field and getter drop the "is", so JSON produced
     * elsewhere must use the key, not the field name.
     */
    @SerializedName("isFromPushSdk")
    private final boolean fromPushSdk;
    @SerializedName("info")
    private final NotificationStat info;

    public NewStylePushMsgInfo(NewStylePushMessage newStyleMessage, String source, String messageId, boolean fromPushSdk,
                               NotificationStat info) {
        // Only newStyleMessage and messageId are checked; source and info may be null, and a null
        // checked argument throws before any field is set.
        Intrinsics.checkNotNullParameter(newStyleMessage, "newStyleMessage");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        this.newStyleMessage = newStyleMessage;
        this.source = source;
        this.messageId = messageId;
        this.fromPushSdk = fromPushSdk;
        this.info = info;
    }

    public final NewStylePushMessage getNewStyleMessage() {
        return newStyleMessage;
    }

    public final String getSource() {
        return source;
    }

    public final String getMessageId() {
        return messageId;
    }

    public final boolean getFromPushSdk() {
        return fromPushSdk;
    }

    public final NotificationStat getInfo() {
        return info;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NewStylePushMsgInfo) {
                NewStylePushMsgInfo that = (NewStylePushMsgInfo) other;
                if (Intrinsics.areEqual(this.newStyleMessage, that.newStyleMessage) && Intrinsics.areEqual(this.source, that.source) && Intrinsics.areEqual(this.messageId, that.messageId) && this.fromPushSdk == that.fromPushSdk && Intrinsics.areEqual(this.info, that.info)) {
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
        // The null guard matters even for checked fields, since Gson can build instances without
        // running the constructor. Each field folds in as result*31 + hash, with null counting as
        // 0.
        int result = newStyleMessage != null ? newStyleMessage.hashCode() : 0;
        result = result * 31 + (source != null ? source.hashCode() : 0);
        result = result * 31 + (messageId != null ? messageId.hashCode() : 0);
        result = result * 31 + (fromPushSdk ? 1 : 0);
        return result * 31 + (info != null ? info.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "NewStylePushMsgInfo(newStyleMessage=" + this.newStyleMessage + ", source=" + this.source + ", messageId=" + this.messageId + ", isFromPushSdk=" + this.fromPushSdk + ", info=" + this.info + ")";
    }
}
