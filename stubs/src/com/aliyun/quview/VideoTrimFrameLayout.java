// Stand-in for the Aliyun svideo SDK widget (com.aliyun.quview.VideoTrimFrameLayout): a video frame that reports drags and taps.
package com.aliyun.quview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class VideoTrimFrameLayout extends FrameLayout {
    public interface OnVideoScrollCallBack {
        void onVideoScroll(float xDiff, float yDiff);

        void onVideoSingleTapUp();
    }

    private OnVideoScrollCallBack callBack;
    private final GestureDetector detector;

    public VideoTrimFrameLayout(Context context) {
        this(context, null);
    }

    public VideoTrimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (callBack != null) {
                    callBack.onVideoScroll(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (callBack != null) {
                    callBack.onVideoSingleTapUp();
                }
                return true;
            }
        });
    }

    public void setOnScrollCallBack(OnVideoScrollCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
