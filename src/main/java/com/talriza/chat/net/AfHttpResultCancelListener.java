/*
 * Base for HTTP result listeners that carries a cancel-enabled flag, true by default, and makes
 * subclasses accept the RequestHandle of a request.
 */
package com.talriza.chat.net;

import com.network.callback.AfHttpResultListener;
import com.network.request.RequestHandle;
public abstract class AfHttpResultCancelListener implements AfHttpResultListener {
    private boolean cancelEnable = true;

    public boolean isCancelEnable() {
        return cancelEnable;
    }

    public void setCancelEnable(boolean cancelEnable) {
        this.cancelEnable = cancelEnable;
    }

    protected abstract void setResult(RequestHandle result);
}
