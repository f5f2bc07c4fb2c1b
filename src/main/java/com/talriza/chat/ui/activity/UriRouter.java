/*
 * Opens in-app destinations through ARouter, but only for URIs whose scheme and host match one
 * fixed pair. openUri builds the ARouter postcard, attaches an optional LogInfoModel and
 * navigates. openUriString parses a string first and then delegates. Each entry point returns true
 * only when navigation was started without an exception.
 */
package com.talriza.chat.ui.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.talriza.chat.base.app.LogInfoModel;

/**
 * uri打开工具类
 */
public class UriRouter {

    public static boolean openUri(Uri uri) {
        return openUri(uri, null);
    }

    /**
     * 打开uri
     *
     * @return 是否能解析
     */
    public static boolean openUri(Uri uri, LogInfoModel logInfoModel) {
        // Non-matching URIs return false without touching ARouter; an exception from building or
        // navigating is printed and also reported as false.
        if (isLannetroUri(uri)) {
            try {
                Postcard postcard = ARouter
                        .getInstance()
                        .build(uri);

                if (logInfoModel != null) {
                    // The log model travels as a serializable extra under "LOG_INFO_MODEL", so the
                    // destination can read it by that key.
                    postcard.withSerializable("LOG_INFO_MODEL", logInfoModel);
                }

                postcard.navigation();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static boolean isLannetroUri(Uri uri) {
        // The scheme must be exactly "lannetro" and the host exactly "com.lannetro.status".
        // TextUtils.equals lets null parts compare without throwing.
        return uri != null
                && TextUtils.equals(uri.getScheme(), "lannetro")
                && TextUtils.equals(uri.getHost(), "com.lannetro.status");
    }

    /**
     * Any exception from parsing or routing is printed, and isHandled stays false.
     */
    public static boolean openUriString(String uri) {
        boolean isHandled = false;
        try {
            Uri full = Uri.parse(uri);
            isHandled = openUri(full);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHandled;
    }
}
