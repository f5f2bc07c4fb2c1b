// Stand-in for the app's forked ViewPager2 (androidx.tanssnetviewpager2), which no registry serves.
package androidx.tanssnetviewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The fork is ViewPager2 plus a touch hook: a {@link TouchListener} sees every touch first
 * ({@link TouchListener#onTouch}) and may keep it from the pages; while the pager is pulled it is
 * asked whether the pager keeps the gesture ({@link TouchListener#onInterceptTouch}). Here a real ViewPager2 fills
 * this layout and the rest of the API is passed on to it.
 */
public class ViewPager2 extends FrameLayout {
    public static final int ORIENTATION_HORIZONTAL = androidx.viewpager2.widget.ViewPager2.ORIENTATION_HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = androidx.viewpager2.widget.ViewPager2.ORIENTATION_VERTICAL;

    private final androidx.viewpager2.widget.ViewPager2 pager;
    private TouchListener touchListener;

    public ViewPager2(@NonNull Context context) {
        this(context, null);
    }

    public ViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPager2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new androidx.viewpager2.widget.ViewPager2(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Touch hook of the fork. */
    public interface TouchListener {
        /** Sees each touch event first; false keeps the event from the pages. */
        boolean onTouch(MotionEvent event);

        /** While pulled, whether this pager keeps the gesture from the pages. */
        boolean onInterceptTouch(MotionEvent event);

        /** True while the pager is pulled away from its resting place. */
        boolean isPulled();
    }

    /** Page change callback, as in ViewPager2. */
    public abstract static class OnPageChangeCallback extends androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback {
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null && !touchListener.onTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null && touchListener.isPulled() && touchListener.onInterceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public androidx.viewpager2.widget.ViewPager2 getPager() {
        return pager;
    }

    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        pager.setAdapter(adapter);
    }

    @Nullable
    public RecyclerView.Adapter getAdapter() {
        return pager.getAdapter();
    }

    public void setOrientation(int orientation) {
        pager.setOrientation(orientation);
    }

    public int getOrientation() {
        return pager.getOrientation();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        pager.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public int getScrollState() {
        return pager.getScrollState();
    }

    public void setOffscreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    public int getOffscreenPageLimit() {
        return pager.getOffscreenPageLimit();
    }

    public void setUserInputEnabled(boolean enabled) {
        pager.setUserInputEnabled(enabled);
    }

    public boolean isUserInputEnabled() {
        return pager.isUserInputEnabled();
    }

    public boolean isFakeDragging() {
        return pager.isFakeDragging();
    }

    public boolean beginFakeDrag() {
        return pager.beginFakeDrag();
    }

    public boolean fakeDragBy(float offsetPxFloat) {
        return pager.fakeDragBy(offsetPxFloat);
    }

    public boolean endFakeDrag() {
        return pager.endFakeDrag();
    }

    public void registerOnPageChangeCallback(@NonNull androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(callback);
    }

    public void unregisterOnPageChangeCallback(@NonNull androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback callback) {
        pager.unregisterOnPageChangeCallback(callback);
    }

    public void setPageTransformer(@Nullable androidx.viewpager2.widget.ViewPager2.PageTransformer transformer) {
        pager.setPageTransformer(transformer);
    }

    public void requestTransform() {
        pager.requestTransform();
    }
}
