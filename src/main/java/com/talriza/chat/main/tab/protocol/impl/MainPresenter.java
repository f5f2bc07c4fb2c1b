/*
 * Connects a TabView to a TabConfigLoader created in the constructor: loadData starts the config
 * request, and the inner callback forwards each string or integer result to the view.
 */
package com.talriza.chat.main.tab.protocol.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.main.tab.protocol.TabProtocol.TabCallback;
import com.talriza.chat.main.tab.protocol.TabView;

public class MainPresenter extends BasePresenter<TabView> {
    private TabConfigLoader protocol;
    /**
     * The view is checked when a result is delivered, so a view detached in the meantime receives
     * nothing.
     */
    private TabCallback listener = new TabCallback() {
        @Override
        public void onStringResult(int code, String errorInfo) {
            if (isViewAttached()) {
                getView().onStringResult(code, errorInfo);
            }
        }

        @Override
        public void onIntResult(int code, int result) {
            if (isViewAttached()) {
                getView().onIntResult(code, result);
            }
        }
    };

    public MainPresenter() {
        protocol = new TabConfigLoader();
    }

    public void loadData() {
        protocol.loadConfig(listener);
    }
}
