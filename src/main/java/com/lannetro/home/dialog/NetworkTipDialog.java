/*
 * Fragment that shows a network tip message with a close button. The message is copied into the
 * msg TextView only in onViewCreated, so setMessage must be called before the view is created; a
 * later call changes the field but not the text on screen. Tapping close calls the inherited
 * loadDataSafely, and onDestroyView empties the cache map.
 */
package com.lannetro.home.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseRootFragment;

import java.util.HashMap;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class NetworkTipDialog extends BaseRootFragment {
    private HashMap cache;
    private String message;
    private TextView messageView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // Inflating with a null parent leaves the view unattached, and the root element's XML
        // layout params are not applied.
        return layoutInflater.inflate(R.layout.home_network_tip_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.messageView = (TextView) view.findViewById(R.id.msg);
        String text = this.message;
        if (text != null) {
            TextView textView = this.messageView;
            if (textView != null) {
                textView.setText(text);
            }
        }
        ((ImageView) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NetworkTipDialog.this.loadDataSafely();
            }
        });
    }

    public final void setMessage(String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        this.message = msg;
    }

    /**
     * Does nothing when the map was never created.
     */
    public void clearCache() {
        HashMap hashMap = this.cache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
