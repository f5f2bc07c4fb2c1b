/*
 * Records how often and when an app of a given appType was opened, as a Serializable row. The
 * appType constructor starts a fresh record with today's date, the current time and a count of 1.
 * The no-arg constructor leaves appType at -1 and the date, time and count at 0. A shared EMPTY
 * instance with appType -1 is reached through the Companion.
 */
package com.lannetro.downloadstatus.simple.dao;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.lannetro.downloadstatus.simple.util.DateUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;
import java.io.Serializable;

@Keep
@Metadata
public class StatusOpened implements Serializable {

    public static final Companion Companion = new Companion(null);
    /**
     * Single shared instance whose setters are public, so a change to it is seen by every caller
     * of getEMPTY.
     */
    private static final StatusOpened EMPTY = new StatusOpened(-1);

    @Expose(
            serialize = false,
            deserialize = false
    )
    private Long _id;
    private int appType;
    private int lastOpenDate;
    private long lastOpenTime;
    private int openCount;

    public final Long get_id() {
        return this._id;
    }

    public final void set_id(Long id) {
        this._id = id;
    }

    public final int getOpenCount () {
        return this.openCount;
    }

    public final void setOpenCount (int openCount) {
        this.openCount = openCount;
    }

    public StatusOpened() {
        this.appType = -1;
    }

    public StatusOpened(int appType) {
        // The -1 set first is overwritten by the argument at the end, so the stored appType is
        // always the one passed in.
        this.appType = -1;
        this.lastOpenDate = DateUtils.INSTANCE.getTodayDate();
        this.lastOpenTime = System.currentTimeMillis();
        this.openCount = 1;
        this.appType = appType;
    }

    public final int getAppType() {
        return this.appType;
    }

    public final void setAppType(int appType) {
        this.appType = appType;
    }

    public final long getLastOpenTime() {
        return this.lastOpenTime;
    }

    public final void setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    public final int getLastOpenDate() {
        return this.lastOpenDate;
    }

    public final void setLastOpenDate(int lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }

    @Metadata
    public static final class Companion {
        public final StatusOpened getEMPTY() {
            return StatusOpened.EMPTY;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
