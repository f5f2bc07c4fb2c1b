/*
 * Carries one tracked event from local storage to the upload body. Gson serializes its identity,
 * timing, naming and context strings, while row bookkeeping is kept aside. Unlike the snapshot
 * entities beside it, it has no constructor that takes an event number from the SDK and no
 * construction-time timestamp. Callers fill eventNum and the time fields through setters.
 */
package com.lannetro.statistics.db.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A single tracked event. Session timing, session number, uploadState and id are excluded from
 * JSON and are kept only for local bookkeeping. Every other field is exposed under its snake_case
 * name.
 */
public final class EventRecord {
    @Expose(serialize = false, deserialize = false)
    private long id;

    /**
     * Boxed and null until setEventNum is called. A null value is left out of default Gson output
     * rather than sent as 0.
     */
    @Expose
    @SerializedName("event_num")
    private Long eventNum;

    @Expose(serialize = false, deserialize = false)
    private int uploadState;

    /**
     * Size and headId are plain longs kept for local storage. They default to 0 and never appear
     * in the JSON.
     */
    @Expose(serialize = false, deserialize = false)
    private long size;
    @Expose(serialize = false, deserialize = false)
    private long headId;

    @Expose(serialize = false, deserialize = false)
    private int pid;

    @Expose
    @SerializedName("device_id")
    private String deviceId;

    @Expose
    @SerializedName("session_id")
    private String sessionId;

    /**
     * The date and both timestamps are Long, so an unset value stays null and is left out rather
     * than sent as epoch 0.
     */
    @Expose
    @SerializedName("event_date")
    private Long eventDate;

    @Expose
    @SerializedName("event_timestamp")
    private Long eventTimestamp;

    @Expose
    @SerializedName("event_previous_timestamp")
    private Long eventPreviousTimestamp;

    @Expose
    @SerializedName("event_name")
    private String eventName;

    /**
     * Defaults to client, so events built without setEventSource still report a source. Setting
     * null removes the key from default Gson output.
     */
    @Expose
    @SerializedName("event_source")
    private String eventSource = "client";

    @Expose
    @SerializedName("event_anchors")
    private String eventAnchors;

    @Expose
    @SerializedName("event_object_id")
    private String eventObjectId;

    /**
     * Params, anchors and result set are stored as already-formatted strings. Gson writes them as
     * JSON string values, so any structured content inside is escaped rather than nested.
     */
    @Expose
    @SerializedName("event_params")
    private String eventParams;

    @Expose
    @SerializedName("event_result_set")
    private String eventResultSet;

    /**
     * The JSON key event_recommender differs from the field and accessor name eventReferrer.
     * Renaming the field in code leaves the wire key unchanged, and changing the key needs an edit
     * to this annotation only.
     */
    @Expose
    @SerializedName("event_recommender")
    private String eventReferrer;

    @Expose
    @SerializedName("net_type")
    private String netType;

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

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setHeadId(long headId) {
        this.headId = headId;
    }

    public long getHeadId() {
        return headId;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setEventDate(Long eventDate) {
        this.eventDate = eventDate;
    }

    public Long getEventDate() {
        return eventDate;
    }

    public void setEventTimestamp(Long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public Long getEventTimestamp() {
        return eventTimestamp;
    }

    public void setEventPreviousTimestamp(Long eventPreviousTimestamp) {
        this.eventPreviousTimestamp = eventPreviousTimestamp;
    }

    public Long getEventPreviousTimestamp() {
        return eventPreviousTimestamp;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public String getEventSource() {
        return eventSource;
    }

    public void setEventAnchors(String eventAnchors) {
        this.eventAnchors = eventAnchors;
    }

    public String getEventAnchors() {
        return eventAnchors;
    }

    public void setEventObjectId(String eventObjectId) {
        this.eventObjectId = eventObjectId;
    }

    public String getEventObjectId() {
        return eventObjectId;
    }

    public void setEventParams(String eventParams) {
        this.eventParams = eventParams;
    }

    public String getEventParams() {
        return eventParams;
    }

    public void setEventResultSet(String eventResultSet) {
        this.eventResultSet = eventResultSet;
    }

    public String getEventResultSet() {
        return eventResultSet;
    }

    public void setEventReferrer(String eventReferrer) {
        this.eventReferrer = eventReferrer;
    }

    public String getEventReferrer() {
        return eventReferrer;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getNetType() {
        return netType;
    }
}
