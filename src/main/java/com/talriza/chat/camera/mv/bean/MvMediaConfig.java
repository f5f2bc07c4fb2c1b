/*
 * Extends a source item with what the crop screen adds: the picked image, file paths for the
 * foreground and background layers, the cropped result as MediaInfo, and a position. The copy
 * constructor turns a plain source item into one of these, and the crop activity fills the rest
 * before returning it as its result.
 */
package com.talriza.chat.camera.mv.bean;

import androidx.annotation.Keep;

import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;

import java.io.Serializable;

@Keep
public final class MvMediaConfig extends MvSourceItem implements Serializable {
    private SelectableMedia imageInfo;

    /**
     * When getBgId() is non-empty, the crop screen loads this path into an overlay placed beneath
     * the image being cropped.
     */
    private String bgSourcePath;

    /**
     * When getFgId() is non-empty, the crop screen loads this path into an overlay stacked above
     * the image.
     */
    private String fgSourcePath;

    /**
     * The crop activity sets this to a new MediaInfo whose filePath is the path of the cropped
     * image's Uri.
     */
    private MediaInfo mediaInfo;
    private int position;

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final SelectableMedia getImageInfo() {
        return this.imageInfo;
    }

    public final void setImageInfo(SelectableMedia imageInfo) {
        this.imageInfo = imageInfo;
    }


    public final String getBgSourcePath() {
        return this.bgSourcePath;
    }

    public final void setBgSourcePath(String bgSourcePath) {
        this.bgSourcePath = bgSourcePath;
    }

    public final String getFgSourcePath() {
        return this.fgSourcePath;
    }

    public final void setFgSourcePath(String fgSourcePath) {
        this.fgSourcePath = fgSourcePath;
    }

    public final MediaInfo getMediaInfo() {
        return this.mediaInfo;
    }

    public final void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MvMediaConfig() {
    }


    /**
     * Copies all nine base fields through their setters. The picked image, layer paths, media info
     * and position keep their defaults (null or 0). The fillRect array is passed by reference, so
     * the two items share one array.
     */
    public MvMediaConfig(MvSourceItem sourceItem) {
        setTy(sourceItem.getTy());
        setW(sourceItem.getW());
        setH(sourceItem.getH());
        setFgId(sourceItem.getFgId());
        setBgId(sourceItem.getBgId());
        setOp(sourceItem.getOp());
        setMt(sourceItem.getMt());
        setCrop(sourceItem.getCrop());
        setFillRect(sourceItem.getFillRect());
    }
}
