package com.talriza.chat.camera.recorder.common.util;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.base.util.NoDoubleClickListener;

/**
 * Base type for compose screens; a NoDoubleClickListener that may share a ClickFilter given
 * by its owner.
 */
public abstract class ComposeBaseViewModel extends NoDoubleClickListener {

    public ComposeBaseViewModel(Lifecycle lifecycleOwner) {
        super(lifecycleOwner);
    }

    private ClickFilter clickFilter;

    public ComposeBaseViewModel(ClickFilter clickFilter) {
        super((Lifecycle) null);
        this.clickFilter = clickFilter;
    }

    /** With a shared filter given, that filter decides; otherwise the listener's own one. */
    @Override
    public void onClick(View v) {
        if (clickFilter == null) {
            super.onClick(v);
        } else if (!clickFilter.isFastClick(v)) {
            onNoDoubleClick(v);
        }
    }
}
