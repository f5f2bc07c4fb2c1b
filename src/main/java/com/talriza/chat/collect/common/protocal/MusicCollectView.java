/*
 * Display side of the music collection screen, driven by MusicCollectPresenter; each method
 * mirrors one callback in MusicCollectContract.
 */
package com.talriza.chat.collect.common.protocal;

import com.lannetro.common.me.bean.AfMusicColletInfo;

public interface MusicCollectView {
    void showError(int requestCode, String message, int businessCode);
    void showMusicInfo(AfMusicColletInfo info);
    void showMessage(String message);
    void showShareUrl(String url, int shareType);
    void showFollowStatus(boolean followStatus);
    void showSubscribeDesc(String desc);
    void showDone();
}
