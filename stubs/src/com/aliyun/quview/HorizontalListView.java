// Stand-in for the Aliyun svideo SDK widget (com.aliyun.quview.HorizontalListView): a horizontal scroller that reports scroll distance.
package com.aliyun.quview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalListView extends HorizontalScrollView {
    public interface OnScrollCallBack {
        void onScrollDistance(Long scrollDifference, int elapsedTime);
    }

    private OnScrollCallBack callBack;
    private long lastScrollTime;

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollCallBack(OnScrollCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        long now = System.currentTimeMillis();
        int elapsed = lastScrollTime == 0 ? 0 : (int) (now - lastScrollTime);
        lastScrollTime = now;
        if (callBack != null) {
            callBack.onScrollDistance((long) (l - oldl), elapsed);
        }
    }
}
