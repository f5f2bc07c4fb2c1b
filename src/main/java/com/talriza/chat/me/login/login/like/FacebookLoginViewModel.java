/*
 * Wraps a FacebookLoginManager for the UI and turns its callbacks into events on two LiveData
 * streams. Loading changes go to the login stream. Both the success and failure callbacks go
 * through notifyFailure, which posts to the failure stream with a rewritten message. The manager
 * is created lazily by login or signUp. The host screen must forward onActivityResult here so the
 * SDK result reaches the manager's callback manager; if it arrives before any manager exists,
 * failure -1 is posted instead.
 */
package com.talriza.chat.me.login.login.like;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.login.facebook.FacebookLoginManager;
import com.talriza.chat.me.login.login.model.LoginResponse;
import com.talriza.chat.me.login.login.model.LoginState;
import com.talriza.chat.me.login.login.callback.LoginCallback;
import com.talriza.chat.util2.UserPreferences;

public class FacebookLoginViewModel extends AndroidViewModel {


    /**
     * Emits LoginState events whose value is the login source and whose flag is the loading state
     * reported by the manager.
     */
    private final MutableLiveData<SingleEvent<LoginState>> loginLiveData = new MutableLiveData<>();
    private final MutableLiveData<SingleEvent<LoginResponse>> failureLiveData = new MutableLiveData<>();

    private FacebookLoginManager loginManager;

    private String loginSource;
    /**
     * Shared by login and signUp, so both flows report into the same two LiveData streams.
     */
    private final LoginCallback callback = new LoginCallback() {
        @Override
        public void onLoadingChanged(boolean loadState) {
            // A null source is replaced by an empty string here, so LoginState.value is never
            // null.
            if (loginSource == null) {
                loginSource = "";
            }
            LoginState loginState = new LoginState();
            loginState.value = loginSource;
            loginState.flag = loadState;
            SingleEvent<LoginState> loadingEvent = new SingleEvent<>(loginState);
            loginLiveData.setValue(loadingEvent);
        }

        @Override
        public void onSuccess() {
            // Success is reported through the failure path with code 0 and the message "user
            // canceled". Because rsp is 0, notifyFailure turns this into the network-error string
            // unless the message contains the connect-failed text.
            notifyFailure(0, "user canceled", false);
        }

        @Override
        public void onFailure(int rsp, String msg, boolean showMsg) {
            notifyFailure(rsp, msg, showMsg);
        }
    };

    public LiveData<SingleEvent<LoginState>> getLoginLiveData() {
        return loginLiveData;
    }

    public LiveData<SingleEvent<LoginResponse>> getFailureLiveData() {
        return failureLiveData;
    }

    public FacebookLoginViewModel(Application application, boolean isVideoMain,
                                  String source) {
        super(application);
        loginSource = source;
        if (!isVideoMain) {
            UserPreferences.getInstance().markViewLoginShown();
        }
    }

    private void ensureManager() {
        if (loginManager == null) {
            loginManager = new FacebookLoginManager();
        }
    }

    public void login(Activity activity) {
        ensureManager();
        loginManager.login(activity, callback);
    }

    public void signUp(Activity activity) {
        ensureManager();
        loginManager.signUp(activity, callback);
    }

    /**
     * Picks the user-facing text. A message containing the connect-failed string becomes the
     * alternative connect-failed string, code 210212 keeps the raw message, and every other case
     * becomes the generic network-error string; e.g. rsp 500 with "timeout" yields network_error.
     * msg must not be null, because contains is called on it.
     */
    private void notifyFailure(int rsp, String msg, boolean showMsg) {
        String msgStr;
        if (msg.contains(VshowApplication.getInstance().getString(R.string.facebook_connect_failed))) {
            msgStr = VshowApplication.getInstance().getString(R.string.facebook_connect_failed_waka);
        } else if (rsp == 210212) {
            msgStr = msg;
        } else {
            msgStr = VshowApplication.getInstance().getString(R.string.network_error);
        }
        LoginResponse response = new LoginResponse(rsp, msgStr, false, showMsg);
        SingleEvent<LoginResponse> loadingEvent = new SingleEvent<>(response);
        failureLiveData.setValue(loadingEvent);
    }

    public void cancel() {
        if (loginManager != null) {
            loginManager.release();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // login request code of the Facebook SDK
            case 64206:
                // Only forwards when a manager and its helper exist, which first happens once
                // login or signUp has run; otherwise the result is reported as failure -1.
                if (loginManager != null && loginManager.getLoginHelper() != null) {
                    loginManager.getLoginHelper().getCallbackManager().onActivityResult(requestCode, resultCode, data);
                } else {
                    notifyFailure(-1, "", false);
                }
                break;
            default:
        }
    }
}
