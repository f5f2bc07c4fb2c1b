/*
 * A DefaultTimeBar that also carries an extra flag. Code that drives the bar reads the flag
 * through isMyEnabled.
 */
package com.talriza.chat.ui.activity.home.timebar;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * The thin progress bar under a feed video, driven by PopularTimeBarController.
 */
public class PopularTimeBar extends DefaultTimeBar {

    /**
     * The flag starts true and is only stored here. Nothing in this class consults it, and it is
     * separate from View.setEnabled.
     */
    private boolean myEnabled = true;

    public PopularTimeBar(Context context) {
        this(context, null);
    }

    public PopularTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the bar follows the player; scrubbing follows the view's enabled state. */
    public void setMyEnabled(boolean enabled) {
        myEnabled = enabled;
    }

    public boolean isMyEnabled() {
        return myEnabled;
    }
}
