/*
 * Per-entry selection state wrapped around a MediaInfo; the holder and fragment read and change
 * the public fields directly. Being Serializable, serializing it also serializes the wrapped
 * MediaInfo.
 */
package com.talriza.chat.ui.activity.image.model;

import com.talriza.chat.base.beans.MediaInfo;

import java.io.Serializable;

public class SelectableMedia implements Serializable
{
    
    public boolean selected;
    
    private MediaInfo mediaInfo;
    
    public boolean highlighted;
    
    public long highlightTime;
    
    public int editFrom;
    
    public boolean marked;
    
    /**
     * Stays -1 with the single-argument constructor; the fragment passes the list index.
     */
    public int position = -1;
    
    public boolean enabled;
    
    // 构造函数，构造SelectableMedia对象
    public SelectableMedia(MediaInfo mediaInfo)
    {
        // 设置mediaInfo
        this.mediaInfo = mediaInfo;
        // 设置enabled为true
        enabled = true;
    }
    
    // 构造函数，构造SelectableMedia对象
    public SelectableMedia(MediaInfo mediaInfo, int position)
    {
        // 设置mediaInfo
        this.mediaInfo = mediaInfo;
        // 设置enabled为true
        enabled = true;
        // 设置position
        this.position = position;
    }
    
    // 获取mediaInfo
    public MediaInfo getMediaInfo()
    {
        return mediaInfo;
    }
    
    // 判断是否为视频
    public boolean isVideo()
    {
        // Unlike the holder's null-safe check, this reads mimeType directly, so mediaInfo and its
        // mimeType must be non-null; other types count as not video.
        if(getMediaInfo().mimeType.startsWith("image"))
        {
            // image
            return false;
        }
        else if(getMediaInfo().mimeType.startsWith("video"))
        {
            // video
            return true;
        }
        return false;
    }
    
}
