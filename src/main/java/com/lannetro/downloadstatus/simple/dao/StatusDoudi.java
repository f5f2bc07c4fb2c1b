/*
 * Records one showing of an app type: when it was shown, as a millisecond time and a day value,
 * and when it was clicked, where 0 means not clicked yet.
 */
package com.lannetro.downloadstatus.simple.dao;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.lannetro.downloadstatus.simple.util.DateUtils;

import java.io.Serializable;

@Keep
public class StatusDoudi implements Serializable {

    @Expose(serialize = false, deserialize = false)
    private Long _id;

    /**
     * -1 marks that no app type is set; EMPTY uses this value.
     */
    private int appType = -1;
    private long showTime;
    private int showDate;
    private long clickTime;

    public final Long get_id() {
        return _id;
    }

    public final void set_id(Long _id) {
        this._id = _id;
    }

    public StatusDoudi() {
    }

    /**
     * Stamps today's date and the current time as the showing and leaves the record unclicked.
     */
    public StatusDoudi(int appType) {
        this.showDate = DateUtils.INSTANCE.getTodayDate();
        this.showTime = System.currentTimeMillis();
        this.clickTime = 0;
        this.appType = appType;
    }


    public final int getAppType() {
        return appType;
    }

    public final void setAppType(int appType) {
        this.appType = appType;
    }

    public final long getShowTime() {
        return showTime;
    }

    public final void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public final int getShowDate() {
        return showDate;
    }

    public final void setShowDate(int showDate) {
        this.showDate = showDate;
    }

    public final long getClickTime() {
        return clickTime;
    }

    public final void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    /**
     * Any positive clickTime counts as a click; 0 or a negative value does not.
     */
    public final boolean hasClicked() {
        return this.clickTime > 0;
    }

    public static final class Companion {
        private Companion() {
        }

        public StatusDoudi getEMPTY() {
            return EMPTY;
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * One shared instance created when the class loads, so its showTime is fixed at that moment;
     * Companion.getEMPTY() returns it.
     */
    private static final StatusDoudi EMPTY = new StatusDoudi(-1);
}
