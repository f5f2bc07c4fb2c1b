/*
 * Callback through which the music collection model returns its results; the model's request
 * methods are declared on the model class itself, not in this contract.
 */
package com.talriza.chat.collect.common.protocal;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.talriza.chat.interaction.ResultListener;

public interface MusicCollectContract {
    interface MusicCollectCallback extends ResultListener {
        void onMusicInfo(AfMusicColletInfo info);
        void onShareUrl(String url , int shareType);
        void onMessage(String message);
        void onFollowStatus(boolean followStatus);
        void onSubscribeDesc(String subscribeDesc);
        /**
         * Fired without reading any response body.
         */
        void onDone();
    }
}
