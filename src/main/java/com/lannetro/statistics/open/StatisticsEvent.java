/*
 * Holds one analytics event as a Gson-serializable record. The constructor fills in the device,
 * session, sequence number, adjusted timestamp and network type from StatisticsSdk, so each new
 * instance advances the SDK's event counter and takes the next number. Callers then set the name
 * and the string maps. The event date is derived from the adjusted timestamp as a yyyyMMdd
 * integer. JSON names come from SerializedName, and the Expose annotation on pageType opts it out
 * of both serialization and deserialization.
 */
package com.lannetro.statistics.open;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class StatisticsEvent {
    @Expose
    @SerializedName("device_id")
    private String deviceId;
    @Expose
    @SerializedName("session_id")
    private String sessionId;
    @Expose
    @SerializedName("event_num")
    private Long eventNum;
    @Expose
    @SerializedName("event_date")
    private Integer eventDate;
    @Expose
    @SerializedName("event_timestamp")
    private Long eventTimestamp;
    @Expose
    @SerializedName("event_previous_timestamp")
    private Integer previousTimestamp;
    @Expose
    @SerializedName("event_name")
    private String eventName;
    /**
     * Defaults to "client"; no setter is provided, so every event carries this value.
     */
    @Expose
    @SerializedName("event_source")
    private String eventSource = "client";
    @Expose
    @SerializedName("event_anchors")
    private HashMap<String, String> eventAnchors;
    @Expose
    @SerializedName("event_object_id")
    private HashMap<String, String> eventObjectId;
    @Expose
    @SerializedName("event_params")
    private HashMap<String, String> eventParams;
    @Expose
    @SerializedName("event_result_set")
    private HashMap<String, String> eventResultSet;
    @Expose
    @SerializedName("event_recommender")
    private HashMap<String, String> eventRecommender;
    @Expose
    @SerializedName("net_type")
    private String netType;
    /**
     * Local tag only; PageTracker sets it to 4 for full-page views.
     */
    @Expose(
            serialize = false,
            deserialize = false
    )
    private int pageType;


    public StatisticsEvent() {
        this.deviceId = StatisticsSdk.INSTANCE.getDeviceId();
        this.sessionId = StatisticsSdk.INSTANCE.getSessionId();
        this.eventNum = StatisticsSdk.INSTANCE.nextEventNum();
        // The wall-clock time in milliseconds, shifted by the SDK's adjustment value, so the date
        // below follows the adjusted time rather than the raw clock.
        this.eventTimestamp = System.currentTimeMillis() + StatisticsSdk.INSTANCE.getAdjustTimeDiff();
        this.netType = StatisticsSdk.INSTANCE.getNetType();
        try {
            // Formatting in UTC makes the date the UTC calendar day, whatever the device's zone,
            // e.g. a timestamp of 0 formats as "19700101".
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // format(Object) accepts the boxed Long as epoch milliseconds; parseInt turns
            // "19700101" into 19700101.
            this.eventDate = Integer.parseInt(format.format(this.eventTimestamp));
        } catch (Exception e) {
            // 格式化失败时按日历字段计算日期
            Calendar calendar = Calendar.getInstance();
            // This fallback Calendar uses the device's default time zone, so near midnight its day
            // can differ from the UTC result above.
            Long timestamp = this.eventTimestamp;
            if (timestamp != null) {
                long millis = timestamp.longValue();
                calendar.setTimeInMillis(millis);
            }

            // Packs year, month and day of month; Calendar months start at 0, hence the +1: 1970,
            // 0, 1 gives 1970*10000 + 1*100 + 1 = 19700101.
            this.eventDate = calendar.get(1) * 10000 + (calendar.get(2) + 1) * 100 + calendar.get(5);
        }

    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final Long getEventNum() {
        return this.eventNum;
    }

    public final Integer getEventDate() {
        return this.eventDate;
    }

    public final Long getEventTimestamp() {
        return this.eventTimestamp;
    }

    public final Integer getPreviousTimestamp() {
        return this.previousTimestamp;
    }

    public final void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public final String getEventName() {
        return this.eventName;
    }

    public final String getEventSource() {
        return this.eventSource;
    }

    public final void setEventAnchors(HashMap<String, String> evnmapAnchors) {
        this.eventAnchors = evnmapAnchors;
    }

    public final HashMap<String, String> getEventAnchors() {
        return this.eventAnchors;
    }

    public final void setEventObjectId(HashMap<String, String> objectId) {
        this.eventObjectId = objectId;
    }

    public final HashMap<String, String> getEventObjectId() {
        return this.eventObjectId;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show in the event; PageTracker
     * fills its map after setting it.
     */
    public final void setEventParams(HashMap<String, String> evnmapParams) {
        this.eventParams = evnmapParams;
    }

    public final HashMap<String, String> getEventParams() {
        return this.eventParams;
    }

    public final void setEventResultSet(HashMap<String, String> evnmapResultSet) {
        this.eventResultSet = evnmapResultSet;
    }

    public final HashMap<String, String> getEventResultSet() {
        return this.eventResultSet;
    }

    public final void setEventRecommender(HashMap<String, String> evnmapRecommender) {
        this.eventRecommender = evnmapRecommender;
    }

    public final HashMap<String, String> getEventRecommender() {
        return this.eventRecommender;
    }

    public final void setPageType(int pageView) {
        this.pageType = pageView;
    }

    public final int getPageType() {
        return this.pageType;
    }

    public final String getNetType() {
        return this.netType;
    }
}
