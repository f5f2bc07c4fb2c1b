/*
 * Loads a page URL in a hidden (GONE) WebView, lets its scripts run, and hands the final page HTML
 * to subclasses, which push their results through a PublishSubject. loadHtml creates the subject
 * and the WebView when they are missing and starts the load. The inner page client follows
 * redirects with a URL stack; when the page that finishes is the last one recorded, it asks the
 * page to call the JavaScript bridge with its URL and outer HTML. The bridge then calls exactly
 * one of onLoginRequired, onError with LoadEmptyException, or onHtmlMatched. Load errors call
 * onError with NotNetworkException and then release, which destroys the WebView and drops the
 * subject, so the next loadHtml builds both again.
 */
package com.lannetro.downloadstatus.simple.remote;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannetro.downloadstatus.simple.dao.IStatusHistoryDao;
import com.lannetro.downloadstatus.simple.exception.LoadEmptyException;
import com.lannetro.downloadstatus.simple.exception.NotNetworkException;
import com.lannetro.downloadstatus.simple.room.AppDatabaseHolder;
import com.lannetro.downloadstatus.simple.util.AppLogger;
import com.lannetro.downloadstatus.simple.widget.linkpreviewedittext.LinkPreviewParser;
import com.talriza.chat.base.app.BaseApplication;

import io.reactivex.subjects.PublishSubject;
import java.lang.ref.WeakReference;
import java.util.Stack;
import java.util.regex.Pattern;

public abstract class AbstractHtmlResolver<T> implements SourceParser<T> {

    /**
     * Compiled once from the constructor strings. matchesHost needs the URL's host to fully match
     * one of these, and a null array makes every host fail.
     */
    protected final Pattern[] allowPatterns;
    /**
     * Despite the name, matchesPath returns true when the path plus query fully matches one of
     * these, and matchesUrl needs that true result. A null array makes every path fail.
     */
    protected final Pattern[] denyPatterns;

    protected final IStatusHistoryDao historyDao;
    /**
     * Shared by every load. loadHtml reuses it while it exists, cancel installs a new one, and
     * release sets it to null, after which subclass callbacks that test for null emit nothing.
     */
    protected PublishSubject<T> resultSubject;
    /**
     * The URL last passed to loadHtml. The bridge passes this, not the page's own document URL, as
     * the url argument of each callback.
     */
    protected String url;
    protected WebView webView;
    protected HtmlPageClient<T> pageClient;
    /**
     * Holds the current page's base URL and parsed document. It is reset before each load and on
     * cancel and release, so one page's document is never read for the next.
     */
    protected LinkPreviewParser linkPreviewEditText;

    public AbstractHtmlResolver(String[] allowPatterns, String[] denyPatterns) {
        this.allowPatterns = toPatterns(allowPatterns);
        this.denyPatterns = toPatterns(denyPatterns);

        // The history DAO comes from the shared database holder, with the application instance as
        // context.
        historyDao = AppDatabaseHolder.Companion.getInstance().getDatabase(BaseApplication.getInstance()).statusHistoryDao();
        linkPreviewEditText = new LinkPreviewParser();
    }

    /**
     * Builds a fresh WebView on the application context and wires it up. The bridge is registered
     * as java_obj, the name that the javascript: URL in onPageFinished calls, so the two must stay
     * in step. Returns this for chaining.
     */
    public AbstractHtmlResolver<T> initWebView() {
        AppLogger.log("AbstractHtmlResolver", getClass() + " initWebView");
        webView = new WebView(BaseApplication.getInstance());
        configureWebView(webView);
        webView.addJavascriptInterface(new JsBridge<>(this), "java_obj");
        // Together with LOAD_NO_CACHE from configureWebView, this keeps an earlier copy of the
        // page from being reused.
        webView.clearCache(true);
        // Kept in a field so the bridge can read the client's login flag.
        pageClient = new HtmlPageClient<>(this);
        webView.setWebViewClient(pageClient);
        return this;
    }

    /**
     * Settings for a view that stays GONE. JavaScript is on so the bridge call can run. Image
     * loading and network images are blocked, zoom, DOM storage, database and app cache are off,
     * and on API 16 and up, pages from file URLs cannot reach other files or origins.
     */
    private void configureWebView(WebView webView) {
        webView.setVisibility(View.GONE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSavePassword(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // API 21 and up allows mixed content and uses a hardware layer, API 19 and 20 use a
        // hardware layer only, and older versions use a software layer.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (android.os.Build.VERSION.SDK_INT < 19) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(false);
        settings.setAppCacheEnabled(false);
        settings.setLoadsImagesAutomatically(false);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(false);
        settings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * Starts a load and returns the shared subject right away; results arrive later from the
     * bridge callbacks. A PublishSubject does not replay values, so callers must subscribe before
     * the page finishes. A second call during a load replaces url and reloads the same WebView.
     */
    public PublishSubject<T> loadHtml(String url) {
        if (resultSubject == null) {
            resultSubject = PublishSubject.create();
        }
        if (webView == null) {
            initWebView();
        }
        this.url = url;
        // Clears any document left from the previous page, so isPreviewing cannot report it for
        // this one.
        this.linkPreviewEditText.setBaseUrl(url).setDocument(null);
        AppLogger.log("AbstractHtmlResolver", getClass() + " loadWebViewUrl " + url);
        webView.loadUrl(url);
        return resultSubject;
    }

    /**
     * Cancels the current work. It destroys the WebView, completes the old subject so its
     * subscribers finish, and installs a fresh subject for the next load. It always returns true.
     */
    @Override
    public boolean cancel() {
        AppLogger.log("AbstractHtmlResolver", getClass() + " cancel");
        // release sets resultSubject to null, so the onComplete below only runs when no WebView
        // existed. In both cases a new subject is installed afterwards.
        if (webView != null) {
            release();
        }
        if (linkPreviewEditText != null) {
            linkPreviewEditText.setBaseUrl(null).setDocument(null);
        }
        if (resultSubject != null) {
            resultSubject.onComplete();
        }
        this.resultSubject = PublishSubject.create();
        return true;
    }

    /**
     * The bridge passes the page's own document URL as baseUri. A false result makes it report
     * LoadEmptyException instead of calling onHtmlMatched.
     */
    public boolean checkHtml(String url, String baseUri, String html) {
        boolean supported = linkPreviewEditText.setBaseUrl(baseUri).setHtml(html).isSupported();
        AppLogger.log("AbstractHtmlResolver", getClass() + " checkHtml:" + supported);
        return supported;
    }

    public boolean isPreviewing() {
        return linkPreviewEditText != null && linkPreviewEditText.hasDocument();
    }

    /**
     * Receives LoadEmptyException when checkHtml rejects a page, and NotNetworkException on load
     * errors. In the second case release runs right after and clears resultSubject.
     */
    public abstract void onError(Exception e);

    /**
     * Called instead of the HTML check once the page client has seen a URL containing login. The
     * default does nothing, so the subject gets no value for that load.
     */
    public void onLoginRequired(String url) throws Exception {
    }

    /**
     * Called from the JavaScript bridge, which WebView runs on a background thread rather than the
     * main thread. url is the requested URL and baseUri is the document URL reported by the page.
     */
    public abstract void onHtmlMatched(String url, String baseUri, String html) throws Exception;

    /**
     * Tears down the WebView and drops the subject without completing it. Exceptions during
     * teardown are only logged, and a later loadHtml rebuilds both.
     */
    @Override
    public void release() {
        resultSubject = null;
        if (linkPreviewEditText != null) {
            linkPreviewEditText.setBaseUrl(null).setDocument(null);
        }
        if (this.webView == null) {
            return;
        }
        try {
            this.webView.stopLoading();
            this.webView.getSettings().setJavaScriptEnabled(false);
            this.webView.clearHistory();
            this.webView.clearView();
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
            AppLogger.log("AbstractHtmlResolver", getClass() + " onDestroy");
        } catch (Exception e) {
            AppLogger.logError("AbstractHtmlResolver", e.getMessage(), e);
        }

    }

    /**
     * Compiles each string with no flags, so matching is case-sensitive. Null input gives null,
     * which the matchers treat as no match. A malformed pattern throws PatternSyntaxException out
     * of the constructor.
     */
    private Pattern[] toPatterns(String[] denyPatterns) {
        if (denyPatterns == null) return null;
        Pattern[] patterns = new Pattern[denyPatterns.length];
        for (int i = 0; i < denyPatterns.length; i++) {
            patterns[i] = Pattern.compile(denyPatterns[i]);
        }
        return patterns;
    }


    public boolean matchesHost(String url) {
        if (allowPatterns == null) return false;
        String host = Uri.parse(url).getHost();
        if (host == null) return false;
        for (Pattern pattern : allowPatterns) {
            if (pattern.matcher(host).matches()) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesPath(String url) {
        if (denyPatterns == null) return false;
        String host;
        Uri uri = Uri.parse(url);
        host = uri.getPath();
        if (uri.getQuery() != null) {
            host += "?" + uri.getQuery();
        }
        for (Pattern pattern : denyPatterns) {
            if (pattern.matcher(host).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A URL belongs to this resolver only when both its host and its path match. Empty or null
     * URLs are rejected before parsing.
     */
    @Override
    public boolean matchesUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean matched = matchesHost(url) && matchesPath(url);
        AppLogger.log("AbstractHtmlResolver", getClass() + " checkUrl:" + matched);
        return matched;
    }

    /**
     * Exposed to page script as java_obj. It holds the resolver weakly so the WebView does not
     * keep it alive, and it does nothing once the resolver is collected.
     */
    private static class JsBridge<T> {

        private final WeakReference<AbstractHtmlResolver<T>> resolverRef;

        private JsBridge(AbstractHtmlResolver<T> resolver) {
            resolverRef = new WeakReference<>(resolver);
        }


        /**
         * On API 17 and up, page script can only reach methods marked with this annotation. It
         * receives document.URL and the outer HTML.
         */
        @JavascriptInterface
        public void processHTML(final String uri, final String html) throws Exception {
            AbstractHtmlResolver<T> resolver = resolverRef.get();
            if (resolver == null) {
                return;
            }
            // The login flag is checked first, so once any recorded URL contained login, this
            // client never inspects the HTML.
            if (resolver.pageClient != null && resolver.pageClient.isLoginRequired()) {
                AppLogger.log("AbstractHtmlResolver", getClass() + " processHTML onNeedLogin");
                resolver.onLoginRequired(resolver.url);
            } else if (!resolver.checkHtml(resolver.url, uri, html)) {
                AppLogger.log("AbstractHtmlResolver", getClass() + " processHTML onHtmlNoMatch");
                resolver.onError(new LoadEmptyException());
            } else {
                resolver.onHtmlMatched(resolver.url, uri, html);
            }
        }
    }

    /**
     * Follows a load through its redirects and keeps a URL stack so onPageFinished can tell when
     * the last page in the chain is done. It also turns load errors into resolver errors.
     * initWebView creates a new client for each WebView, so this state lasts for one WebView.
     */
    private static class HtmlPageClient<T> extends WebViewClient {
        private final WeakReference<AbstractHtmlResolver<T>> resolverRef;
        /**
         * popUrl removes the top entry, so both recordUrl and onPageFinished consume entries.
         */
        private final Stack<String> urlHistory = new Stack<>();
        /**
         * A start while this is still true is treated as a redirect. Example: starting A leaves
         * [A]; a redirect start of B moves A into pendingUrl and leaves [B]; finishing B pops B,
         * which equals the view's URL, so the HTML is requested.
         */
        private boolean loading;
        /**
         * Holds a URL taken off the stack by a redirect start. recordUrl pushes it back only when
         * the new URL equals the URL it pops.
         */
        private String pendingUrl;
        /**
         * Set once any recorded URL contains the lowercase text login, and never cleared for this
         * client.
         */
        private boolean needsLogin;

        private HtmlPageClient(AbstractHtmlResolver<T> resolver) {
            resolverRef = new WeakReference<>(resolver);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppLogger.log("AbstractHtmlResolver", getClass() + " onPageStarted:" + url);
            if (loading && urlHistory.size() > 0) {
                pendingUrl = urlHistory.pop();
            }
            recordUrl(url);
            loading = true;
        }

        /**
         * Pops the top URL and pushes the new one, unless the new one equals that top, ignoring
         * case; in that case a parked pendingUrl takes its place. Empty URLs are skipped,
         * including for the login check.
         */
        private void recordUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.contains("login")) {
                needsLogin = true;
            }

            if (!url.equalsIgnoreCase(popUrl())) {
                urlHistory.push(url);
            } else if (!TextUtils.isEmpty(pendingUrl)) {
                urlHistory.push(pendingUrl);
                pendingUrl = null;
            }
        }

        /**
         * Synchronized so each pop is atomic. On an empty stack it returns null, and recordUrl
         * then always pushes the new URL.
         */
        private synchronized String popUrl() {
            return urlHistory.size() > 0 ? urlHistory.pop() : null;
        }

        public boolean isLoginRequired() {
            return needsLogin;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loading || url.startsWith("about:")) {
                loading = false;
            }
            AppLogger.log("AbstractHtmlResolver", getClass() + " onPageFinished:" + url);
            AbstractHtmlResolver<T> resolver = resolverRef.get();
            if (resolver == null) {
                return;
            }
            try {
                // Hand the rendered page back through the JS bridge once the last recorded URL is loaded
                if (TextUtils.equals(popUrl(), view.getUrl())) {
                    // Runs inside the loaded page and calls the java_obj bridge with document.URL
                    // and the full outer HTML. That reaches processHTML on the bridge thread.
                    view.loadUrl("javascript:window.java_obj.processHTML(document.URL, document.documentElement.outerHTML);");
                }
            } catch (Exception e) {
                AppLogger.logError("AbstractHtmlResolver", e.getMessage(), e);
                // A failure while requesting the HTML is reported as an empty load, and the
                // resolver is torn down.
                resolver.onError(new LoadEmptyException());
                resolver.release();
            }
        }

        /**
         * Each navigation loads in this same WebView, so redirects and link hops pass through
         * onPageStarted again and feed the URL stack.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only HTTP errors on the main document end the resolve; failed scripts or images are
            // ignored here.
            if (request.isForMainFrame()) {
                reportError("onReceivedHttpError");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Network-level failures end the resolve with NotNetworkException.
            reportError("onReceivedError");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // An SSL error ends the resolve as a network error once the default handling has run.
            reportError("onReceivedSslError");
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            reportError("onReceivedError");
        }

        /**
         * Any load error, or an HTTP error on the main page, ends the whole resolve. The
         * resolver is notified with NotNetworkException and then released.
         */
        private void reportError(String msg) {
            AppLogger.log("AbstractHtmlResolver", getClass() + " onError:" + msg);
            AbstractHtmlResolver<T> resolver = resolverRef.get();
            if (resolver == null) {
                return;
            }
            // onError runs before release so a subclass can still push to resultSubject; release
            // clears it afterwards.
            resolver.onError(new NotNetworkException());
            resolver.release();
        }
    }

}
