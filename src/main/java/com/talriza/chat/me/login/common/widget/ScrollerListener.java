/*
 * Receives the index string that a touch selects on a side index bar.
 */
package com.talriza.chat.me.login.common.widget;

public interface ScrollerListener {
    void onLetterSelected(String letter);
}
