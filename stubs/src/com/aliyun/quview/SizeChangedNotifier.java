// Stand-in for the Aliyun svideo SDK widget (com.aliyun.quview.SizeChangedNotifier): a layout that reports size changes.
package com.aliyun.quview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SizeChangedNotifier extends FrameLayout {
    public interface Listener {
        void onSizeChanged(View view, int width, int height, int oldWidth, int oldHeight);
    }

    private Listener listener;

    public SizeChangedNotifier(Context context) {
        super(context);
    }

    public SizeChangedNotifier(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }
}
