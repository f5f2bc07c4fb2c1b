/*
 * Converts a dp spacing to pixels with the display density and passes it to the pixel-based
 * parent; for example, 8 dp at density 2.75 gives Math.round(22.0) = 22 px.
 */
package com.talriza.chat.widget.afrecyclerview;

import android.content.Context;

/**
 * Item spacing given in dp (the pixel version is camera.edit.widget.SpaceItemDecoration).
 */
public class SpaceItemDecoration extends com.talriza.chat.camera.edit.widget.SpaceItemDecoration {

    public SpaceItemDecoration(Context context, int spacingDp) {
        super(Math.round(spacingDp * context.getResources().getDisplayMetrics().density));
    }
}
