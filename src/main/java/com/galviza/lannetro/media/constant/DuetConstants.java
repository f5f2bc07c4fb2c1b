package com.galviza.lannetro.media.constant;

/**
 * Return codes are negative and type codes start at zero, so the two groups never collide;
 * TYPE_CAMERA_VIDEO and TYPE_DUET_VIDEO share values with TYPE_LEFT and TYPE_RIGHT.
 */
public final class DuetConstants {

    /**
     * Video duet return code, failure.
     */
    public static final int DUET_RESULT_FAIL = -1;

    /**
     * Video duet return code, IO exception.
     */
    public static final int DUET_RESULT_IO_EXCEPTION = -2;

    /**
     * Video duet return code, decoding exception.
     */
    public static final int DUET_RESULT_DECODE_EXCEPTION = -3;

    /**
     * Video duet return code, audio IO exception.
     */
    public static final int DUET_RESULT_AUDIO_IO_EXCEPTION = -4;

    /**
     * Camera video type. Also left video type.
     */
    public static final int TYPE_LEFT = 0;
    /**
     * Duet video type.
     */
    public static final int TYPE_RIGHT = 1;

    /**
     * Camera video type. Same as TYPE_LEFT.
     */
    public static final int TYPE_CAMERA_VIDEO = 0;

    /**
     * Duet video type. Same as TYPE_RIGHT.
     */
    public static final int TYPE_DUET_VIDEO = 1;

    /**
     * Picture-In-Picture video type.
     */
    public static final int TYPE_PIP = 2;

}
