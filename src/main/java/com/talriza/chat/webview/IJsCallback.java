/*
 * Declares the methods a web page can call on the native side: HTTP requests that the app relays,
 * screen navigation, login, sharing, title bar control, and reads of account, device and version
 * data. Every method carries @JavascriptInterface so the WebView exposes it to page script. Each
 * also carries @Keep, so shrinking keeps the names the script calls. Every method that returns a
 * value returns it as a string, booleans included.
 */
package com.talriza.chat.webview;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

@Keep
interface IJsCallback {
    /**
     * 反馈
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Keep
    void feedback();

    /**
     * 浏览器内跳转
     */
    @JavascriptInterface
    @Keep
    void navigator(String route_json);

    /**
     * http post接口
     */
    @JavascriptInterface
    @Keep
    void post(String param, String needLogin);

    /**
     * http get接口
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Keep
    void get(String param, String needLogin);

    /**
     * 跳转录制界面
     */
    @JavascriptInterface
    @Keep
    void gotoRecorder();

    /**
     * 跳转Popular界面
     */
    @JavascriptInterface
    @Keep
    void gotoPopular();

    /**
     * 跳转绑定手机号界面
     */
    @JavascriptInterface
    @Keep
    void gotoBindPhone();

    /**
     * 保存图片
     */
    @JavascriptInterface
    @Keep
    void saveFile(String url);

    /**
     * 是否在分享中
     */
    @JavascriptInterface
    @Keep
    String isSharedActivity();

    /**
     * 开始分享
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Keep
    void shareActivity(String param);

    /**
     * showShareTips returns nothing, so the page cannot learn whether any tips were shown.
     */
    @JavascriptInterface
    @Keep
    void showShareTips();

    @JavascriptInterface
    @Keep
    String getAccount();

    @JavascriptInterface
    @Keep
    String getClientDeviceInfo();

    @JavascriptInterface
    @Keep
    void login();

    @JavascriptInterface
    @Keep
    void updateApp();

    /**
     * The version code is a string here even though it is numeric, the same as every other value
     * this interface returns.
     */
    @JavascriptInterface
    @Keep
    String getAppVersionCode();

    @JavascriptInterface
    @Keep
    String getAppVersionName();

    /**
     * Meta Tag
     */
    @JavascriptInterface
    @Keep
    void metaMethod(String name, String value);

    /**
     * Webview goBack
     */
    @JavascriptInterface
    @Keep
    void goBack();

    /**
     * FinishActivity
     */
    @JavascriptInterface
    @Keep
    void finish();

    /**
     * WebJsBridge does not implement these title bar and share setters, which is why it is
     * abstract; a subclass must supply them and decide how each string param is read.
     */
    @JavascriptInterface
    @Keep
    void setShareInfo(String param);

    @JavascriptInterface
    @Keep
    void setTitleText(String param);

    @JavascriptInterface
    @Keep
    void showTitle(String param);

    @JavascriptInterface
    @Keep
    void setTitleBackground(String param);

    @JavascriptInterface
    @Keep
    void showBackButton(String param);

    @JavascriptInterface
    @Keep
    void showShareButton(String param);
}
