/*
 * Carries one device description. Eleven string fields map to snake_case payload keys through
 * SerializedName, while the row id and an md5 string are marked to stay out of JSON. No
 * constructor is declared, so every string starts null and is filled only through its setter. Gson
 * skips null fields by default, so any key left unset is absent from the serialized output.
 */
package com.lannetro.statistics.db.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * With no explicit constructor, callers and Gson both use the implicit no-arg one, which leaves
 * all strings null and id at 0.
 */
public final class DeviceInfo2 {
    @Expose(serialize = false, deserialize = false)
    private long id;

    /**
     * The Java names differ from their keys only in naming style; device_id, user_id, os_version,
     * system_language and app_version all follow this pattern.
     */
    @Expose
    @SerializedName("device_id")
    private String deviceId;

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("brand")
    private String brand;

    @Expose
    @SerializedName("model")
    private String model;

    @Expose
    @SerializedName("os_version")
    private String osVersion;

    @Expose
    @SerializedName("system_language")
    private String systemLanguage;

    @Expose
    @SerializedName("platform")
    private String platform;

    @Expose
    @SerializedName("app_version")
    private String appVersion;

    @Expose
    @SerializedName("channel")
    private String channel;

    /**
     * Sent as-is under the key gaid, with no formatting or validation here.
     */
    @Expose
    @SerializedName("gaid")
    private String gaid;

    @Expose
    @SerializedName("spcode")
    private String spcode;

    /**
     * Kept out of JSON in both directions, so a md5 set here never leaves the device through
     * serialization.
     */
    @Expose(serialize = false, deserialize = false)
    private String md5;

    /**
     * Only the id and md5 accessors are outside the JSON shape; the rest mirror payload keys
     * one to one.
     */
    public final long getId() {
        return this.id;
    }

    /**
     * Only sets the local field; because id is excluded from JSON, a record parsed from a payload
     * keeps id 0 until this is called.
     */
    public final void setId(long id) {
        this.id = id;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setBrand(String brand) {
        this.brand = brand;
    }

    public final String getBrand() {
        return this.brand;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final String getModel() {
        return this.model;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public final String getOsVersion() {
        return this.osVersion;
    }

    public final void setSystemLanguage(String systemLanguage) {
        this.systemLanguage = systemLanguage;
    }

    public final String getSystemLanguage() {
        return this.systemLanguage;
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final String getChannel() {
        return this.channel;
    }

    public final void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public final String getGaid() {
        return this.gaid;
    }

    /**
     * Stored unchanged and sent under the key spcode; null is accepted and leads to the key being
     * omitted.
     */
    public final void setSpcode(String spcode) {
        this.spcode = spcode;
    }

    public final String getSpcode() {
        return this.spcode;
    }

    /**
     * Accepts any value, including null. Since md5 is skipped in both directions, this setter and
     * getMd5 are the only way in or out, and a record parsed from JSON has md5 null.
     */
    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final String getMd5() {
        return this.md5;
    }
}
