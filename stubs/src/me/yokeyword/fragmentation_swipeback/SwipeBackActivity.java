// Stand-in for me.yokeyword:fragmentation-swipeback (SwipeBackActivity): only the members the app calls.
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportActivity;

public class SwipeBackActivity extends SupportActivity {

    private boolean swipeBackEnable = true;

    /** Turns the edge swipe that closes the page on or off. */
    public void setSwipeBackEnable(boolean enable) {
        // This stub only stores the flag; unlike the library, no swipe gesture is attached.
        swipeBackEnable = enable;
    }

    /** Swipe back takes the gesture while the fragment back stack holds at most one entry. */
    public boolean swipeBackPriority() {
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    public boolean isSwipeBackEnable() {
        return swipeBackEnable;
    }
}
