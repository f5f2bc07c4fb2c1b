/*
 * Inflates a guide layout from a ViewStub the first time it is shown and toggles its visibility
 * afterwards, sending event code 1 to the shared EventCallback when the guide's action button is
 * tapped. The inflated flag records whether the guide is currently showing: hide() clears it, so
 * the next show() skips the stub and registers a new click listener on the button it already
 * holds.
 */
package com.lannetro.downloadstatus.simple.fragment.login;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;


import com.lannetro.status.R;
import com.talriza.chat.base.fragment.EventCallback;
import com.talriza.chat.base.util.NoDoubleClickListener;

public final class GuideHolder {
    private EventCallback callback;
    private Button actionButton;
    private View inflatedView;
    private final ViewStub viewStub;
    private boolean inflated;

    public GuideHolder(View parentView, EventCallback commonCallbackListener) {
        viewStub = parentView.findViewById(R.id.vs_guide_layout);
        callback = commonCallbackListener;
    }

    public final void show() {
        if (inflated) {
            if (null != inflatedView) {
                inflatedView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // A ViewStub leaves its parent once it has been inflated, so this check prevents a second
        // inflate() after hide(); inflatedView and actionButton keep their earlier values.
        if (viewStub.getParent() != null) {
            inflatedView = viewStub.inflate();
            actionButton = (null == inflatedView) ? null : inflatedView.findViewById(R.id.bt_action);
        }
        if (null != actionButton) {
            actionButton.setOnClickListener(new NoDoubleClickListener(null) {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (null != callback) {
                        callback.onEvent(1, 0, null);
                    }
                }
            });
        }
        inflated = true;
        if (null != inflatedView) {
            inflatedView.setVisibility(View.VISIBLE);
        }
    }


    public final void hide() {
        if (!inflated) {
            return;
        }
        if (null != inflatedView) {
            inflatedView.setVisibility(View.GONE);
        }
        inflated = false;
    }
}
