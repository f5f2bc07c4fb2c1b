/*
 * Row model for an operation message read and written through OperationMsgDao: identity and
 * content fields are fixed at construction, plus five display-state fields (showStatus, notifyId,
 * showTimes, autoHide, showData) that the setters change in place, after which the instance can be
 * written back with OperationMsgDao.update or OperationMsgManager.save. Every field takes part in
 * equals, hashCode and toString, so two copies of one message stop being equal once their display
 * state diverges.
 */
package com.talriza.chat.room.message;

import kotlin.jvm.internal.Intrinsics;
public final class OperationMsgInfo {
    /**
     * Boxed so it can be null; it takes part in equality, so a copy with a null rowId never equals
     * one with a set rowId even when msgId matches.
     */
    private final Long rowId;

    private final int msgType;

    private final String extra;

    /**
     * OperationMsgDao.save and OperationMsgManager.save look a message up by this id to choose
     * between update and insert, so this, not rowId, is the match key there.
     */
    private final String msgId;

    private final long version;

    private final String title;

    private final String type;

    private final String description;

    private final String image;

    private final String imageSize;

    private final int networkStatus;

    private final int priority;

    private final String body;

    private final String receiver;

    /**
     * Boxed like validEndTime, so either bound can be absent; this class never compares them
     * against a clock.
     */
    private final Long validStartTime;

    private final Long validEndTime;

    private final String configId;


    /**
     * Unlike the fields above, showStatus through showData are not final and have setters;
     * displayMode below is fixed again.
     */
    private int showStatus;

    private Integer notifyId;

    private int showTimes;

    private boolean autoHide;

    private Long showData;

    private final int displayMode;

    /**
     * Takes all 23 values in declaration order with no validation, so any reference argument may
     * be null and the ints may hold any value.
     */
    public OperationMsgInfo(Long rowId, int msgType, String extra,
                            String msgId, long version, String title,
                            String type, String description, String image,
                            String imageSize, int networkStatus, int priority,
                            String body, String receiver, Long validStartTime,
                            Long validEndTime, String configId, int showStatus,
                            Integer notifyId, int showTimes, boolean autoHide,
                            Long showData, int displayMode) {
        this.rowId = rowId;
        this.msgType = msgType;
        this.extra = extra;
        this.msgId = msgId;
        this.version = version;
        this.title = title;
        this.type = type;
        this.description = description;
        this.image = image;
        this.imageSize = imageSize;
        this.networkStatus = networkStatus;
        this.priority = priority;
        this.body = body;
        this.receiver = receiver;
        this.validStartTime = validStartTime;
        this.validEndTime = validEndTime;
        this.configId = configId;
        this.showStatus = showStatus;
        this.notifyId = notifyId;
        this.showTimes = showTimes;
        this.autoHide = autoHide;
        this.showData = showData;
        this.displayMode = displayMode;
    }

    public final Long getRowId() {
        return this.rowId;
    }

    public final int getMsgType() {
        return this.msgType;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final String getMsgId() {
        return this.msgId;
    }

    public final long getVersion() {
        return this.version;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getImageSize() {
        return this.imageSize;
    }

    public final int getNetworkStatus() {
        return this.networkStatus;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getReceiver() {
        return this.receiver;
    }

    public final Long getValidStartTime() {
        return this.validStartTime;
    }

    public final Long getValidEndTime() {
        return this.validEndTime;
    }

    public final String getConfigId() {
        return this.configId;
    }

    /**
     * Each of these setters changes hashCode, so an instance must not be altered while it is a key
     * in a HashMap or a member of a HashSet, or lookups will miss it.
     */
    public final void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public final int getShowStatus() {
        return this.showStatus;
    }

    public final void setNotifyId(Integer notifyId) {
        this.notifyId = notifyId;
    }

    public final Integer getNotifyId() {
        return this.notifyId;
    }

    public final void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public final int getShowTimes() {
        return this.showTimes;
    }

    public final void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public final boolean getAutoHide() {
        return this.autoHide;
    }

    public final void setShowData(Long showData) {
        this.showData = showData;
    }

    public final Long getShowData() {
        return this.showData;
    }

    public final int getDisplayMode() {
        return this.displayMode;
    }


    /**
     * Returns true at once for the same reference; otherwise other must be an OperationMsgInfo
     * with all fields equal, and a null other fails instanceof and yields false.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof OperationMsgInfo) {
                OperationMsgInfo that = (OperationMsgInfo) other;
                // Primitives are compared with == and boxed or string values with null-aware
                // areEqual, stopping at the first mismatch.
                if (Intrinsics.areEqual(this.rowId, that.rowId) && this.msgType == that.msgType && Intrinsics.areEqual(this.extra, that.extra) && Intrinsics.areEqual(this.msgId, that.msgId) && this.version == that.version && Intrinsics.areEqual(this.title, that.title) && Intrinsics.areEqual(this.type, that.type) && Intrinsics.areEqual(this.description, that.description) && Intrinsics.areEqual(this.image, that.image) && Intrinsics.areEqual(this.imageSize, that.imageSize) && this.networkStatus == that.networkStatus && this.priority == that.priority && Intrinsics.areEqual(this.body, that.body) && Intrinsics.areEqual(this.receiver, that.receiver) && Intrinsics.areEqual(this.validStartTime, that.validStartTime) && Intrinsics.areEqual(this.validEndTime, that.validEndTime) && Intrinsics.areEqual(this.configId, that.configId) && this.showStatus == that.showStatus && Intrinsics.areEqual(this.notifyId, that.notifyId) && this.showTimes == that.showTimes && this.autoHide == that.autoHide && Intrinsics.areEqual(this.showData, that.showData) && this.displayMode == that.displayMode) {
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
        // Folds each field as result*31 + hash in declaration order, with null as 0,
        // Integer.hashCode(x) equal to x and booleans as 1 or 0; int overflow simply wraps.
        int result = rowId != null ? rowId.hashCode() : 0;
        result = result * 31 + Integer.hashCode(msgType);
        result = result * 31 + (extra != null ? extra.hashCode() : 0);
        result = result * 31 + (msgId != null ? msgId.hashCode() : 0);
        // Long.hashCode XORs the high and low 32 bits, so version 5 contributes 5 while version
        // 4294967296 (2^32) contributes 1.
        result = result * 31 + Long.hashCode(version);
        result = result * 31 + (title != null ? title.hashCode() : 0);
        result = result * 31 + (type != null ? type.hashCode() : 0);
        result = result * 31 + (description != null ? description.hashCode() : 0);
        result = result * 31 + (image != null ? image.hashCode() : 0);
        result = result * 31 + (imageSize != null ? imageSize.hashCode() : 0);
        result = result * 31 + Integer.hashCode(networkStatus);
        result = result * 31 + Integer.hashCode(priority);
        result = result * 31 + (body != null ? body.hashCode() : 0);
        result = result * 31 + (receiver != null ? receiver.hashCode() : 0);
        result = result * 31 + (validStartTime != null ? validStartTime.hashCode() : 0);
        result = result * 31 + (validEndTime != null ? validEndTime.hashCode() : 0);
        result = result * 31 + (configId != null ? configId.hashCode() : 0);
        result = result * 31 + Integer.hashCode(showStatus);
        result = result * 31 + (notifyId != null ? notifyId.hashCode() : 0);
        result = result * 31 + Integer.hashCode(showTimes);
        result = result * 31 + (autoHide ? 1 : 0);
        result = result * 31 + (showData != null ? showData.hashCode() : 0);
        return result * 31 + Integer.hashCode(displayMode);
    }


    @Override
    public String toString() {
        // Some labels differ from field names (_id for rowId, ver for version, desc for
        // description, rec for receiver, msgValidStartTime and msgValidEndTime for the validity
        // bounds, isAutoHide for autoHide), which matters when searching logs.
        return "OperationMsgInfo(_id=" + this.rowId + ", msgType=" + this.msgType + ", extra=" + this.extra + ", msgId=" + this.msgId + ", ver=" + this.version + ", title=" + this.title + ", type=" + this.type + ", desc=" + this.description + ", image=" + this.image + ", imageSize=" + this.imageSize + ", networkStatus=" + this.networkStatus + ", priority=" + this.priority + ", body=" + this.body + ", rec=" + this.receiver + ", msgValidStartTime=" + this.validStartTime + ", msgValidEndTime=" + this.validEndTime + ", configId=" + this.configId + ", showStatus=" + this.showStatus + ", notifyId=" + this.notifyId + ", showTimes=" + this.showTimes + ", isAutoHide=" + this.autoHide + ", showData=" + this.showData + ", displayMode=" + this.displayMode + ")";
    }

}
