/*
 * Network snapshot serialized by Gson. Each instance is stamped at construction with the
 * SDK-adjusted time and can be numbered from the SDK event counter.
 */
package com.lannetro.statistics.db.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lannetro.statistics.open.StatisticsSdk;

/**
 * Network snapshot. Of its fields, only isp_code and event_num reach the JSON. Network type,
 * signal level, update time and id stay local.
 */
public final class NetworkInfo2 {
    @Expose(serialize = false, deserialize = false)
    private long id;

    /**
     * The empty default means an unset carrier code is sent as an empty string, not left out.
     */
    @Expose
    @SerializedName("isp_code")
    private String ispCode = "";

    @Expose(serialize = false, deserialize = false)
    private int uploadState;

    @Expose(serialize = false, deserialize = false)
    private int pid;

    /**
     * Computed once per instance as currentTimeMillis plus getAdjustTimeDiff, so a diff of -100 on
     * a reading of 5000 stores 4900.
     */
    @Expose(serialize = false, deserialize = false)
    @SerializedName("update_timestamp")
    private long updateTimestamp = System.currentTimeMillis() + StatisticsSdk.INSTANCE.getAdjustTimeDiff();

    @Expose
    @SerializedName("event_num")
    private Long eventNum;

    public void setIspCode(String ispCode) {
        this.ispCode = ispCode;
    }

    public String getIspCode() {
        return ispCode;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getUploadState() {
        return uploadState;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setEventNum(Long eventNum) {
        this.eventNum = eventNum;
    }

    public Long getEventNum() {
        return eventNum;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public NetworkInfo2() {
    }

    /**
     * Passing true advances the shared SDK counter by taking nextEventNum. Passing false leaves
     * eventNum null, so it drops out of default Gson output.
     */
    public NetworkInfo2(boolean update) {
        if (update) {
            eventNum = StatisticsSdk.INSTANCE.nextEventNum();
        }
    }
}
