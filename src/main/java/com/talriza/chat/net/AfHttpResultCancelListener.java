package com.talriza.chat.net;

import com.http.callback.HttpCallback;
import com.http.result.HttpResult;

/**
 * HTTP callback with a cancel flag, which defaults to true. Subclasses receive the response
 * through setResult.
 */
public abstract class AfHttpResultCancelListener implements HttpCallback {
    private boolean cancelEnable = true;

    public boolean isCancelEnable() {
        return cancelEnable;
    }

    public void setCancelEnable(boolean cancelEnable) {
        this.cancelEnable = cancelEnable;
    }

    protected abstract void setResult(HttpResult result);
}
