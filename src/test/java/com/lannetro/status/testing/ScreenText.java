package com.lannetro.status.testing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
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

    public static void collect(View root, List<String> out) {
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
                CharSequence text = tab == null ? null
                        : tab.getCustomView() instanceof TextView ? ((TextView) tab.getCustomView()).getText() : tab.getText();
                if (text != null && text.length() > 0) {
                    out.add("[tab" + (tab.isSelected() ? "*" : "") + "] " + oneLine(text));
                }
            }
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

    private static String oneLine(CharSequence text) {
        return text.toString().trim().replaceAll("\\s*\\n\\s*", " / ");
    }
}
