/*
 * Runs JavaScript in a WebView by loading javascript: URLs. callJsFunction turns a function name
 * and its arguments into a call string and loads it on the main thread. readMetaTag makes the page
 * read a meta tag and pass the value back to the native metaMethod.
 */
package com.talriza.chat.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.talriza.chat.base.log.LannetroLog;

public class WebJsExecutor {
    public synchronized static void callJsFunction(
            final WebView webView, final Activity activity, String function, Object... params) {

        // An empty name would build a call with nothing to call, so the call is dropped with a log
        // line.
        if (TextUtils.isEmpty(function)) {
            LannetroLog.logError("function is empty");
            return;
        }

        final StringBuilder callback = new StringBuilder();
        callback.append("javascript:").append(function).append("(");
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                // A null argument becomes the bare literal null; every other argument is sent as a
                // single-quoted string of its toString, so numbers reach the page as strings. For
                // example, the arguments "cb", 1, null, "it's" build
                // javascript:cb('1',null,'it\'s').
                if (params[i] == null) {
                    callback.append("null");
                } else {
                    String param = params[i].toString();
                    // Backslashes are doubled first, so the backslashes added by the later
                    // replacements are not doubled again. Line breaks and the two Unicode line
                    // separators are escaped because any of them left raw would end the string
                    // literal.
                    param = param.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r")
                            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029"); // 反斜杠转义
                    callback.append("'").append(param).append("'");
                }
                if (i < params.length - 1) {
                    callback.append(",");
                }
            }
        }
        callback.append(")");

        // With an activity, the load is skipped once the activity is finishing; without one, it is
        // posted to the main looper, because WebView calls belong on the UI thread.
        if (webView != null) {
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    loadScriptOnUi(callback, activity, webView);
                });
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    loadScript(webView, callback);
                });
            }
        }
    }

    private static void loadScriptOnUi(StringBuilder callback, Activity activity, WebView webView) {
        if (callback == null || activity.isFinishing()) {
            return;
        }
        webView.loadUrl(callback.toString());
    }

    private static void loadScript(WebView finalWebView, StringBuilder callback) {
        if (finalWebView == null) {
            return;
        }
        finalWebView.loadUrl(callback.toString());
    }

    /**
     * 获取Web中的meta
     */
    public synchronized static void readMetaTag(
            WebView webView, String readAttrType, final String readAttr, String readResultAttr) {

        // The script calls window.android.metaMethod with readAttr and the readResultAttr value of
        // the first meta tag whose readAttrType attribute equals readAttr, or an empty string when
        // no tag matches. This works only when the bridge is registered under the name android.
        String javaScript =
                "javascript:window.android.metaMethod(("
                        + " \""
                        + readAttr
                        + "\"), (function (){"
                        + "var metas = document.getElementsByTagName('meta'); \n"
                        + "\n"
                        + "   for (var i=0; i< metas.length; i++) { \n"
                        + "      if (metas[i].getAttribute(\""
                        + readAttrType
                        + "\") == \""
                        + readAttr
                        + "\") { \n"
                        + "         return metas[i].getAttribute(\""
                        + readResultAttr
                        + "\"); \n"
                        + "      } \n"
                        + "   } \n"
                        + "\n"
                        + "  return \"\";"
                        + "}) () );";
        webView.loadUrl(javaScript);
    }
}
