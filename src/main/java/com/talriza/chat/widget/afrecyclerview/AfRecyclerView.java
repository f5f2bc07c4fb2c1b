/*
 * Extends RecyclerView with two independent pieces of state. For paging, a pull down from the top
 * or autoRefresh calls onRefresh, and an idle stop near the last row calls onLoadMore. The caller
 * reports completion through refreshComplete or loadMoreComplete, and stops paging with setNoMore.
 * For the empty view, an observer on the adapter re-checks after each change whether a view,
 * inflated from a layout or given directly, should sit right after this list in its parent. Many
 * setters are aliases of one another.
 */
package com.talriza.chat.widget.afrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talriza.chat.base.fragment.LoadingCallbacks;

/**
 * A RecyclerView that asks its LoadingListener for the next page when scrolled near the end, for a
 * refresh when pulled down from its top, and shows an empty view beside itself while its adapter
 * has no rows.
 */
public class AfRecyclerView extends RecyclerView implements LoadingCallbacks {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The same listener under its other name. */
    public interface ILoadingListener extends LoadingListener {
    }

    public interface OnNoScrollListener {
        /** The list is at its end and has no more pages. */
        void onNoScroll();
    }

    private LoadingListener loadingListener;
    private OnNoScrollListener noScrollListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    /**
     * Set just before onLoadMore is called, and cleared only by loadMoreComplete, setNoMore or the
     * reset methods; while true, no further page is asked for.
     */
    private boolean loadingMore;
    /**
     * Set when a refresh starts. While true, neither another refresh nor a page load starts.
     */
    private boolean refreshing;
    /**
     * Once true, reaching the end calls the no-scroll listener instead of asking for a page. A
     * refresh or a reset clears it.
     */
    private boolean noMore;
    private boolean segmentLoad = true;
    private boolean loadingViewEnabled;
    private boolean networkAvailable = true;
    private boolean noMoreTextVisible;
    private boolean defaultView;
    /** How many rows before the end the next page is asked for. */
    private int deviation = 1;
    /** Where a touch that started with the list at its top went down; -1 for other touches. */
    private float pullStartY = -1;

    /**
     * While false, the empty view is hidden even for an empty list; onLoadFinished sets it true
     * again.
     */
    private boolean emptyViewEnabled = true;
    /**
     * A non-zero layout is inflated only when the list is first seen empty. The value is zero when
     * a view was given directly.
     */
    private int emptyLayoutRes;
    private View emptyView;
    /**
     * This visibility applies only to an inflated layout. A view given directly is always shown
     * VISIBLE.
     */
    private int emptyVisibility = View.VISIBLE;
    private int emptyHeight;
    private int emptyOffset;
    private int emptyViewType;

    /**
     * Every insert, removal or full change re-checks emptiness, so the empty view follows the
     * adapter without callers doing anything. Range changes and moves keep the count, so they need
     * no check.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public AfRecyclerView(Context context) {
        this(context, null);
    }

    public AfRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AfRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ---- adapter and empty view ----

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter
        // drives the empty view.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Emptiness is checked right away, because setting an adapter that is already empty fires
        // no observer callback.
        updateEmptyView();
    }

    public void setEmptyView(int layoutRes) {
        // A height of 0 keeps the height from the layout's own params.
        setEmptyLayout(layoutRes, View.VISIBLE, 0);
    }

    public void setEmptyView(int layoutRes, int visibility, int height) {
        setEmptyLayout(layoutRes, visibility, height);
    }

    /** Layout 0 only drops the shown empty view: the layout set before is shown again while the list is empty. */
    public void setEmptyLayout(int layoutRes, int visibility, int height) {
        // Any attached empty view is detached first, so a new layout or new settings take effect
        // at the next check.
        removeEmptyView();
        if (layoutRes != 0) {
            emptyLayoutRes = layoutRes;
            emptyVisibility = visibility;
            emptyHeight = height;
        }
        updateEmptyView();
    }

    public void initEmptyView(int layoutRes, int visibility, int height) {
        setEmptyLayout(layoutRes, visibility, height);
    }

    /** A view of its own shown while the list is empty; null drops it (a layout set before is shown again). */
    public void setEmptyView(View view) {
        removeEmptyView();
        if (view != null) {
            // The given view replaces the layout, so updateEmptyView does not inflate one on top
            // of it.
            emptyLayoutRes = 0;
        }
        emptyView = view;
        updateEmptyView();
    }

    public void setEmptyViewEnabled(boolean enabled) {
        emptyViewEnabled = enabled;
        updateEmptyView();
    }

    /** A load ended: the empty view shows again while the list is empty. */
    @Override
    public void onLoadFinished() {
        setEmptyViewEnabled(true);
    }

    public void setEmptyViewType(int type) {
        emptyViewType = type;
    }

    public int getEmptyViewType() {
        return emptyViewType;
    }

    public void setEmptyViewOffset(int offset) {
        emptyOffset = offset;
        updateEmptyView();
    }

    public void setEmptyViewMarginTop(int marginTop) {
        setEmptyViewOffset(marginTop);
    }

    public void setEmptyOffset(int offset) {
        setEmptyViewOffset(offset);
    }

    public void setDefaultView(boolean show) {
        defaultView = show;
    }

    private void removeEmptyView() {
        // Detaches the view from whatever parent holds it. The layout id and its settings stay, so
        // the next empty state inflates a fresh copy.
        if (emptyView != null && emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        emptyView = null;
    }

    private void updateEmptyView() {
        Adapter adapter = getAdapter();
        // A list with no adapter counts as empty.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        boolean show = empty && emptyViewEnabled;
        // Inflation needs the list's parent for the layout params, so nothing appears before the
        // list is attached. The next check tries again.
        if (show && emptyView == null && emptyLayoutRes != 0 && getParent() instanceof ViewGroup) {
            emptyView = LayoutInflater.from(getContext()).inflate(emptyLayoutRes, (ViewGroup) getParent(), false);
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            // A positive height replaces the inflated height. If the inflated view has no params,
            // its height stays as it is.
            if (lp != null && emptyHeight > 0) {
                lp.height = emptyHeight;
            }
        }
        // The view is inserted just after the list among its siblings, with match-parent params if
        // it has none. A view already held by some parent is left where it is.
        if (show && emptyView != null && emptyView.getParent() == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            parent.addView(emptyView, parent.indexOfChild(this) + 1, lp != null ? lp
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // This runs on every check, including for hiding, so the view stays attached and goes GONE
        // rather than being removed.
        if (emptyView != null) {
            emptyView.setTranslationY(emptyOffset);
            emptyView.setVisibility(show ? (emptyLayoutRes != 0 ? emptyVisibility : View.VISIBLE) : View.GONE);
        }
    }

    // ---- paging ----

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setOnNoScrollListener(OnNoScrollListener listener) {
        noScrollListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * This also ends a pending load, so a page callback that calls it needs no loadMoreComplete.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setDeviation(int deviation) {
        this.deviation = deviation;
    }

    /** With false, the next page is not asked for until true is set again. */
    public void setSegmentLoad(boolean segmentLoad) {
        this.segmentLoad = segmentLoad;
    }

    public void setLoadingViewEnable(boolean enable) {
        loadingViewEnabled = enable;
    }

    public void showLoadingView() {
        loadingViewEnabled = true;
    }

    public void hideFooterView() {
        loadingViewEnabled = false;
    }

    public void setNoMoreTextVisible(int visibility) {
        noMoreTextVisible = visibility == View.VISIBLE;
    }

    public void hideNoMore() {
        noMoreTextVisible = false;
    }

    public void setNetworkAvailable(boolean available) {
        networkAvailable = available;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public void finishLoadMore() {
        loadMoreComplete();
    }

    /** Ends a refresh: the list starts over, so it has pages again until setNoMore(true) says otherwise. */
    public void refreshComplete() {
        refreshing = false;
        noMore = false;
    }

    public void finishRefresh() {
        refreshComplete();
    }

    public void setRefreshing(boolean refreshing) {
        // Only a change from idle starts a refresh, and only when refresh is enabled and a
        // listener is set. The flag is set before the call, so a nested setRefreshing(true) from
        // onRefresh does nothing.
        if (refreshing && !this.refreshing && refreshEnabled && loadingListener != null) {
            this.refreshing = true;
            // A refresh reloads from the first page, so any earlier end-of-list state is dropped.
            noMore = false;
            loadingListener.onRefresh();
        } else if (!refreshing) {
            this.refreshing = false;
        }
    }

    public void autoRefresh() {
        setRefreshing(true);
    }

    /** A finger pulled down at least 48 dp from the top of the list and lifted refreshes it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // canScrollVertically(-1) is false only at the top, so only then is the down y
            // recorded.
            pullStartY = canScrollVertically(-1) ? -1 : e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && pullStartY >= 0
                && e.getY() - pullStartY >= 48 * getResources().getDisplayMetrics().density) {
            // At density 3, the finger must come up at least 144 px lower than it went down. Moves
            // in between are not checked, and the next down overwrites the start.
            autoRefresh();
        }
        // The event always goes on to RecyclerView, so the same pull also scrolls as usual.
        return super.dispatchTouchEvent(e);
    }

    public void resetLoadMoreState() {
        loadingMore = false;
        noMore = false;
    }

    public void resetLoadMore() {
        resetLoadMoreState();
    }

    public void resetRefreshState() {
        refreshing = false;
    }

    public void resetRefresh() {
        resetRefreshState();
    }

    public void resetState() {
        resetLoadMoreState();
        resetRefreshState();
    }

    public void reset() {
        resetState();
        // Unlike resetState, this also lifts a hold set by setSegmentLoad(false).
        segmentLoad = true;
    }

    /** Drops the shown empty view (its layout stays for the next empty page) and the paging state. */
    public void clear() {
        removeEmptyView();
        resetState();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The check runs only when scrolling stops, so a fling asks for a page at most once, at
        // its end.
        if (state != SCROLL_STATE_IDLE || loadingListener == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        Adapter adapter = getAdapter();
        if (lm == null || adapter == null) {
            return;
        }
        int last = lastVisiblePosition(lm);
        // A list counts as near its end when the last visible position reaches count-1-deviation:
        // with 20 rows and deviation 1, that is position 18 or more. An empty adapter gives -2, so
        // even -1 counts as at the end.
        boolean atEnd = last >= adapter.getItemCount() - 1 - deviation;
        if (!atEnd) {
            return;
        }
        // noMore is checked before the enable flags, so the no-scroll callback fires on every idle
        // stop at the end, even with loading disabled.
        if (noMore) {
            if (noScrollListener != null) {
                noScrollListener.onNoScroll();
            }
            return;
        }
        // A load waits for any refresh in flight. loadingMore is set before the call, so another
        // idle stop before completion does not ask twice.
        if (loadMoreEnabled && segmentLoad && !loadingMore && !refreshing) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    /**
     * Other layout managers give -1, so with deviation 1 only a list of zero or one rows counts as
     * at its end.
     */
    private static int lastVisiblePosition(LayoutManager lm) {
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            // A null array lets the manager allocate one entry per span. The largest entry is the
            // last row shown across the columns, and a span with no rows reports -1.
            int[] into = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            int max = -1;
            for (int p : into) {
                max = Math.max(max, p);
            }
            return max;
        }
        return -1;
    }
}
