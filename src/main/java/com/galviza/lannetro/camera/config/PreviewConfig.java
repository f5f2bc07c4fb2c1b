package com.galviza.lannetro.camera.config;

/**
 * Message.what codes for results sent to the preview handler. Each value must stay distinct, or a
 * handler's switch would run the wrong branch. MSG_RESULT_NOT is -1 so that it never collides with
 * the zero-based codes 0 to 9.
 */
public final class PreviewConfig {
    //make sure you can distinguish these different types in Message.what

    /**
     *function: set filter
     */
    public static final int MSG_SET_FILTER_RESULT = 0;

    /**
     *function: update filter level
     */
    public static final int MSG_UPDATE_FILTER_INTENSITY = 1;

    /**
     *function: sticker
     */
    public static final int MSG_SET_STICKER_RESULT = 2;

    /**
     *function: beauty param on or off
     */
    public static final int MSG_ENABLE_BEAUTY_RESULT = 3;

    /**
     *function: update beauty param
     */
    public static final int MSG_UPDATE_BEAUTY_INTENSITY = 4;

    /**
     *function: get the last picture taken
     */
    public static final int MSG_RESULT_GET_LAST_IMAGE = 5;

    /**
     *function: face detect result
     */
    public static final int MSG_FACE_DETECT_RESULT = 6;

    /**
     *function: sticker reset result
     */
    public static final int MSG_STICKER_RESET_RESULT = 7;

    /**
     *function: init effect sdk result
     */
    public static final int MSG_EFFECT_SDK_INIT_RESULT = 8;

    /**
     *function: camera callback
     */
    public static final int MSG_RESULT_CAMERA_SWITCH = 9;
    /**
     *function: no result
     */
    public static final int MSG_RESULT_NOT = -1;
}
