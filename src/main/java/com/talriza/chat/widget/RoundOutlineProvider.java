/*
 * Gives a view a rounded-rectangle outline. For one-sided rounding it stretches the rectangle past
 * the opposite edge by the radius, so those corners fall outside the view.
 */
package com.talriza.chat.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds a view's corners by the given radius (the view also needs setClipToOutline(true)).
 */
public class RoundOutlineProvider extends ViewOutlineProvider {

    private final float radius;
    /** 0: all corners, 1: left edge only, 2: right edge only. */
    private final int side;

    public RoundOutlineProvider(float radius) {
        this(radius, 0);
    }

    public RoundOutlineProvider(float radius, int side) {
        this.radius = radius;
        this.side = side;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The radius is rounded up, so the rounded corners always end outside the view: a radius
        // of 8.5 shifts the edge by 9 px.
        int extra = (int) Math.ceil(radius);
        int left = side == 2 ? -extra : 0;
        // With side 1, the right edge reaches past the view, so only the left corners show
        // rounded.
        int right = side == 1 ? view.getWidth() + extra : view.getWidth();
        outline.setRoundRect(left, 0, right, view.getHeight(), radius);
    }
}
