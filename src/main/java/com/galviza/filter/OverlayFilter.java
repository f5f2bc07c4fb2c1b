/*
 * Declares a VideoFilter subclass that forwards any caller-chosen name and type to its parent.
 */
package com.galviza.filter;

public class OverlayFilter extends VideoFilter {

    private boolean isInited = false;
    private int mWidth;
    private int mHeight;

    public OverlayFilter(String name, int type) {
        super(name, type);
    }
}
