/*
 * HorizontalScrollView that passes each change in horizontal scroll position to one optional
 * listener and logs it.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;

public class TabScrollView extends HorizontalScrollView {
    public TabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held. Each setOnScrollChanged replaces it, and null stops the
     * callbacks.
     */
    private OnScrollChangedListener listener;

    public void setOnScrollChanged(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrolled(int newX, int oldX);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Only the new and old horizontal offsets are passed, and the vertical offsets are
            // dropped.
            listener.onScrolled(l, oldl);
        }
        Log.i("TabScrollView", "onScrollChanged: " + l + ":" + t);
    }
}
