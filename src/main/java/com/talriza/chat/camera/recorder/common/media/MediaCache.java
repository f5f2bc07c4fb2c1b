/*
 * Pairs one media directory with its media entries; @Keep preserves field names under shrinking.
 */
package com.talriza.chat.camera.recorder.common.media;

import androidx.annotation.Keep;

import com.talriza.chat.base.beans.MediaInfo;

import java.util.List;

@Keep
public class MediaCache{
    public MediaDir dir;
    public List<MediaInfo> list;
}
