/*
 * Integer constants that tell the normal preview mode (0) from the duet preview mode (1).
 */
package com.galviza.lannetro.camera.contract;

public final class PreviewType {

    /**
     * normal preview
     */
    public static final int TYPE_PREVIEW_NORMAL = 0;

    /**
     * duet preview
     */
    public static final int TYPE_PREVIEW_DUET = 1;

}
