/*
 * Sends a music title update through its own UseOkHttp and reports the reply to the callback given
 * at construction: request code 47 with errCode 0 calls onUpdated, any non-zero errCode calls
 * onFailure, and other successful codes are ignored.
 */
package com.talriza.chat.collect.common.protocal.impl;

import com.network.callback.AfHttpResultListener;
import com.talriza.chat.collect.common.protocal.MusicTitleEditContract;
import com.talriza.chat.net.UseOkHttp;

public class MusicTitleEditModel implements AfHttpResultListener, MusicTitleEditContract {
    private MusicTitleEditCallback callback;
    private UseOkHttp http;

    public MusicTitleEditModel(MusicTitleEditCallback callback) {
        this.callback = callback;

        if (http == null) {
            http = new UseOkHttp();
        }
    }

    public void updateTitle(String musicId, String newTitle) {
        http.updateMusicTitle(musicId, newTitle, this);
    }

    @Override
    public void AfOnResult(int requestCode, int errCode, String errMsg, Object response, Object inObjet) {
        if (errCode == 0) {
            switch (requestCode) {
                // title updated
                case 47:
                    // The response body is not read; success alone is reported.
                    callback.onUpdated();
                    break;
            }
        } else {
            callback.onFailure(errCode, errMsg);
        }
    }
}
