/*
 * Holds foreground and background pull intervals for the common config API and returns one of them
 * by app state.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

@Keep
public class FunctionConfigSettings {


    private SyncInterval commonConfigPullApi;


    @Keep
    public FunctionConfigSettings(long back, long front) {
        commonConfigPullApi = new SyncInterval();
        commonConfigPullApi.backendPullInterval = back;
        commonConfigPullApi.frontPullInterval = front;
    }

    @Keep
    public FunctionConfigSettings() {

    }

    /**
     * Returns 0 when no interval object exists, as after the no-argument constructor with nothing
     * deserialized.
     */
    public long getSyncInterval(boolean isFront) {
        if (commonConfigPullApi == null) {
            return 0;
        }
        return isFront ? commonConfigPullApi.getFront() : commonConfigPullApi.getBackend();
    }


    /**
     * Inner (non-static) class, so each instance is tied to an enclosing FunctionConfigSettings.
     */
    @Keep
    public class SyncInterval {
        long frontPullInterval = 0; // 前台拉取时间间隔
        long backendPullInterval = 0; // 后台拉取时间间隔


        public long getFront() {
            return frontPullInterval;
        }

        public long getBackend() {
            return backendPullInterval;
        }
    }

}
