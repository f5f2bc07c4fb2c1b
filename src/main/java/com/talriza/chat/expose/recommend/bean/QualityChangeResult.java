/*
 * Immutable pair of a change code and the quality it concerns, the value type emitted by
 * QualityManager's state LiveData.
 */
package com.talriza.chat.expose.recommend.bean;

/** A quality state change: its kind (4096 initial, 4097 selected, ... 4100 speed) and the quality. */
public class QualityChangeResult {
    private final int type;
    /**
     * Stored unchecked, so it may be null.
     */
    private final Quality quality;

    public QualityChangeResult(int type, Quality quality) {
        this.type = type;
        this.quality = quality;
    }

    public int getType() {
        return type;
    }

    public Quality getQuality() {
        return quality;
    }
}
