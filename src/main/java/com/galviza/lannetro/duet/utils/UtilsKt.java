/*
 * Converts points between screen, camera-area and texture coordinate spaces. calculateTapArea maps
 * a tap to a square on a [-1000, 1000] grid and uses clamp to keep its edges in range. The two
 * texture helpers compute the same inset corner coordinates; one wraps them with
 * OpenGLUtils.createFloatBuffer and the other returns the plain array. getWidth reads the display
 * width in pixels from the context's resources, and the methods are static and share no state.
 */
package com.galviza.lannetro.duet.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import java.nio.FloatBuffer;

public final class UtilsKt {
    /**
     * Maps a touch point to a focus/metering area in the camera's
     * [-1000, 1000] coordinate space, taking sensor rotation and camera facing into account.
     */
    public static final Rect calculateTapArea(float x, float y, int width, int height, float areaScale, int rotation, int cameraFacing) {
        // The square's side is areaScale times 200 grid units, so a scale of 1 covers a tenth of
        // the 2000-unit span.
        float areaSize = areaScale * (float)200;
        float centerY = 0.0F;
        float centerX;
        // Each branch scales x and y to [-1000, 1000] via value/size*2000-1000, swapping or
        // flipping axes per rotation; an unmatched facing or rotation leaves the center at (0, 0).
        // Example: facing 0, rotation 0, x=540 of width 1080 gives centerX 0.
        if (cameraFacing == 0) {
            if (rotation != 0) {
                if (rotation != 90) {
                    if (rotation != 180) {
                        if (rotation != 270) {
                            centerX = 0.0F;
                        } else {
                            centerY = x / (float)width * (float)2000 - (float)1000;
                            centerX = (float)1000 - y / (float)height * (float)2000;
                        }
                    } else {
                        centerY = (float)1000 - y / (float)height * (float)2000;
                        centerX = (float)1000 - x / (float)width * (float)2000;
                    }
                } else {
                    centerY = (float)1000 - x / (float)width * (float)2000;
                    centerX = y / (float)height * (float)2000 - (float)1000;
                }
            } else {
                centerY = y / (float)height * (float)2000 - (float)1000;
                centerX = x / (float)width * (float)2000 - (float)1000;
            }
        } else if (cameraFacing == 1) {
            if (rotation == 0) {
                centerY = (float)1000 - y / (float)height * (float)2000;
                centerX = x / (float)width * (float)2000 - (float)1000;
            } else if (rotation == 90) {
                // Facing 1 at rotation 90 swaps the axes without flipping them: x equal to width
                // gives centerY 1000, and y=0 gives centerX -1000.
                centerY = x / (float)width * (float)2000 - (float)1000;
                centerX = y / (float)height * (float)2000 - (float)1000;
            } else if (rotation == 180) {
                centerY = y / (float)height * (float)2000 - (float)1000;
                centerX = (float)1000 - x / (float)width * (float)2000;
            } else if (rotation == 270) {
                centerY = (float)1000 - x / (float)width * (float)2000;
                centerX = (float)1000 - y / (float)height * (float)2000;
            } else {
                centerX = 0.0F;
            }
        } else {
            centerX = 0.0F;
        }

        float halfSize = areaSize / (float)2;
        // Right and bottom are measured from the already clamped left and top. Near the low edge
        // the square slides inward at full size, but near the high edge it is cut short: centerX
        // 1000 with size 200 gives left 900 and right 1000.
        int left = clamp((int)(centerX - halfSize), -1000, 1000);
        int top = clamp((int)(centerY - halfSize), -1000, 1000);
        int right = clamp((int)(left + areaSize), -1000, 1000);
        int bottom = clamp((int)(top + areaSize), -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Reads widthPixels from the resources' current display metrics.
     */
    public static final int getWidth(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics().widthPixels;
    }

    /**
     * Builds texture coordinates that center-crop the image into the display area,
     * or returns null if any dimension is zero.
     */
    public static final FloatBuffer createTextureBuffer(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
        // The zero checks keep the divisions below from producing infinite or NaN offsets, and
        // callers must handle the null returned otherwise.
        if (imageWidth != 0 && imageHeight != 0 && displayWidth != 0 && displayHeight != 0) {
            float displayWidthF = displayWidth;
            float imageWidthF = imageWidth;
            float ratio = displayWidthF * 1.0F / imageWidthF;
            float displayHeightF = displayHeight;
            float imageHeightF = imageHeight;
            float heightRatio = displayHeightF * 1.0F / imageHeightF;
            // The smaller of the two scale factors is kept, so the axis it came from gets an
            // offset of 0.
            if (heightRatio < ratio) {
                ratio = heightRatio;
            }
            float one = 1;
            float two = 2;
            // Simplifies to (1 - imageSize*ratio/displaySize)/2. For example, a 1000x1000 display
            // and a 500x1000 image give ratio 1, a horizontal offset of 0.25 and a vertical offset
            // of 0.
            float horizontalOffset = (one - imageWidthF / (displayWidthF / ratio)) / two;
            float verticalOffset = (one - imageHeightF / (displayHeightF / ratio)) / two;
            float[] coordinates = new float[8];
            // Corners are stored as x,y pairs in the order left-top, right-top, left-bottom,
            // right-bottom.
            coordinates[0] = horizontalOffset;
            coordinates[1] = verticalOffset;
            float right = coordinates[2] = one - horizontalOffset;
            coordinates[3] = verticalOffset;
            coordinates[4] = horizontalOffset;
            float bottom = coordinates[5] = 1.0F - verticalOffset;
            coordinates[6] = right;
            coordinates[7] = bottom;
            return OpenGLUtils.createFloatBuffer(coordinates);
        }
        return null;
    }

    /**
     * Same as {@link #createTextureBuffer(int, int, int, int)} but returns the raw array.
     */
    public static final float[] createTextureArray(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
        // Uses the same zero-dimension guard and math as createTextureBuffer, but returns the
        // array itself rather than a buffer.
        if (imageWidth != 0 && imageHeight != 0 && displayWidth != 0 && displayHeight != 0) {
            float displayWidthF = displayWidth;
            float imageWidthF = imageWidth;
            float ratio = displayWidthF * 1.0F / imageWidthF;
            float displayHeightF = displayHeight;
            float imageHeightF = imageHeight;
            float heightRatio = displayHeightF * 1.0F / imageHeightF;
            if (heightRatio < ratio) {
                ratio = heightRatio;
            }
            float one = 1;
            float two = 2;
            float horizontalOffset = (one - imageWidthF / (displayWidthF / ratio)) / two;
            float verticalOffset = (one - imageHeightF / (displayHeightF / ratio)) / two;
            float[] coordinates = new float[8];
            coordinates[0] = horizontalOffset;
            coordinates[1] = verticalOffset;
            float right = coordinates[2] = one - horizontalOffset;
            coordinates[3] = verticalOffset;
            coordinates[4] = horizontalOffset;
            float bottom = coordinates[5] = 1.0F - verticalOffset;
            coordinates[6] = right;
            coordinates[7] = bottom;
            return coordinates;
        }
        return null;
    }

    public static final int clamp(int x, int min, int max) {
        // The max check runs first, so clamp(1100, -1000, 1000) returns 1000 and clamp(-1100,
        // -1000, 1000) returns -1000.
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
