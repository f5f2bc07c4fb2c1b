/*
 * Receives login success, failure details with a check flag, and loading changes.
 */
package com.talriza.chat.me.login.login.callback;

public interface LoginCallback {

    void onSuccess();

    void onFailure(int errorCode, String msg, boolean needCheck);

    void onLoadingChanged(boolean show);
}
