/*
 * TabLayout whose tabs carry a custom horizontal view of an icon and a count text. addTabIcon
 * builds that view with the platform ids android.R.id.icon and text1, which the other methods
 * later look up. Selection styling is applied by hand through setTabSelected, so callers restyle
 * tabs from their own selected listener or through setDefaultSelect. setupWithPager makes the
 * pager drive the tabs and labels them for accessibility; the supplied listener is what reacts to
 * taps.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Profile video tabs: each tab is an icon (a selector drawable) followed by a count.
 */
public class VideoTabLayout extends TabLayout {

    public VideoTabLayout(Context context) {
        super(context);
    }

    public VideoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a tab showing iconRes and an empty count. */
    public void addTabIcon(int iconRes) {
        Context context = getContext();
        LinearLayout custom = new LinearLayout(context);
        custom.setOrientation(LinearLayout.HORIZONTAL);
        custom.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setId(android.R.id.icon);
        icon.setImageResource(iconRes);
        custom.addView(icon);
        TextView count = new TextView(context);
        count.setId(android.R.id.text1);
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Sets a 4dp gap between icon and count, converted with the display density.
        count.setPadding((int) (4 * getResources().getDisplayMetrics().density), 0, 0, 0);
        custom.addView(count);
        // Tabs are added unselected, so adding one neither fires a selection nor moves the current
        // tab.
        addTab(newTab().setCustomView(custom), false);
    }

    /**
     * Keeps tabs and pager in step and hands tab selection to listener; each icon tab is described by its
     * page's title.
     */
    public void setupWithPager(ViewPager viewPager, OnTabSelectedListener listener) {
        // TabLayoutOnPageChangeListener moves the tab indicator and selection as pages change.
        // Nothing here moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(this));
        addOnTabSelectedListener(listener);
        PagerAdapter pages = viewPager.getAdapter();
        // Only tabs already added get descriptions, up to the smaller of tab count and page count,
        // so call this after addTabIcon. A null adapter skips labelling.
        for (int i = 0; pages != null && i < getTabCount() && i < pages.getCount(); i++) {
            getTabAt(i).setContentDescription(pages.getPageTitle(i));
        }
    }

    public void bindViewPager(ViewPager viewPager, OnTabSelectedListener listener) {
        setupWithPager(viewPager, listener);
    }

    /** Shows tab as selected or not: icon state and bold count. */
    public void setTabSelected(Tab tab, boolean selected) {
        // Tabs without a custom view, that is, any not made by addTabIcon, are left alone.
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        View custom = tab.getCustomView();
        custom.setSelected(selected);
        View icon = custom.findViewById(android.R.id.icon);
        if (icon != null) {
            // The selected state reaches the icon itself, so a state-list drawable switches image.
            icon.setSelected(selected);
        }
        TextView count = custom.findViewById(android.R.id.text1);
        if (count != null) {
            count.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            // Unselected counts use normal weight and are faded to 60% opacity.
            count.setAlpha(selected ? 1f : 0.6f);
        }
    }

    public void updateTabStyle(Tab tab, boolean selected) {
        setTabSelected(tab, selected);
    }

    /** Selects the tab at position and styles every tab for it. */
    public void setDefaultSelect(int position) {
        // Styles every tab first. An out-of-range position leaves all tabs styled as unselected
        // and selects nothing, because getTabAt returns null.
        for (int i = 0; i < getTabCount(); i++) {
            setTabSelected(getTabAt(i), i == position);
        }
        Tab tab = getTabAt(position);
        if (tab != null) {
            // select() fires the tab-selected listeners only when the tab was not already current.
            tab.select();
        }
    }

    /** Shows count beside the icon of the tab at position. */
    public void setTabCount(int position, String count) {
        // Out-of-range positions and tabs without a custom view are ignored.
        Tab tab = getTabAt(position);
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        TextView text = tab.getCustomView().findViewById(android.R.id.text1);
        if (text != null) {
            text.setText(count);
        }
    }
}
