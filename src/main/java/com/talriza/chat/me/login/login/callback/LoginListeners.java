/*
 * Groups the two-method callback that finished login requests report their results through.
 */
package com.talriza.chat.me.login.login.callback;

public interface LoginListeners {

    interface LoginResultCallback {
        void onSuccess();

        void onFailure(int errorCode, String msg);
    }

}
