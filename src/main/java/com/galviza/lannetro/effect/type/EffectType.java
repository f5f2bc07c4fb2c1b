/*
 * Integer ids for beauty adjustments and makeup presets, numbered consecutively from 0 to 46 with
 * no gaps or repeats. Each id is unique across all groups, and every group occupies one contiguous
 * range.
 */
package com.galviza.lannetro.effect.type;

public final class EffectType {
    // 美颜美形
    public static final int BEAUTY_FACE_SMOOTH = 0;           // 磨皮
    /**
     * Beauty ids occupy 0 to 4, ahead of every makeup id.
     */
    public static final int BEAUTY_FACE_WHITEN = 1;           // 美白
    public static final int BEAUTY_FACE_SHARPEN = 2;          // 锐化
    public static final int BEAUTY_RESHAPE_NOSE_LEAN = 3;     // 瘦鼻
    public static final int BEAUTY_RESHAPE_WHITEN_TEETH = 4;  // 美牙

    // 美妆
    // 腮红
    public static final int MAKEUP_BLUSHER_01 = 5;
    /**
     * Makeup ids start at 5. A preset's suffix gives its position in its group, so this second
     * blusher is 5 + 1 = 6 and the seventh is 11.
     */
    public static final int MAKEUP_BLUSHER_02 = 6;
    public static final int MAKEUP_BLUSHER_03 = 7;
    public static final int MAKEUP_BLUSHER_04 = 8;
    public static final int MAKEUP_BLUSHER_05 = 9;
    public static final int MAKEUP_BLUSHER_06 = 10;
    public static final int MAKEUP_BLUSHER_07 = 11;
    // 口红
    public static final int MAKEUP_LIP_01 = 12;
    /**
     * Ten lip presets span 12 to 21.
     */
    public static final int MAKEUP_LIP_02 = 13;
    public static final int MAKEUP_LIP_03 = 14;
    public static final int MAKEUP_LIP_04 = 15;
    public static final int MAKEUP_LIP_05 = 16;
    public static final int MAKEUP_LIP_06 = 17;
    public static final int MAKEUP_LIP_07 = 18;
    public static final int MAKEUP_LIP_08 = 19;
    public static final int MAKEUP_LIP_09 = 20;
    public static final int MAKEUP_LIP_10 = 21;
    // 粉底
    public static final int MAKEUP_FACIAL_01 = 22;
    /**
     * This group spans 22 to 25.
     */
    public static final int MAKEUP_FACIAL_02 = 23;
    public static final int MAKEUP_FACIAL_03 = 24;
    public static final int MAKEUP_FACIAL_04 = 25;
    // 美瞳
    public static final int MAKEUP_PUPIL_01 = 26;
    /**
     * Six presets span 26 to 31.
     */
    public static final int MAKEUP_PUPIL_02 = 27;
    public static final int MAKEUP_PUPIL_03 = 28;
    public static final int MAKEUP_PUPIL_04 = 29;
    public static final int MAKEUP_PUPIL_05 = 30;
    public static final int MAKEUP_PUPIL_06 = 31;
    // 发色
    public static final int MAKEUP_HAIR_01 = 32;
    /**
     * Three presets span 32 to 34.
     */
    public static final int MAKEUP_HAIR_02 = 33;
    public static final int MAKEUP_HAIR_03 = 34;
    // 眼影
    public static final int MAKEUP_EYESHADOW_01 = 35;
    /**
     * Eight presets span 35 to 42.
     */
    public static final int MAKEUP_EYESHADOW_02 = 36;
    public static final int MAKEUP_EYESHADOW_03 = 37;
    public static final int MAKEUP_EYESHADOW_04 = 38;
    public static final int MAKEUP_EYESHADOW_05 = 39;
    public static final int MAKEUP_EYESHADOW_06 = 40;
    public static final int MAKEUP_EYESHADOW_07 = 41;
    public static final int MAKEUP_EYESHADOW_08 = 42;
    // 眉毛
    public static final int MAKEUP_EYEBROW_01 = 43;
    /**
     * Ids 43 to 46; 46 is the highest, so a preset appended here would take 47.
     */
    public static final int MAKEUP_EYEBROW_02 = 44;
    public static final int MAKEUP_EYEBROW_03 = 45;
    public static final int MAKEUP_EYEBROW_04 = 46;

}
