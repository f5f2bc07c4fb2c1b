/*
 * Keeps the vertex and texture-coordinate buffers for one quad, which a program draws as a
 * four-vertex triangle strip. The texture coordinates depend on the prefab chosen at construction.
 * The positions start as the full -1..1 square and can be replaced, for example with
 * GlUtil.calcVertex output, to fit a picture inside a view.
 */
package com.galviza.lannetro.tool.opengl;

import java.nio.FloatBuffer;

/**
 * A quad drawn as a triangle strip: vertex and texture coordinates.
 * FULL_RECTANGLE has texture y going up (GL convention); FULL_RECTANGLE1 has it flipped, for
 * pictures uploaded top row first (bitmaps).
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;
    public static final int COORDS_PER_VERTEX = 2;

    /**
     * The order bottom-left, bottom-right, top-left, top-right lets the strip cover the square
     * with two triangles.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };
    private static final float[] FULL_RECTANGLE1_TEX_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    public enum Prefab {
        FULL_RECTANGLE, FULL_RECTANGLE1
    }

    private FloatBuffer mVertexArray;
    private FloatBuffer mTexCoordArray;
    private int mVertexCount;
    private final int mCoordsPerVertex = COORDS_PER_VERTEX;
    /**
     * Stride in bytes: 2 floats of 4 bytes each gives 8.
     */
    private final int mVertexStride = COORDS_PER_VERTEX * SIZEOF_FLOAT;
    private final int mTexCoordStride = 2 * SIZEOF_FLOAT;
    private final Prefab mPrefab;

    public Drawable2d() {
        this(Prefab.FULL_RECTANGLE);
    }

    public Drawable2d(Prefab shape) {
        mPrefab = shape;
        mVertexArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
        mTexCoordArray = GlUtil.createFloatBuffer(shape == Prefab.FULL_RECTANGLE1
                ? FULL_RECTANGLE1_TEX_COORDS : FULL_RECTANGLE_TEX_COORDS);
        // 8 floats at 2 per vertex gives 4 vertices.
        mVertexCount = FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    /**
     * Each call allocates a new direct buffer and recomputes the vertex count from the array
     * length; a 12-float array gives 6 vertices.
     */
    public void updateVertexArray(float[] fullRectangleCoords) {
        mVertexArray = GlUtil.createFloatBuffer(fullRectangleCoords);
        mVertexCount = fullRectangleCoords.length / COORDS_PER_VERTEX;
    }

    /**
     * The vertex count is not changed here, so the array should hold one x/y pair for each current
     * vertex.
     */
    public void updateTexCoordArray(float[] fullRectangleTexCoords) {
        mTexCoordArray = GlUtil.createFloatBuffer(fullRectangleTexCoords);
    }

    public int getVertexCount() {
        return mVertexCount;
    }

    public int getVertexStride() {
        return mVertexStride;
    }

    public int getTexCoordStride() {
        return mTexCoordStride;
    }

    public int getCoordsPerVertex() {
        return mCoordsPerVertex;
    }

    @Override
    public String toString() {
        return "[Drawable2d: " + mPrefab + "]";
    }
}
