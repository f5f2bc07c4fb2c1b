/*
 * Config entry bound by Gson, plus runtime-only log fields. Gson fills the annotated fields from
 * the quality config JSON. The transient fields are set by callers when a switch happens and are
 * never serialized. Two qualities are equal exactly when their definition types match, so lists,
 * sets and LiveData comparisons treat them as the same quality whatever their titles.
 */
package com.talriza.chat.expose.recommend.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One playback quality of the video quality config: its definition type (-1 = automatic), the
 * title shown and logged, a description, and the minimum network speed it needs. The log fields
 * describe the last switch to this quality for statistics.
 */
public class Quality implements Serializable {
    /**
     * Gson builds the object through the implicit no-arg constructor, so the -1 default survives
     * when the JSON omits this field.
     */
    @SerializedName("definitionType")
    private int definitionType = -1;
    @SerializedName("title")
    private String title;
    @SerializedName("titleForLog")
    private String titleForLog;
    @SerializedName("desc")
    private String desc;
    @SerializedName("minNetSpeed")
    private long minNetSpeed;
    @SerializedName("showNetData")
    private boolean showNetData;

    /**
     * These are transient, so both Gson and Java serialization skip them; after deserialization
     * they are back to 0 or null.
     */
    private transient int logSwitchType;
    private transient String logVideoId;
    private transient long logBufferTime;
    /** How much lower, in percent, this quality's speed threshold is than the one switched from. */
    private transient int savePercent;

    /** The automatic quality: definition type -1, no title of its own. */
    public static Quality newAutoQuality() {
        // Every field keeps its default: type -1, null titles, minimum speed 0, showNetData false.
        return new Quality();
    }

    public void setSavePercent(int savePercent) {
        this.savePercent = savePercent;
    }

    public int getDefinitionType() {
        return definitionType;
    }

    public void setDefinitionType(int definitionType) {
        this.definitionType = definitionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The log title, falling back to the shown title. */
    public String getTitleForLog() {
        // For example, with titleForLog null and title "HD", the result is "HD". It is null only
        // when both are null.
        return titleForLog != null ? titleForLog : title;
    }

    public String getDesc() {
        return desc;
    }

    public long getMinNetSpeed() {
        return minNetSpeed;
    }

    public boolean isShowNetData() {
        return showNetData;
    }

    public int getLogSwitchType() {
        return logSwitchType;
    }

    public void setLogSwitchType(int logSwitchType) {
        this.logSwitchType = logSwitchType;
    }

    public String getLogVideoId() {
        return logVideoId;
    }

    public void setLogVideoId(String logVideoId) {
        this.logVideoId = logVideoId;
    }

    public long getLogBufferTime() {
        return logBufferTime;
    }

    public void setLogBufferTime(long logBufferTime) {
        this.logBufferTime = logBufferTime;
    }

    @Override
    public boolean equals(Object o) {
        // Only the type is compared: two entries with type 2 but different titles are equal. A
        // null argument fails instanceof and gives false.
        return o instanceof Quality && ((Quality) o).definitionType == definitionType;
    }

    @Override
    public int hashCode() {
        // Matches equals, which looks only at definitionType.
        return definitionType;
    }

    @Override
    public String toString() {
        // The automatic quality prints as "Quality{-1, null}".
        return "Quality{" + definitionType + ", " + title + "}";
    }
}
