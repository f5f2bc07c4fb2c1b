/*
 * Application base class that exposes a static instance and wraps analytics, monitoring and
 * logging helpers for subclasses to call. Prefs storage is set up in attachBaseContext before the
 * base context is attached. Both startActivity overloads first let IntentLauncher record the
 * current page path on the intent.
 */
package com.talriza.chat.base.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mam.agent.MamAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.lannetro.prefs.PrefsProvider;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.Logger2;

/**
 * 创建子应用的时候只需继承基类，实现抽象函数即可
 */
public abstract class BaseApplication extends Application {

    protected static BaseApplication instance;
    public double progressRatio = 0.0;

    /**
     * 抽象函数：具体子应用必须实现
     */
    public abstract void attachSdk(Context context);

    public static BaseApplication getInstance() {
        return instance;
    }

    public void onSetup() {
    }

    public void registerListener(Logger2 log) {
        LogManager.INSTANCE.setDelegate(log);
    }

    /**
     * Passes the app key and channel to Umeng along with a fixed device-type value and an empty
     * push secret; debugMode only toggles Umeng logging.
     */
    protected void initUmeng(String channel, String appKey, boolean debugMode) {
        UMConfigure.init(this, appKey, channel, 1, "");
        UMConfigure.setLogEnabled(debugMode);
    }

    public void trackEvent(Context context, String uniqueEventId) {
        MobclickAgent.onEvent(context, uniqueEventId);
    }

    public void initMamAgent(String mamAppKey, String uuid, boolean debugMode, Context parent) {
        MamAgent.setProductKey(
                mamAppKey)
                .withUserId(uuid)
                .withDebugMode(debugMode)
                .start(parent);
    }

    @Override
    public void startActivity(Intent intent) {
        // Runs before super, so whatever IntentLauncher records on the intent is in place when the
        // launch happens.
        IntentLauncher.companion.start(BaseApplication.this, intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        IntentLauncher.companion.start(BaseApplication.this, intent, options);
        super.startActivity(intent, options);
    }

    @Override
    protected void attachBaseContext(Context base) {
        PrefsProvider.init(base);
        super.attachBaseContext(base);
    }
}
