/*
 * Immutable pair of a drawable resource id and its caption for one launch-guide page.
 */
package com.talriza.chat.base.beans;

/**
 * One page of the launch guide: a picture and its text.
 */
public class GuideItem {
    public final int iconRes;
    public final String text;

    public GuideItem(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
    }
}
