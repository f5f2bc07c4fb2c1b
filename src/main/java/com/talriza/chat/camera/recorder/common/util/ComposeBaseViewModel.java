package com.talriza.chat.camera.recorder.common.util;

import androidx.lifecycle.Lifecycle;

import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.base.util.NoDoubleClickListener;

/**
 * Base type for compose screens; adds nothing to NoDoubleClickListener beyond its two
 * constructors.
 */
public abstract class ComposeBaseViewModel extends NoDoubleClickListener {

    public ComposeBaseViewModel(Lifecycle lifecycleOwner) {
        super(lifecycleOwner);
    }

    public ComposeBaseViewModel(ClickFilter clickFilter) {
        super(clickFilter);
    }
}
