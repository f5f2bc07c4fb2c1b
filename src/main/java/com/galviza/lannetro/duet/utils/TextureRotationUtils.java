/*
 * Holds the four corners of a full-screen quad in triangle-strip order, and one texture-coordinate
 * table for each 90-degree rotation. getRotation picks a table by Rotation and can mirror it on
 * either axis. Every table is 8 floats: CoordsPerVertex (s,t) pairs in the same corner order as
 * CubeVertices.
 */
package com.galviza.lannetro.duet.utils;

/**
 * Vertex and texture coordinates of a full-screen quad (triangle strip), and the texture
 * coordinates for each rotation and flip.
 */
public class TextureRotationUtils {

    public static final int CoordsPerVertex = 2;

    /**
     * Corners run bottom-left, bottom-right, top-left, top-right, so GL_TRIANGLE_STRIP draws two
     * triangles that cover all of clip space.
     */
    public static final float[] CubeVertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TextureVertices = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * The rotated tables give the same four (s,t) corners to the vertices in a different order.
     * For 90 degrees, the bottom-left vertex samples (1,0).
     */
    public static final float[] TextureVertices_90 = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
    };

    public static final float[] TextureVertices_180 = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };

    public static final float[] TextureVertices_270 = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    private TextureRotationUtils() {
    }

    /**
     * Always returns a new array: a flip builds a fresh array, and the final clone keeps callers
     * from writing into the shared static tables.
     */
    public static float[] getRotation(final Rotation rotation, final boolean flipHorizontal,
                                      final boolean flipVertical) {
        float[] rotatedTex;
        switch (rotation) {
            case ROTATION_90:
                rotatedTex = TextureVertices_90;
                break;
            case ROTATION_180:
                rotatedTex = TextureVertices_180;
                break;
            case ROTATION_270:
                rotatedTex = TextureVertices_270;
                break;
            case NORMAL:
            default:
                rotatedTex = TextureVertices;
                break;
        }
        // A horizontal flip passes every s value (even index) through flip. NORMAL with
        // flipHorizontal gives 1,0, 0,0, 1,1, 0,1.
        if (flipHorizontal) {
            rotatedTex = new float[]{
                    flip(rotatedTex[0]), rotatedTex[1],
                    flip(rotatedTex[2]), rotatedTex[3],
                    flip(rotatedTex[4]), rotatedTex[5],
                    flip(rotatedTex[6]), rotatedTex[7],
            };
        }
        if (flipVertical) {
            rotatedTex = new float[]{
                    rotatedTex[0], flip(rotatedTex[1]),
                    rotatedTex[2], flip(rotatedTex[3]),
                    rotatedTex[4], flip(rotatedTex[5]),
                    rotatedTex[6], flip(rotatedTex[7]),
            };
        }
        return rotatedTex.clone();
    }

    /**
     * Meant for corner values 0 and 1: 0.0 becomes 1.0, and any other value becomes 0.0.
     */
    private static float flip(final float i) {
        return i == 0.0f ? 1.0f : 0.0f;
    }
}
