/*
 * View contract receiving coded string or integer results from the presenter.
 */
package com.talriza.chat.main.tab.protocol;

public interface TabView{
    /**
     * 返回错误信息
     */
    void onStringResult(int code, String errorInfo);

    void onIntResult(int code, int result);
}
