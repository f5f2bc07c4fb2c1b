/*
 * Turns the horizontal scrolling of a RecyclerView into a time position within a fixed duration
 * and reports it to a ProgressListener on the main thread. attach installs a touch listener that
 * tracks whether a finger is down, and a scroll listener that adds up dx and converts it to
 * milliseconds. While the user is touching, dragging or flinging, each scroll step posts message 2
 * (onProgress). Reaching idle posts message 3 (onScrollSettled) with the last computed value.
 * setListener must be called before scrolling for anything to be delivered.
 */
package com.talriza.chat.camera.recorder.cover.album.scroll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

public class CoverScrollTracker {

    public static final String CLASS_NAME =
            "com.talriza.chat.camera.recorder.c.a.a.a";

    private RecyclerView recyclerView;
    private float maxScrollRange;
    private long lastDuration = 0L;
    private boolean touching = false;

    private float progress = 0F;
    private int scrollState;
    private ProgressListener listener;
    private int itemSpan;
    private float scrollOffset;
    private float duration;

    /**
     * Both message types carry the time value under the Bundle key "duration".
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            long duration = data.getLong("duration");
            switch (msg.what) {
                case 2:
                    listener.onProgress(duration);
                    break;
                case 3:
                    if (listener != null) {
                        listener.onScrollSettled(duration);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * milliseconds is the total time the full scroll range stands for; itemSpan is the pixel width
     * used per item in getScrollRange.
     */
    public CoverScrollTracker(long milliseconds, int itemSpan) {
        this.duration = milliseconds;
        this.itemSpan = itemSpan;
    }

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Returning false leaves the touch event to RecyclerView, so scrolling still works.
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touching = false;
                        break;
                }
                return false;
            }
        });

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The settle callback reports lastDuration, the offset computed by the
                        // most recent onScrolled.
                        Message msg = handler.obtainMessage(3);
                        Bundle bundle = new Bundle();
                        bundle.putLong("duration", lastDuration);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }

                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // scrollOffset accumulates every horizontal step since attach, in pixels; vertical
                // movement is ignored.
                scrollOffset += dx;

                // Example: 10 items with itemSpan 100 give a range of 800, so an offset of 400
                // with a duration of 8000 maps to 4000.
                long offset = (long) (scrollOffset / getScrollRange() * duration);

                if (listener != null && (touching
                        || scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                        || scrollState == RecyclerView.SCROLL_STATE_SETTLING)) {

                    Message msg = handler.obtainMessage(2);
                    Bundle bundle = new Bundle();
                    bundle.putLong("duration", offset);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                lastDuration = offset;
            }
        });
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The range is (itemCount - 2) * itemSpan. It is cached once it is nonzero, and computed again
     * on each call while it is still 0.
     */
    public float getScrollRange() {
        if (recyclerView == null) {
            return 0F;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return 0F;
        }
        int count = adapter.getItemCount();

        if (maxScrollRange == 0F) {
            maxScrollRange = (count - 2) * itemSpan;
        }

        return maxScrollRange;
    }

    /**
     * Applies the same pixel-to-time scale to progress: a progress of 400 with range 800 and
     * duration 8000 gives 4000.
     */
    public long getCurrentDuration(){
        return (long) (progress * duration / getScrollRange());
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }

    public interface ProgressListener {
        void onProgress(long duration);

        void onScrollSettled(long duration);
    }
}
