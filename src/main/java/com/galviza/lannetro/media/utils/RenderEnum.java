/*
 * Marks a render source as camera or video, and asInt maps these to 0 and 1.
 */
package com.galviza.lannetro.media.utils;

public enum RenderEnum {
    CAMERA,
    VIDEO;

    public int asInt() {
        switch (this) {
            case CAMERA:
                return 0;
            case VIDEO:
                return 1;
            default:
                throw new IllegalStateException("Unknown Object!");
        }
    }
}
