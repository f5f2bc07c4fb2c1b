/*
 * Describes the device as a Gson payload: brand, model, operating system, language, advertising
 * identifier and several limit flags. The id, uploadState and pid fields stay in memory only,
 * because both of their @Expose flags are false. The update timestamp is captured at construction
 * from the SDK's adjusted clock. The boolean constructor can assign the next SDK event number so
 * that changed snapshots are ordered.
 */
package com.lannetro.statistics.db.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lannetro.statistics.open.StatisticsSdk;

public final class DeviceInfo {

    @Expose(serialize = true, deserialize = true)
    @SerializedName("device_id")
    private String deviceId = "";

    /**
     * Set once at construction to device time plus the SDK adjustment, so 1000000 plus 250 gives
     * 1000250. It is not written to JSON, so only local code reads it.
     */
    @Expose(serialize = false, deserialize = false)
    @SerializedName("update_timestamp")
    private long updateTimestamp = System.currentTimeMillis() + StatisticsSdk.INSTANCE.getAdjustTimeDiff();

    @Expose
    @SerializedName("event_num")
    private Long eventNum;

    @Expose
    @SerializedName("category")
    private String category;
    @Expose
    @SerializedName("mobile_brand_name")
    private String mobileBrandName;
    @Expose
    @SerializedName("mobile_model_name")
    private String mobileModelName;
    @Expose
    @SerializedName("operating_system")
    private String operatingSystem;
    @Expose
    @SerializedName("operating_system_version")
    private String operatingSystemVersion;
    @Expose
    @SerializedName("advertising_id")
    private String advertisingId;
    @Expose
    @SerializedName("language")
    private String language;

    /**
     * The four limit flags are Long rather than boolean, so they can be null. Default Gson output
     * drops a null flag, while any set value is sent as a JSON number.
     */
    @Expose
    @SerializedName("is_limited_ad_tracking")
    private Long isLimitedAdTracking;
    @Expose
    @SerializedName("is_limited_notifications")
    private Long isLimitedNotifications;
    @Expose
    @SerializedName("is_limited_dropzone")
    private Long isLimitedDropzone;
    @Expose
    @SerializedName("is_limited_storage")
    private Long isLimitedStorage;
    /**
     * Both of these local fields stay out of the server payload, so setting them never changes the
     * JSON body.
     */
    @Expose(serialize = false, deserialize = false)
    private int uploadState;
    @Expose(serialize = false, deserialize = false)
    private int pid;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setMobileBrandName(String mobileBrandName) {
        this.mobileBrandName = mobileBrandName;
    }

    public String getMobileBrandName() {
        return mobileBrandName;
    }

    public void setMobileModelName(String mobileModelName) {
        this.mobileModelName = mobileModelName;
    }

    public String getMobileModelName() {
        return mobileModelName;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystemVersion(String operatingSystemVersion) {
        this.operatingSystemVersion = operatingSystemVersion;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setIsLimitedAdTracking(Long isLimitedAdTracking) {
        this.isLimitedAdTracking = isLimitedAdTracking;
    }

    public Long getIsLimitedAdTracking() {
        return isLimitedAdTracking;
    }

    public void setIsLimitedNotifications(Long isLimitedNotifications) {
        this.isLimitedNotifications = isLimitedNotifications;
    }

    public Long getIsLimitedNotifications() {
        return isLimitedNotifications;
    }

    public void setIsLimitedDropzone(Long isLimitedDropzone) {
        this.isLimitedDropzone = isLimitedDropzone;
    }

    public Long getIsLimitedDropzone() {
        return isLimitedDropzone;
    }

    public void setIsLimitedStorage(Long isLimitedStorage) {
        this.isLimitedStorage = isLimitedStorage;
    }

    public Long getIsLimitedStorage() {
        return isLimitedStorage;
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

    /**
     * Declared after the accessors but still excluded from JSON like the other bookkeeping fields.
     * Where a field is declared has no effect on its Gson key name.
     */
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

    public DeviceInfo() {
    }

    /**
     * Passing true takes one value from nextEventNum and advances the shared SDK counter. Passing
     * false, or using the no-arg constructor, leaves eventNum null, so default Gson output leaves
     * it out.
     */
    public DeviceInfo(boolean update) {
        if (update) {
            eventNum = StatisticsSdk.INSTANCE.nextEventNum();
        }
    }
}
