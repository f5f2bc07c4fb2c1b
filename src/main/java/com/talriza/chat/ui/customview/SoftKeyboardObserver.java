/*
 * observe() attaches a global-layout listener to the activity's decor view. On every layout pass
 * the listener measures how much of the root view lies below the visible window frame. It reports
 * only changes, keeping the last reported height inside the listener object.
 */
package com.talriza.chat.ui.customview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes in an activity, with its height.
 */
public class SoftKeyboardObserver {

    public interface SoftKeyboardListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardHidden(int keyboardSize);
    }

    private SoftKeyboardObserver() {
    }

    public static void observe(Activity activity, final SoftKeyboardListener listener) {
        // A null activity or listener is ignored silently. Each call adds another layout listener,
        // so calling twice gives double reports.
        if (activity == null || listener == null) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight = 0;
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(rect);
                // Example: a 2000px root with the visible frame ending at 1200 gives 800, which is
                // more than 400, so the keyboard is reported as shown at 800. A frame ending at
                // 1880 gives 120, which is treated as 0.
                int height = root.getRootView().getHeight() - rect.bottom;
                // Less than 1/5 of the screen is taken as a bar (navigation), not a keyboard.
                boolean shown = height > root.getRootView().getHeight() / 5;
                int keyboard = shown ? height : 0;
                // A height change while the keyboard stays open (800 to 850) reports
                // onKeyboardShown again. Closing passes the last open height, not 0.
                if (keyboard == lastHeight) {
                    return;
                }
                if (shown) {
                    listener.onKeyboardShown(keyboard);
                } else {
                    listener.onKeyboardHidden(lastHeight);
                }
                lastHeight = keyboard;
            }
        });
    }
}
