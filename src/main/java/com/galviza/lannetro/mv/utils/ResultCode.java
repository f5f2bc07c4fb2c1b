/*
 * Integer result codes, all negative and each distinct, from -1 for a general failure down to -15,
 * so a caller can compare a returned int against them.
 */
package com.galviza.lannetro.mv.utils;

/**
 * Holds only static final int constants, which Java inlines into the classes that use them, so
 * renumbering one needs those classes recompiled.
 */
public class ResultCode {

    public static final int MV_RESULT_FAIL                    = -1 ;
    public static final int MV_RESULT_FILE_NOT_FIND           = -2 ;
    public static final int MV_RESULT_VIDEO_FILE_NOT_FIND     = -3 ;
    public static final int MV_RESULT_AUDIO_FILE_NOT_FIND     = -4 ;
    public static final int MV_RESULT_INVALID_HANDLE          = -5 ;
    public static final int MV_RESULT_INVALID_RENDER          = -6 ;
    public static final int MV_RESULT_INVALID_SURFACE         = -7 ;
    public static final int MV_RESULT_INVALID_EXTRACTOR       = -8 ;
    public static final int MV_RESULT_INVALID_EXTRACTOR_FORMAT= -9 ;
    public static final int MV_RESULT_INVALID_DECODER         = -10;
    public static final int MV_RESULT_INVALID_DECODER_RENDER  = -11 ;
    public static final int MV_RESULT_INVALID_DECODER_STATUS  = -12;
    public static final int MV_RESULT_INVALID_INIT_DECODER    = -13;
    public static final int MV_RESULT_INVALID_EFFECT_RENDER   = -14 ;
    public static final int MV_RESULT_INVALID_AVAILABLE         = -15 ;
}
