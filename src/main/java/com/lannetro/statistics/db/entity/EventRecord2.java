package com.lannetro.statistics.db.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lannetro.statistics.open.StatisticsSdk;

/**
 * One queued analytics event. Only key, value and event_num are sent; row id, status, retry count
 * and timestamp are bookkeeping kept locally.
 */
public final class EventRecord2 {
    @Expose(serialize = false, deserialize = false)
    private long rowId;

    @Expose(serialize = false, deserialize = false)
    private int status;

    @Expose(serialize = false, deserialize = false)
    private int retryCount;

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("value")
    private String value;

    /**
     * The serialized name has no effect in JSON while serialize and deserialize are false.
     */
    @Expose(serialize = false, deserialize = false)
    @SerializedName("update_timestamp")
    private long updateTimestamp;

    /**
     * Boxed so it can be null. With the no-arg constructor it stays null and, under Gson's
     * default, is left out of the JSON.
     */
    @Expose
    @SerializedName("event_num")
    private Long eventNum;

    public final long getRowId() {
        return this.rowId;
    }

    public final void setRowId(long rowId) {
        this.rowId = rowId;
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
     * key and value start as empty strings, not null.
     */
    public EventRecord2() {
        this.key = "";
        this.value = "";
        // Local time shifted by the SDK's time adjustment
        this.updateTimestamp = System.currentTimeMillis() + StatisticsSdk.INSTANCE.getAdjustTimeDiff();
    }

    /**
     * True draws the next number from the SDK counter, so each such construction consumes one
     * number even if the record is later dropped.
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

    public final void setStatus(int status) {
        this.status = status;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }
}
