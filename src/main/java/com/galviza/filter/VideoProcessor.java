/*
 * Contract for a stage that draws frames; the two extra draw overloads return -1 unless an
 * implementation overrides them.
 */
package com.galviza.filter;

public interface VideoProcessor {
    void initialize();

    int draw(int matrix, long timestamp);

    default int draw(int matrix, int textureType, int startX, int startY, int endX, int endY, long timestamp) {
        return -1;
    }

    default int draw(int texture, int textureType, long timestamp) {
        return -1;
    }

    void setSurfaceSize(int width, int height);

    void unInitialize();
}
