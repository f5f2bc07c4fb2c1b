/*
 * Opens and closes the soft keyboard through the system InputMethodManager. Showing the keyboard
 * needs the target view focused first. Hiding it works by window token, so any view attached to
 * that window will do.
 */
package com.talriza.chat.util2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // showSoftInput acts on the focused view, so focus is requested before the call.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard of the activity's focused view. */
    public static void hideKeyboard(Context context, Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With no focused view the decor view is used instead; its token belongs to the same
            // window, so the keyboard can still be closed.
            focus = activity.getWindow().getDecorView();
        }
        // The given context only supplies the system service; when it is null, the activity is
        // used.
        InputMethodManager imm = (InputMethodManager) (context != null ? context : activity)
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
