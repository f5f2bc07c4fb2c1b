/*
 * Sends a suspend-account request as a JSON POST with an empty body through the shared HttpUtils
 * instance, then relays the server's outcome to an optional SuspendAccountListener.
 */
package com.talriza.chat.me.setting.settings.netdetectcore;

import com.talriza.chat.net.HttpUtils;

public class SuspendAccountRequest {

    public void suspendAccount(final SuspendAccountContract.SuspendAccountListener listener) {
        HttpUtils.getInstance().postJson("https://api.videoapp.example/user/visitor/suspend-account?", "",
                new HttpUtils.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // A null listener is accepted here and in onError; the outcome is then
                        // dropped without error.
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (listener != null) {
                            listener.onError(errCode, errMsg);
                        }
                    }
                });
    }
}
