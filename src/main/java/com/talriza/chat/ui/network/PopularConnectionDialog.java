/*
 * Dialog-styled fragment that offers a jump to a home tab when the network is down. onCreate picks
 * a frameless dimmed style, and onCreateView removes the title and window background before
 * inflating the content. Both buttons dismiss the dialog; the connection button also reports an
 * event and navigates through ARouter.
 */
package com.talriza.chat.ui.network;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseRootFragment;
import com.talriza.chat.data.EventReporter;

public class PopularConnectionDialog extends BaseRootFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseCustomDialogDim);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = null;
            // Requested before any content is set, which window features require.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            window = getDialog().getWindow();
            if (window != null) {
                // A transparent window background lets only the inflated layout's own shape show.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.6f;
            }
        }

        View view = inflater.inflate(R.layout.fragment_network_error_popular, container, false);
        view.findViewById(R.id.close_popular_connection).setOnClickListener(v -> onCloseClicked(v));
        view.findViewById(R.id.popular_connection_btn).setOnClickListener(v -> onConnectionButtonClicked(v));

        return view;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onConnectionButtonClicked(View v) {
        dismiss();

        EventReporter.reportEventDefault(100139);
        Bundle bundle = new Bundle();
        // Stored as a Serializable Integer under "home_type", so the receiving screen must read it
        // with the same key and type.
        bundle.putSerializable("home_type", 3);
        ARouter.getInstance().build("/home/home_tab")
                .with(bundle)
                .navigation();
    }
}
