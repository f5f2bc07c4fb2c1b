/*
 * Holds the selection state of one StatusHistory item: selected, disabled and enabled flags, its
 * pick order, its index in the source list, whether it was ever selected and when it was selected.
 */
package com.lannetro.downloadstatus.simple.bean;

import com.lannetro.downloadstatus.simple.dao.StatusHistory;

import java.io.Serializable;

/**
 * 图片选择信息
 *
 */
public class ImageSelectInfo implements Serializable {
    public boolean selected; // 选中状态
    public boolean selectDisable; // 选中状态不可用
    public boolean enable; // 选中状态可用
    public boolean isShareImage = false; // 是否是单个分享的图片，单图分享才有该标记
    public int orderPosition; // 被选中的序号顺序，从0开始，多选时
    public int itemPosition = -1; // 分享图片在源列表中的下标
    public boolean haveSelected; // 曾经被选中过，用于预览图片选中状态
    public long selectedTime;
    private StatusHistory mediaInfo; // 当前图片

    /**
     * Both constructors set enable to true; this one leaves itemPosition at -1, which marks that
     * no source-list index was given.
     */
    public ImageSelectInfo(StatusHistory mediaInfo) {
        this.mediaInfo = mediaInfo;
        this.enable = true;
    }

    public ImageSelectInfo(StatusHistory mediaInfo, int itemPosition) {
        this.mediaInfo = mediaInfo;
        this.enable = true;
        this.itemPosition = itemPosition;
    }

    public StatusHistory getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(StatusHistory mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
