/*
 * Records how often and when an app of a given appType was used, as a Serializable row. The
 * appType constructor stamps today's date and the current time and starts useCount at 1. The
 * no-arg constructor leaves appType at -1 and the other values at 0. One shared EMPTY record with
 * appType -1 is exposed through the Companion.
 */
package com.lannetro.downloadstatus.simple.dao;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.lannetro.downloadstatus.simple.util.DateUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;
import java.io.Serializable;

@Metadata
@Keep
public class StatusUsed implements Serializable {

    public static final Companion Companion = new Companion(null);
    /**
     * Shared by every caller of getEMPTY; because its setters are public, a change made through
     * one caller shows up for all of them.
     */
    private static final StatusUsed EMPTY = new StatusUsed(-1);

    @Expose(
            serialize = false,
            deserialize = false
    )
    private Long _id;
    private int appType;
    private int lastUseDate;
    private long lastUseTime;
    private int useCount;

    public final Long get_id() {
        return this._id;
    }

    public final void set_id(Long id) {
        this._id = id;
    }

    public final int getUseCount() {
        return this.useCount;
    }

    public final void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public StatusUsed() {
        this.appType = -1;
    }

    public StatusUsed(int appType) {
        // The initial -1 is replaced by the argument on the last line, so the stored appType
        // always equals the value passed in.
        this.appType = -1;
        this.lastUseDate = DateUtils.INSTANCE.getTodayDate();
        this.lastUseTime = System.currentTimeMillis();
        this.useCount = 1;
        this.appType = appType;
    }

    public final int getAppType() {
        return this.appType;
    }

    public final void setAppType(int appType) {
        this.appType = appType;
    }

    public final long getLastUseTime() {
        return this.lastUseTime;
    }

    public final void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public final int getLastUseDate() {
        return this.lastUseDate;
    }

    public final void setLastUseDate(int lastUseDate) {
        this.lastUseDate = lastUseDate;
    }

    @Metadata
    public static final class Companion {
        public StatusUsed getEMPTY() {
            return StatusUsed.EMPTY;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
