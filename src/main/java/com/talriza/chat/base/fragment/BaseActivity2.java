/*
 * Base swipe-back activity that wires analytics, page-view logging, path-log state and deferred
 * data refreshes into the activity lifecycle. onCreate and onRestoreInstanceState restore the
 * path-log delegate and the pending retry chain, and onSaveInstanceState writes them back.
 * onResume logs a page view, drains pending retries and starts page tracking; onPause ends the
 * tracking. loopRetry refreshes at once while the activity is resumed, and otherwise links the
 * bean into a chain that the next onResume runs. Font scale is pinned to 1.0 through getResources
 * on API N and below, and through attachBaseContext above N.
 */
package com.talriza.chat.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;
import com.lannetro.statistics.open.PageTracker;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.app.IntentLauncher;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.cache.MemoryManager;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.receiver.AppExitHelper;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.policy.ActivityPolicy;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.base.viewmodel.LoopRetryBean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public abstract class BaseActivity2 extends me.yokeyword.fragmentation_swipeback.SwipeBackActivity
        implements ActivityPolicy, PageFlags, PageLogTracker, StatPage {
    /**
     * Simple names at which the superclass walk in markFragmentStateNotSaved stops; the walk
     * checks index 0 and index 1.
     */
    private String[] superClassNames = new String[]{"Activity", "FragmentActivity"};
    /**
     * Cached together with fragmentsHolder after the first successful lookup, so later saves
     * invoke it without walking the class hierarchy again.
     */
    private Method noteStateNotSavedMethod;
    private Object fragmentsHolder;
    /**
     * Created only under monkey testing, in onCreate; finish and onDestroy each release it and
     * null it, so whichever runs second skips the unregister.
     */
    private AppExitHelper tracker;
    /**
     * Head of the pending retry chain, linked through getOther; null when nothing is pending.
     * Saved under key_loop_retry_bean and restored in onRestoreInstanceState.
     */
    private LoopRetryBean retryBean;
    /**
     * Every PageLogTracker method of this class forwards here; its state survives recreation
     * through saveState and restoreState.
     */
    private PageLogTracker pathLogHandler = new PageLogDelegate();
    /**
     * Created on the first onResume and reused after that.
     */
    protected PageTracker statistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(enableSwipeBack());
        if (MonkeyUtils.isMonkey()) {
            tracker = new AppExitHelper();
            tracker.handleActivityExit(this);
        }
        // Only the path-log state is restored here; the retry chain is restored in
        // onRestoreInstanceState.
        if (savedInstanceState != null) {
            pathLogHandler.restoreState(savedInstanceState);
        }
    }

    /** Whether the edge swipe closes this page; pages that must not close that way return false. */
    protected boolean enableSwipeBack() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        if (null != tracker) {
            tracker.unregisterExitReceiver(this);
            tracker = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != tracker) {
            tracker.unregisterExitReceiver(this);
            tracker = null;
        }
        // Under monkey testing each destroyed activity also clears the memory cache.
        if (MonkeyUtils.isMonkey()) {
            MemoryManager.clearMemory(getApplicationContext(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page view is logged before pending refreshes run.
        logDefaultPageView();
        if (retryBean != null) {
            // Refreshes queued while the activity was not resumed run now, head first.
            runPendingRetry();
        }
        if (statistics == null) {
            statistics = new PageTracker();
        }
        statistics.onPageStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (statistics != null) {
            statistics.onPageEnd(this);
        }
    }

    /**
     * 界面恢复时默认的PV上报
     */
    protected void logDefaultPageView() {
        // Null data marks the default page view sent on every resume.
        pvLog(this, null);
    }

    /**
     * 打开某个界面时的PV上报
     *
     * @param data extra data
     */
    public void pvLog(PageLogData data) {
        pvLog(this, data);
    }

    /**
     * 某个界面PV日志上报
     *
     * @param page pv
     * @param data extra data
     */
    public void pvLog(StatPage page, PageLogData data) {
        // Subclasses can turn off all page-view logging of this page by overriding isLogEnabled.
        if (isLogEnabled()) {
            LogManager.INSTANCE.log(page.getPageId(), page.getClsName(), data);
        }
    }

    @Override
    public String getClsName() {
        return getClass().getSimpleName();
    }

    /**
     * 是否能够PV?
     *
     * @return PV
     */
    @Override
    public boolean pvEnable() {
        return isLogEnabled();
    }

    /**
     * 日志是否打开
     *
     * @return boolean
     */
    protected boolean isLogEnabled() {
        return true;
    }

    public final void showToast(int resId) {
        showToast(getString(resId));
    }

    public final void showToast(String message) {
        ToastHelper.getInstance().show(getLifecycle(), getApplicationContext(), message);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super.onSaveInstanceState, so the reflective noteStateNotSaved call comes
        // after the framework's own save step.
        markFragmentStateNotSaved();
        // The chain is written only when something is pending; the head bean is written, and the
        // beans linked to it through getOther go with it only as far as its serialization includes
        // them.
        if (retryBean != null) {
            outState.putSerializable("key_loop_retry_bean", retryBean);
        }
        pathLogHandler.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The instanceof check also covers a missing key, where getSerializable gives null.
        Serializable serializable = savedInstanceState.getSerializable("key_loop_retry_bean");
        if (serializable instanceof LoopRetryBean) {
            retryBean = (LoopRetryBean) serializable;
        }
        pathLogHandler.restoreState(savedInstanceState);
    }

    /**
     * Reflectively calls noteStateNotSaved on the activity's "mFragments" holder
     * after the instance state has been saved.
     */
    private void markFragmentStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        try {
            // Fast path once the holder and method have been found on an earlier save.
            if (noteStateNotSavedMethod != null && fragmentsHolder != null) {
                noteStateNotSavedMethod.invoke(fragmentsHolder);
            } else {
                Class<?> cls = getClass();
                Class<?> superClass;
                // Walks up from the runtime class until the superclass's simple name is "Activity"
                // or "FragmentActivity"; cls is then that class, where mFragments is looked up.
                // For a chain that reaches FragmentActivity the loop stops with cls set to
                // FragmentActivity.
                do {
                    superClass = cls.getSuperclass();
                    cls = superClass;
                } while (!superClassNames[0].equals(superClass.getSimpleName())
                        && !superClassNames[1].equals(superClass.getSimpleName()));
                // findField searches only the fields declared by cls itself, not its superclasses.
                Field field = findField(cls, "mFragments");
                if (field == null) {
                    return;
                }
                fragmentsHolder = field.get(this);
                noteStateNotSavedMethod = findMethod(fragmentsHolder, "noteStateNotSaved");
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentsHolder);
                }
            }
        } catch (Exception e) {
            // reflection failures are ignored
        }
    }

    /**
     * Returns the field declared directly on cls, made accessible; throws NoSuchFieldException
     * when cls is null or has no such field, and the caller's catch absorbs it.
     */
    private Field findField(Class<?> cls, String fieldName) throws NoSuchFieldException {
        if (cls == null) {
            throw new NoSuchFieldException();
        }
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } finally {
            cls = cls.getSuperclass();
        }
    }

    /**
     * Searches from the object's runtime class up to, but not including, Object, and returns the
     * first declared method with that name and parameter types, non-public ones included; returns
     * null when none matches.
     */
    private Method findMethod(Object fragments, String methodName, Class<?>... parameterTypes) {
        Class<?> cls = fragments.getClass();
        while (!cls.equals(Object.class)) {
            try {
                return cls.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // On N and below, a non-default font scale is reset by updating the resources with a
        // default Configuration, so text ignores the system font-size setting.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && resources.getConfiguration().fontScale != 1.0F) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Resources resources = newBase.getResources();
        // Above N the same effect comes from attaching a context created with fontScale set to
        // 1.0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && resources.getConfiguration().fontScale != 1.0F) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0F;
            newBase = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(newBase);
    }

    public void loopRetry(LoopRetryBean retryBean) {
        // Null beans and beans whose getRetry is false are ignored.
        if (retryBean == null || !retryBean.getRetry()) {
            return;
        }
        if (DeviceUtils.isLifecycleResumed(getLifecycle())) {
            onRefreshData(retryBean);
        } else {
            // Not resumed: the bean waits in the chain until runPendingRetry is called from
            // onResume.
            enqueueRetry(retryBean);
        }
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    public void onRefreshData(LoopRetryBean retryBean) {
    }

    // Appends the bean to the end of the pending retry chain
    private void enqueueRetry(LoopRetryBean other) {
        // Appends to the tail. Example: chain A→B, enqueue C: the loop reaches B, whose getOther
        // is null, clears C's own link and sets B's link to C, giving A→B→C. A bean already in the
        // chain is not added again.
        if (retryBean == other) return;
        if (retryBean != null) {
            LoopRetryBean otherChild = retryBean.getOther();
            if (otherChild != null) {
                while (otherChild != null && otherChild != other) {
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
            // Empty chain: the bean becomes the head.
            retryBean = other;
        }
    }

    private void runPendingRetry() {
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
        // Cleared so the same refreshes do not run again on the next resume.
        retryBean = null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The launcher is told about the intent before the platform starts it;
        // Activity.startActivity also goes through this method, with requestCode -1.
        IntentLauncher.companion.start(this, intent, requestCode, options);
        super.startActivityForResult(intent, requestCode, options);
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
        // One-shot: each non-empty value is copied under its key and then cleared on the model.
        // Example: only sourceId "x" set gives {source_app=x}, and a second call returns null.
        // Returns null when the model is null or every value is empty.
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
    public int logPageType() {
        // Default log page type for subclasses that do not override it.
        return 0;
    }
}
