/*
 * Turns a view tree into the list of strings a user would read, walking depth-first from a
 * window's decor view or any root. It also presses views: it finds a view whose text matches
 * exactly and dispatches a down/up touch pair at its centre. The two use different visibility
 * rules. Collecting checks on-screen clipping only when the root has a size, while finding a view
 * to press always requires a visible rect.
 */
package com.lannetro.status.testing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user can read on a screen under Robolectric: the texts of the shown views of a window, in view-tree
 * order, one entry each (line breaks folded). Tab strips give their tab titles, the selected one marked "*".
 * Views hidden, fully transparent or, once the window is laid out, outside it (pages a pager keeps off screen)
 * are left out.
 */
public final class ScreenText {

    private ScreenText() {
    }

    public static List<String> of(Activity activity) {
        List<String> out = new ArrayList<>();
        if (activity.getWindow() != null) {
            collect(activity.getWindow().getDecorView(), out);
        }
        return out;
    }

    public static List<String> of(Dialog dialog) {
        List<String> out = new ArrayList<>();
        if (dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    public static List<String> of(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static void collect(View root, List<String> out) {
        // The layout check is made once, on the root: in an unmeasured tree every visible rect is
        // empty, so clipping is then skipped for the whole walk.
        walk(root, root.getWidth() > 0 && root.getHeight() > 0, new Rect(), out);
    }

    private static void walk(View v, boolean laidOut, Rect rect, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) {
            return;
        }
        if (laidOut && !v.getGlobalVisibleRect(rect)) {
            return;
        }
        if (v instanceof TabLayout) {
            TabLayout tabs = (TabLayout) v;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                // A tab's custom view is used only if it is a TextView; any other custom view
                // falls back to the tab's own text.
                CharSequence text = tab == null ? null
                        : tab.getCustomView() instanceof TextView ? ((TextView) tab.getCustomView()).getText() : tab.getText();
                if (text != null && text.length() > 0) {
                    out.add("[tab" + (tab.isSelected() ? "*" : "") + "] " + oneLine(text));
                }
            }
            // Returning here keeps the strip's inner TextViews from being listed a second time.
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(oneLine(text));
            } else if (v instanceof EditText && tv.getHint() != null && tv.getHint().length() > 0) {
                out.add("[hint] " + oneLine(tv.getHint()));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), laidOut, rect, out);
            }
        }
    }

    /**
     * Presses a shown text of a window (decor view) with a finger, down and up at its middle; the text must be at
     * least 48 dp tall, a size a finger can press.
     */
    public static void press(View root, String text) {
        View hit = find(root, text, new Rect());
        if (hit == null) {
            throw new AssertionError("no \"" + text + "\" shown in " + of(root));
        }
        float density = root.getResources().getDisplayMetrics().density;
        // At density 2.0 a view must be at least 96 px tall; a 40 px view fails with the message
        // "is 20.0 dp tall".
        if (hit.getHeight() < 48 * density) {
            throw new AssertionError("\"" + text + "\" is " + hit.getHeight() / density + " dp tall");
        }
        touch(root, hit);
    }

    /** A finger's touch on the view, down and up at its middle, sent to its window (decor view). */
    public static void touch(View root, View hit) {
        int[] at = new int[2];
        hit.getLocationInWindow(at);
        // Window coordinates are used because the events go to the root, taken to be the decor
        // view. A view at (100, 200) sized 80 by 40 is pressed at (140, 220).
        float x = at[0] + hit.getWidth() / 2f;
        float y = at[1] + hit.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View find(View v, String text, Rect rect) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(rect)) {
            return null;
        }
        // The first visible match in depth-first order wins, and the whole text must match, case
        // included.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, rect);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String oneLine(CharSequence text) {
        // Each line break and the whitespace around it become " / ", so "Hi \n there" reads "Hi /
        // there".
        return text.toString().trim().replaceAll("\\s*\\n\\s*", " / ");
    }
}
