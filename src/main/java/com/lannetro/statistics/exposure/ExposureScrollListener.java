/*
 * Reports which RecyclerView items are far enough on screen, acting as an OnScrollListener.
 * checkExposure gets the visible adapter range from a LinearLayoutManager or
 * StaggeredGridLayoutManager. It tests each item's view by the fraction of it visible on screen
 * against threshold. Passing items go to the ExposureListener one by one, or in batch mode as one
 * list call. Checks run when scrolling settles to idle and once on the second onScrolled callback,
 * and callers may also call checkExposure directly.
 */
package com.lannetro.statistics.exposure;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ExposureScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Minimum visible fraction, compared with visible size divided by total size, so 0.5 means at
     * least half of the view.
     */
    private float threshold;
    private ExposureListener listener;
    private final boolean batchMode;
    private final boolean hasHeader;
    /**
     * Counts onScrolled callbacks, and only the second one triggers a check.
     */
    private int scrollCount = 0;
    private int measureMode = 0;

    public ExposureScrollListener(float threshold, ExposureListener listener, boolean batchMode
            , boolean hasHeader
    ) {
        this.threshold = threshold;
        this.listener = listener;
        this.batchMode = batchMode;
        this.hasHeader = hasHeader;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Checking only on idle keeps items that merely pass by during a drag or fling from being
        // reported.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkExposure(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollCount++;
        if (scrollCount == 2) {
            checkExposure(recyclerView);
        }
    }

    public void checkExposure(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        int[] visibleRange = null;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // GridLayoutManager extends LinearLayoutManager and takes this branch, while any other
        // layout manager yields no range and no report.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            visibleRange = getVisibleRange(llm);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            visibleRange = getVisibleRange(sglm);
        }
        if (visibleRange == null || visibleRange.length < 2) {
            return;
        }
        if (!batchMode) {
            for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
                View view = layoutManager.findViewByPosition(i);
                // With a header, adapter position i is reported as i - 1, so the first data item
                // is 0 and the header itself shows up as -1 if it is visible.
                reportExposure(hasHeader? i -1 : i, view);
            }
        } else {
            List<Integer> bPosition = new ArrayList<>();
            List<View> bView = new ArrayList<>();
            for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
                View view = layoutManager.findViewByPosition(i);
                int position = hasHeader? i -1 : i;
                if (isExposed(position, view)){
                    bPosition.add(position);
                    bView.add(view);
                }
            }
            // The batch callback fires even when no item passed, with two empty lists, and entries
            // in the two lists pair up by index.
            if (listener != null) {
                listener.onBatchExposure(bPosition, bView);
            }
        }
    }



    private void reportExposure(int position, View view) {
        if (isViewVisible(view)) {
            if (listener != null) {
                listener.exposure(position, view);
            }
        }
    }

    private boolean isExposed(int position, View view) {
        if (isViewVisible(view)){
            return true;
        }
        return false;
    }

    private boolean isViewVisible(View view) {
        // A position with no laid-out view counts as not exposed.
        if (view == null) {
            return false;
        }

        int totalW = view.getWidth();
        int totalH = view.getHeight();

        Rect rect = new Rect();

        // getGlobalVisibleRect returns false when no part of the view is on screen, which also
        // counts as not exposed.
        if (view.getGlobalVisibleRect(rect)){
            int visibleW = rect.width();
            int visibleH = rect.height();

            // Mode 1 checks width only, mode 2 checks height only, and 0 or any other value checks
            // both. Example: a 1000x400 view with 1000x150 visible gives 1.0 and 0.375, so with
            // threshold 0.5 it passes in mode 1 but fails in modes 2 and 0.
            switch (measureMode){

                case 1:
                    if (visibleW * 1.0 / totalW >= threshold) {
                        return true;
                    }
                    break;
                case 2:
                    if (visibleH * 1.0 / totalH >= threshold) {
                        return true;
                    }
                    break;
                case 0:
                default:
                    if (visibleW * 1.0 / totalW >= threshold
                            && visibleH * 1.0 / totalH >= threshold) {
                        return true;
                    }
                    break;
            }
        }

        return false;
    }


    private int[] getVisibleRange(LinearLayoutManager llm) {
        int first = llm.findFirstVisibleItemPosition();
        int last = llm.findLastVisibleItemPosition();
        return new int[]{first, last};
    }


    private int[] getVisibleRange(StaggeredGridLayoutManager sglm) {
        int[] first = sglm.findFirstVisibleItemPositions(null);
        int[] last = sglm.findLastVisibleItemPositions(null);
        // Uses the lowest first and the highest last position across all spans.
        int min = RecyclerView.NO_POSITION;
        int max = RecyclerView.NO_POSITION;
        // Example: first positions {3, 2} give 2 and last positions {7, 9} give 9, so the range is
        // 2 to 9, and spans that report NO_POSITION are skipped.
        for (int p : first) {
            if (p != RecyclerView.NO_POSITION && (min == RecyclerView.NO_POSITION || p < min)) {
                min = p;
            }
        }
        for (int p : last) {
            // NO_POSITION is -1, so any real position replaces it.
            if (p > max) {
                max = p;
            }
        }
        return new int[]{min, max};
    }
}
