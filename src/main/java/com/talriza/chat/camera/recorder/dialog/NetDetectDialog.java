/*
 * Wraps an AlertDialog that shows the progress of an automatic network detection, then a completed
 * state. The caller builds it from a fragment, calls show to display it and attach the key and
 * button handlers, and feeds progress through updateProgress. Once progress reaches 100, the bar
 * gives way to a completion icon with OK and result buttons. Back goes to an optional
 * OnBackPressedListener instead of closing the dialog. OK dismisses the dialog and passes a back
 * press to the host activity, while the close icon only dismisses it.
 */
package com.talriza.chat.camera.recorder.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lannetro.status.R;
import com.talriza.chat.widget.YuanProgressBar;

public class NetDetectDialog {
    private final AlertDialog dialog;
    private Activity activity;
    private YuanProgressBar progressBar;
    private TextView okButton;
    private View closeIcon;
    private TextView resultButton;
    private TextView guideView;
    private TextView detectTitleView;
    private ImageView completeIcon;
    private OnBackPressedListener detectListener;

    /**
     * The host activity is taken from the fragment at construction and kept for the back press
     * that the OK button triggers.
     */
    public NetDetectDialog(Fragment fragment){
        FragmentActivity activity = fragment.getActivity();
        dialog = new AlertDialog.Builder(activity, R.style.progressDialog).create();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_progress_net_detect, null);
        initViews(contentView);
        dialog.setView(contentView);
        this.activity = activity;
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.init();
        okButton = view.findViewById(R.id.btn_automatic_detection_ok);
        resultButton = view.findViewById(R.id.tv_view_result);
        guideView = view.findViewById(R.id.tv_automatic_detection_guide);
        detectTitleView = view.findViewById(R.id.tv_automatic_detection);
        completeIcon = view.findViewById(R.id.yuan_iv_complete);
        closeIcon = view.findViewById(R.id.iv_close);
    }

    public void setResultClickListener(View.OnClickListener listener) {
        resultButton.setOnClickListener(listener);
    }

    public void setDetectListener(OnBackPressedListener listener) {
        detectListener = listener;
    }

    public void updateProgress(int progress) {
        // Once the bar is hidden at completion, every later call is ignored, so the completed
        // state is applied only once.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(progress);
            // For example, 60 puts the bar at 60 with "60%", while 100 or more switches to the
            // completed texts and shows the OK and result buttons.
            if (progress < 100) {
                progressBar.setText(progress + "%");
            } else {
                progressBar.setVisibility(View.GONE);
                completeIcon.setVisibility(View.VISIBLE);
                detectTitleView.setText(R.string.completed);
                guideView.setText(R.string.automatic_detection_guide_complete);

                okButton.setVisibility(View.VISIBLE);
                resultButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The handlers are attached here rather than in the constructor, so back-key, OK and close
     * handling exist only after show has been called.
     */
    public void show() {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (detectListener != null) {
                        detectListener.onBack();
                    }
                    // The back key is consumed even when no listener is set, so it never dismisses
                    // the dialog by itself.
                    return true;
                }

                return false;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        // Only a showing dialog is dismissed, and an IllegalArgumentException from the dismiss
        // call is ignored so that a late dismiss does not crash.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignore) {

            }
        }
    }

    public interface OnBackPressedListener {
       public void onBack();
    }
}
