/*
 * Puts the trim bar alone in a plain activity, at an exact 1080×200 px size, and records what its
 * listener reports. Synthetic down, move and up gestures near the left or right edge drag one
 * handle. Each test reads back the last handle offsets, which side moved and the start and end
 * events. Offsets are relative to each handle's rest position: the left one grows as it moves
 * right, and the right one goes negative as it moves left.
 */
package com.galviza.seekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.aliyun.quview.VideoSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The trim bar of SpeedVideoCropActivity: dragging its handles changes the range its listener gets. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class VideoSeekBarTest {
    /**
     * The track width in pixels. Handle grabs at x 5 and at WIDTH-10 land on the two ends, and the
     * minimum-gap check is a share of it.
     */
    private static final int WIDTH = 1080;

    private VideoSeekBar bar;
    private final List<String> events = new ArrayList<>();
    private float left;
    private float right;
    /**
     * Stays -1 until the listener reports a move, so a bar that ignored every drag leaves it
     * there.
     */
    private int side = -1;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new VideoSeekBar(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(bar, new FrameLayout.LayoutParams(WIDTH, 200));
        activity.setContentView(root);
        // Measured and laid out by hand at exact sizes, so the bar has its full width before any
        // touch arrives.
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, 200);
        // Window focus is delivered directly, before any drag is sent.
        bar.onWindowFocusChanged(true);
        bar.setSeekBarChangeListener(new VideoSeekBar.SeekBarChangeListener() {
            @Override
            public void onSeekStart() {
                events.add("start");
            }

            @Override
            public void onSeekEnd() {
                events.add("end");
            }

            @Override
            public void onPositionChanged(float l, float r, int pressed) {
                left = l;
                right = r;
                side = pressed;
            }
        });
    }

    private void drag(float from, float by) {
        long t = SystemClock.uptimeMillis();
        // All three events share down time t and y 50, inside the 200 px height; only x changes,
        // so each drag is a horizontal move by `by` pixels.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, from + by, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, from + by, 50, 0));
    }

    @Test
    public void draggingHandlesMovesTheTrimRange() {
        // Grabbing at x 5 takes the left handle: side 0, left offset +100, right still 0.
        drag(5, 100);
        assertEquals(0, side);
        assertEquals(100, left, 0);
        assertEquals(0, right, 0);

        // Grabbing at 1070 takes the right handle: side 1, right offset -200. The left offset
        // keeps its 100 from the first drag.
        drag(WIDTH - 10, -200);
        assertEquals(1, side);
        assertEquals(100, left, 0);
        assertEquals(-200, right, 0);
        assertEquals(List.of("start", "end", "start", "end"), events);
    }

    @Test
    public void handlesStayInsideTheTrackAndAMinimumApart() {
        // A left handle pushed left past its start is clamped to offset 0.
        drag(5, -300);
        assertEquals("left handle stops at its start", 0, left, 0);
        drag(WIDTH - 10, 300);
        assertEquals("right handle stops at its end", 0, right, 0);

        // Pushes the left handle far right. It must stop at the minimum distance: 0.25 of 1080 is
        // 270 px, and the measured gap must fall between 240 and 270.
        drag(5, 5000);
        // The gap is the rest distance between the handles, plus the right offset (zero or
        // negative), minus the left offset.
        float gap = bar.getDefaultThumbSliceDistance() + right - left;
        // at least a quarter of the track (progressMinDiff 25 of 100) stays between the handles
        assertTrue("gap " + gap, gap >= WIDTH * 0.25f - 30 && gap <= WIDTH * 0.25f);
    }

    @Test
    public void blockedBarIgnoresDrags() {
        // While blocked, no listener call arrives at all: no start or end event and no position,
        // so side stays -1.
        bar.setSliceBlocked(true);
        drag(5, 100);
        assertEquals(-1, side);
        assertTrue(events.isEmpty());
    }
}
