/*
 * Immutable pair of a string resource for a row's text and a drawable resource for its icon, read
 * by ActionMenuDialog when it builds rows.
 */
package com.talriza.chat.ui.customview.menu;

/**
 * One row of ActionMenuDialog: a title string resource and an optional icon (0 = none).
 */
public class ActionMenuItem {

    private final int titleRes;
    private final int iconRes;

    public ActionMenuItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
