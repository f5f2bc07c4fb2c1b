// Stand-in for the app's forked ViewPager2 (androidx.tanssnetviewpager2), which no registry serves.
package androidx.tanssnetviewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The fork's pager used for nested carousels; it behaves as {@link ViewPager2}.
 */
public class CustomViewPager2 extends ViewPager2 {
    public CustomViewPager2(Context context) {
        super(context);
    }

    public CustomViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
