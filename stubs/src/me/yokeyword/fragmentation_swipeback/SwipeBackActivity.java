// Stand-in for me.yokeyword:fragmentation-swipeback (SwipeBackActivity): only the members the app calls.
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportActivity;

public class SwipeBackActivity extends SupportActivity {

    private boolean swipeBackEnable = true;

    /** Turns the edge swipe that closes the page on or off. */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public boolean isSwipeBackEnable() {
        return swipeBackEnable;
    }
}
