/*
 * Declares the callback pair through which a suspend-account request reports its success message
 * or error code and message.
 */
package com.talriza.chat.me.setting.settings.netdetectcore;

public interface SuspendAccountContract {

    interface SuspendAccountListener {
        void onSuccess(String successMsg);
        void onError(int errCode,String errMsg);
    }
}
