/*
 * Serializable data holder for the video quality settings, filled by Gson from JSON: the
 * selectable qualities, a manual-mode switch hint, a default definition type, an enable flag and
 * two float thresholds. Its getters and setters read and write the fields with no checks, so a
 * JSON key that is absent leaves lists and objects null, numbers zero and the flag false.
 */
package com.talriza.chat.recommend.quality.service.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.recommend.quality.bean.ManualModeSwitchHint;

import java.io.Serializable;
import java.util.List;

@Keep
public class VideoQualityConfig implements Serializable {
    /**
     * Read from the JSON key videoQualityViewList rather than from the field name.
     */
    @SerializedName("videoQualityViewList")
    private List<Quality> qualityList;//品质变量
    /**
     * Read from the JSON key switchHint rather than from the field name.
     */
    @SerializedName("switchHint")
    private ManualModeSwitchHint manualModeSwitchHint;//切换提示
    private int defaultDefinitionType;//默认品质类型
    private boolean enableStatus;//是否开启品质选择开关
    private float upBuf;//品质+1阀值
    private float downBuf;//品质-1阀值

    public List<Quality> getQualityList() {
        return qualityList;
    }

    public void setQualityList(List<Quality> qualityList) {
        this.qualityList = qualityList;
    }

    public ManualModeSwitchHint getManualModeSwitchHint() {
        return manualModeSwitchHint;
    }

    public void setManualModeSwitchHint(ManualModeSwitchHint manualModeSwitchHint) {
        this.manualModeSwitchHint = manualModeSwitchHint;
    }

    public int getDefaultDefinitionType() {
        return defaultDefinitionType;
    }

    public void setDefaultDefinitionType(int defaultDefinitionType) {
        this.defaultDefinitionType = defaultDefinitionType;
    }

    public boolean isEnableStatus() {
        return enableStatus;
    }

    public void setEnableStatus(boolean enableStatus) {
        this.enableStatus = enableStatus;
    }

    public float getUpBuf() {
        return upBuf;
    }

    public void setUpBuf(float upBuf) {
        this.upBuf = upBuf;
    }

    public float getDownBuf() {
        return downBuf;
    }

    public void setDownBuf(float downBuf) {
        this.downBuf = downBuf;
    }

    @Override
    public String toString() {
        return "VideoQualityConfig{" +
                "qualityList=" + qualityList +
                ", manualModeSwitchHint=" + manualModeSwitchHint +
                ", defaultDefinitionType=" + defaultDefinitionType +
                ", enableStatus=" + enableStatus +
                ", upBuf=" + upBuf +
                ", downBuf=" + downBuf +
                '}';
    }
}
