/*
 * Replaces the default smooth scroll of a linear list with a scroller that can center its target.
 * When the target starts at or after 0 and its end, plus its own size, a minimum rank list height,
 * a button height and four x15 margins, reaches the box end, the view is centered and then pulled
 * back toward the start by the button height and margins; otherwise normal fit behavior applies.
 */
package com.talriza.chat.discover.explore.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;

import kotlin.ranges.RangesKt;

public final class ShowLayoutManager extends LinearLayoutManager {

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		Context context = recyclerView.getContext();
		// A new scroller is built on each call, so no target or state carries over between
		// scrolls.
		CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(context);
		centerSmoothScroller.setTargetPosition(position);
		startSmoothScroll(centerSmoothScroller);
	}

	private static final class CenterSmoothScroller extends LinearSmoothScroller {

		@Override
		public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
			if (viewStart < 0) {
				// Equals max(-viewEnd, 0): viewStart -300 and viewEnd -100 give 300 - 200 = 100,
				// while any view whose end is at or past 0 gives 0.
				return RangesKt.coerceAtLeast((-viewStart) - (viewEnd - viewStart), 0);
			} else {
				int viewWidth = viewEnd - viewStart;
				int withListHeight = viewEnd + viewWidth + VshowApplication.getVshowApplication().getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.rank_list_height_min);
				int withButtonHeight = withListHeight + VshowApplication.getVshowApplication().getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.rank_list_btn_height);
				int requiredSpace = withButtonHeight + VshowApplication.getVshowApplication().getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.x15) * 4;
				// When the view and the rank list area after it do not fit, center the view
				// and shift it back by the button height and margins.
				if (requiredSpace >= boxEnd) {
					// Box center minus view center: box 0..1000 and view 400..600 give 0, and with
					// a 100 px button and a 10 px x15 the returned shift is 0 - 100 - 40 = -140.
					int centerDelta = boxStart + ((boxEnd - boxStart) / 2) - (viewStart + (viewWidth / 2));
					int centerDeltaWithoutButton = centerDelta - VshowApplication.getVshowApplication().getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.rank_list_btn_height);
					return centerDeltaWithoutButton - VshowApplication.getVshowApplication().getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.x15) * 4;
				} else {
					return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
				}
			}
		}

		public CenterSmoothScroller(Context context) {
			super(context);
		}
	}

	public ShowLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
}
