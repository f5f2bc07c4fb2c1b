/*
 * Owns one LoginPresenter, created on first use and reused afterwards, and drives Facebook login
 * through that presenter's LoginHelper. Each public entry point except getLoginHelper and release
 * first calls ensurePresenter.
 */
package com.talriza.chat.me.login.login.facebook;

import android.app.Activity;

import com.talriza.chat.me.login.login.callback.LoginCallback;
import com.talriza.chat.me.login.login.callback.impl.LoginPresenter;

public class FacebookLoginManager {

    private LoginPresenter presenter;

    /**
     * On later calls the callback argument is ignored: only the activity is swapped in, and the
     * current Facebook session is logged out before the new request.
     */
    private void ensurePresenter(Activity activity, LoginCallback loginCallback) {
        if(presenter == null)
            presenter = new LoginPresenter(activity, loginCallback);
        else{
            presenter.getLoginHelper().setActivity(activity);
            presenter.getLoginHelper().logOut();
        }
    }

    public void login(Activity activity, LoginCallback loginCallback) {
        ensurePresenter(activity, loginCallback);
        presenter.setLoading(false);
    }

    public void signUp(Activity activity, LoginCallback loginCallback) {
        ensurePresenter(activity, loginCallback);
        // Runs startFacebookLogin with isBindAccount true, so the user info goes down the
        // presenter's loginWithFacebook path.
        presenter.getLoginHelper().retryLogin();
    }

    public LoginHelper getLoginHelper(){
        return presenter != null ? presenter.getLoginHelper() : null;
    }

    public void release() {
        if (getLoginHelper() != null) {
            getLoginHelper().unregisterCallbacks();
        }
    }

    public void resetLoginState(Activity activity, LoginCallback loginCallback) {
        ensurePresenter(activity, loginCallback);
        presenter.clearLoginState();
    }
}
