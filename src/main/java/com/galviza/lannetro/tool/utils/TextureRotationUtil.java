/*
 * Builds four-point triangle-strip arrays: texture coordinates for rotated or mirrored pictures
 * and centre crops, and clip-space rectangles for each duet layout. Vertex arrays list corners as
 * bottom-left, bottom-right, top-left, top-right, and each texture array gives the texture point
 * for those corners in the same order, so the two pair up point by point. The shared rotation
 * tables are never changed; getRotation works on a clone.
 */
package com.galviza.lannetro.tool.utils;

/**
 * Texture and vertex coordinates (triangle strips) for rotations and for the duet layouts.
 */
public class TextureRotationUtil {

    /** How the camera clip and the duet video share the frame. */
    public enum DuetType {
        /** camera left, video right */
        LEFT_RIGHT,
        /** camera top, video bottom */
        TOP_BOTTOM,
        /** video small inside the full-frame camera picture */
        PIP
    }

    /**
     * Bottom vertices take t = 1 and top ones t = 0, so the texture's t axis runs opposite to the
     * vertex y axis.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtil() {
    }

    /** Texture coordinates for a rotation of 0, 90, 180 or 270 degrees, optionally mirrored. */
    public static float[] getRotation(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotatedTex;
        // Any value other than 90, 180 or 270, negative angles included, means no rotation.
        switch (rotation) {
            case 90:
                rotatedTex = TEXTURE_ROTATED_90;
                break;
            case 180:
                rotatedTex = TEXTURE_ROTATED_180;
                break;
            case 270:
                rotatedTex = TEXTURE_ROTATED_270;
                break;
            default:
                rotatedTex = TEXTURE_NO_ROTATION;
                break;
        }
        float[] out = rotatedTex.clone();
        for (int i = 0; i < out.length; i += 2) {
            if (flipHorizontal) {
                // Mirroring replaces s by 1 - s and t by 1 - t; e.g. the first point (1, 1) of the
                // 90 table becomes (0, 1) when flipped horizontally.
                out[i] = 1.0f - out[i];
            }
            if (flipVertical) {
                out[i + 1] = 1.0f - out[i + 1];
            }
        }
        return out;
    }

    /**
     * Texture coordinates that crop a picture of imageWidth x imageHeight to the aspect ratio of
     * targetWidth x targetHeight, keeping the centre.
     */
    public static float[] getTextureArray(int imageWidth, int imageHeight, int targetWidth, int targetHeight) {
        float x = 0f;
        float y = 0f;
        // Any non-positive size leaves x and y at 0, which maps the full picture.
        if (imageWidth > 0 && imageHeight > 0 && targetWidth > 0 && targetHeight > 0) {
            float imageRatio = (float) imageWidth / imageHeight;
            float targetRatio = (float) targetWidth / targetHeight;
            // The longer side is trimmed equally at both ends. E.g. 1920 x 1080 for a 1080 x 1080
            // target: ratios 1.78 and 1.0, so x = (1 - 0.5625) / 2 ≈ 0.22 and s runs from 0.22 to
            // 0.78.
            if (imageRatio > targetRatio) {
                x = (1f - targetRatio / imageRatio) / 2f;
            } else {
                y = (1f - imageRatio / targetRatio) / 2f;
            }
        }
        return new float[]{
                x, y,
                1f - x, y,
                x, 1f - y,
                1f - x, 1f - y,
        };
    }

    /** Texture coordinates of the picture-in-picture video: the whole picture. */
    public static float[] getPipTextureArray(int imageWidth, int imageHeight, int targetWidth, int targetHeight) {
        return getTextureArray(imageWidth, imageHeight, targetWidth, targetHeight);
    }

    /** Vertex coordinates of the camera clip for the layout. */
    public static float[] getCameraVertexArray(DuetType type) {
        switch (type) {
            case LEFT_RIGHT:
                return quad(-1f, -1f, 0f, 1f);
            case TOP_BOTTOM:
                return quad(-1f, 0f, 1f, 1f);
            case PIP:
            default:
                return quad(-1f, -1f, 1f, 1f);
        }
    }

    /** Vertex coordinates of the duet video for the layout. */
    public static float[] getVideoVertexArray(DuetType type, SizeParams size) {
        switch (type) {
            case LEFT_RIGHT:
                return quad(0f, -1f, 1f, 1f);
            case TOP_BOTTOM:
                return quad(-1f, -1f, 1f, 0f);
            case PIP:
            default:
                // a third of the width in the top right corner, keeping the video's aspect
                float w = 2f / 3f;
                float h = w;
                if (size != null && size.videoWidth > 0 && size.cameraWidth > 0 && size.cameraHeight > 0) {
                    // Clip space spans 2 units both ways whatever the frame's shape, so the
                    // video's aspect is corrected by the camera frame's. E.g. a 720 x 1280 video
                    // on a 1080 x 1920 frame: h = 0.667 * 1.778 * 0.5625 ≈ 0.667.
                    h = w * ((float) size.videoHeight / size.videoWidth) * ((float) size.cameraWidth / size.cameraHeight);
                }
                // 0.05 clip units is 2.5% of the frame, kept from the top and right edges.
                float margin = 0.05f;
                return quad(1f - margin - w, 1f - margin - h, 1f - margin, 1f - margin);
        }
    }

    private static float[] quad(float left, float bottom, float right, float top) {
        return new float[]{
                left, bottom,
                right, bottom,
                left, top,
                right, top,
        };
    }
}
