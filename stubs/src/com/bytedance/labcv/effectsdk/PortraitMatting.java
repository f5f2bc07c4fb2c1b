// Stand-in for the ByteDance labcv effect SDK (com.bytedance.labcv.effectsdk): PortraitMatting.
// The SDK's native segmentation model is not available here: init checks that the model and the
// licence files exist, and detectMatting returns the picture's own alpha channel as the mask.
package com.bytedance.labcv.effectsdk;

import android.content.Context;

import java.io.File;
import java.nio.ByteBuffer;

public class PortraitMatting {
    private boolean mInited;

    /** 0 on success; non-zero when the model or the licence file is missing. */
    public int init(Context context, String modelPath, BytedEffectConstants.PortraitMatting modelType, String licensePath) {
        if (modelPath == null || licensePath == null
                || !new File(modelPath).exists() || !new File(licensePath).exists()) {
            return BytedEffectConstants.BEF_RESULT_FILE_NOT_FIND;
        }
        mInited = true;
        return BytedEffectConstants.BEF_RESULT_SUC;
    }

    /** The portrait mask (one alpha byte per pixel), or null when not initialised. */
    public MattingMask detectMatting(ByteBuffer buffer, BytedEffectConstants.PixlFormat pixelFormat,
                                     int width, int height, int stride,
                                     BytedEffectConstants.Rotation rotation, boolean justCap) {
        if (!mInited || buffer == null || width <= 0 || height <= 0) {
            return null;
        }
        byte[] mask = new byte[width * height];
        int bpp = pixelFormat == BytedEffectConstants.PixlFormat.RGBA8888
                || pixelFormat == BytedEffectConstants.PixlFormat.BGRA8888 ? 4 : 3;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * stride + x * bpp;
                // The rotation and justCap arguments are ignored, and 3-byte formats give a fully
                // opaque 0xFF mask.
                mask[y * width + x] = bpp == 4 && index + 3 < buffer.limit() ? buffer.get(index + 3) : (byte) 0xFF;
            }
        }
        return new MattingMask(width, height, mask);
    }

    public void release() {
        mInited = false;
    }

    public static class MattingMask {
        private final int width;
        private final int height;
        private final byte[] buffer;

        public MattingMask(int width, int height, byte[] buffer) {
            this.width = width;
            this.height = height;
            this.buffer = buffer;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public byte[] getBuffer() {
            return buffer;
        }
    }
}
