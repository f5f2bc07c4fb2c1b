/*
 * Implements the page-to-native bridge for a WebView: the page calls these methods from script,
 * and results go back by calling a named script function through WebJsExecutor. post and get parse
 * a JsRequest, check the network and login, make the HTTP call, then answer the request's callback
 * with either the server body or a fixed JSON error. Navigation, login, update and finish calls
 * act on the held FragmentActivity, switching to its UI thread where needed. A login source that
 * the page reports through metaMethod is kept in a field and used by later login calls.
 */
package com.talriza.chat.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.OperationActivityManager;
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.BackendSetting;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;

import org.peldelin.version.VersionUpdater;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Abstract because the title bar and share setters of IJsCallback are left to subclasses.
 */
public abstract class WebJsBridge implements IJsCallback {
    private Context context;
    private WebView webView;
    private FragmentActivity activity;
    /**
     * gotoBindPhone does nothing unless this is positive; it is passed on to the phone check
     * screen.
     */
    private int sourceId;
    /**
     * The update data that updateApp hands to VersionUpdater; when it is null, updateApp does
     * nothing.
     */
    private VersionUpdater.UpdateCallback versionInfo;

    /**
     * Most methods that use activity or webView test them for null first, so either one may be
     * null.
     */
    public WebJsBridge(Context context, WebView webView,
                       FragmentActivity activity, int sourceSourceId, VersionUpdater.UpdateCallback versionInfo) {
        this.context = context;
        this.webView = webView;
        this.activity = activity;
        this.sourceId = sourceSourceId;
        this.versionInfo = versionInfo;
    }

    /**
     * JS to Android
     */
    @Override
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void post(String jsonData, String needLogin) {
        // A null parse result gives no callback name, so the page gets no reply at all, only a log
        // line.
        JsRequest jsRequest = (JsRequest) JsonUtils.fromJson(jsonData, (Type) JsRequest.class);
        if (jsRequest == null) {
            // Bad input data
            LannetroLog.logError("Bad input data. " + jsonData);
            return;
        }
        // The checks run in order (network, then login), and each answers the callback with its
        // own error JSON and stops.
        if (!CommonUtils.isNetworkConnected(context)) {
            LannetroLog.logError("no connection.");
            callJs(jsRequest.callback, "{\"code\":30002,\"data\":null,\"msg\":\"NETWORKERROR\"}");
            return;
        }
        // Login is needed only when needLogin parses as true, in any letter case; any other text,
        // null included, counts as false. The login screen is opened and the page is told at once
        // that there is no token, so the page must send the request again after login.
        if (!isLoggedIn() && Boolean.parseBoolean(needLogin)) {
            login();
            callJs(jsRequest.callback, "{\"code\":30003,\"data\":null,\"msg\":\"NOTOKEN\"}");
            return;
        }
        // An empty serialized params string sends the app error reply, and no request is made.
        String params = JsonUtils.toJson(jsRequest.params);
        if (!TextUtils.isEmpty(params)) {
            // The request goes to the service base URL joined with path. On success the raw body
            // is passed to the callback unchanged. Any failure is replaced by the generic app
            // error JSON, so the server's code and message reach only the log.
            HttpUtils.getInstance().postJson(UseOkHttp.getServiceUrl("", jsRequest.path),
                    params, new HttpUtils.StringCallback(
                            result -> sendResponse(jsRequest, result),
                            (code, message) -> sendPostError(jsRequest, code, message),
                            true));
        } else {
            callJs(jsRequest.callback, "{\"code\":30001,\"data\":null,\"msg\":\"APPERROR\"}");
        }
    }

    private void sendResponse(JsRequest jsRequest, String response) {
        LannetroLog.logDebugWithPrefix("JsCallAndroid", "server post response " + response);
        callJs(jsRequest.callback, response);
    }

    private void sendPostError(JsRequest jsRequest, int code, String msg) {
        LannetroLog.logError("error " + code + " msg " + msg);
        callJs(jsRequest.callback, "{\"code\":30001,\"data\":null,\"msg\":\"APPERROR\"}");
    }

    @Override
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void get(String jsonData, String needLogin) {
        // Unlike post, get sends the request itself with HttpURLConnection and blocks the calling
        // thread until the whole response has been read.
        JsRequest jsRequest = (JsRequest) JsonUtils.fromJson(jsonData, (Type) JsRequest.class);
        if (jsRequest == null) {
            // Bad input data
            LannetroLog.logError("Bad input data." + jsonData);
            return;
        }

        if (!CommonUtils.isNetworkConnected(context)) {
            callJs(jsRequest.callback, "{\"code\":30002,\"data\":null,\"msg\":\"NETWORKERROR\"}");
            LannetroLog.logError("no connection.");
            return;
        }
        if (!isLoggedIn() && Boolean.parseBoolean(needLogin)) {
            login();
            callJs(jsRequest.callback, "{\"code\":30003,\"data\":null,\"msg\":\"NOTOKEN\"}");
            LannetroLog.logError("no token.");
            return;
        }

        HttpURLConnection connection = null;
        try {
            LannetroLog.logInfoWithTag("JsCallAndroid", "get request " + jsonData);
            Uri requestUri = Uri.parse(jsRequest.path);
            Uri.Builder movieUri = requestUri.buildUpon();
            // Token and user id are added only when the path's scheme and host match the service
            // base URL; a relative path has no host and gets neither of them.
            if (isServiceUri(requestUri)) {
                movieUri.appendQueryParameter("token",
                        UserPreferences.getInstance().getToken());
                movieUri.appendQueryParameter("userId",
                        UserPreferences.getInstance().getMyUserId());
            }
            // Each param becomes a query parameter through String.valueOf, so a null value is sent
            // as the text null, and a nested map is sent as its toString form.
            if (jsRequest.params != null) {
                for (Map.Entry<String, Object> entry : jsRequest.params.entrySet()) {
                    movieUri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // The finished URL, query included, passes through BackendSetting.rewrite before the
            // connection opens.
            connection = (HttpURLConnection)
                    new URL(BackendSetting.rewrite(movieUri.toString())).openConnection();
            connection.setRequestMethod("GET");
            // The device info JSON is sent in a header on every get, whether or not the host is
            // the service host.
            connection.setRequestProperty("X-Trassnet-Client",
                    VshowApplication.deviceInfo.getJsonText());
            connection.connect();

            // When the status is an error, getInputStream throws, which lands in the catch and
            // sends the app error reply.
            String result = readStream(connection.getInputStream());
            LannetroLog.logDebugWithPrefix("JsCallAndroid", "get server response " + result);
            callJs(jsRequest.callback, result);
        } catch (Exception e) {
            LannetroLog.logException(e);
            callJs(jsRequest.callback, "{\"code\":30001,\"data\":null,\"msg\":\"APPERROR\"}");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void feedback() {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.putExtra("feedback", true);
            activity.startActivity(intent);
        }
    }

    @Override
    @JavascriptInterface
    public void navigator(String route_json) {
        if (route_json != null && route_json.startsWith("lannetro://")) {
            try {
                ARouter.getInstance().build(Uri.parse(route_json)).navigation();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (activity != null) {
            // Any other string is treated as route JSON and handled on the UI thread.
            activity.runOnUiThread(() -> routeToPage(route_json));
        }
    }

    private void routeToPage(String route_json) {
        new Router("h5").routeJson(activity, route_json);
    }

    @Override
    @JavascriptInterface
    public void gotoRecorder() {
        if (activity != null) {
            activity.runOnUiThread(this::requireLoginForRecorder);
        }
    }

    /**
     * Opens login only for a logged-out user; a logged-in user gets no further action here.
     */
    private void requireLoginForRecorder() {
        if (!isLoggedIn()) {
            login();
            return;
        }
    }

    @Override
    @JavascriptInterface
    public void gotoPopular() {
    }

    @Override
    @JavascriptInterface
    public void gotoBindPhone() {
        // The sourceId check runs before the login check, so a zero sourceId never prompts login
        // either.
        if (activity != null && sourceId > 0) {
            activity.runOnUiThread(this::openBindPhone);
        }
    }

    private void openBindPhone() {
        if (!isLoggedIn()) {
            login();
            return;
        }
        PhoneCheckActivity.startPhoneCheck(activity, sourceId, 2);
    }

    @Override
    @JavascriptInterface
    public String isSharedActivity() {
        // The boolean is returned to the page as the text true or false.
        return String.valueOf(OperationActivityManager.getInstance().isSharedActivityShowing());
    }

    @Override
    @JavascriptInterface
    public void saveFile(String url) {

    }

    @Override
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void shareActivity(String jsonParams) {
    }


    @Override
    @JavascriptInterface
    public void showShareTips() {
    }

    @Override
    @JavascriptInterface
    public String getAccount() {
        // Returns the stored user info string exactly as it is stored.
        return UserPreferences.getInstance().getMyUserInfo();
    }

    @Override
    @JavascriptInterface
    public String getClientDeviceInfo() {
        return VshowApplication.deviceInfo.getJsonText();
    }

    @Override
    @JavascriptInterface
    public void login() {
        // Does nothing when the user is already logged in, so post, get and the goto methods can
        // call it without checking first.
        if (!isLoggedIn() && activity != null) {
            LoginLauncher.requireLogin(activity, getLoginSource());
        }
    }

    @Override
    @JavascriptInterface
    public void updateApp() {
        // Without versionInfo, the page's request to update is ignored.
        if (versionInfo != null) {
            VersionUpdater.getInstance().setVersionInfo(versionInfo);
            VersionUpdater.getInstance().startUpdate();
        }
    }

    @Override
    @JavascriptInterface
    public String getAppVersionCode() {
        // Both version values are fixed in code and are not read from the installed package.
        return String.valueOf(21051900);
    }

    @Override
    @JavascriptInterface
    public String getAppVersionName() {
        return "1.2.2";
    }

    @Override
    @JavascriptInterface
    public void metaMethod(String readAttr, String readResult) {
        // Only the vs:login:source name is kept, and all other names are ignored;
        // WebJsExecutor.readMetaTag is what makes the page call this method with a meta value.
        if (TextUtils.equals(readAttr, "vs:login:source")) {
            loginSource = readResult;
        }
    }

    @Override
    @JavascriptInterface
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    @JavascriptInterface
    public void finish() {
        // An activity that is already finishing is skipped, so finish is not asked for twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private boolean isLoggedIn() {
        return UserPreferences.getInstance().hasUserInfo();
    }

    /**
     * Scheme and host are compared, ignoring case, against the service base URL built from empty
     * arguments; port and path are ignored. For example, an http URL on the same host does not
     * match an https service.
     */
    private boolean isServiceUri(Uri uri) {
        Uri serviceUri = Uri.parse(UseOkHttp.getServiceUrl("", ""));
        String host = uri.getHost();
        String scheme = uri.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(serviceUri.getHost())
                && scheme.equalsIgnoreCase(serviceUri.getScheme());
    }

    /**
     * Every reply goes through WebJsExecutor, which quotes each non-null argument as a string and
     * runs the call on the UI thread.
     */
    private void callJs(String function, Object... params) {
        WebJsExecutor.callJsFunction(webView, activity, function, params);
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks, then decodes the bytes with the platform
     * default charset.
     */
    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }

        return baos.toString();
    }

    private String loginSource;
    private String getLoginSource() {
        // Returns webview until a page sets a non-empty source through metaMethod; after that the
        // value stays for every later page this bridge serves.
        return !TextUtils.isEmpty(loginSource) ? loginSource : "webview";
    }

    /**
     * Created on the first download and reused after that, so every download reports through the
     * same callback object.
     */
    private DownloadCallback downloadCallback;

    /**
     * Both outcomes call onNativeCallback with the number 1 first and a JSON string second; code
     * is 0 on success and -1 on failure, and only success includes the file path.
     */
    public void download(final String url) {
        if (downloadCallback == null) {
            downloadCallback = new DownloadCallback() {
                @Override
                public void onSuccess(String url, String localPath) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 0);
                    jsonObject.addProperty("url", url);
                    jsonObject.addProperty("file", localPath);
                    callJs("onNativeCallback",1, jsonObject.toString());
                }

                @Override
                public void onFailure(String url) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", -1);
                    jsonObject.addProperty("url", url);
                    callJs("onNativeCallback",1, jsonObject.toString());
                }
            };
        }
        // The callback is registered before the download starts.
        DownloadService.register(activity, downloadCallback);
        DownloadService.download(activity, url);
    }
}
