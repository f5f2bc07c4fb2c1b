package com.talriza.chat.camera.recorder.common.util;

import androidx.lifecycle.i_2;

import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.base.util.NoDoubleClickListener;

/**
 * Base type for compose screens; adds nothing to NoDoubleClickListener beyond its two
 * constructors.
 */
public abstract class ComposeBaseViewModel extends NoDoubleClickListener {

    public ComposeBaseViewModel(i_2 lifecycleOwner) {
        super(lifecycleOwner);
    }

    public ComposeBaseViewModel(ClickFilter clickFilter) {
        super(clickFilter);
    }
}
