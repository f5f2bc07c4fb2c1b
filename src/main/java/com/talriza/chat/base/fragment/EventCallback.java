/*
 * A callback for one event, carrying two int arguments and any object.
 */
package com.talriza.chat.base.fragment;

public interface EventCallback {
    void onEvent(int arg1, int arg2, Object obj);
}
