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
        dlg.b(message)
                .a(R.string._ok,null);
        dlg.a(false);
        dlg.b().show();
        result.confirm();

        return true;
    }
}
