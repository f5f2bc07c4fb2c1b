/*
 * Holds one snapshot of app version and install-source data for JSON upload through Gson, plus
 * local-only bookkeeping fields marked @Expose with both flags false, which a Gson built to honor
 * @Expose skips. The creation time is fixed when the object is built, from the device clock
 * shifted by the SDK's time adjustment. The boolean constructor can take the next event number
 * from the SDK, so each updated snapshot is numbered in sequence.
 */
package com.lannetro.statistics.db.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lannetro.statistics.open.StatisticsSdk;

public final class AppInfo {

    /**
     * Sent under the key id. It defaults to an empty string rather than null, so the key appears
     * in the output unless a caller sets null.
     */
    @Expose
    @SerializedName("id")
    private String uniqueId = "";

    /**
     * Set when the object is built, not when it is sent, as currentTimeMillis plus
     * getAdjustTimeDiff: a device reading of 1000000 ms with a diff of -200 stores 999800. It is
     * excluded from JSON despite its serialized name.
     */
    @Expose(serialize = false, deserialize = false)
    @SerializedName("update_timestamp")
    private long updateTimestamp = System.currentTimeMillis() + StatisticsSdk.INSTANCE.getAdjustTimeDiff();

    /**
     * Boxed so it stays null when not assigned. Gson leaves null fields out unless serializeNulls
     * is set.
     */
    @Expose
    @SerializedName("event_num")
    private Long eventNum;

    @Expose
    @SerializedName("current_version_name")
    private String currentVersionName;
    @Expose
    @SerializedName("first_version_name")
    private String firstVersionName;
    @Expose
    @SerializedName("previous_version_name")
    private String previousVersionName;

    @Expose
    @SerializedName("current_install_source")
    private String currentInstallSource;
    @Expose
    @SerializedName("first_install_source")
    private String firstInstallSource;
    @Expose
    @SerializedName("previous_install_source")
    private String previousInstallSource;

    @Expose
    @SerializedName("platform")
    private String platform;

    @Expose(serialize = false, deserialize = false)
    private int uploadState;

    @Expose(serialize = false, deserialize = false)
    private int pid;

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setCurrentVersionName(String currentVersionName) {
        this.currentVersionName = currentVersionName;
    }

    public String getCurrentVersionName() {
        return currentVersionName;
    }

    public void setFirstVersionName(String firstVersionName) {
        this.firstVersionName = firstVersionName;
    }

    public String getFirstVersionName() {
        return firstVersionName;
    }

    public void setPreviousVersionName(String previousVersionName) {
        this.previousVersionName = previousVersionName;
    }

    public String getPreviousVersionName() {
        return previousVersionName;
    }

    public void setCurrentInstallSource(String currentInstallSource) {
        this.currentInstallSource = currentInstallSource;
    }

    public String getCurrentInstallSource() {
        return currentInstallSource;
    }

    public void setFirstInstallSource(String firstInstallSource) {
        this.firstInstallSource = firstInstallSource;
    }

    public String getFirstInstallSource() {
        return firstInstallSource;
    }

    public void setPreviousInstallSource(String previousInstallSource) {
        this.previousInstallSource = previousInstallSource;
    }

    public String getPreviousInstallSource() {
        return previousInstallSource;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    @Expose(serialize = false, deserialize = false)
    private long id;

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

    public AppInfo() {
    }

    /**
     * With update true, this takes one number from StatisticsSdk.nextEventNum, so each such
     * construction advances the SDK counter. With false, eventNum stays null, as with the no-arg
     * constructor.
     */
    public AppInfo(boolean update) {
        if (update) {
            eventNum = StatisticsSdk.INSTANCE.nextEventNum();
        }
    }
}
