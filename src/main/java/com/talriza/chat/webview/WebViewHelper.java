/*
 * Applies one fixed set of WebSettings to a WebView. It turns on JavaScript, DOM and database
 * storage and media autoplay without a user gesture, and fits pages to the screen width. A null
 * view is ignored.
 */
package com.talriza.chat.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings every in-app web page uses: JavaScript and DOM storage on, wide viewport, and mixed
 * content allowed for the pages' media hosts.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, overview mode zooms a page out until its width fits the
        // screen.
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
