package com.lannetro.statistics.db.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A single tracked event. Session timing, session number, eventIndex and rowId are excluded from
 * JSON and are kept only for local bookkeeping. Every other field is exposed under its snake_case
 * name.
 */
public final class EventRecord {
    @Expose(serialize = false, deserialize = false)
    private long rowId;

    @Expose
    @SerializedName("event_num")
    private Long eventNum;

    /**
     * This int defaults to 0 when unset, unlike the nullable boxed fields below.
     */
    @Expose(serialize = false, deserialize = false)
    private int eventIndex;

    /**
     * The session start and end times are plain longs, so 0 means not set. They are never sent.
     */
    @Expose(serialize = false, deserialize = false)
    private long sessionStartTime;
    @Expose(serialize = false, deserialize = false)
    private long sessionEndTime;

    @Expose(serialize = false, deserialize = false)
    private int sessionNumber;

    @Expose
    @SerializedName("device_id")
    private String deviceId;

    @Expose
    @SerializedName("session_id")
    private String sessionId;

    /**
     * The date and timestamps are boxed Longs. A null value is omitted from Gson output by default
     * instead of being sent as 0.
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
     * Events default to "client" as their source, so a record built without setEventSource still
     * serializes a source. The setter can override it, including with null, which drops the field.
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
     * Params, result set and recommender are carried as pre-built strings. Gson writes each one as
     * a JSON string, not as a nested object.
     */
    @Expose
    @SerializedName("event_params")
    private String eventParams;

    @Expose
    @SerializedName("event_result_set")
    private String eventResultSet;

    @Expose
    @SerializedName("event_recommender")
    private String eventRecommender;

    @Expose
    @SerializedName("net_type")
    private String netType;

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getRowId() {
        return rowId;
    }

    public void setEventNum(Long eventNum) {
        this.eventNum = eventNum;
    }

    public Long getEventNum() {
        return eventNum;
    }

    public void setEventIndex(int eventIndex) {
        this.eventIndex = eventIndex;
    }

    public int getEventIndex() {
        return eventIndex;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionEndTime(long sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    public long getSessionEndTime() {
        return sessionEndTime;
    }

    public void setSessionNumber(int sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public int getSessionNumber() {
        return sessionNumber;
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

    public void setEventRecommender(String eventRecommender) {
        this.eventRecommender = eventRecommender;
    }

    public String getEventRecommender() {
        return eventRecommender;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getNetType() {
        return netType;
    }
}
