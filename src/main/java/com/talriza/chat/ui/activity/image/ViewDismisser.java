/*
 * Hides an overlay view and returns true only when it was visible, so callers know whether
 * anything was hidden.
 */
package com.talriza.chat.ui.activity.image;

import android.view.View;

public class ViewDismisser {
    private View overlayView;

    public boolean hide() {
        if (null != overlayView && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }
}
