/*
 * Named keys for logged parameters, each with a numeric id and a string used as the key text. Ids
 * run from 0 to 45 in declaration order. Unlike EntryFrom, both fields can be changed through
 * setters. Enum constants are shared across the process, so a change made through setDesc or setId
 * is seen by every later reader of that constant.
 */
package com.talriza.chat.base.app;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

@Metadata
public enum ParamKey {
    UNKNOWN(0, "unknown"),
    T_STICKER(1, "t_sticker"),
    T_FILTER(2, "t_filter"),
    T_SLOW_FAST(3, "t_slow_fast"),
    T_DUET(4, "t_duet"),
    T_DUET_MODEL_TYPE(5, "t_duet_model_type"),
    T_MUSIC(6, "t_music"),
    T_MUSIC_TAG(7, "t_music_tag"),
    T_SMOOTH(8, "t_smooth"),
    T_THIN_NOSE(9, "t_thin_nose"),
    T_WHITEN_TEETH(10, "t_whiten_teeth"),
    T_WHITEN(11, "t_whiten"),
    T_VIDEO_NUM(12, "t_video_num"),
    T_TIMER(13, "t_timer"),
    T_TRIM(14, "t_trim"),
    T_RATIO(15, "t_ratio"),
    P_RATIO(16, "p_ratio"),
    P_MUSIC(17, "p_music"),
    P_MUSIC_TAG(18, "p_music_tag"),
    P_SLOW_FAST(19, "p_slow_fast"),
    P_EFFECT_FILTER(20, "p_effect_filter"),
    P_FILTER(21, "p_filter"),
    P_STICKER(22, "p_sticker"),
    P_CANVAS_COLOR(23, "p_canvas_color"),
    P_CANVAS_PATTERN(24, "p_canvas_pattern"),
    P_TRANSITION(25, "p_transition"),
    P_TEXT(26, "p_text"),
    P_TEXT_COLOR(27, "p_text_color"),
    P_BACKGROUND_COLOR(28, "p_background_color"),
    P_BORDER_COLOR(29, "p_border_color"),
    T_MV(30, "t_mv"),
    T_MV_PICTURE_QTY(31, "t_mv_picture_qty"),
    T_VIDEO_SOURCE(32, "t_video_source"),
    T_EDIT_RESULTS(33, "t_edit_results"),
    T_TITLE(34, "t_title"),
    T_POST_RESULTS(35, "t_post_results"),
    T_TRANS(36, "t_trans"),
    VIDEOFILE_N(37, "videoFile_"),
    MUSICFILE_N(38, "musicFile_"),
    IMAGEFILE_N(39, "imageFile_"),
    T_POST_FAIL_DETAIL(40, "t_post_fail_detail"),
    T_SAVE_RESULTS(41, "t_save_results"),
    T_SAVED_SELECTED(42, "t_saved_selected"),
    T_PICTURE_NUM(43, "t_picture_num"),
    P_PICTURE_NUM(44, "p_picture_num"),
    P_VIDEO_NUM(45, "p_video_num");


    private int id;
    private String desc;

    private ParamKey(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * Rejects null; the new text replaces this key for the whole process, not for a single use.
     */
    public final void setDesc(String desc) {
        Intrinsics.checkParameterIsNotNull(desc, "<set-?>");
        this.desc = desc;
    }

    /**
     * There is no range or uniqueness check, so two constants can end up sharing an id.
     */
    public final void setId(int id) {
        this.id = id;
    }
}
