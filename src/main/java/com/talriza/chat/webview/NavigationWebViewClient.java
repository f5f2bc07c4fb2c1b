/*
 * Intercepts link navigation in a WebView, giving app routes and then deep links the first claim
 * on a URL before the WebView loads it itself.
 */
package com.talriza.chat.webview;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talriza.chat.ui.activity.UriRouter;
import com.talriza.chat.util2.CommonUtils;

public class NavigationWebViewClient extends WebViewClient {

    private Activity activity;

    public NavigationWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (UriRouter.openUriString(url)) {
            return true;
        }

        // Deep link handling needs an Activity, so a null activity skips this step and the URL
        // falls through to default loading.
        if (activity != null && CommonUtils.handleDeepLink(activity, url)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
