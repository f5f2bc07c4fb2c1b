/*
 * Classifies a video info by what it was made with. Each check needs both the detail object and a
 * non-empty id, and a null info gives false. The two checks are independent, so one video can pass
 * both.
 */
package com.talriza.chat.util2;

import android.text.TextUtils;

import com.lannetro.common.me.bean.AfVideoInfo;

/**
 * What a video was made with: a sticker (chartlet) or an MV template. The share sheet offers
 * "use this sticker / template" for them.
 */
public class VideoRestrictions {

    private VideoRestrictions() {
    }

    public static boolean isStickerVideo(AfVideoInfo info) {
        return info != null && info.chartlet_detail != null && !TextUtils.isEmpty(info.getCharletUuid());
    }

    public static boolean isTemplateVideo(AfVideoInfo info) {
        return info != null && info.mv_detail != null && !TextUtils.isEmpty(info.getMvId());
    }
}
