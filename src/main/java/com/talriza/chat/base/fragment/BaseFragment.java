/*
 * Base fragment that turns visibility changes into page-view logging, keeps a queue of refresh
 * requests that arrive while the page is not showing, and watches connectivity after a failed
 * load. onResume, onPause, setUserVisibleHint and onHiddenChanged all call pvLog. pvLog uses
 * isShowing() to choose between starting page tracking (reporting the view and flushing queued
 * refreshes) and ending it. Entry-source and path data live in a PageLogDelegate that every
 * PageLogTracker method forwards to. onCreate restores saved state into that delegate before
 * init(getArguments()) runs on it.
 */
package com.talriza.chat.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.statistics.open.PageTracker;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.app.IntentLauncher;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.net.ConnectivitySniffer;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.base.viewmodel.LoopRetryBean;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BaseFragment extends Fragment implements PageLogTracker, StatPage {
    private static final String TAG = "BaseFragment";

    /**
     * Set in onResume and cleared in onPause; only isUserVisible reads it. It is volatile so a
     * read on another thread sees the latest write.
     */
    protected volatile boolean mIsResumed = false;
    protected ConnectivitySniffer mConnSniffer = null;
    /**
     * Created on the first registration with this fragment as the lifecycle owner. It survives
     * unregisterNetworkStatus, so registering again does not add a second observer.
     */
    private MutableLiveData<Boolean> mConnectiveLiveData = null;
    /**
     * True only when the saved Bundle carries FLAG_HAS_SAVED, which onSaveInstanceState always
     * writes.
     */
    protected boolean isRestore;
    protected ClickFilter mDoubleClick = new ClickFilter(getLifecycle());

    protected PageTracker mLogPageEvent = null;

    private static final String FLAG_HAS_SAVED = "flag_has_save";
    private static final String FLAG_LOOP_RETRY_CLICK = "key_loop_retry_bean";

    /**
     * Target of every PageLogTracker method below; all of them forward to it.
     */
    private PageLogTracker iComeFromBase = new PageLogDelegate();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRestore = savedInstanceState != null && savedInstanceState.getBoolean(FLAG_HAS_SAVED, false);
        if (savedInstanceState != null) {
            // Brings back the refresh queue saved while the page was not showing. A value of any
            // other type is ignored.
            Serializable serializable = savedInstanceState.getSerializable(FLAG_LOOP_RETRY_CLICK);
            if (serializable instanceof LoopRetryBean) {
                mLoopRetryBean = ((LoopRetryBean) serializable);
            }
            iComeFromBase.restoreState(savedInstanceState);
        }
        // Runs on every create, restored or not, with the arguments Bundle, which may be null.
        init(getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FLAG_HAS_SAVED, true);
        if (mLoopRetryBean != null) {
            outState.putSerializable(FLAG_LOOP_RETRY_CLICK, mLoopRetryBean);
        }
        iComeFromBase.saveState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the connectivity listener even if onRequestError never reached its unregister
        // branch.
        unregisterNetworkStatus();
    }

    /**
     * Cleared on the first onResume, so onFragmentFirstVisible fires once per instance. The flag
     * is not saved, so a recreated instance fires it again.
     */
    private boolean isFirstLoad = true;

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        pvLog();
        if (isFirstLoad) {
            isFirstLoad = false;
            onFragmentFirstVisible();
        }
    }

    /**
     * 首次resume时回调
     */
    protected void onFragmentFirstVisible() {
    }


    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        mIsResumed = false;
        pvLog();
    }

    public final boolean isUserVisible() {
        // Unlike isShowing(), this ignores isAdded() and isHidden() and uses this class's own
        // resume flag.
        return getUserVisibleHint() && mIsResumed;
    }

    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        pvLog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        pvLog();
    }

    public final void showToast(@StringRes final int resId) {
        showToast(getString(resId));
    }

    public final void showToast(String msg) {
        // getContext() falls back to the application context, so a detached fragment still passes
        // a context here.
        ToastHelper.getInstance().show(getLifecycle(), getContext(), msg);
    }

    protected final void showToastShort(int resId) {
        // Same as showToast, but passes an explicit duration of 1000 to ToastHelper.
        ToastHelper.getInstance().show(getLifecycle(), getContext(),
                getString(resId), 1000
        );
    }

    public void runOnUiThread(final Runnable runnable) {
        Activity activity = getActivity();
        // A detached fragment has no activity, so the runnable is dropped without running.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(runnable);
    }

    protected void registerNetworkStatus() {
        registerNetworkStatus(true);
    }

    protected void registerNetworkStatus(boolean immediate) {
        // One sniffer is reused across calls until unregisterNetworkStatus nulls it.
        if (mConnSniffer == null) {
            mConnSniffer = new ConnectivitySniffer();
        }
        if (mConnectiveLiveData == null) {
            mConnectiveLiveData = new MutableLiveData<>();
            mConnectiveLiveData.observe(this, aBoolean -> {
                onConnectivityChanged(aBoolean);
            });
        }

        // The callback posts to the LiveData, so onConnectivityChanged is delivered on the main
        // thread through the observer above.
        mConnSniffer.registerListener(getContext(), immediate,
                networkConnected -> mConnectiveLiveData.postValue(networkConnected),
                getLifecycle()
        );
    }

    protected void unregisterNetworkStatus() {
        if (mConnSniffer != null) {
            mConnSniffer.unregister(getContext());
            // Nulling it makes the next registration build a fresh sniffer.
            mConnSniffer = null;
        }
    }

    protected void onRequestError(
            final LoadingCallbacks loadingCallbacks,
            final RecyclerView.Adapter adapter,
            final int errno
    ) {
        // Uses empty view type 0.
        onRequestError(loadingCallbacks, adapter, errno, 0);
    }

    protected void onRequestError(
            final LoadingCallbacks loadingCallbacks,
            final RecyclerView.Adapter adapter,
            final int errno,
            final int emptyViewType
    ) {
        if (loadingCallbacks == null || adapter == null) {
            return;
        }

        // Start and finish are called back to back, so the callbacks leave loading state before
        // the empty view is configured.
        loadingCallbacks.onLoadStarted();
        loadingCallbacks.onLoadFinished();

        // 切换类型
        loadingCallbacks.setEmptyViewType(emptyViewType);

        // 更新加载中的状态文字信息
        if (errno != 0) {
            // errno 0 leaves the default view alone. -99 passes true and any other nonzero value
            // passes false.
            loadingCallbacks.setDefaultView(errno == -99);
        }

        // Example: errno -99 with 0 items and no network registers the listener. errno -99 with 3
        // items, or with a network available, unregisters it.
        boolean showNetworkErrorState =
                adapter.getItemCount() == 0 && errno == -99;
        if (showNetworkErrorState && !DeviceUtils.isNetworkAvailable()) {
            registerNetworkStatus();    // 无网络时，监听网络状态变化
        } else {
            unregisterNetworkStatus();
        }

        // Redraws so the adapter reflects the new empty or error view.
        adapter.notifyDataSetChanged();
    }

    /**
     * 网络状态发生变化的时候回调
     *
     * @param connected true:处于联网状态；false:不是联网状态
     */
    private void onConnectivityChanged(boolean connected) {
        if (connected) {
            onConnectivityAvailable();
        } else {
            onConnectivityUnAvailable();
        }

        // NetworkUtils is updated after the subclass hooks have run.
        NetworkUtils.updateConnectivity(connected);
    }

    public void onConnectivityAvailable() {
    }

    public void onConnectivityUnAvailable() {
    }

    protected boolean isPrepared() {
        // Becomes true once onViewCreated has run.
        return isPrepared;
    }

    protected boolean isFirstLoad() {
        return isFirstLoad;
    }

    protected void pvLog() {
        pvLog(null);
    }

    protected void pvLog(PageLogData param) {
        if (isShowing()) {
            logOnShow();
            DeviceUtils.isFastClick(123, 123L);
            // This flag gates only the LogManager call; page tracking and the retry flush run
            // regardless.
            if (needPvLog()) {
                LogManager.INSTANCE.log(getPageId(), getClsName(), param);
            }
            // Refreshes queued while the page was not showing are delivered on the first showing
            // pass.
            if (mLoopRetryBean != null) {
                doRetryRefreshData();
            }
        } else {
            logOnHide();
        }
    }

    public void logOnShow() {
        if (mLogPageEvent == null) {
            // The tracker is created on the first show, so logOnHide does nothing before that.
            mLogPageEvent = new PageTracker();
        }

        mLogPageEvent.onPageStart(this);
    }

    public void logOnHide() {
        if (mLogPageEvent != null) {
            mLogPageEvent.onPageEnd(this);
        }
    }

    @Override
    public Context getContext() {
        // Falls back to the application context when the fragment is detached. showToast and
        // registerNetworkStatus depend on this.
        Context context = super.getContext();
        if (context == null) {
            context = BaseApplication.getInstance().getApplicationContext();
        }
        return context;
    }

    /**
     * 是否允许pv上报
     *
     * @return true允许上报 false 不允许上报
     */
    @Override
    public boolean pvEnable() {
        return needPvLog();
    }

    protected boolean isShowing() {
        // All four must hold. For example, a resumed fragment hidden by a transaction reports
        // false.
        return getUserVisibleHint() && isResumed() && isAdded() && !isHidden();
    }

    @Override
    public abstract String getClsName();

    @CallSuper
    protected boolean needPvLog() {
        return true;
    }

    @Override
    public int getPageId() {
        // Default page id; subclasses may override it.
        return 9;
    }

    /**
     * Reports through report instead of log and does not check isShowing().
     */
    protected void justUpdatePvInfo(PageLogData param) {
        if (needPvLog()) {
            LogManager.INSTANCE.report(getPageId(), getClsName(), param);
        }
    }

    @Override
    public void init(Bundle extras) {
        iComeFromBase.init(extras);
    }

    @Override
    public void init(Intent intent) {
        iComeFromBase.init(intent);
    }

    @Override
    public EntryFrom logComeFrom() {
        return iComeFromBase.logComeFrom();
    }

    @Override
    public String getPathID() {
        return iComeFromBase.getPathID();
    }

    @Override
    public boolean hadPathId() {
        return iComeFromBase.hadPathId();
    }

    @Override
    public void addParam(Intent intent, EntryFrom entryFrom) {
        iComeFromBase.addParam(intent, entryFrom);
    }

    @Override
    public void addParam(Bundle bundle, EntryFrom entryFrom) {
        iComeFromBase.addParam(bundle, entryFrom);
    }

    @Override
    public void setLogComeFrom(EntryFrom logComeFrom) {
        iComeFromBase.setLogComeFrom(logComeFrom);
    }

    @Override
    public LogInfoModel getLogInfoModel() {
        return iComeFromBase.getLogInfoModel();
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        if (getLogInfoModel() != null) {
            HashMap<String, String> objectMap = new HashMap<>();
            if (!TextUtils.isEmpty(getLogInfoModel().getSourceId())) {
                objectMap.put("source_app", getLogInfoModel().getSourceId());
                // Each value is consumed: once it is copied into the map it is cleared. With only
                // source id "a" set, the first call returns {source_app=a} and the second returns
                // null.
                getLogInfoModel().setSourceId(null);
            }

            if (!TextUtils.isEmpty(getLogInfoModel().getPageName())) {
                objectMap.put("source_url", getLogInfoModel().getPageName());
                getLogInfoModel().setPageName(null);
            }

            if (!TextUtils.isEmpty(getLogInfoModel().getExtra())) {
                objectMap.put("source_message_id", getLogInfoModel().getExtra());
                getLogInfoModel().setExtra(null);
            }

            // Returns null rather than an empty map when nothing was set.
            if (objectMap.size() > 0) {
                return objectMap;
            }
        }
        return null;
    }

    private LoopRetryBean mLoopRetryBean;
    /**
     * No-op hook. Called for each refresh, either at once or when a queued refresh is flushed.
     */
    public void onRefreshData(LoopRetryBean bean){};

    /**
     * 循环刷新的时，当前fragment没显示出来，保存最新的并，刷新最新的
     */
    public void loopRetry(LoopRetryBean bean) {
        if (bean == null) {
            return;
        }
        if (!bean.getRetry()) {
            return;
        }
        // A showing page refreshes at once; otherwise the bean joins the queue that pvLog flushes
        // later.
        if (isShowing()) {
           onRefreshData(bean);
        } else {
            saveRetryRefreshBean(bean);
        }
    }

    /**
     * Queues a refresh for later without duplicates. The first bean becomes the head; later beans
     * are appended at the tail of the getOther() chain. A bean that is already queued is ignored,
     * and an appended bean has its own link cut so the chain always ends at it.
     */
    private void saveRetryRefreshBean(LoopRetryBean bean) {
        // The comparison is by identity, so an equal but distinct bean is still queued.
        if (mLoopRetryBean == bean) {
            return;
        }
        if (mLoopRetryBean != null) {
            LoopRetryBean other = mLoopRetryBean.getOther();
            if (other != null) {
                // Walks to the last link; a bean already in the chain is left where it is.
                while (true) {
                    if (other == null || other == bean) {
                        break;
                    }
                    if (other.getOther() == null) {
                        if (bean == other) {
                            break;
                        }
                        if (bean.getOther() != null) {
                            bean.setOther(null);
                        }
                        other.setOther(bean);
                        break;
                    }
                    other = other.getOther();
                }
            } else {
                // Cuts the new bean's own link so the chain ends at it.
                if (bean.getOther() != null) {
                    bean.setOther(null);
                }
                mLoopRetryBean.setOther(bean);
            }
        } else {
            mLoopRetryBean = bean;
        }
    }

    private void doRetryRefreshData() {
        // A lone head is refreshed directly.
        if (mLoopRetryBean.getOther() == null) {
            onRefreshData(mLoopRetryBean);
        } else {
            // Walks from the head to the tail through getOther(), refreshing each bean in queue
            // order.
            LoopRetryBean other = mLoopRetryBean;
            do {
                if (other == null) {
                    break;
                }
                onRefreshData(other);
                other = other.getOther();
            } while (true);
        }
        // Drops the queue, so the next flush starts empty.
        mLoopRetryBean = null;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        // IntentLauncher receives the intent and options before super launches it.
        IntentLauncher.companion.start(this, intent, options);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Same as above, with the request code also passed to IntentLauncher.
        IntentLauncher.companion.start(this, intent, requestCode, options);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * No-op hook for subclasses.
     */
    public void newIntent(Bundle bundle) {}

    private boolean isPrepared = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read through isPrepared(); the view exists from this point.
        isPrepared = true;
    }
}
