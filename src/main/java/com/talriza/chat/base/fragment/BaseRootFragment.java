/*
 * Base dialog fragment that guards against fragment-state crashes and logs page views. getContext
 * falls back to the application context, and show refuses or degrades when the manager's state is
 * already saved. Resume, pause, hide and user-visible-hint changes all re-check visibility through
 * refreshVisibleState. When the fragment is visible and isTrackable is true, it logs the page id
 * and class name. A subclass that turns on tracking must also override getClsName.
 */
package com.talriza.chat.base.fragment;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.net.ConnectivitySniffer;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.ToastHelper;

/**
 * Base Fragment
 */
public abstract class BaseRootFragment extends DialogFragment {

    private ConnectivitySniffer netManager = null;
    private MutableLiveData<Boolean> connectivityData = null;
    protected boolean isLoaded = false;

    /**
     * 保证getContext不返回空，为空时返回Application的Context。
     */
    @NonNull
    @Override
    public Context getContext() {
        Context context = super.getContext();
        if (context == null) {
            return BaseApplication.getInstance().getApplicationContext();
        }
        return context;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Returns without showing anything, and without throwing, when there is no manager or its
        // state is saved; the caller gets only a log line.
        if (manager == null || manager.isStateSaved()) {
            LannetroLog.logError("fragmentManager is null or isStateSaved");
            return;
        }

        // 处理：java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            LannetroLog.logException(e);
            // The fallback adds the fragment in its own transaction committed with state loss, so
            // the add can be lost if the activity's state is later restored.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshVisibleState();
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshVisibleState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshVisibleState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        refreshVisibleState();
    }

    /**
     * All four visibility callbacks route here, logging with no page data.
     */
    protected void refreshVisibleState() {
        trackVisibility(null);
    }

    public boolean isVisibleToUser() {
        // All three must hold; for example, a resumed fragment that is hidden counts as not
        // visible.
        return getUserVisibleHint() && isResumed() && !isHidden();
    }

    protected void trackVisibility(PageLogData pageLogData) {
        if (isVisibleToUser()) {
            DeviceUtils.isFastClick(123, 123L);
            if (isTrackable()) {
                // A trackable subclass that kept the default name fails on its first visible log,
                // not under the base name.
                if (TextUtils.equals(getClsName(), "BaseRootDialogFragment")) {
                    throw new RuntimeException("need Override method:getClsName");
                }
                // Logs on every call while visible, so a resume and a visible-hint change for one
                // appearance can each log.
                LogManager.INSTANCE.log(getPageId3(), getClsName(), pageLogData);
            }
        }
    }

    public void loadDataSafely() {
        // Does nothing once destroyed; otherwise dismisses the dialog, and any exception from
        // dismiss, such as a state-loss error, is logged and swallowed.
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }

        // 处理：java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
        try {
            dismiss();
        } catch (Exception e) {
            LannetroLog.logError("occur error " + e);
        }
    }

    protected final void showToastRes(int id) {
        showToastText(getString(id));
    }

    protected final void showToastText(String text) {
        // The toast is bound to this fragment's lifecycle; getContext is never null here because
        // of the override above.
        ToastHelper.getInstance().showToast(getLifecycle(), getContext(), text);
    }

    /**
     * Tracking is off by default; enabling it also requires overriding getClsName.
     */
    protected boolean isTrackable() {
        return false;
    }

    public int getPageId3() {
        return 9;
    }

    protected String getClsName() {
        return "BaseRootDialogFragment";
    }
}
