/*
 * Callback for a title update: success via onUpdated, failure via the inherited ResultListener
 * methods.
 */
package com.talriza.chat.collect.common.protocal;

import com.talriza.chat.interaction.ResultListener;

public interface MusicTitleEditContract {
    interface MusicTitleEditCallback extends ResultListener {
        void onUpdated();
    }
}
