/*
 * Shows each JavaScript alert from the page as a native dialog that cannot be cancelled and has
 * one OK button.
 */
package com.talriza.chat.webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.lannetro.status.R;

public class AlertChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(view.getContext());
        dlg.setMessage(message)
                .setPositiveButton(R.string._ok,null);
        dlg.setCancelable(false);
        dlg.create().show();
        // The result is confirmed right after the dialog is shown, so the page's script carries on
        // at once instead of waiting for OK to be pressed.
        result.confirm();

        return true;
    }
}
