/*
 * Holds a picture's top-left corner and size inside the mixed frame as plain integers. It can be
 * built empty or with all four values at once.
 */
package com.galviza.lannetro.duet.model;

/**
 * Place and size (pixels) of one picture inside the mixed duet frame.
 */
public class MixVideoSize {
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Every value stays 0 until its setter is called.
     */
    public MixVideoSize() {
    }

    public MixVideoSize(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
