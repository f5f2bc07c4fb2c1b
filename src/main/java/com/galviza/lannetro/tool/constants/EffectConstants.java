/*
 * Holds the enums the effect pipeline uses to describe picture rotation and texture kind; the
 * class cannot be instantiated.
 */
package com.galviza.lannetro.tool.constants;

/**
 * Constants shared by the camera effect pipeline.
 */
public class EffectConstants {

    private EffectConstants() {
    }

    /** Clockwise rotation of the picture the effects receive. */
    public enum Rotation {
        /**
         * id counts clockwise quarter turns from 0 to 3, so id times 90 gives the angle in
         * degrees.
         */
        CLOCKWISE_ROTATE_0(0),
        CLOCKWISE_ROTATE_90(1),
        CLOCKWISE_ROTATE_180(2),
        CLOCKWISE_ROTATE_270(3);

        public final int id;

        Rotation(int id) {
            this.id = id;
        }
    }

    /** Kind of texture given to a render step. */
    public enum TextureFormat {
        TEXTURE_2D, TEXTURE_OES
    }
}
