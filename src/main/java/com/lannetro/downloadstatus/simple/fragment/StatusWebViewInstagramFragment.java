/*
 * Shows a WebView for the url argument and checks after every finished page load whether a login
 * holds, ending the hosting activity with RESULT_OK at the first success. newInstance and urlArgs
 * put the url into the arguments, and onCreateView reads it back. isLoggedIn is the hook a
 * subclass overrides to change the check. onDestroyView frees the WebView so it does not outlive
 * the fragment's view.
 */
package com.lannetro.downloadstatus.simple.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.lannetro.downloadstatus.simple.viewmodel.LoginManager;

/**
 * Instagram web login inside StatusWebViewActivity: the page of "url" is shown, and once the
 * WebView holds an Instagram session the activity ends with RESULT_OK.
 */
public class StatusWebViewInstagramFragment extends Fragment {
    /**
     * The arguments key, shared with subclasses through urlArgs.
     */
    protected static final String ARG_URL = "url";
    private WebView webView;

    public static StatusWebViewInstagramFragment newInstance(String url) {
        StatusWebViewInstagramFragment fragment = new StatusWebViewInstagramFragment();
        fragment.setArguments(urlArgs(url));
        return fragment;
    }

    /**
     * Subclass factories call this so that every fragment stores the url under the same key.
     */
    protected static Bundle urlArgs(String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are enabled so the login page can run its scripts and keep its
        // state.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // Cookies, including third-party ones for this view, are accepted so that the session set
        // by the login page is kept.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Writes the cookies just set to persistent storage before the login check runs.
                CookieManager.getInstance().flush();
                // Checked after every finished page, so a login that passes through several
                // redirects still works: the first page that finds a login ends the activity.
                if (isLoggedIn()) {
                    Activity activity = getActivity();
                    // Skips a load that finishes after the fragment is detached or while the
                    // activity is already closing, so setResult and finish run only once.
                    if (activity != null && !activity.isFinishing()) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
            }
        });
        // With no arguments or no url, the view stays blank.
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    /**
     * Whether the login this page is for has happened.
     */
    protected boolean isLoggedIn() {
        // The shared LoginManager is refreshed first, so isLoggedIn reads the current state rather
        // than a stored one.
        LoginManager.getInstance().refreshLogin();
        return LoginManager.getInstance().isLoggedIn();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Stops and destroys the view so that no further onPageFinished reaches this fragment.
            // The field is cleared so a new view can be built when the fragment returns.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
