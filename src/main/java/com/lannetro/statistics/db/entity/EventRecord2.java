/*
 * Holds one analytics event as a key/value pair of strings, both empty by default, plus local
 * bookkeeping. The timestamp is fixed at construction from the device clock plus the SDK offset.
 * An event number is drawn from the SDK counter only when the boolean constructor receives true.
 */
package com.lannetro.statistics.db.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lannetro.statistics.open.StatisticsSdk;

/**
 * One queued analytics event. Only key, value and event_num are sent; row id, uploadState, retry count
 * and timestamp are bookkeeping kept locally.
 */
public final class EventRecord2 {
    @Expose(serialize = false, deserialize = false)
    private long id;

    @Expose(serialize = false, deserialize = false)
    private int uploadState;

    @Expose(serialize = false, deserialize = false)
    private int pid;

    /**
     * No check on content; setKey(null) makes the key null, and Gson then omits it by default.
     */
    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose(serialize = false, deserialize = false)
    @SerializedName("update_timestamp")
    private long updateTimestamp;

    /**
     * Stays null unless the boolean constructor got true or setEventNum is called; a null value is
     * left out of the JSON.
     */
    @Expose
    @SerializedName("event_num")
    private Long eventNum;

    public final long getId() {
        return this.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setEventNum(Long eventNum) {
        this.eventNum = eventNum;
    }

    public final Long getEventNum() {
        return this.eventNum;
    }

    public final void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public final long getUpdateTimestamp() {
        return this.updateTimestamp;
    }

    /**
     * Defaults to empty strings so a fresh record serializes key and value as "" rather than
     * omitting them.
     */
    public EventRecord2() {
        this.key = "";
        this.value = "";
        // Local time shifted by the SDK's time adjustment
        this.updateTimestamp = System.currentTimeMillis() + StatisticsSdk.INSTANCE.getAdjustTimeDiff();
    }

    /**
     * The timestamp is stamped by this() before the counter is read. Each true call uses up one
     * number from the shared SDK counter.
     */
    public EventRecord2(boolean withEventNum) {
        this();
        if (withEventNum) {
            this.eventNum = StatisticsSdk.INSTANCE.nextEventNum();
        }
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public final int getUploadState() {
        return this.uploadState;
    }

    public final void setPid(int pid) {
        this.pid = pid;
    }

    public final int getPid() {
        return this.pid;
    }
}
