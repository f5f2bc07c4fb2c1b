/*
 * A single static method changes, in place, the window flags, status-bar colour, system UI flags
 * and soft-input mode of the given activity.
 */
package com.talriza.chat.base.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up of the full-screen form pages (login, bind): content drawn under a transparent
 * status bar, and the window resized for the soft keyboard.
 */
public class ActivityHelper {

    private ActivityHelper() {
    }

    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // The status-bar colour set below only takes effect when the window draws the system bar
        // backgrounds. A translucent-status flag would override that colour, hence the add
        // followed by the clear.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
