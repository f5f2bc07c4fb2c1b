/*
 * Immutable, Gson-serializable pair of a non-null source and NotificationStat plus a push-SDK
 * flag, with value equality over all three fields.
 */
package com.talriza.chat.room.message;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.data.bean.NotificationStat;

import kotlin.jvm.internal.Intrinsics;
public final class OperationPushMsgInfo {
    @SerializedName("source")
    private final String source;
    @SerializedName("info")
    private final NotificationStat info;
    /**
     * Stored under the JSON key "isFromPushSdk" though the field and getter are named fromPushSdk.
     */
    @SerializedName("isFromPushSdk")
    private final boolean fromPushSdk;

    public OperationPushMsgInfo(String source, NotificationStat info, boolean fromPushSdk) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(info, "info");
        this.source = source;
        this.info = info;
        this.fromPushSdk = fromPushSdk;
    }

    public final String getSource() {
        return this.source;
    }

    public final NotificationStat getInfo() {
        return this.info;
    }

    public final boolean getFromPushSdk() {
        return this.fromPushSdk;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof OperationPushMsgInfo) {
                OperationPushMsgInfo that = (OperationPushMsgInfo) other;
                if (Intrinsics.areEqual(this.source, that.source) && Intrinsics.areEqual(this.info, that.info) && this.fromPushSdk == that.fromPushSdk) {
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
        // Example: source "a" (hash 97) with a null info gives 97*31 + 0 = 3007, then
        // fromPushSdk=true gives 3007*31 + 1 = 93218; a null info can only come from an instance
        // Gson builds without the constructor, since the constructor rejects null.
        int result = source != null ? source.hashCode() : 0;
        result = result * 31 + (info != null ? info.hashCode() : 0);
        return result * 31 + (fromPushSdk ? 1 : 0);
    }

    @Override
    public String toString() {
        return "OperationPushMsgInfo(source=" + this.source + ", info=" + this.info + ", isFromPushSdk=" + this.fromPushSdk + ")";
    }
}
