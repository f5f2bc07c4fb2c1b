/*
 * Holds a page request, parsed from JSON, for post or get; callback names the script function that
 * gets the reply.
 */
package com.talriza.chat.webview;

import androidx.annotation.Keep;

import java.util.Map;

public class JsRequest {
    /**
     * 请求的URL
     */
    @Keep
    public String path;
    /**
     * 请求的参数
     */
    @Keep
    public Map<String, Object> params;
    /**
     * 接口请求成功回调，并返回json串
     */
    @Keep
    public String callback;
}
