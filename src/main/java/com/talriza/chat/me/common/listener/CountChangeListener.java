/*
 * Callback that receives a new count value.
 */
package com.talriza.chat.me.common.listener;

public interface CountChangeListener {
    void update(int count);
}
