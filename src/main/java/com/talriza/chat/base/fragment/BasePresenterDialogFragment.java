/*
 * Base dialog fragment that owns an optional presenter and manages activity-level loading dialogs.
 * onCreate gets the presenter from createPresenter, attaches this fragment as its view and
 * registers it as a lifecycle observer; onDestroy undoes both. The user id travels in the
 * arguments bundle, and the loading dialog is shown and removed through the host activity's
 * managed dialogs.
 */
package com.talriza.chat.base.fragment;

import android.app.Dialog;
import android.os.Bundle;

import com.talriza.chat.base.presenter.BasePresenter;

public abstract class BasePresenterDialogFragment<V, T extends BasePresenter<V>> extends BaseFragment3 {
    protected T presenter;
    protected Dialog dialog = null;
    protected boolean isDialogShowing = false;
    /** Whether the presenter's data has arrived since the dialog was created. */
    protected boolean dataLoaded = false;

    protected void setDataLoaded(boolean loaded) {
        dataLoaded = loaded;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; a null presenter means attaching and observing are both
        // skipped, here and in onDestroy.
        this.presenter = createPresenter();
        if (presenter != null) {
            ((BasePresenter) presenter).attachView(this);
            getLifecycle().addObserver(presenter);
        }
        setDataLoaded(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Undoes the registration from onCreate, so the presenter stops getting lifecycle
            // events and loses its view reference.
            getLifecycle().removeObserver(presenter);
            presenter.detachView();
        }
        isDialogShowing = false;
    }

    public void setUserId(String userId) {
        Bundle args = new Bundle();
        args.putString("BundleUserId", userId);
        // Replaces the whole arguments bundle, so any arguments set before are dropped.
        setArguments(args);
    }

    public String getUserId() {
        // Requires setUserId (or other setArguments) to have run first, since getArguments is
        // otherwise null.
        return getArguments().getString("BundleUserId");
    }

    public void showLoadingDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString("DIALOG_RES", "");
            // Uses the activity's managed dialog id 8 with an empty resource string; skipped when
            // detached or finishing.
            getActivity().showDialog(8, bundle);
        }
    }

    /**
     * 等待对话框消失
     */
    public void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        // Clearing the field and removing managed dialogs 8 and 16 makes the next showDialog build
        // a fresh dialog.
        dialog = null;
        if (getActivity() != null) {
            getActivity().removeDialog(8);
            getActivity().removeDialog(16);
        }
    }

    /**
     * 创建Presenter的方法
     * @return presenter
     */
    protected abstract T createPresenter();
}
