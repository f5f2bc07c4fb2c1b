/*
 * Base for presenters that reach their view through a weak reference and log create and destroy
 * events when they observe a lifecycle. Until attachView runs, and after detachView or after the
 * view is collected, getView returns null, so subclasses check isViewAttached first. Cleanup goes
 * in onRelease, which onDestroy calls after logging.
 */
package com.talriza.chat.base.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.talriza.chat.base.log.LannetroLog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> implements PresenterLifecycle {
    /**
     * Replaced with the subclass's simple name on attachView, so log lines name the concrete
     * presenter.
     */
    private String tag = "BasePresenter";
    protected Reference<T> viewRef;


    public void attachView(T view) {
        this.viewRef = new WeakReference<>(view);
        tag = getClass().getSimpleName();
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    protected boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    protected T getView() {
        return viewRef == null ? null : viewRef.get();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(LifecycleOwner owner) {
        LannetroLog.logInfoWithTag(tag, "onCreate");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner) {
        LannetroLog.logInfoWithTag(tag, "onDestroy");
        onRelease();
    }

    protected void onRelease() {
    }

    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }
}
