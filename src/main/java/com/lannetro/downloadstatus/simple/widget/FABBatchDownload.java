/*
 * Builds a floating batch-download button from a layout: a count label, a close icon, a clickable
 * download container and a progress bar, each driven through setters. Showing the button with
 * setVisibility(VISIBLE) recomputes its bottom margin so it sits above the navigation bar. The
 * progress bar and the download container swap visibility while work is running.
 */
package com.lannetro.downloadstatus.simple.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lannetro.status.R;

public class FABBatchDownload extends FrameLayout {

    public TextView countText;
    public ImageView closeButton;
    public View batchContainer;
    public ProgressBar progressBar;

    public FABBatchDownload(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public void setCloseButtonClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setCloseButtonVisibility(int visibility) {
        Context context = getContext();
        closeButton.setVisibility(visibility);
        // The count label's end margin depends on the close icon: 20dp when the icon is GONE, 2dp
        // when it is VISIBLE or INVISIBLE.
        MarginLayoutParams lp = (MarginLayoutParams) countText.getLayoutParams();
        int margin = 0;
        if (visibility == View.GONE) {
            margin = dpToPx(context, 20f);
        } else {
            margin = dpToPx(context, 2f);
        }
        // setMarginEnd needs API 17; below that rightMargin is set, which is the end side only in
        // left-to-right layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.setMarginEnd(margin);
        } else {
            lp.rightMargin = margin;
        }
    }

    public void setDownloadBackground(int notFullRes) {
        this.setBackground(ContextCompat.getDrawable(getContext(), notFullRes));
    }

    public void setDownloadButtonClickListener(OnClickListener listener) {
        batchContainer.setOnClickListener(listener);
    }

    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
        // INVISIBLE rather than GONE keeps the container's space, so the button keeps its size
        // while the spinner shows; any value other than VISIBLE, including GONE, brings the
        // container back.
        if (visibility == View.VISIBLE) {
            batchContainer.setVisibility(INVISIBLE);
        } else {
            batchContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding leaves the margin as it was; only becoming visible recomputes it.
        if (visibility == VISIBLE) {
            updateBottomMargin();
        }
    }

    public final void updateBottomMargin() {
        Activity activity = getActivity(getContext());
        if (activity == null) return;
        // Assumes the view already has MarginLayoutParams from its parent; the early return above
        // skips all of this when the context does not lead to an Activity.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();

        int margin = 0;
        margin += getMarginBottom(); //资源
        margin += getNavigationBarHeight(); //虚拟键盘高度
        margin += dpToPx(activity, 12); //FAB到底部偏移量
        // Sum of two dimension resources plus 12dp: with 16px and 48px resources at density 2, the
        // margin is 16 + 48 + 24 = 88px.
        params.bottomMargin = margin;
        setLayoutParams(params);
    }

    public int getMarginBottom() {
        return getResources().getDimensionPixelOffset(R.dimen.back_to_top_margin_bottom);
    }

    public int getNavigationBarHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.navigation_bar_heigth);
    }
    public void setDownloadCountText(String downloadCountText) {
        countText.setText(downloadCountText);
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: 12dp at density 1.33 gives
        // 15.96, plus 0.5 is 16.46, which truncates to 16.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // Unwraps nested ContextWrapper layers until an Activity is found; an application
            // context or any non-wrapper ends the search with null.
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public final void initView(Context context, AttributeSet attrs) {
        // Inflates with this as the root so the children become part of this view and the
        // findViewById calls below can find them; attrs is not read.
        LayoutInflater.from(context).inflate(R.layout.fab_batch_download_layout, this);
        countText = findViewById(R.id.tv_batch_download_count);
        closeButton = findViewById(R.id.iv_batch_download_close);
        batchContainer = findViewById(R.id.ll_batch_download);
        progressBar = findViewById(R.id.loading_progress);
        ImageView iconDownload = findViewById(R.id.icon_download);
        iconDownload.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_float_download));
        closeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.status_float_download_close));
        this.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_bg_float_download));

    }
}
