/*
 * Maps a texture rotation between the four enum steps and its angle in degrees; asInt and fromInt
 * undo each other for 0, 90, 180 and 270.
 */
package com.galviza.lannetro.duet.utils;

/**
 * Rotation of a texture in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        switch (this) {
            case ROTATION_90:
                return 90;
            case ROTATION_180:
                return 180;
            case ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Accepts 360 as another name for 0, so fromInt(360).asInt() gives 0. Any other angle, such as
     * 45 or -90, throws IllegalStateException.
     */
    public static Rotation fromInt(int rotation) {
        switch (rotation) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            case 360:
            case 0:
                return NORMAL;
            default:
                throw new IllegalStateException(rotation + " is an unknown rotation. Needs to be either 0, 90, 180 or 270!");
        }
    }
}
