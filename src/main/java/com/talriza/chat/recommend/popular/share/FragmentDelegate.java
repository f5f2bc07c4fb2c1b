/*
 * Gives subclasses the context, activity, lifecycle, fragment manager and resources of the
 * fragment they hold, plus toast and login-prompt helpers. The getters that read fragment directly
 * return null while it is unset. getString, showToastRes and getResources call methods on
 * getContext() straight away, so they need an attached fragment.
 */
package com.talriza.chat.recommend.popular.share;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;

abstract class FragmentDelegate {
    protected Fragment fragment;
    protected int index;


    protected String getString(int id) {
        return getContext().getString(id);
    }

    protected void showToastRes(int id) {
        showToast(getContext().getString(id));
    }

    protected void showToast(String message) {
        ToastHelper.getInstance().showToast(getContext(), message);
    }

    protected Lifecycle getLifecycle() {
        return fragment == null ? null : fragment.getLifecycle();
    }

    protected Context getContext() {
        return fragment == null ? null : fragment.getContext();
    }


    protected FragmentActivity getActivity() {
        return fragment == null ? null : fragment.getActivity();
    }

    protected FragmentManager getFragmentManager() {
        return fragment == null ? null : fragment.getFragmentManager();
    }

    protected Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Passes the message to LoginLauncher.requireLogin with getActivity(), which is null while
     * fragment is unset.
     */
    protected void showMessage(String message) {
        LoginLauncher.requireLogin(getActivity(), message);
    }


}
