/*
 * Callbacks that a share dialog reports to, with each outcome tagged by platform type.
 */
package com.lannetro.common.main.service;

import kotlin.Metadata;
@Metadata
public interface IShareDialogListener {
    /**
     * 分享成功
     */
    void onShareSuccess(int platformType);

    /**
     * 分享失败
     */
    void onShareFailed(int platformType);

    /**
     * 用户取消分享
     */
    void onShareCancel(int platformType);


    /**
     * 关闭分享面板
     */
    void onDismissDialog();

    /**
     * The default does nothing, so implementers override it only when they need the channel, code
     * and message.
     */
    default void onShareResult(int shareChannel,
                               int code,
                               String msg) {
    }
}
