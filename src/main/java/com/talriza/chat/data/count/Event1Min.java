/*
 * One analytics event record. It is built with a type code, stamped with an adjusted UTC client
 * time, and carried to and from JSON through JsonUtils. Fields marked @Expose(serialize = false,
 * deserialize = false) hold local bookkeeping, such as the row id, the head group id and the
 * upload state, and stay out of JSON when the Gson in use honours @Expose. LogUploadTask groups
 * these records by headId and uploads them in batches.
 */
package com.talriza.chat.data.count;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.util2.UserPreferences;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@Keep
public class Event1Min {

    /**
     * Local bookkeeping id, copied by clone but kept out of the exposed JSON.
     */
    @Expose(serialize = false, deserialize = false)
    public long _id;

    /**
     * Key for grouping events in LogUploadTask; ids of 0 or below get no client header there.
     */
    @Expose(serialize = false, deserialize = false)
    public long headId;

    /**
     * State that EventUploader queries (0, 3 and 4 are read by LogUploadTask) and updates through
     * its mark methods.
     */
    @Expose(serialize = false, deserialize = false)
    public int uploadState;

    @Expose
    public int type;

    @Expose
    public String video_id;

    @Expose
    public Integer page_id;

    @Expose
    public Integer pre_page_id;

    @Expose
    public String activity_id;

    @Expose
    public Integer play_continuously_count;

    @Expose
    public String previd;

    @Expose
    public String curvid;

    @Expose
    public Integer play_complete;

    @Expose
    public Long play_duration;

    @Expose
    public String banner_id;

    @Expose
    public String notify_msg_type;

    @Expose
    public String scene;

    @Expose
    public String rec_id;

    @Expose
    public String alg;

    @Expose
    public Long counter;

    @Expose
    public String client_time;

    @Expose
    public String music_id;

    @Expose
    public String item_type;

    @Expose
    public String item_id;

    @Expose
    public Long video_duration;

    @Expose
    public String extra;

    @Expose
    public Long buffer_time;

    @Expose
    public Integer buffer_count;

    @Expose
    public String cdn_host;

    @Expose
    public Long delay_time;

    @Expose
    public Long page_duration;

    @Expose
    public Long downBytes;

    @Expose
    public Long timeInMs;

    @Expose(serialize = false, deserialize = false)
    public String netType;

    @Expose
    public String duet_id;

    @Expose
    public String event_id;

    @Expose
    public String data;

    @Expose(serialize = false, deserialize = false)
    public String sessionId;

    @Expose
    public String extra_1;

    @Expose
    public String extra_2;

    @Expose
    public String user_status;

    @Expose
    public Integer report_nth;

    @Expose
    public String google_id;
    /**
     * Every new event starts with report_nth 1 and a client_time taken at construction.
     */
    public Event1Min(int type) {
        this.type = type;
        this.report_nth = 1;
        this.client_time = getStringDate();
    }

    public static Event1Min fromJson(String json) {
        // Returns whatever JsonUtils.fromJson yields, cast to this type.
        return (Event1Min) JsonUtils.fromJson(json, (Type) Event1Min.class);
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }


    /**
     * Formats now plus UserPreferences' adjust diff as UTC with milliseconds. For example, a diff
     * of +1500 moves 12:00:00.000 to 12:00:01.500. A new formatter is built on each call, so no
     * formatter instance is shared between callers.
     */
    public String getStringDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        long adjustCurrentTime = System.currentTimeMillis() + UserPreferences.getInstance().getAdjustTimeDiff();
        Date curDate = new Date(adjustCurrentTime);
        return formatter.format(curDate);
    }

    /**
     * A shallow, field-by-field copy that does not call Object.clone, so the class does not need
     * Cloneable. Strings and boxed numbers are shared references.
     */
    @Override
    public Event1Min clone() {
        // The constructor stamps a fresh client_time and report_nth, which the assignments below
        // overwrite with this event's values.
        Event1Min event1Min = new Event1Min(type);
        event1Min._id = this._id;
        event1Min.uploadState = this.uploadState;
        event1Min.type = this.type;
        event1Min.video_id = this.video_id;
        event1Min.page_id = this.page_id;
        event1Min.pre_page_id = this.pre_page_id;
        event1Min.activity_id = this.activity_id;
        event1Min.play_continuously_count = this.play_continuously_count;
        event1Min.previd = this.previd;
        event1Min.curvid = this.curvid;
        event1Min.play_complete = this.play_complete;
        event1Min.play_duration = this.play_duration;
        event1Min.banner_id = this.banner_id;
        event1Min.notify_msg_type = this.notify_msg_type;
        event1Min.scene = this.scene;
        event1Min.rec_id = this.rec_id;
        event1Min.alg = this.alg;
        event1Min.counter = this.counter;
        // Keeps the original event time rather than the time of cloning.
        event1Min.client_time = this.client_time;
        event1Min.music_id = this.music_id;
        event1Min.item_type = this.item_type;
        event1Min.item_id = this.item_id;
        event1Min.video_duration = this.video_duration;
        event1Min.extra = this.extra;
        event1Min.buffer_time = this.buffer_time;
        event1Min.buffer_count = this.buffer_count;
        event1Min.cdn_host = this.cdn_host;
        event1Min.delay_time = this.delay_time;
        event1Min.page_duration = this.page_duration;
        event1Min.downBytes = this.downBytes;
        event1Min.timeInMs = this.timeInMs;
        event1Min.duet_id = this.duet_id;
        event1Min.event_id = this.event_id;
        event1Min.data = this.data;
        event1Min.headId = this.headId;
        event1Min.sessionId = this.sessionId;
        event1Min.extra_1 = this.extra_1;
        event1Min.extra_2 = this.extra_2;
        event1Min.user_status = this.user_status;
        event1Min.report_nth = this.report_nth;
        event1Min.google_id = this.google_id;
        return event1Min;
    }
}
