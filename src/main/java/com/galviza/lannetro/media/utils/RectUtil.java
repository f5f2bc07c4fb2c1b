/*
 * Rotates a focus rectangle in place by a right-angle orientation, using only the width and height
 * of the bounds, not their offset.
 */
package com.galviza.lannetro.media.utils;

import android.graphics.Rect;

/**
 * Rectangle helpers for camera focus areas.
 */
public class RectUtil {

    private RectUtil() {
    }

    /** Turns rect by the orientation (0, 90, 180, 270) inside bounds and writes it to result. */
    public static void rotateRectForOrientation(int orientation, Rect bounds, Rect rect) {
        // The copy is read from because rect is overwritten by set.
        Rect source = new Rect(rect);
        int w = bounds.width();
        int h = bounds.height();
        // Negatives are normalised, e.g. -90 becomes 270; 0 or any value not a multiple of 90
        // falls to default and leaves rect unchanged.
        switch ((orientation % 360 + 360) % 360) {
            case 90:
                // With bounds 100x200 and rect (10,20,30,40), 90 gives (160,10,180,30).
                rect.set(h - source.bottom, source.left, h - source.top, source.right);
                break;
            case 180:
                rect.set(w - source.right, h - source.bottom, w - source.left, h - source.top);
                break;
            case 270:
                rect.set(source.top, w - source.right, source.bottom, w - source.left);
                break;
            default:
                break;
        }
    }
}
