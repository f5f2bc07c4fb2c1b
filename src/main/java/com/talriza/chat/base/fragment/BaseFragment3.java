/*
 * Base fragment for the Fragmentation library that joins page-view logging, analytics,
 * connectivity watching, list-result handling and deferred refreshes. Lifecycle and visibility
 * changes (onResume, onPause, onHiddenChanged, setUserVisibleHint) all call trackPageVisibility,
 * which starts or ends page tracking, logs a page view and drains the pending retry chain while
 * the fragment is visible. fetchData registers a ConnectivitySniffer whose Boolean callbacks
 * travel through a LiveData into dispatchVisibility and from there to onVisible or onInvisible;
 * cancelRequest undoes the registration and also runs on destroy. The retry chain, a saved-state
 * flag and the path-log state survive recreation through the instance-state bundle.
 */
package com.talriza.chat.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.lannetro.statistics.open.PageTrackable;
import com.lannetro.statistics.open.PageTracker;
import com.talriza.chat.base.AppResources;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.app.IntentLauncher;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.net.ConnectivitySniffer;
import com.talriza.chat.base.util.BaseSettings;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.base.viewmodel.LoopRetryBean;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BaseFragment3 extends me.yokeyword.fragmentation.SupportFragment
        implements PageTrackable, PageLogTracker, StatPage {
    /**
     * resetState sets dataLoaded back to false and canLoad back to true; hasSavedState is true
     * only when the fragment is recreated from a bundle written by onSaveInstanceState below.
     */
    protected boolean dataLoaded = false, canLoad = true, hasSavedState;
    /**
     * Mirrors the last value passed to setUserVisibleHint and starts as true.
     */
    private boolean userVisible = true;
    /**
     * Non-null only while a connectivity listener is registered; fetchData creates it and
     * cancelRequest unregisters it and sets it back to null.
     */
    protected ConnectivitySniffer netRequest = null;
    protected ClickFilter lifecycleHelper;
    /**
     * Created on the first fetchData and observed with this fragment as lifecycle owner; it
     * carries the sniffer's callbacks to dispatchVisibility.
     */
    private MutableLiveData<Boolean> loadingLiveData = null;
    /**
     * Head of the pending retry chain, linked through getOther; null when nothing is pending.
     */
    private LoopRetryBean retryBean;
    private PageLogTracker pathLogHandler = new PageLogDelegate();
    protected PageTracker statistics = null;
    /**
     * Read by isLogEnabled and changed through setLogEnabled; it gates both page-view logs and
     * exit reports.
     */
    private boolean logEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lifecycleHelper = new ClickFilter(getLifecycle());
        super.onCreate(savedInstanceState);
        // False on a fresh creation and for a bundle that lacks the flag.
        hasSavedState = null != savedInstanceState && savedInstanceState.getBoolean("flag_has_save", false);
        if (savedInstanceState != null) {
            Serializable serializable = savedInstanceState.getSerializable("key_loop_retry_bean");
            if (serializable instanceof LoopRetryBean) {
                retryBean = (LoopRetryBean) serializable;
            }
            pathLogHandler.restoreState(savedInstanceState);
        }
        // Runs after restoreState, so the delegate sees restored state before it is given the
        // arguments.
        init(getArguments());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            // Read back by onCreate when the fragment is recreated.
            outState.putBoolean("flag_has_save", true);
            if (retryBean != null) {
                outState.putSerializable("key_loop_retry_bean", retryBean);
            }
            pathLogHandler.saveState(outState);
        }
    }

    @Override
    public final Context getContext() {
        Context ctx = super.getContext();
        if (ctx == null) {
            // When the fragment is not attached, callers get the application context instead of
            // null.
            ctx = BaseApplication.getInstance().getApplicationContext();
        }
        return ctx;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // resetState also unregisters the connectivity listener, so it does not outlive the
        // fragment.
        resetState();
    }

    public void resetState() {
        dataLoaded = false;
        canLoad = true;
        cancelRequest();
    }

    public boolean isLoadable() {
        return canLoad;
    }

    protected void requestData() {
        // Defaults the share flag to true.
        fetchData(true);
    }

    protected void fetchData(boolean share) {
        if (null == netRequest) {
            netRequest = new ConnectivitySniffer();
        }
        if (loadingLiveData == null) {
            loadingLiveData = new MutableLiveData<>();
            // Observed once with this fragment as owner, so values reach dispatchVisibility only
            // while the fragment's lifecycle is at least STARTED.
            loadingLiveData.observe(this, this::dispatchVisibility);
        }
        netRequest.registerListener(getContext(), share, this::postLoading, getLifecycle());
    }

    private void postLoading(Boolean value) {
        // postValue hands the value to the main thread, so sniffer callbacks may come from any
        // thread.
        loadingLiveData.postValue(value);
    }

    protected void cancelRequest() {
        if (null != netRequest) {
            netRequest.unregister(getContext());
            netRequest = null;
        }
    }

    /**
     * 处理列表/搜索的加载请求返回结果
     *
     * @param loadingCallbacks LoadingCallbacks
     * @param adapter          RecyclerView.Adapter<?>
     * @param errorCode        0:表示请求成功
     *                         -99: 表示网络问题导致的访问失败
     */
    protected void handleListResult(LoadingCallbacks loadingCallbacks, RecyclerView.Adapter<?> adapter, int errorCode, String errorMsg) {
        handleListResult(loadingCallbacks, adapter, errorCode, errorMsg, 0);
    }

    /**
     * 处理列表/搜索的加载请求返回结果
     *
     * @param loadingCallbacks LoadingCallbacks
     * @param adapter          RecyclerView.Adapter<?>
     * @param errorCode        0:表示请求成功
     *                         -99: 表示网络问题导致的访问失败
     */
    protected void handleListResult(LoadingCallbacks loadingCallbacks, RecyclerView.Adapter<?> adapter, int errorCode, String errorMsg, int emptyViewType) {
        // With no callbacks or no adapter nothing happens, not even the adapter refresh.
        if (loadingCallbacks == null || adapter == null) return;
        // Start and finish are called back to back, which closes the loading state in one step.
        loadingCallbacks.onLoadStarted();
        loadingCallbacks.onLoadFinished();
        loadingCallbacks.setEmptyViewType(emptyViewType);
        if (errorCode != 0) {
            // A failed request shows the default view, flagged as a network failure only for -99.
            loadingCallbacks.setDefaultView(errorCode == -99);
        }

        // 列表为空、因网络失败且网络不可用时注册网络监听，否则取消
        if (adapter.getItemCount() == 0 && errorCode == -99 && !DeviceUtils.isNetworkAvailable()) {
            // Example: empty list, errorCode -99, network down, so requestData starts watching
            // connectivity; success or a non-empty list stops any watching.
            requestData();
        } else {
            cancelRequest();
        }

        if (errorCode == 110000) {
            // Code 110000 shows the token-expired toast and calls onSetup on the application.
            showToast(AppResources.CommonErrorType.base_token_expired);
            BaseApplication.getInstance().onSetup();
        } else if (errorCode == -99) {
            // For a network failure the toast shows only when items are on screen; an empty list
            // already shows the default view.
            if (adapter.getItemCount() != 0) {
                showToast(AppResources.CommonErrorType.base_network_unavailable);
            }
        } else if (errorCode != 110005 && errorCode != 110006) {
            // Codes 110005 and 110006 show no toast; every other code, 0 included, passes errorMsg
            // to showToastMessage, which shows it only while the fragment is visible.
            showToastMessage(errorMsg);
        }
        // Runs for every result, success or failure.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called after super.onResume so isResumed is already true when visibility is checked.
        updateVisibilityLog();
        MobclickAgent.onPageStart(getClsName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called after super.onPause, when isResumed is false, so page tracking ends.
        updateVisibilityLog();
        MobclickAgent.onPageEnd(getClsName());
    }

    public final boolean isVisibleToUser() {
        Lifecycle lifecycle = getLifecycle();
        // Needs both the user-visible hint and a lifecycle at least RESUMED.
        return getUserVisibleHint() && lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibilityLog();
    }

    protected void updateVisibilityLog() {
        trackPageVisibility(null);
    }

    /**
     * 上报界面的日志
     */
    protected void trackPageVisibility(PageLogData data) {
        // Example: hint true, resumed, added and not hidden: tracking starts, the page view is
        // logged and pending refreshes run; once any of the four fails, tracking ends and nothing
        // is logged.
        if (isVisibleNow()) {
            if (statistics == null) {
                statistics = new PageTracker();
            }
            statistics.onPageStart(this);
            DeviceUtils.isFastClick(123, 123L);
            if (isLogEnabled()) {
                LogManager.INSTANCE.log(getPageId(), getClsName(), data);
            }
            if (retryBean != null) {
                flushRetryQueue();
            }
        } else {
            if (statistics != null) {
                statistics.onPageEnd(this);
            }
        }
    }

    /**
     * 上报界面退出日志
     */
    protected void trackPageExit(PageLogData data) {
        if (isLogEnabled()) {
            // Exit data goes to report, not log.
            LogManager.INSTANCE.report(getPageId(), getClsName(), data);
        }
    }

    public boolean isVisibleNow() {
        // Stricter than isVisibleToUser: the fragment must also be added and not hidden.
        return getUserVisibleHint() && isResumed() && isAdded() && !isHidden();
    }

    protected boolean isFeatureEnabled() {
        return BaseSettings.getInstance().isEnabled();
    }

    protected boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    @Override
    public boolean pvEnable() {
        return isLogEnabled();
    }

    public final boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before the super call, so isUserVisible already returns the new value; visibility
        // is then checked again.
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibilityLog();
    }

    protected final void showToast(int resId) {
        showToastMessage(getString(resId));
    }

    protected final void showToastMessage(String message) {
        // Messages that arrive while the fragment is not visible to the user are dropped.
        if (isVisibleToUser()) {
            ToastHelper.getInstance().show(getLifecycle(), getContext(), message);
        }
    }

    public void onShowMessage(String message) {

    }

    protected final void disableLoadMore(LoadingCallbacks callbacks) {
        if (callbacks != null) callbacks.setLoadMoreEnabled(false);
    }

    protected final void applyWhiteBackground(View view) {
        if (view != null) {
            view.setBackgroundResource(AppResources.ColorRes.white);
        }
    }

    protected void runOnUi(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            // Skipped when the fragment has no activity.
            activity.runOnUiThread(action);
        }
    }

    /**
     * Driven by the connectivity callbacks delivered through loadingLiveData: true calls onVisible
     * and false calls onInvisible, then onVisibilityChanged runs and NetworkUtils is told the same
     * value.
     */
    private void dispatchVisibility(boolean visible) {
        if (visible) {
            onVisible();
        } else {
            onInvisible();
        }
        onVisibilityChanged();
        NetworkUtils.onVisibilityChanged(visible);
    }

    /**
     * Called after onVisible or onInvisible; isVisibleNow tells which.
     */
    protected void onVisibilityChanged() {
    }

    /**
     * The fragment's content view as it is returned from onCreateView.
     */
    protected View wrapRootView(View view) {
        return view;
    }

    protected View decorateView(View view) {
        // Default: returns whatever wrapRootView gives.
        return wrapRootView(view);
    }

    protected View wrapContentView(View view) {
        // Default: returns whatever wrapRootView gives.
        return wrapRootView(view);
    }

    /**
     * False by default, so initBaseView gives every page a white background.
     */
    private boolean customMode = false;

    /** A page in custom mode sets its own background; initBaseView then leaves the view as it is. */
    protected void setCustomMode(boolean customMode) {
        this.customMode = customMode;
    }

    protected void setFullScreen(boolean fullScreen) {
        DeviceUtils.setFullScreen(getActivity(), fullScreen);
    }

    protected void initBaseView(View view) {
        if (!customMode) {
            applyWhiteBackground(view);
        }
    }

    /** Shows the fragment over this one in the activity's container; back returns here. */
    protected void addFragment(androidx.fragment.app.Fragment fragment, int containerId) {
        // Hides this fragment, adds the new one and records the step on the back stack under the
        // new fragment's class name; commitAllowingStateLoss lets the commit happen after state
        // was saved.
        getParentFragmentManager().beginTransaction().hide(this).add(containerId, fragment)
                .addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();
    }

    protected void showFragment(androidx.fragment.app.Fragment fragment, int containerId) {
        addFragment(fragment, containerId);
    }

    private com.talriza.chat.base.net.NetworkConnectionErrorView networkErrorView;

    /**
     * Covers the page with the network error view and watches connectivity; its retry and a
     * returning connection both go through onVisible, where pages load what they still lack.
     */
    protected void showNetworkErrorView() {
        View root = getView();
        // The error view is created once, and only when the root view is a ViewGroup; later calls
        // just make it visible again.
        if (networkErrorView == null && root instanceof android.view.ViewGroup) {
            networkErrorView = new com.talriza.chat.base.net.NetworkConnectionErrorView(getContext());
            networkErrorView.setLoadingListener(this::onVisible);
            ((android.view.ViewGroup) root).addView(networkErrorView,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.VISIBLE);
        }
        // Starts watching connectivity, whose callbacks reach onVisible through
        // dispatchVisibility.
        requestData();
    }

    protected void hideErrorView() {
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
        }
        // Hides the error view and stops watching connectivity.
        cancelRequest();
    }

    /** Replaces this fragment in the activity's container; back brings it back. */
    protected void switchFragment(androidx.fragment.app.Fragment fragment, int containerId) {
        // Unlike addFragment, this replaces the container's content instead of hiding this
        // fragment.
        getParentFragmentManager().beginTransaction().replace(containerId, fragment)
                .addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();
    }

    /**
     * Hook for subclasses; called from dispatchVisibility and from the error view's retry.
     */
    public void onVisible() {

    }

    public void onInvisible() {

    }

    @Override
    public void init(Bundle bundle) {
        pathLogHandler.init(bundle);
    }

    @Override
    public void init(Intent intent) {
        pathLogHandler.init(intent);
    }

    @Override
    public EntryFrom logComeFrom() {
        return pathLogHandler.logComeFrom();
    }

    @Override
    public String getPathID() {
        return pathLogHandler.getPathID();
    }

    @Override
    public boolean hadPathId() {
        return pathLogHandler.hadPathId();
    }

    @Override
    public void addParam(Intent intent, EntryFrom entryFrom) {
        pathLogHandler.addParam(intent, entryFrom);
    }

    @Override
    public void addParam(Bundle bundle, EntryFrom entryFrom) {
        pathLogHandler.addParam(bundle, entryFrom);
    }

    @Override
    public void setLogComeFrom(EntryFrom entryFrom) {
        pathLogHandler.setLogComeFrom(entryFrom);
    }

    @Override
    public LogInfoModel getLogInfoModel() {
        return pathLogHandler.getLogInfoModel();
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        // One-shot: each non-empty value is copied under its key and then cleared on the model, so
        // a second call returns null. It also returns null when the model is null or every value
        // is empty.
        if (getLogInfoModel() != null) {
            HashMap<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(getLogInfoModel().getSourceId())) {
                params.put("source_app", getLogInfoModel().getSourceId());
                getLogInfoModel().setSourceId(null);
            }

            if (!TextUtils.isEmpty(getLogInfoModel().getPageName())) {
                params.put("source_url", getLogInfoModel().getPageName());
                getLogInfoModel().setPageName(null);
            }

            if (!TextUtils.isEmpty(getLogInfoModel().getExtra())) {
                params.put("source_message_id", getLogInfoModel().getExtra());
                getLogInfoModel().setExtra(null);
            }

            if (params.size() > 0) {
                return params;
            }
        }
        return null;
    }

    @Override
    public int getPageId() {
        // Default page id for subclasses that do not override it.
        return 9;
    }

    @Override
    public abstract String getClsName();

    /**
     * LoopRetry
     *
     * @param retryBean Retry
     */
    public void loopRetry(LoopRetryBean retryBean) {
        // Null beans and beans whose getRetry is false are ignored.
        if (retryBean == null || !retryBean.getRetry()) {
            return;
        }
        // Unlike the activity, the test here is isVisibleNow, so a resumed but hidden fragment
        // still queues the bean.
        if (isVisibleNow()) {
            onRefreshData(retryBean);
        } else {
            enqueueRetry(retryBean);
        }
    }

    public void onRefreshData(LoopRetryBean retryBean) {

    }

    // Appends the bean to the end of the pending retry chain
    private void enqueueRetry(LoopRetryBean other) {
        // Appends to the tail. Example: chain A→B, enqueue C gives A→B→C; enqueuing the head, or a
        // bean already in the chain, leaves the chain unchanged.
        if (retryBean == other) return;
        if (retryBean != null) {
            LoopRetryBean otherChild = retryBean.getOther();
            if (otherChild != null) {
                while (otherChild != null) {
                    if (otherChild == other) break;
                    LoopRetryBean loopChild = otherChild.getOther();
                    if (loopChild == null && other != otherChild) {
                        // Clearing the appended bean's own link keeps it from carrying an old tail
                        // into the chain.
                        if (other.getOther() != null) {
                            other.setOther(null);
                        }
                        otherChild.setOther(other);
                        break;
                    }
                    otherChild = loopChild;
                }
            } else {
                if (other.getOther() != null) {
                    other.setOther(null);
                }
                retryBean.setOther(other);
            }
        } else {
            retryBean = other;
        }
    }

    private void flushRetryQueue() {
        // Caller ensures retryBean is non-null; each bean is refreshed in chain order, head first.
        if (retryBean.getOther() == null) {
            onRefreshData(retryBean);
        } else {
            LoopRetryBean loopRetryBean = retryBean;
            while (loopRetryBean != null) {
                onRefreshData(loopRetryBean);
                loopRetryBean = loopRetryBean.getOther();
            }
        }
        // Cleared so the refreshes do not run again on the next visible moment.
        retryBean = null;
    }

    @Override
    public void startActivity(Intent intent, Bundle bundle) {
        // The launcher is told about the intent before the platform starts it.
        IntentLauncher.companion.start(this, intent, bundle);
        super.startActivity(intent, bundle);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The launcher is told about the intent and request code before the platform starts it.
        IntentLauncher.companion.start(this, intent, requestCode, options);
        super.startActivityForResult(intent, requestCode, options);
    }
}
