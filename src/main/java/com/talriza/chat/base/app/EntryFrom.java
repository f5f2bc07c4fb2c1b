/*
 * Fixed set of entry sources, each carrying a numeric id and a description. Ids run from 0 to 27
 * in declaration order, and only UNKNOWN has a non-empty description. LogInfoModel holds one of
 * these as the origin of a logged path.
 */
package com.talriza.chat.base.app;

import kotlin.Metadata;

@Metadata
public enum EntryFrom {
    UNKNOWN(0, "unknown"),
    RECORD_SAME_STICKER(1, ""), //相同贴纸
    RECORD_SAME_MV(2, ""), //相同mv
    PLAY_PAGE_DUET(3, ""),
    MUSIC_JOIN(4, ""), //参与音乐拍摄
    TOPIC_JOIN(5, ""), //参与话题拍摄
    DUET_JOIN(6, ""), //参与合拍录制
    SHOOTING_RECOMMEND_ENTRANCE(7, ""),
    RECORD_ROUTER_SHOOTING_VIDEO(8, ""),
    UPLOAD_RECORD_ROUTER(9, ""),
    RECORD_ROUTER_MV(10, ""),
    DUET_RECOMMEND(11, ""),
    ME_UPLOAD(12, ""),
    SYSTEM_ALBUM(13, ""),
    PLAY_PAGE_NET_TEMPLATE(14, ""),
    DEEP_LINK(15, ""),
    ROUTER_SHOOTING_VIDEO_STICKER(16, ""),
    UPLOAD_GROUP_PAGE(17, ""),
    UPLOAD_RECORDING_PAGE(18, ""),
    BANNER(19, ""),
    AD(20, ""),
    WEB_H5(21, ""),
    APP_GUIDE(22, ""),
    SHARE_SAME_STICKER(23, ""), //相同贴纸 通过分享链接打开app拍摄视频
    SHARE_SAME_MV(24, ""), //相同mv 通过分享链接打开app拍摄视频
    MAIN_RECORD_SAME_STICKER(25, ""), //主页拍摄同款贴纸
    MAIN_RECORD_SAME_MV(26, ""), //主页拍摄同款mv
    HOME_RECORD_CLICK(27, ""); //主页拍摄按钮


    private final String desc;
    private final int id;

    /**
     * Both fields are final, so ids and descriptions cannot change after the enum loads, unlike
     * ParamKey.
     */
    private EntryFrom(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public final String getDesc() {
        return desc;
    }

    public final int getId() {
        return id;
    }
}
