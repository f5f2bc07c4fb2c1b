/*
 * An empty-state view that builds its children entirely from XML attributes, read once in the
 * constructor. It adds, in vertical order, an optional icon, an optional message text, and an
 * optional refresh row holding an icon followed by a label. Each child exists only when its
 * attributes ask for it, so the later setters check for null before using a child. Click listeners
 * go to the refresh row, not to the view itself. Without an attribute set, no children are built
 * and the layout keeps its default orientation.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;

import com.talriza.chat.base.AppResources;

/**
 * 通用空页面视图，包括icon，文字、刷新按钮；
 */
public final class AppEmptyView extends LinearLayout{
    public static final Companion Companion = new Companion();
    /**
     * These child views stay null unless applyAttributes creates them.
     */
    private ImageView iconView;
    private TextView textView;
    private LinearLayout refreshContainer;
    private ImageView refreshIconView;
    private TextView refreshTextView;

    public AppEmptyView(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public AppEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Copies every attribute into a local variable before the TypedArray is recycled in finally;
     * only those copies are used afterwards.
     */
    private void applyAttributes(AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attributeSet, AppResources.ResStyleable.AppEmptyView, 0, 0);
        final int emptyType ;
        final Drawable icon;
        final String text;
        final Drawable refreshIcon;
        final String refreshText;
        final int refreshWidth;
        final int refreshHeight;
        final int iconMarginTop;
        final int iconMarginBottom;
        final int textMarginTop;
        final int textMarginBottom;
        final int textColor;
        final float textSize;
        final ColorStateList refreshTextColor;
        final float refreshTextSize;
        final int refreshIconMarginEnd;
        try {
            emptyType = ta.getInteger(AppResources.ResStyleable.AppEmptyView_empty_type, 0);
            icon = ta.getDrawable(AppResources.ResStyleable.AppEmptyView_empty_icon);
            text = ta.getString(AppResources.ResStyleable.AppEmptyView_empty_text);
            refreshIcon = ta.getDrawable(AppResources.ResStyleable.AppEmptyView_empty_refresh_icon);
            refreshText = ta.getString(AppResources.ResStyleable.AppEmptyView_empty_refresh_text);
            refreshWidth = ta.getDimensionPixelSize(AppResources.ResStyleable.AppEmptyView_empty_refresh_width, 0);
            refreshHeight = ta.getDimensionPixelSize(AppResources.ResStyleable.AppEmptyView_empty_refresh_height, 0);
            iconMarginTop = ta.getDimensionPixelSize(AppResources.ResStyleable.AppEmptyView_empty_icon_margin_top, 0);
            iconMarginBottom = ta.getDimensionPixelSize(AppResources.ResStyleable.AppEmptyView_empty_icon_margin_bottom, 0);
            textMarginTop = ta.getDimensionPixelSize(AppResources.ResStyleable.AppEmptyView_empty_text_margin_top, 0);
            textMarginBottom = ta.getDimensionPixelSize(AppResources.ResStyleable.AppEmptyView_empty_text_margin_bottom, 0);
            textColor = ta.getColor(AppResources.ResStyleable.AppEmptyView_empty_text_color, Color.parseColor("#99FFFFFF"));
            // The fallback of 16, and 14 for the refresh label, is returned as-is and later
            // applied with COMPLEX_UNIT_PX, so it means pixels, not sp.
            textSize = ta.getDimensionPixelSize(AppResources.ResStyleable.AppEmptyView_empty_text_size, 16);
            refreshTextColor = ta.getColorStateList(AppResources.ResStyleable.AppEmptyView_empty_refresh_text_color);
            refreshTextSize = ta.getDimensionPixelSize(AppResources.ResStyleable.AppEmptyView_empty_refresh_text_size, 14);
            refreshIconMarginEnd = ta.getDimensionPixelSize(AppResources.ResStyleable.AppEmptyView_empty_refresh_icon_margin_end, 0);
        } finally {
            ta.recycle();
        }
        //handle view
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);
        // Type 0 centres the content and type 1 pins it to the top, centred horizontally; any
        // other value leaves the layout's default gravity.
        if (emptyType == 0) {
            setGravity(Gravity.CENTER);
        }else if (emptyType == 1) {
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        //创建icon
        if (icon != null) {
            iconView  = new ImageView(getContext());
            iconView.setImageDrawable(icon);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = iconMarginTop;
            lp.bottomMargin = iconMarginBottom;
            addView(iconView, lp);
        }
        //创建textView
        if (!TextUtils.isEmpty(text)) {
            textView = new TextView(getContext());
            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = textMarginTop;
            lp.bottomMargin = textMarginBottom;
            addView(textView, lp);
        }
        // The refresh row is built only when both sizes are positive, or both are WRAP_CONTENT or
        // MATCH_PARENT. A mixed pair such as width 120 px with height WRAP_CONTENT, or the default
        // 0, builds no row.
        if ((refreshWidth > 0 && refreshHeight > 0) || ((refreshWidth == ViewGroup.LayoutParams.WRAP_CONTENT || refreshWidth == ViewGroup.LayoutParams.MATCH_PARENT) && (refreshHeight == ViewGroup.LayoutParams.WRAP_CONTENT || refreshHeight == ViewGroup.LayoutParams.MATCH_PARENT))) {
            refreshContainer = new LinearLayout(getContext());
            refreshContainer.setOrientation(LinearLayout.HORIZONTAL);
            refreshContainer.setGravity(Gravity.CENTER);
            LayoutParams _lp = new LayoutParams(refreshWidth, refreshHeight);
            _lp.gravity = Gravity.CENTER;
            addView(refreshContainer, _lp);

            if (refreshIcon != null) {
                refreshIconView = new ImageView(getContext());
                refreshIconView.setImageDrawable(refreshIcon);
                LayoutParams _lp2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                _lp2.setMarginEnd(refreshIconMarginEnd);
                if (refreshContainer != null) {
                    refreshContainer.addView(refreshIconView, _lp2);
                }
            }
            if (!TextUtils.isEmpty(refreshText)) {
                refreshTextView = new TextView(getContext());
                refreshTextView.setText(refreshText);
                if (refreshTextColor != null) {
                    refreshTextView.setTextColor(refreshTextColor);
                } else {
                    // Used when no refresh text colour attribute is given.
                    refreshTextView.setTextColor(Color.parseColor("#45BCFF"));
                }
                refreshTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, refreshTextSize);
                if (refreshContainer != null) {
                    // Added after the icon, so the icon sits at the start of the row with its end
                    // margin before the label.
                    refreshContainer.addView(refreshTextView);
                }
            }
        }
    }

    /**
     * Routes the listener to the refresh row only; if no row was built, the listener is dropped
     * and the view itself gets none.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        if (refreshContainer != null) {
            refreshContainer.setOnClickListener(l);
        }
    }

    /**
     * GONE also removes the icon's space and margins from the layout.
     */
    public final void hideIcon() {
        if (iconView != null) {
            iconView.setVisibility(GONE);
        }
    }
    /**
     * Takes a colour resource id, not a colour value; null or a missing text view leaves
     * everything unchanged.
     */
    public final void setEmptyTextColor(@ColorRes Integer textColor) {
        if (textColor != null) {
            if (textView != null) {
                textView.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), textColor, null));
            }
        }
    }
    /**
     * Resolves the dimension resource to whole pixels with getDimensionPixelOffset and writes it
     * into the text view's existing layout params object.
     */
    public final void setEmptyTextBottomMargin(@DimenRes Integer bottomMargin) {
        if (bottomMargin != null) {
            LayoutParams lp = (LayoutParams) (textView == null ? null : textView.getLayoutParams());
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            lp.bottomMargin = getContext().getResources().getDimensionPixelOffset(bottomMargin);
        }
    }
    /**
     * Uses the same gravity mapping as the empty_type attribute; other values change nothing.
     */
    public final void setEmptyType(int type) {
        if (type == 0) {
            setGravity(Gravity.CENTER);
        }else if (type == 1) {
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Has only a private constructor and no members, so the static Companion field is its only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
