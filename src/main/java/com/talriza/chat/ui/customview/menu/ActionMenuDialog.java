/*
 * Builds the whole menu in code in the constructor: an optional grey title row, then one centred
 * row per ActionMenuItem, in a full-width window pinned to the bottom. Each row's click dismisses
 * the dialog and then passes its item to the listener from setActionListener. That listener may be
 * set at any time before the tap. setMenuVisible hides the window's content without dismissing it.
 */
package com.talriza.chat.ui.customview.menu;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A bottom menu of actions (for example reply, delete, copy, cancel) with an optional title.
 * A tap on a row closes the menu and hands the row to the listener.
 */
public class ActionMenuDialog extends Dialog {

    public interface ActionMenuListener {
        void onMenuItemClick(ActionMenuItem actionItem);
    }

    private ActionMenuListener actionListener;
    private final LinearLayout content;

    public ActionMenuDialog(Activity activity, List<ActionMenuItem> items, String title) {
        super(activity);
        // Must run before setContentView, because Dialog accepts window features only before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                activity.getResources().getDisplayMetrics());
        // A null or empty title means no title row.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(0xFF888888);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(pad, pad, pad, pad);
            content.addView(titleView);
        }
        // items must be non-null. An empty list gives a menu holding only the title, if there is
        // one.
        for (ActionMenuItem item : items) {
            TextView row = new TextView(activity);
            row.setText(item.getTitleRes());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(0xFF222222);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            // Icon 0 means none; otherwise the icon sits left of the text at its intrinsic size.
            if (item.getIconRes() != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
            }
            row.setOnClickListener(v -> {
                // The menu is dismissed before the listener runs, so the listener always sees it
                // closed.
                dismiss();
                if (actionListener != null) {
                    actionListener.onMenuItemClick(item);
                }
            });
            content.addView(row);
        }
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setActionListener(ActionMenuListener listener) {
        this.actionListener = listener;
    }

    /** Hides the menu while its host panel is hidden, and shows it again after. */
    public void setMenuVisible(boolean visible) {
        Window window = getWindow();
        if (window != null) {
            // GONE hides only the content. The dialog stays showing and is not dismissed, so
            // setMenuVisible(true) brings the same rows back.
            window.getDecorView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
