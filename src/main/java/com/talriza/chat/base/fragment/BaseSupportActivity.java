/*
 * Base for swipe-back screens that ties analytics, page-view logging and deferred retries to the
 * lifecycle. A PageLogDelegate holds the path id and entry-source data: onCreate and onNewIntent
 * feed it intents, and saved state is handed to it on save and restore. onResume starts Umeng and
 * PageTracker page timing, logs a page view through LogManager and replays any retries queued
 * while the screen was not resumed; onPause ends the timing. Pending retries form a chain of
 * LoopRetryBean objects linked through getOther, headed by retryBean and saved across recreation.
 * getResources keeps text at the default font scale.
 */
package com.talriza.chat.base.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import com.lannetro.statistics.open.PageTracker;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.app.IntentLauncher;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.cache.MemoryManager;
import com.talriza.chat.base.policy.ActivityPolicy;
import com.talriza.chat.base.receiver.AppExitHelper;
import com.talriza.chat.base.receiver.CloseReceiver;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.viewmodel.LoopRetryBean;

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BaseSupportActivity extends SwipeBackActivity implements ActivityPolicy, PageFlags,
        PageLogTracker, StatPage, PathIdProvider {

    /**
     * Created on the first onResume, so an onPause before any resume does not call it.
     */
    protected PageTracker statisticsHelper;
    private CloseReceiver closeReceiver;
    public boolean needRefresh = false;
    protected volatile boolean resumed = false;

    protected StatPage pageCallback;
    /**
     * Created only when MonkeyUtils.isMonkey() is true, and released by whichever runs first,
     * finish or onDestroy.
     */
    private AppExitHelper statHelper;
    /**
     * Every PageLogTracker and PathIdProvider call below forwards to this delegate.
     */
    private PageLogTracker delegate = new PageLogDelegate();

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean margin) {
        // On API 21+ the layout always extends under the status bar, but the bar is made
        // transparent only when margin is false; otherwise it keeps its color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (!margin) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The close receiver is registered before the intent is parsed, so it is active even if
        // init throws.
        registerCloseReceiver();

        init(getIntent());

        if (MonkeyUtils.isMonkey()) {
            statHelper = new AppExitHelper();
            statHelper.handleActivityExit(this);
        }
        // On recreation the delegate gets the same bundle here and again in
        // onRestoreInstanceState.
        if (savedInstanceState != null) {
            delegate.restoreState(savedInstanceState);
        }
    }

    /** Called by a screen once its views, observers and fragments are set up; nothing by default. */
    protected void afterInit() {
    }

    protected boolean isStatEnabled() {
        return true;
    }

    public void markNeedRefresh() {
        needRefresh = true;
    }


    /**
     * Creates the receiver when none exists and registers it on each call.
     */
    private void registerCloseReceiver() {
        if (closeReceiver == null) {
            closeReceiver = new CloseReceiver(this);
        }
        closeReceiver.register();
    }

    /**
     * Nulling the field means a later registration builds a new receiver.
     */
    private void unregisterCloseReceiver() {
        if (closeReceiver != null) {
            closeReceiver.unregister();
            closeReceiver = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatusFlags(boolean margin, boolean lightStatus) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option;
            if (lightStatus) {
                if (Build.VERSION.SDK_INT >= 23) {
                    option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
            } else {
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(option);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only while a retry is pending, so a restore without the key leaves retryBean
        // unchanged.
        if (retryBean != null) {
            outState.putSerializable(KEY_LOOP_RETRY_BEAN, retryBean);
        }

        delegate.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Serializable serializable = savedInstanceState.getSerializable(KEY_LOOP_RETRY_BEAN);
        // The instanceof test also rejects a missing key, where getSerializable returns null.
        if (serializable instanceof LoopRetryBean) {
            retryBean = (LoopRetryBean) serializable;
        }
        delegate.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getName());
        resumed = true;
        // The page view is logged before pending retries replay, and PageTracker timing starts
        // last.
        reportPageView();
        if (retryBean != null) {
            runPendingRetry();
        }
        if (statisticsHelper == null) {
            statisticsHelper = new PageTracker();
        }
        statisticsHelper.onPageStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getName());
        resumed = false;
        if (statisticsHelper != null) {
            statisticsHelper.onPageEnd(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statHelper != null) {
            statHelper.unregisterExitReceiver(this);
            statHelper = null;
        }
        unregisterCloseReceiver();

        if (MonkeyUtils.isMonkey()) {
            MemoryManager.clearMemory(getApplicationContext(), false);
        }
        pageCallback = null;
    }

    @Override
    public void finish() {
        super.finish();
        if (statHelper != null) {
            statHelper.unregisterExitReceiver(this);
            statHelper = null;
        }
    }

    protected void reportPageView() {
        reportPage(this, null);
    }

    public void reportPage(StatPage page, PageLogData logData) {
        if (isStatEnabled()) {
            // Uses the id and class name of the page passed in, which may differ from this
            // activity; logData may be null.
            LogManager.INSTANCE.log(page.getPageId(), page.getClsName(), logData);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A non-default font scale triggers getResources, which resets it.
        if (newConfig.fontScale != 1) {
            getResources();
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // For example, a system font scale of 1.3 makes this replace the whole configuration with
        // defaults, not just fontScale, so text renders at scale 1.0.
        if (config.fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public int getPageId() {
        // Every subclass reports page id 9 unless it overrides this.
        return 9;
    }

    @Override
    public String getClsName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean pvEnable() {
        return isStatEnabled();
    }

    private LoopRetryBean retryBean;

    /**
     * The toast is tied to this activity's lifecycle but shown with the application context.
     */
    protected final void showToastRes(int resId) {
        showToast(getString(resId));
    }

    protected final void showToast(String text) {
        ToastHelper.getInstance().showToast(getLifecycle(), getApplicationContext(), text);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    @Override
    public void init(Bundle bundle) {
        delegate.init(bundle);
    }

    @Override
    public void init(Intent intent) {
        delegate.init(intent);
    }

    @Override
    public EntryFrom logComeFrom() {
        return delegate.logComeFrom();
    }

    @Override
    public String getPathID() {
        return delegate.getPathID();
    }

    @Override
    public boolean hadPathId() {
        return delegate.hadPathId();
    }

    @Override
    public void addParam(Intent intent, EntryFrom come) {
        delegate.addParam(intent, come);
    }

    @Override
    public void addParam(Bundle bundle, EntryFrom come) {
        delegate.addParam(bundle, come);
    }

    @Override
    public void setLogComeFrom(EntryFrom come) {
        delegate.setLogComeFrom(come);
    }

    @Override
    public LogInfoModel getLogInfoModel() {
        return delegate.getLogInfoModel();
    }

    @Override
    public int logPageType() {
        return 0;
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        // Each non-empty field is copied once and then cleared, so a second call returns null
        // unless the model is refilled. For example, sourceId "a" with an empty page name and
        // extra gives {source_app=a} and clears sourceId. An all-empty model yields null rather
        // than an empty map.
        if (getLogInfoModel() != null) {
            HashMap<String, String> objId = new HashMap<>();
            if (!TextUtils.isEmpty(getLogInfoModel().getSourceId())) {
                objId.put("source_app", getLogInfoModel().getSourceId());
                getLogInfoModel().setSourceId(null);
            }
            if (!TextUtils.isEmpty(getLogInfoModel().getPageName())) {
                objId.put("source_url", getLogInfoModel().getPageName());
                getLogInfoModel().setPageName(null);
            }
            if (!TextUtils.isEmpty(getLogInfoModel().getExtra())) {
                objId.put("source_message_id", getLogInfoModel().getExtra());
                getLogInfoModel().setExtra(null);
            }
            if (objId.size() > 0) {
                return objId;
            }
        }
        return null;
    }

    private static final String KEY_LOOP_RETRY_BEAN = "key_loop_retry_bean";

    /**
     * A null bean or one whose getRetry() is false is dropped. A resumed screen runs onRetry at
     * once; otherwise the bean waits in the chain until onResume.
     */
    public void enqueueRetry(LoopRetryBean retryBean) {
        if (retryBean == null || !retryBean.getRetry()) {
            return;
        }
        if (DeviceUtils.isLifecycleResumed(getLifecycle())) {
            onRetry(retryBean);
        } else {
            queueRetry(retryBean);
        }
    }

    /**
     * Appends the bean to the tail of the chain unless that same instance is already in it, and
     * cuts the bean's own getOther link first so no stale tail is attached. For example, with
     * chain A→B, queueing C gives A→B→C, and queueing B again changes nothing.
     */
    private void queueRetry(LoopRetryBean newRetryBean) {
        if (retryBean == newRetryBean) {
            return;
        }

        if (retryBean == null) {
            retryBean = newRetryBean;
        } else {
            LoopRetryBean other = retryBean.getOther();
            if (other == null) {
                if (newRetryBean.getOther() != null) {
                    newRetryBean.setOther(null);
                }
                retryBean.setOther(newRetryBean);
            } else {
                while (other != null) {
                    if (other == newRetryBean) {
                        return;
                    }
                    if (other.getOther() == null && newRetryBean != other) {
                        if (newRetryBean.getOther() != null) {
                            newRetryBean.setOther(null);
                        }
                        other.setOther(newRetryBean);
                        return;
                    }
                    other = other.getOther();
                }
            }
        }
    }

    /**
     * Calls onRetry on every bean from head to tail in queue order, then empties the chain; it
     * runs only when retryBean is not null.
     */
    private void runPendingRetry() {
        if (retryBean.getOther() == null) {
            onRetry(retryBean);
        } else {
            LoopRetryBean retry = retryBean;
            while (retry != null) {
                onRetry(retry);
                retry = retry.getOther();
            }
        }
        retryBean = null;
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // IntentLauncher sees the same arguments before the real start.
        IntentLauncher.companion.start(this, intent, requestCode, options);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Does nothing by default; subclasses override it to act on queued or immediate retries.
     */
    public void onRetry(LoopRetryBean retryBean) {
    }

}
