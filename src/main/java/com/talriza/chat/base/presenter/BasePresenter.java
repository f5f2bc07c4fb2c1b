package com.talriza.chat.base.presenter;

import androidx.lifecycle.i_2;
import androidx.lifecycle.p;

import com.talriza.chat.base.log.LogUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Holds its view only weakly, so a presenter that outlives the view does not keep it alive;
 * callers must expect a null view.
 */
public abstract class BasePresenter<T> implements PresenterLifecycle {
    private String tag = "BasePresenter";
    protected Reference<T> viewRef;


    public void attachView(T view) {
        this.viewRef = new WeakReference<>(view);
        // The log tag becomes the concrete subclass name once a view is attached.
        tag = getClass().getSimpleName();
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * False both after detachView and once the view has been garbage collected.
     */
    protected boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    protected T getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public void onCreate(p owner) {
        LogUtils.logInfoWithTag(tag, "onCreate");
    }

    /**
     * Subclasses free resources in onRelease, which runs here after the destroy log.
     */
    public void onDestroy(p owner) {
        LogUtils.logInfoWithTag(tag, "onDestroy");
        onRelease();
    }

    protected void onRelease() {
    }

    public void onStateChanged(p source, i_2.a_2 event) {
    }
}
