/*
 * Re-exports a few styleable arrays and view ids from the app's generated R under one class; each
 * field is the R value itself, copied when the class loads.
 */
package com.talriza.chat;

import com.lannetro.status.R;

/**
 * Resource ids the custom views and croppers use, pointing at the app's R.
 */
public final class AppResourceIds {

    private AppResourceIds() {
    }

    /**
     * These are the same array objects R.styleable holds, ready for obtainStyledAttributes;
     * writing into one would change R's array as well.
     */
    public static final class Styleable {
        public static final int[] ArrowRectangleView = R.styleable.ArrowRectangleView;
        public static final int[] BadgeView = R.styleable.BadgeView;
        public static final int[] CircleNumberProgressBar = R.styleable.CircleNumberProgressBar;
        public static final int[] NetworkLiteView = R.styleable.NetworkLiteView;
        public static final int[] SeekBarTextView = R.styleable.SeekBarTextView;
        public static final int[] SquareProgressBar = R.styleable.SquareProgressBar;
    }

    public static final class ViewIdList {
        public static final int cover_clip_view = R.id.cover_clip_view;
        public static final int cover_image = R.id.cover_image;
        public static final int cover_btn = R.id.cover_btn;
        public static final int icon_back = R.id.icon_back;
    }
}
