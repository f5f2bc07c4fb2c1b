/*
 * Serializable record of one sticker download's state, kept intact by the @Keep annotation when
 * code shrinking runs. The static factories all start from getNewInstance, which fills only
 * chartletId and isPerLoad, and then set a status code: 2 for start and progress, 3 for success
 * with a path, 4 for cancel and 5 for fail, while a bare new instance keeps 0. Progress, paths,
 * failure details, cost time and range stay at 0 or null unless the setters fill them, so callers
 * add those after creating an instance.
 */
package com.talriza.chat.expose.camera.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class StickerDownloadStatus implements Serializable{
    /**
     * Stored as given by setProgress or getProgressInstance; no range is enforced.
     */
    private int progress;
    /**
     * Status code written by the factories; only setDownStatus can store values other than 0, 2,
     * 3, 4 or 5.
     */
    private int downStatus;
    /**
     * Identifies the sticker; getNewInstance fills only this and isPerLoad.
     */
    private int chartletId;
    private String path;
    private String configpath;
    private String musicPath;
    //失败具体reason
    private int failCode;
    private String failMsg;
    private boolean isPerLoad;//是否预加载
    private long costTime;
    private long range;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public int getChartletId() {
        return chartletId;
    }

    public void setChartletId(int chartletId) {
        this.chartletId = chartletId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getConfigpath() {
        return configpath;
    }

    public void setConfigpath(String configpath) {
        this.configpath = configpath;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    /**
     * Base for the other factories; downStatus stays 0 here.
     */
    public static StickerDownloadStatus getNewInstance(int chartletId, boolean isPerLoad){
        StickerDownloadStatus stickerDownloadStatus = new StickerDownloadStatus();
        stickerDownloadStatus.chartletId = chartletId;
        stickerDownloadStatus.isPerLoad = isPerLoad;
        return stickerDownloadStatus;
    }

    public static StickerDownloadStatus getStartInstance(int chartletId, boolean isPerLoad){
        StickerDownloadStatus stickerDownloadStatus = getNewInstance(chartletId,isPerLoad);
        stickerDownloadStatus.downStatus = 2;
        return stickerDownloadStatus;
    }

    public static StickerDownloadStatus getProgressInstance(int chartletId ,boolean isPerLoad ,int progress){
        StickerDownloadStatus stickerDownloadStatus = getNewInstance(chartletId,isPerLoad);
        stickerDownloadStatus.setProgress(progress);
        // Same code as getStartInstance, so progress, not downStatus, tells a start from an
        // update; the start instance has progress 0.
        stickerDownloadStatus.downStatus = 2;
        return stickerDownloadStatus;
    }

    public static StickerDownloadStatus getSuccessInstance(int chartletId,boolean isPerLoad,String path){
        StickerDownloadStatus stickerDownloadStatus = getNewInstance(chartletId,isPerLoad);
        // Only the success factory records a path; configpath and musicPath still need their
        // setters.
        stickerDownloadStatus.path = path;
        stickerDownloadStatus.downStatus = 3;
        return stickerDownloadStatus;
    }

    /**
     * Leaves failCode and failMsg at 0 and null; set them afterwards to record why the download
     * failed.
     */
    public static StickerDownloadStatus getFailInstance(int chartletId,boolean isPerLoad){
        StickerDownloadStatus stickerDownloadStatus = getNewInstance(chartletId,isPerLoad);
        stickerDownloadStatus.downStatus = 5;
        return stickerDownloadStatus;
    }

    public static StickerDownloadStatus getCancelInstance(int chartletId,boolean isPerLoad){
        StickerDownloadStatus stickerDownloadStatus = getNewInstance(chartletId,isPerLoad);
        stickerDownloadStatus.downStatus = 4;
        return stickerDownloadStatus;
    }

    public boolean isPerLoad() {
        return isPerLoad;
    }

    public void setPerLoad(boolean perLoad) {
        isPerLoad = perLoad;
    }

    public int getFailCode() {
        return failCode;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public long getRange() {
        return range;
    }

    public void setRange(long range) {
        this.range = range;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    @Override
    public String toString() {
        // Other strings are quoted but failMsg is not; null fields print as null.
        return "StickerDownloadStatus{" +
                "progress=" + progress +
                ", downStatus=" + downStatus +
                ", chartletId=" + chartletId +
                ", path='" + path + '\'' +
                ", configpath='" + configpath + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", failCode=" + failCode +
                ", failMsg=" + failMsg +
                ", isPerLoad=" + isPerLoad +
                ", costTime=" + costTime +
                ", range=" + range +
                '}';
    }
}
