/*
 * Plain holder of resolved float transform values with part, frame rate and scale mode, and no
 * logic of its own.
 */
package com.rentevo.mvlibrary.model;

import androidx.annotation.Keep;

@Keep
public class Transform2 {
    public float wSize;
    public float hSize;
    public float wPosition;
    public float hPosition;

    public float wScale;
    public float hScale;
    public float scale;
    public float rotate;
    public int mPart;
    public int frameRate;

    public boolean scaleMode;
}
