/*
 * Serializable record describing one loaded ad, pairing its identifiers and remote URLs with a
 * local file path and numbers for load time, expiry and display state. Every member is a plain
 * getter or setter with no checks, so callers are responsible for keeping the values consistent.
 */
package com.talriza.chat.ad.room;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class AdInfo implements Serializable {
    /**
     * Plain int with no initializer, so a record whose id was never set reports 0.
     */
    private int _id;
    private String adUnitId;
    private String bidId;
    private String imgUrl;
    private String linkUrl;
    private String eventtrackersUrl;
    private String localFile;
    private String showtrackersUrl;
    private String tag;
    /**
     * Stored as a long while expireTime is an int; nothing here relates the two or fixes their
     * units.
     */
    private long loadSuccessTime;
    private int expireTime;
    /**
     * Defaults to 0, and nothing here restricts which values it may take.
     */
    private int showState;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getEventtrackersUrl() {
        return eventtrackersUrl;
    }

    public void setEventtrackersUrl(String eventtrackersUrl) {
        this.eventtrackersUrl = eventtrackersUrl;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getShowtrackersUrl() {
        return showtrackersUrl;
    }

    public void setShowtrackersUrl(String showtrackersUrl) {
        this.showtrackersUrl = showtrackersUrl;
    }

    public long getLoadSuccessTime() {
        return loadSuccessTime;
    }

    public void setLoadSuccessTime(long loadSuccessTime) {
        this.loadSuccessTime = loadSuccessTime;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }
}
