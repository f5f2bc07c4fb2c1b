/*
 * Holds the fixed file names and name prefixes of an MV resource package. It also maps a color
 * channel letter to an integer channel index, with G as the default for anything unrecognized.
 */
package com.galviza.lannetro.mv.constant;

import android.text.TextUtils;

public final class MvConstant {
    public final static String MV_DATA_JSON = "data.json";
    public final static String MV_SOURCE_INFO = "sourceInfo.json";
    public final static String MV_AUDIO = "bg.mp3";
    public final static String MV_VIDEO = "merge.mp4";
    public final static String MV_BG = "bg";
    public final static String MV_OVERLAY = "overlay";
    public final static String MV_OVERLAY_ALPHA = "overlay_alpha";
    public final static String MV_GS = "gs_";
    public final static String MV_FRAME_N = "frame_0";
    public final static String MV_FRAME_M = "frame_m";
    public final static String MV_FRAME_R = "R";
    public final static String MV_FRAME_G = "G";
    public final static String MV_FRAME_B = "B";

    // 色彩通道
    public final static int MV_VALUE_R = 0x00;
    public final static int MV_VALUE_G = 0x01;
    public final static int MV_VALUE_B = 0x02;

    /**
     * Match is exact and case-sensitive: "R" gives 0 and "B" gives 2, while null, an empty string,
     * "G", "r" or any other text gives 1.
     */
    public static int getColorChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return MV_VALUE_G;
        }
        if (MV_FRAME_R.equals(channel)) {
            return MV_VALUE_R;
        } else if (MV_FRAME_G.equals(channel)) {
            return MV_VALUE_G;
        } else if (MV_FRAME_B.equals(channel)) {
            return MV_VALUE_B;
        }
        return MV_VALUE_G;
    }
}
