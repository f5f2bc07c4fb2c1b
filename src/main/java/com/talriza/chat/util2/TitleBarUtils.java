/*
 * Static helpers that look up the shared title-bar views by fixed ids under a parent View or
 * Activity and set their click listener, text, visibility, background or top padding. Each helper
 * returns without effect when the parent is null or the id is not found under it, so callers need
 * not check whether the layout contains a title bar. Most operations come as a pair of overloads,
 * one for a View parent and one for an Activity parent, and both perform the same lookup.
 */
package com.talriza.chat.util2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.base.util.DeviceUtils;

public class TitleBarUtils {
    /**
     * Finds the view with id common_title_left anywhere under parent and gives it the listener. A
     * null listener clears any earlier one, as View.setOnClickListener does.
     */
    public static void setTitleLeftListener(View parent, View.OnClickListener listener) {
        if (parent == null) {
            return;
        }
        final View left = parent.findViewById(R.id.common_title_left);
        if (left != null) {
            left.setOnClickListener(listener);
        }
    }

    public static void setTitleText(View parent, int resId) {
        if (parent == null) {
            return;
        }
        final TextView title = parent.findViewById(R.id.common_title_tv);
        if (title != null) {
            title.setText(resId);
        }
    }

    /**
     * A null text is shown as an empty string, so the title is cleared rather than left unchanged.
     */
    public static void setTitleText(View parent, String text) {
        if (parent == null) {
            return;
        }
        final TextView title = parent.findViewById(R.id.common_title_tv);
        if (title != null) {
            title.setText(text == null ? "" : text);
        }
    }

    /**
     * visible is passed straight to setVisibility, so it takes View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    public static void setTitleRightVisibility(View parent, int visible) {
        if (parent == null) {
            return;
        }
        View right = parent.findViewById(R.id.common_title_right);
        if (right != null) {
            right.setVisibility(visible);
        }
    }

    public static void setTitleBackground(View parent, int resId) {
        if (parent == null) {
            return;
        }
        final ViewGroup layout = parent.findViewById(R.id.common_title_layout);
        if (layout != null) {
            layout.setBackgroundResource(resId);
        }
    }

    /**
     * Hands the view with id common_title_layout to DeviceUtils.addStatusBarPadding. Nothing
     * happens when that layout is absent from parent.
     */
    public static void applyTitleLayoutPadding(View parent) {
        if (parent == null) {
            return;
        }
        final ViewGroup layout = parent.findViewById(R.id.common_title_layout);
        if (layout != null) {
            DeviceUtils.addStatusBarPadding(layout);
        }
    }

    /**
     * Activity.findViewById searches the activity's window, so these overloads reach only a title
     * bar inside the activity's own content.
     */
    public static void setTitleLeftListener(Activity parent, View.OnClickListener listener) {
        if (parent == null) {
            return;
        }
        final View left = parent.findViewById(R.id.common_title_left);
        if (left != null) {
            left.setOnClickListener(listener);
        }
    }

    public static void setTitleText(Activity parent, int resId) {
        if (parent == null) {
            return;
        }
        final TextView title = parent.findViewById(R.id.common_title_tv);
        if (title != null) {
            title.setText(resId);
        }
    }

    /**
     * Unlike the View overload setTitleRightVisibility, this sets both the visibility and the
     * click listener of the right view.
     */
    public static void setTitleRight(Activity parent, int visible, View.OnClickListener listener) {
        if (parent == null) {
            return;
        }
        View right = parent.findViewById(R.id.common_title_right);
        if (right != null) {
            right.setVisibility(visible);
            right.setOnClickListener(listener);
        }
    }

    public static void setTitleBackground(Activity parent, int resId) {
        if (parent == null) {
            return;
        }
        final ViewGroup layout = parent.findViewById(R.id.common_title_layout);
        if (layout != null) {
            layout.setBackgroundResource(resId);
        }
    }

    public static void applyTitleLayoutPadding(Activity parent) {
        if (parent == null) {
            return;
        }
        final ViewGroup layout = parent.findViewById(R.id.common_title_layout);
        if (layout != null) {
            DeviceUtils.addStatusBarPadding(layout);
        }
    }
}
