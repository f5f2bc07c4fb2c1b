// Stand-in for the ByteDance labcv effect SDK (com.bytedance.labcv.effectsdk): BytedEffectConstants.
package com.bytedance.labcv.effectsdk;

/**
 * Constants of the effect SDK that the app passes in.
 */
public class BytedEffectConstants {
    public static final int BEF_RESULT_SUC = 0;
    public static final int BEF_RESULT_FAIL = -1;
    public static final int BEF_RESULT_FILE_NOT_FIND = -2;

    public enum Rotation {
        CLOCKWISE_ROTATE_0(0),
        CLOCKWISE_ROTATE_90(1),
        CLOCKWISE_ROTATE_180(2),
        CLOCKWISE_ROTATE_270(3);

        public final int id;

        Rotation(int id) {
            this.id = id;
        }
    }

    public enum PixlFormat {
        RGBA8888(0),
        BGRA8888(1),
        BGR888(2),
        RGB888(3);

        private final int value;

        PixlFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PortraitMatting {
        BEF_PORTAITMATTING_LARGE_MODEL(0),
        BEF_PORTAITMATTING_SMALL_MODEL(1);

        private final int value;

        PortraitMatting(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
