/*
 * A Serializable holder with no setters, so its values arrive only through reflective
 * deserialization such as JSON parsing. @Keep stops shrinking from renaming the fields that this
 * relies on. A key missing from the config leaves its field at 0, so days, spaces and times of 0
 * reach the hint logic unchanged.
 */
package com.talriza.chat.recommend.quality.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The "switchHint" part of the quality config: how often the manual-mode upgrade hint may show
 * (at most {@code times} hints within {@code days} days, and only after {@code spaces} plays), and
 * the initial times of the auto and manual modes.
 */
@Keep
public class ManualModeSwitchHint implements Serializable {
    private int days;
    private int spaces;
    private int times;
    private long autoModeInitialTime;
    private long manualModeInitialTime;

    public int getDays() {
        return days;
    }

    public int getSpaces() {
        return spaces;
    }

    public int getTimes() {
        return times;
    }

    public long getAutoModeInitialTime() {
        return autoModeInitialTime;
    }

    public long getManualModeInitialTime() {
        return manualModeInitialTime;
    }
}
