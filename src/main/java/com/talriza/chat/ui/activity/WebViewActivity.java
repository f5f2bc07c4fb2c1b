/*
 * Shows a web page in a WebView and connects its script to native screens, sharing, login and file
 * picking. onCreate resolves the start URL from the routed "url" field or from intent extras. It
 * then installs a JS bridge named "android", a chrome client and a navigation client, and loads
 * the URL with a device-info header. Page callbacks drive a loading animation, a network error
 * panel with retry, and, for sourceType 2 or 3, finishing with RESULT_OK once a login or auth
 * redirect has loaded. Bridge calls arrive off the UI thread, so those that touch views post to it
 * first. Share, bind-phone and file-chooser results come back through onActivityResult, and a
 * successful share reloads the page after a delay.
 */
package com.talriza.chat.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.fragment.BaseUploadActivity;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.net.ConnectivitySniffer;
import com.talriza.chat.base.net.NetworkConnectionErrorView;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.LotteryManager;
import com.talriza.chat.data.OperationActivityManager;
import com.talriza.chat.data.bean.OperationActivityInfo;
import com.talriza.chat.me.setting.common.VersionUpdateDialog;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.request.SwitchState;
import com.talriza.chat.ui.share.ShareDataBase;
import com.talriza.chat.ui.share.ShareDialogFragment;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.ViewAnimator;
import com.talriza.chat.webview.AlertChromeClient;
import com.talriza.chat.webview.DownloadService;
import com.talriza.chat.webview.JsRequest;
import com.talriza.chat.webview.NavigationWebViewClient;
import com.talriza.chat.webview.WebCacheManager;
import com.talriza.chat.webview.WebJsBridge;
import com.talriza.chat.webview.WebJsExecutor;
import com.talriza.chat.webview.WebViewHelper;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.downloadstatus.simple.viewmodel.LoginManager;

import org.peldelin.app.permission.PermissionHelper;
import org.peldelin.version.VersionChecker;
import org.peldelin.version.VersionUpdater;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Route(path = "/main/web")
public class WebViewActivity extends BaseUploadActivity implements View.OnClickListener, ShareDialogFragment.ShareResultListener {
    private static final String TAG = "WebViewActivity";

    /**
     * Request codes handed to ShareDialogFragment. handleShareResult uses them to choose which
     * lottery task to finish; the video code is chosen when the shared page type is 2.
     */
    private static final int RESCODE_SHARE_DIALOG = 51966;

    private static final int RESCODE_SHARE_DIALOG_VIDEO = 51967;

    /**
     * Handed to WebJsBridge for the bind-phone flow. When that result is not OK, the pending JS
     * callback is looked up in mCallbackMaps under this same key.
     */
    private static final int INVITE_BIND_PHONE_CODE = 51976;

    /**
     * onActivityResult sends this code to handleFileChooserResult and returns before the share
     * handling runs.
     */
    private static final int RESCODE_FILE_CHOOSER = 51986;

    /**
     * Created on the main thread with the activity, so delayed tasks (hiding the share tip,
     * reloading after a share) run there. onDestroy drops all of its pending callbacks.
     */
    private Handler mHandle5 = new Handler();

    /**
     * Maps a request code to the JSON text of a JsRequest. handleShareResult reads the bind-phone
     * entry to find the JS callback name, then removes it after answering.
     */
    private Map<Integer, String> mCallbackMaps = new HashMap<>();

    private WebView webView;

    /**
     * The page's pending file-chooser callback. It is set only after permission is granted and the
     * chooser is launched, and it is cleared after a result is delivered or when launching fails.
     */
    private ValueCallback<Uri[]> mUploadMessageABOVE;

    private WebViewClient mWebViewClient;

    private WebJsBridge mLocalJs;

    /**
     * The loading animation is inflated from this stub on the first page start, so loadingView
     * stays null until then.
     */
    private ViewStub loadingStub;
    private ImageView loadingView;
    private View shareIndicator;
    private View mWebViewContainer;
    private ConnectivitySniffer mNetworkHelper = new ConnectivitySniffer();
    /**
     * True while the network error panel is shown. The connectivity listener reloads only in this
     * state, and onPageFinished keeps that listener registered while it is set.
     */
    private boolean inErrorState = false;
    /**
     * JSON share data sent by the page through setShareInfo; onShareClicked parses it to pick the
     * request code.
     */
    private String shareInfo;
    /**
     * Filled from the page's "vs:login:source" meta tag through metaMethod. getLoginSource falls
     * back to "webview" while it is empty.
     */
    private String loginSource;
    private View toolbarView;
    private TextView titleView;
    private TextView actionView;
    private View backButton;

    private org.peldelin.version.VersionUpdater.UpdateCallback mVersionDialog;
    /**
     * Filled by ARouter.inject in onCreate. When it is empty, showOtherError builds the URL from
     * intent extras instead.
     */
    @Autowired(name = "url")
    String startUrl = "";

    String defaultUrl = "app://host.example/main/web?type=web_page&pageId=35&url=app%3a%2f%2fhost.example%2fmain%2fupload%3ftype%3dweb_page%26pageId%3d35%26url%3dtest";

    private Router mRouter = null;

    private PermissionHelper permissionHelper;
    /**
     * Read from the "sourceType" extra, defaulting to 0. A value of 2 or 3 makes onPageFinished
     * finish the activity on a login or auth redirect; 2 also adds a login flag to eventResultSet.
     */
    int sourceType;
    /**
     * Set from the "html_url_need_cache" extra. When true, both shouldInterceptRequest overloads
     * route every resource request through WebCacheManager.
     */
    private boolean cacheEnabled;
    /**
     * Set true in onPageFinished and false on any received error, before the error is classified.
     * Reported as h5_load_result.
     */
    private boolean pageLoaded;

    @Override
    public int getPageId() {
        return 80;
    }

    protected boolean isWebPage() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    /**
     * Hides and stops the loading animation. It returns early if the stub was never inflated or
     * the view is already gone, so onPageFinished and onDestroy can both call it.
     */
    private void initTipView() {
        if (loadingView == null || loadingView.getVisibility() == View.GONE) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // The cast relies on the inflated ImageView holding an AnimationDrawable.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) loadingView.getDrawable();
        mAnimationDrawable.stop();
    }

    private void showUpdated() {
        // A ViewStub can be inflated only once. After this, loadingView is non-null, so later
        // calls skip the inflate.
        if (loadingView == null) {
            ViewStub mUpdateStub = loadingStub;
            View mUpgradeView = mUpdateStub.inflate();
            loadingView = (ImageView) mUpgradeView.findViewById(R.id.base_img_loading);
        }
        // Returning when the view is already visible keeps the animation from being restarted on
        // every page start.
        if (loadingView == null || loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) loadingView.getDrawable();
        mAnimationDrawable.start();
    }

    /**
     * Both shouldInterceptRequest overloads call this. It returns whatever response
     * WebCacheManager produces for the URL and method.
     */
    private WebResourceResponse interceptRequest(WebView view, String url, String method) {
        return WebCacheManager.getInstance().shouldInterceptRequest(view, url, method);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before startUrl is read below, because injection is what fills it.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_web_view);

        setTranslucentStatus(true);
        setSwipeBackEnable(false);
        // The field's current value, 0, is the default when the extra is absent.
        sourceType = getIntent().getIntExtra("sourceType", sourceType);

        backButton = findViewById(R.id.toolbar_back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("");
        actionView = (TextView) findViewById(R.id.toolbar_action);
        mVersionDialog = new VersionUpdateDialog(this, false);
        shareIndicator = findViewById(R.id.share_indicator);
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        mWebViewContainer = findViewById(R.id.web_view_container);
        toolbarView = findViewById(R.id.web_view_toolbar);
        webView = (WebView) findViewById(R.id.webview);
        // Example: a launch with no "url" but a "bannerhtmlurl" extra loads the banner URL
        // instead.
        if (TextUtils.isEmpty(startUrl)) {
            currentUrl = showOtherError();
        } else {
            currentUrl = startUrl;
        }
        // Read before the WebView client is created and before loading, so the cache routing
        // applies from the first request.
        cacheEnabled = getIntent().getBooleanExtra("html_url_need_cache", false);
        WebViewHelper.configure(webView);
        // The bridge is built here, after webView is found, so it receives the real view instead
        // of null.
        if (mLocalJs == null) {
            initJsBridge();
        }
        // Exposes the bridge's @JavascriptInterface methods to page script under the name
        // "android".
        webView.addJavascriptInterface(mLocalJs, "android");
        webView.setWebChromeClient(mChromeClient);
        if (mWebViewClient == null) {
            initWebViewClient();
        }
        webView.setWebViewClient(mWebViewClient);
        webView.setFocusable(true);
        webView.requestFocus();
        // Registers the onEventMainThread handlers for SwitchState and upload events; onDestroy
        // unregisters them.
        de.greenrobot.event.EventBus.getDefault().register(this);
        // A lifecycle-bound connectivity listener. When the connection returns while the error
        // panel is shown, the page reloads by itself.
        mNetworkHelper.register(getBaseContext(), (connected) -> {
            postConnectivity(connected);
        }, getLifecycle());
        // If no URL was resolved, nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(currentUrl)) {
            Map<String, String> headers = new HashMap<>();
            // Device info JSON is added as a header on this initial load request.
            headers.put("X-Trassnet-Client", VshowApplication.deviceInfo.getJsonText());
            webView.loadUrl(currentUrl, headers);
        }
    }

    /**
     * WebView calls must happen on the UI thread, so the reload is posted there.
     */
    private void postConnectivity(Boolean connected) {
        if (connected && inErrorState) {
            runOnUiThread(() -> {
                reloadWebView();
            });
        }
    }

    private void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected BasePresenter providePresenter() {
        // An empty presenter that meets the base class's need for one.
        return new BasePresenter() {
        };
    }

    private void initWebViewClient() {
        // Ensures only one client is created, even if onCreate's null check is bypassed.
        if (mWebViewClient != null) {
            return;
        }
        mWebViewClient = new NavigationWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {

                // Marks success and stops the spinner before the page is told it has resumed.
                pageLoaded = true;
                initTipView();
                OperationActivityManager.getInstance().onUrlLoaded(getBaseContext(), url);
                // Once a page loads without error, connectivity changes no longer matter. While in
                // error, the listener stays so reconnection can trigger a reload.
                if (!inErrorState) {
                    mNetworkHelper.unregister(getBaseContext());
                }
                // Asks the page for the meta tag's content attribute. The answer returns through
                // the bridge's metaMethod and sets loginSource.
                WebJsExecutor.readMetaTag(view, "property", "vs:login:source", "content");

                notifyResumeWeb();
                // With sourceType 2, every finished page is checked, and only a login redirect URL
                // ends the activity with RESULT_OK and an empty intent.
                if (sourceType == 2) {
                    if (!LoginManager.getInstance().isLoginRedirect(url)) {
                        return;
                    }
                    webView.destroy();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (sourceType == 3) {
                    if (!LoginManager.getInstance().isAuthRedirect(url)) {
                        return;
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each navigation shows the spinner and resets the error panel and inErrorState.
                // The panel returns only if onReceivedError shows it again.
                showUpdated();
                hideNetworkError();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                pageLoaded = false;
                // Only connection-level failures count: five error codes plus three network error
                // descriptions. Other errors, such as a missing file, are left to the WebView.
                boolean error = errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT || errorCode == ERROR_PROXY_AUTHENTICATION ||
                        errorCode == ERROR_FAILED_SSL_HANDSHAKE || "net::ERR_PROXY_CONNECTION_FAILED".equals(description) || "net::ERR_INTERNET_DISCONNECTED".equals(description)
                        || "net::ERR_TUNNEL_CONNECTION_FAILED".equals(description);
                if (!error) {
                    return;
                }
                // The panel is shown only when the device reports no network. Example:
                // ERROR_HOST_LOOKUP while offline shows the panel; the same error on a working
                // connection returns here.
                if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                    return;
                }
                showNetworkError2();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Newer overload: the request carries its own method, so POST and other methods
                // reach the cache with their real method.
                LannetroLog.logDebugWithPrefix(TAG, "shouldInterceptRequest request url " + request.getUrl() + " , method " + request.getMethod());
                if (cacheEnabled) {
                    return WebViewActivity.this.interceptRequest(view, request.getUrl().toString(), request.getMethod());
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Older overload with no method information, so the cache is asked for a GET.
                LannetroLog.logDebugWithPrefix(TAG, "shouldInterceptRequest url " + url);
                if (cacheEnabled) {
                    return WebViewActivity.this.interceptRequest(view, url, "GET");
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Logs the request and leaves the decision to NavigationWebViewClient.
                LannetroLog.logDebugWithPrefix(TAG, "shouldOverrideUrlLoading url " + request);
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LannetroLog.logDebugWithPrefix(TAG, "shouldOverrideUrlLoading url " + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    /**
     * Initialised when the activity is constructed, so it already exists when onCreate installs
     * it.
     */
    private final WebChromeClient mChromeClient = new AlertChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (null != titleView) {
                // A later setTitleText call from the page can replace this title.
                titleView.setText(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT < 21) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            // Only one chooser can be open at a time. Returning false tells the WebView this
            // callback will not be invoked for the request.
            if (fileChooserBusy) {
                return false;
            }
            fileChooserBusy = true;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            String type = "";
            if (acceptTypes == null || acceptTypes.length == 0) {
                type = "*/*";
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    type = String.join(" ", Arrays.asList(acceptTypes));
                } else {
                    StringBuilder acceptType = new StringBuilder();
                    for (String item : acceptTypes) {
                        if (!TextUtils.isEmpty(item)) {
                            if (acceptType.length() > 0) {
                                acceptType.append(" ");
                            }
                            acceptType.append(item);
                        }
                    }
                    type = acceptType.length() == 0 ? "*/*" : acceptType.toString();
                }
            }
            CharSequence title = fileChooserParams.getTitle();
            // Created on first use and kept in the field, so onRequestPermissionsResult can
            // forward the grant result to it.
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper();
            }
            PermissionHelper permissionHelper = WebViewActivity.this.permissionHelper;
            // type is reassigned above, so a final copy is needed for use inside the callback.
            String finalType = type;
            permissionHelper.request(WebViewActivity.this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionHelper.Callback() {
                @Override
                public void onGranted() {
                    try {
                        // Stored before the chooser starts, so handleFileChooserResult can answer
                        // the page when the result arrives.
                        mUploadMessageABOVE = filePathCallback;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType(finalType);
                        startActivityForResult(Intent.createChooser(intent, title), RESCODE_FILE_CHOOSER);
                    } catch (Exception e) {
                        // If launching fails, the page gets null and the busy flag is cleared so
                        // another chooser can open.
                        mUploadMessageABOVE = null;
                        fileChooserBusy = false;
                        filePathCallback.onReceiveValue((Uri[]) null);
                    }
                }

                @Override
                public void onDenied(boolean refuse, String message) {
                    // A denial also answers the page with null, so its file input is not left
                    // waiting.
                    mUploadMessageABOVE = null;
                    fileChooserBusy = false;
                    filePathCallback.onReceiveValue((Uri[]) null);
                }
            });
            // Tells the WebView that filePathCallback will be invoked later: from the permission
            // callbacks or from handleFileChooserResult.
            return true;
        }

    };


    private void initJsBridge() {
        if (null != mLocalJs) {
            return;
        }
        // The bridge receives the bind-phone request code and the version dialog for its own
        // flows. The overrides below forward UI changes to this activity.
        mLocalJs = new WebJsBridge(getApplicationContext(), webView, this, INVITE_BIND_PHONE_CODE, mVersionDialog) {

            @JavascriptInterface
            @Override
            public void setShareInfo(String shareInfo) {
                // Only stores the string, so no UI-thread hop is needed here.
                WebViewActivity.this.setShareInfo2(shareInfo);
            }

            @JavascriptInterface
            @Override
            public void shareActivity(String shareInfo) {
                super.shareActivity(shareInfo);
                // The base handling runs first; then this activity opens its share dialog on the
                // UI thread.
                WebViewActivity.this.shareActivity2(shareInfo);
            }

            @JavascriptInterface
            @Override
            public void gotoPopular() {
                super.gotoPopular();
                WebViewActivity.this.gotoPopular2();
            }

            @JavascriptInterface
            @Override
            public void showBackButton(String show) {
                WebViewActivity.this.showBackButton2(show);
            }

            @JavascriptInterface
            @Override
            public void showShareButton(String show) {
                WebViewActivity.this.showShareButton2(show);
            }

            @JavascriptInterface
            @Override
            public void showShareTips() {
                super.showShareTips();
                WebViewActivity.this.showShareTips2();
            }

            @JavascriptInterface
            @Override
            public void setTitleBackground(String color) {
                WebViewActivity.this.setTitleBackground2(color);
            }

            @JavascriptInterface
            @Override
            public void setTitleText(String showTitle) {
                WebViewActivity.this.setTitleText2(showTitle);
            }

            @JavascriptInterface
            @Override
            public void showTitle(String show) {
                WebViewActivity.this.showTitle2(show);
            }

            @JavascriptInterface
            @Override
            public void metaMethod(String property, String content) {
                // Receives the readMetaTag reply requested in onPageFinished. Only the
                // login-source property is kept here.
                super.metaMethod(property, content);
                if (TextUtils.equals(property, "vs:login:source")) {
                    loginSource = content;
                }
            }

            @Override
            @JavascriptInterface
            public void saveFile(String url) {
                // The page's file-save request goes to the base class's download handling.
                super.download(url);
            }
        };
    }


    /**
     * Reloads the page when the switch event reports enabled. Null events and disabled states are
     * ignored.
     */
    public void onEventMainThread(SwitchState event) {
        if (event == null) {
            return;
        }
        if (event.isEnabled() && webView != null) {
            webView.reload();
        }
    }


    /**
     * Set once in onCreate and not updated as the page navigates. Used by onShareClicked as a
     * guard and by eventObjectId as the activity id.
     */
    private String currentUrl;

    /**
     * Resolves the URL from extras when none was routed. With no intent it returns startUrl;
     * otherwise it uses "bannerhtmlurl", which an operation-activity page URL overrides when
     * non-empty.
     */
    private String showOtherError() {
        String url = startUrl;
        Intent intent = getIntent();
        if (intent == null) {
            LannetroLog.logWarn(TAG, "can not get start url");
            return url;
        }

        //注意这里的bannerhtmlurl是H5Url
        url = intent.getStringExtra("bannerhtmlurl");

        try {
            // A failure while reading the serialized extra is only logged, and the banner URL is
            // kept.
            if (intent.hasExtra("web_operation_activity")) {
                OperationActivityInfo info = (OperationActivityInfo) getIntent().getSerializableExtra("web_operation_activity");
                if (info != null && !TextUtils.isEmpty(info.getPageUrl())) {
                    url = info.getPageUrl();
                }
            }
        } catch (Exception e) {
            LannetroLog.logWarn(TAG, e.toString());
        }
        return url;
    }

    /**
     * Hides the WebView and title and shows the white error panel, whose retry action reloads the
     * page.
     */
    private boolean showNetworkError2() {
        inErrorState = true;
        findViewById(R.id.webview).setVisibility(View.GONE);
        NetworkConnectionErrorView errorView = (NetworkConnectionErrorView) findViewById(R.id.activity_web_view_network_error);
        errorView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        errorView.setVisibility(View.VISIBLE);
        errorView.setLoadingListener(() -> {
            reloadFromError();
        });
        if (null != titleView) {
            titleView.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * After a reload starts, onPageStarted hides the panel again.
     */
    private void reloadFromError() {
        if (null != webView) {
            webView.reload();
        }
    }


    /**
     * Reverses showNetworkError2 and clears inErrorState, which stops the connectivity listener
     * from auto-reloading.
     */
    private void hideNetworkError() {
        inErrorState = false;
        findViewById(R.id.webview).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_web_view_network_error).setVisibility(View.GONE);
        findViewById(R.id.activity_web_view_network_error).setBackground(null);
        if (null != titleView) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True shows the toolbar action as a share icon whose clicks reach onClick. False makes it
     * INVISIBLE, so the toolbar layout keeps its space.
     */
    private void showFollowStatus(boolean isMyWatch) {
        if (isMyWatch) {
            actionView.setOnClickListener(this);
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(null);
            actionView.setBackgroundResource(R.drawable.ic_actionbar_share);
            return;
        }
        actionView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so a connectivity change cannot trigger a reload of a destroyed
        // view.
        mNetworkHelper.unregister(getBaseContext());
        try {
            if (webView != null) {
                // JavaScript is disabled and the view is detached from its parent before
                // destroy(), so no further bridge calls or drawing reach it.
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            GlideUtil.clear(mWebViewContainer);
            LotteryManager.getInstance().saveDataToDisk(this);
            mHandle5.removeCallbacksAndMessages(null);
            VersionChecker.getInstance().removeListener(mVersionDialog);
            VersionUpdater.getInstance().setVersionInfo(null);
            de.greenrobot.event.EventBus.getDefault().unregister(this);
            initTipView();
            DownloadService.unregister(this);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_action:
                // The share flow starts only after the click animation finishes.
                ViewAnimator.animateClick(v, getLifecycle(), (view, animation) -> {
                    onShareClicked(view, animation);
                });
                break;
            case R.id.toolbar_back_btn:
                onBackPressed();
                break;

        }
    }

    private void onShareClicked(View v, Animator animation) {
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }

        int codeResult;
        // Example: shareInfo with pageType 2 selects RESCODE_SHARE_DIALOG_VIDEO. Any other type,
        // or a parse that yields null, selects RESCODE_SHARE_DIALOG.
        ShareDataBase sb = (ShareDataBase) JsonUtils.fromJson(shareInfo, (Type) ShareDataBase.class);
        if (sb != null) {
            if (sb.getPageType() == 2) {
                codeResult = RESCODE_SHARE_DIALOG_VIDEO;
            } else {
                codeResult = RESCODE_SHARE_DIALOG;
            }
            LannetroLog.logInfo("requestCode=" + codeResult + ", pageType" + sb.getPageType());
        } else {
            codeResult = RESCODE_SHARE_DIALOG;
        }
        ShareDialogFragment fragment = ShareDialogFragment.newInstance(shareInfo, codeResult);
        if (fragment != null) {
            fragment.setShareResultListener(this);
            fragment.show(getSupportFragmentManager(), "ShareTargetFragment");
        }
    }

    private void requireLogin() {
        // Login starts only when no user info is stored.
        if (UserPreferences.getInstance().hasUserInfo()) {
            return;
        }
        LoginLauncher.startLogin(this, getLoginSource());
    }

    private String getLoginSource() {
        if (!TextUtils.isEmpty(loginSource)) {
            return loginSource;
        }
        return "webview";
    }

    //-----JS分享------------------

    private void setShareInfo2(String shareInfo) {
        // An empty value is ignored, so any earlier shareInfo is kept.
        if (TextUtils.isEmpty(shareInfo)) {
            LannetroLog.logInfoWithTag(TAG, "shareInfo is empty");
            return;
        }
        LannetroLog.logInfo("shareInfo " + shareInfo);
        this.shareInfo = shareInfo;
    }

    private void shareActivity2(String url) {
        runOnUiThread(() -> {
            shareFromMain(url);
        });
    }

    private void shareFromMain(String url) {
        // Without a login, the login screen opens instead and the share is dropped. After logging
        // in, the page must call again.
        if (!isLogin()) {
            requireLogin();
            return;
        }
        // The page's argument is passed as the share data, always with the plain share code.
        ShareDialogFragment fragment = ShareDialogFragment.newInstance(url, RESCODE_SHARE_DIALOG);
        if (fragment != null) {
            fragment.setShareResultListener(this);
            fragment.show(getSupportFragmentManager(), "ShareTargetFragment");
        }
    }


    private void gotoPopular2() {
        runOnUiThread(() -> {
            navigateHome();
        });
    }

    private void navigateHome() {

        if (!isLogin()) {
            requireLogin();
            return;
        }
        // Opens the home tab through ARouter, but only for a logged-in user.
        ARouter.getInstance().build("/home/home_tab").navigation();
    }

    @Override
    public boolean isLogin() {
        return UserPreferences.getInstance().hasUserInfo();
    }

    private void showBackButton2(String show) {
        runOnUiThread(() -> {
            setBackButtonVisible(show);
        });
    }

    private void setBackButtonVisible(String show) {
        // Only "1" shows the button; any other value, null included, hides it while keeping its
        // space.
        backButton.setVisibility("1".equals(show) ? View.VISIBLE : View.INVISIBLE);
    }

    private void showShareButton2(String show) {
        runOnUiThread(() -> {
            setShareVisibleFromString(show);
        });
    }

    private void setShareVisibleFromString(String show) {
        showFollowStatus("1".equals(show));
    }

    private void showShareTips2() {
        runOnUiThread(() -> {
            showShareIndicator();
        });
    }

    private void showShareIndicator() {
        shareIndicator.setVisibility(View.VISIBLE);
        // The tip is hidden 2000 ms later through mHandle5, whose pending callbacks onDestroy
        // removes.
        mHandle5.postDelayed(() -> {
            hideShareIndicator();
        }, 2000);
    }

    private void hideShareIndicator() {
        shareIndicator.setVisibility(View.INVISIBLE);
    }

    private void setTitleBackground2(String color) {
        runOnUiThread(() -> {
            applyTitleBackground(color);
        });
    }

    private void applyTitleBackground(String color) {
        try {
            if (mWebViewContainer == null) {
                LannetroLog.logError("setTitleBackground mWebViewContainer is null");
                return;
            }
            // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a known colour
            // name. An invalid string throws and lands in the catch, which only logs. The colour
            // goes on the web view container, not the toolbar.
            int bgColor = Color.parseColor(color);
            ColorDrawable cd = new ColorDrawable(bgColor);
            mWebViewContainer.setBackground(cd);
        } catch (Exception e) {
            LannetroLog.logError("setTitleBackground color <" + color + "> error." + e);
        }
    }

    private void setTitleText2(String titleText) {
        runOnUiThread(() -> {
            applyTitleText(titleText);
        });
    }

    private void applyTitleText(String titleText) {
        if (null != titleView) {
            titleView.setText(titleText);
        }
    }

    private void showTitle2(String show) {
        runOnUiThread(() -> {
            applyTitleVisibility(show);
        });
    }

    private void applyTitleVisibility(String show) {
        if (null != toolbarView) {
            // Only "1" shows the whole toolbar; other values make it INVISIBLE.
            toolbarView.setVisibility("1".equals(show) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears the single translucent-status bit. Example: flags 0 with on=true
            // becomes FLAG_TRANSLUCENT_STATUS, and on=false removes only that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // File chooser results return early and never reach handleShareResult or super.
        if (RESCODE_FILE_CHOOSER == requestCode) {
            handleFileChooserResult(resultCode, data);
            return;
        }
        handleShareResult(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (null != permissionHelper) {
            // Forwards results to the helper that asked for storage access for the file chooser,
            // and to mRouter when one is set.
            permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
        if (mRouter != null) {
            mRouter.onPermissionResult(this, requestCode, permissions, grantResults, EntryFrom.WEB_H5);
        }
    }

    @Override
    public void handleShareResult(int requestCode, int resultCode) {
        // For a non-OK result, only the bind-phone flow answers the page, sending a failure JSON
        // with code 30004 to the stored callback. Other codes are just logged.
        if (resultCode != RESULT_OK) {
            LannetroLog.logWarn(TAG, "share result " + resultCode);
            if (INVITE_BIND_PHONE_CODE == requestCode) {
                JsRequest request = (JsRequest) JsonUtils.fromJson(mCallbackMaps.get(INVITE_BIND_PHONE_CODE), (Type) JsRequest.class);
                if (request == null) {
                    LannetroLog.logError("Bind phone JS call does not set params");
                    return;
                }
                String callback = "{\"code\":30004,\"data\":null,\"msg\":\"BIND_PHONE_FAILED\"}";
                WebJsExecutor.callJsFunction(webView, this, request.callback, callback);
                mCallbackMaps.remove(INVITE_BIND_PHONE_CODE);
            }
            return;
        }

        LannetroLog.logDebugWithPrefix(TAG, "handle requestCode=" + requestCode + ", requestCode=" + resultCode);
        // Example: RESCODE_SHARE_DIALOG with RESULT_OK marks the activity shared and finishes
        // lottery task 3; the video code finishes task 4. Any other OK request code also takes the
        // default branch.
        switch (requestCode) {
            case INVITE_BIND_PHONE_CODE:
                break;
            case RESCODE_SHARE_DIALOG_VIDEO:
                LotteryManager.getInstance().finishTask(4, "");
                OperationActivityManager.getInstance().markSharedActivity(this);
                break;
            default:
                OperationActivityManager.getInstance().markSharedActivity(this);
                LotteryManager.getInstance().finishTask(3, "");
                break;
        }
        // The page reloads 300 ms after any OK result so it reflects the new state. The delay runs
        // on mHandle5 and is dropped in onDestroy.
        mHandle5.postDelayed(() -> {
            reloadPage();
        }, 300L);

    }

    private void reloadPage() {
        webView.reload();
    }

    @Override
    public void onBackPressedSupport() {
        runOnUiThread(() -> {
            goBackOrFinish();
        });
    }

    private void goBackOrFinish() {
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        HashMap<String, String> args = super.eventObjectId();
        if (args == null) {
            args = new HashMap<>();
        }
        // The loaded URL is reported as activity_id; an empty or null URL adds nothing.
        String url = currentUrl;
        if (!TextUtils.isEmpty(url)) {
            args.put("activity_id", url);
        }
        return args;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is notified only when the spinner was inflated and is now hidden, that is,
        // after a page has finished. On the first resume, onPageFinished sends the notice instead.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            notifyResumeWeb();
        }
    }

    private void notifyResumeWeb() {
        // Calls the page's onResumeWebView with the previous page id and, as a nested JSON string,
        // the pending id list.
        JsonObject jsData = new JsonObject();
        jsData.addProperty("prePageId", EventReporter.getPreviousPageId());
        jsData.addProperty("prePageIdList", JsonUtils.toJson(EventReporter.getPendingIds()));
        WebJsExecutor.callJsFunction(webView, this, "onResumeWebView", jsData.toString());
    }

    //----上传操作-----

    public void onEventMainThread(EventBeanUploadVideo event) {
        // Passes the upload event to the base class with no second argument.
        handleUploadVideo(event, null);
    }


    /**
     * Set when a chooser opens. It is cleared when a result is delivered to the page, or when
     * launching fails or permission is denied.
     */
    private boolean fileChooserBusy = false;

    private void handleFileChooserResult(int resultCode, Intent data) {
        Uri[] uris = null;
        if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // Multiple selections arrive as ClipData, one URI per item. If a single data URI is
            // also present, it replaces that array. Example: two clip items and no data string
            // give two URIs.
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uris[i] = item.getUri();
                }
            }
            if (dataString != null) {
                uris = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Cancel or empty data delivers null, which the WebView treats as no file chosen. The busy
        // flag is cleared only when a callback is pending.
        if (null != mUploadMessageABOVE) {
            mUploadMessageABOVE.onReceiveValue(uris);
            fileChooserBusy = false;
            mUploadMessageABOVE = null;
        }
    }


    @Override
    public HashMap<String, String> eventResultSet() {
        // Starts from the base event map and adds the page load result. With sourceType 2 it also
        // adds the current login state as "1" or "0".
        HashMap<String, String> result = super.eventObjectId();
        if (result == null) {
            result = new HashMap<>();
        }
        if (sourceType == 2) {
            result.put("instagram_login_result", LoginManager.getInstance().isLoggedIn() ? "1" : "0");
        }
        result.put("h5_load_result", pageLoaded ? "1" : "0");
        return result;
    }
}
