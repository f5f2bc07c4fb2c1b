/*
 * Reuses all of the Instagram fragment's WebView and finish logic and changes only the login
 * check, so the page ends once LoginManager reports a Facebook login.
 */
package com.lannetro.downloadstatus.simple.fragment;

import com.lannetro.downloadstatus.simple.viewmodel.LoginManager;

/**
 * Facebook web login inside StatusWebViewActivity: ends with RESULT_OK once the WebView holds a
 * Facebook session.
 */
public class StatusWebViewFacebookFragment extends StatusWebViewInstagramFragment {

    /**
     * Has its own factory so the created object is this subclass, while the url bundle comes from
     * the shared urlArgs.
     */
    public static StatusWebViewFacebookFragment newInstance(String url) {
        StatusWebViewFacebookFragment fragment = new StatusWebViewFacebookFragment();
        fragment.setArguments(urlArgs(url));
        return fragment;
    }

    @Override
    protected boolean isLoggedIn() {
        // Unlike the parent, this check does not call refreshLogin first.
        return LoginManager.getInstance().hasFbLogin();
    }
}
