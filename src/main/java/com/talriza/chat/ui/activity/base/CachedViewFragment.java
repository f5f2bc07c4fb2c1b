/*
 * Dialog fragment base that builds its view once per fragment instance and hands that same view
 * back each time the view is recreated, first detaching it from any parent it still has.
 */
package com.talriza.chat.ui.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.presenter.BasePresenter;

public abstract class CachedViewFragment<V, T extends BasePresenter<V>> extends BasePresenterDialogFragment<V, T> {

    private View cachedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView runs only on the first call, so later calls reuse the earlier hierarchy and
        // ignore the new inflater, container and saved state.
        if (cachedView == null) {
            cachedView = createView(inflater, container, savedInstanceState);
        }

        // A View can have only one parent, so it is removed from its old container before being
        // returned for reattachment.
        if (cachedView.getParent() != null) {
            ((ViewGroup) cachedView.getParent()).removeView(cachedView);
        }

        return cachedView;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
