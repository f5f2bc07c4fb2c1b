/*
 * Callback that receives the position of a clicked item.
 */
package com.talriza.chat.me.common.listener;

public interface ItemClickListener {
    void onClick(int position);
}
