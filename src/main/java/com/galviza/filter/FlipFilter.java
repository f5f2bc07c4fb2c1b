/*
 * Declares a VideoFilter passing the name "FilpFilter" and type 6, with fields starting at a 720
 * by 1280 size.
 */
package com.galviza.filter;

import com.galviza.lannetro.process.core.EffectManager;

public class FlipFilter extends VideoFilter {

    private boolean isInited = false;
    private int mWidth = 720;
    private int mHeight = 1280;

    private EffectManager manager;

    public FlipFilter() {
        super("FilpFilter", 6);
    }
}
