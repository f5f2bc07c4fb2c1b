/*
 * Declares the callback through which config loading reports a coded string or integer result.
 */
package com.talriza.chat.main.tab.protocol;

/**
 * 提供给presenter的协议接口
 */
public interface TabProtocol {
    interface TabCallback {
        void onStringResult(int code, String errorInfo);

        void onIntResult(int code, int result);
    }
}
