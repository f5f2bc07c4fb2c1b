/*
 * Serializable pair of a video's info and a quality type number; only the type can be read back,
 * and both are set once in the constructor.
 */
package com.talriza.chat.recommend.quality.selection;

import com.lannetro.common.me.bean.AfVideoInfo;

import java.io.Serializable;

public class QualitySelection implements Serializable {
    private AfVideoInfo videoInfo;
    private int qualityType;

    public QualitySelection(AfVideoInfo videoInfo, int qualityType) {
        this.videoInfo = videoInfo;
        this.qualityType = qualityType;
    }

    public int getQualityType() {
        return qualityType;
    }
}
