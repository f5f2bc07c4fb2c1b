/*
 * DialogFragment holding a message and a horizontal bar out of 100. Setters store values in fields
 * and also push them to the views once onCreateDialog has built them, so they work before or after
 * showing. A cancel button (style 0) and any cancel of the dialog itself both cancel the AsyncTask
 * given through setTask, with interruption.
 */
package com.talriza.chat.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the progress (0..100) of a video download or compose. Cancelling it cancels the task it
 * was given.
 */
public class DownloadProgressDialog extends DialogFragment {

    /** 0: download with a cancel button; 1: compose, no cancel. */
    private int style;
    private AsyncTask<?, ?, ?> task;
    private ProgressBar progressBar;
    private TextView messageView;
    private int progress;
    private String message;

    /**
     * Read only in onCreateDialog, so set the style before showing.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setTask(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * The bar's maximum is 100, and ProgressBar clamps values outside 0..100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setProgressValue(int progress) {
        setProgress(progress);
    }

    /** Closes the dialog; with cancelTask false the running task is left alone. */
    public void dismissDialog(boolean allowStateLoss) {
        // Without a fragment manager (never shown or already removed) there is nothing to dismiss.
        // allowStateLoss picks dismissAllowingStateLoss, which can be used after the host has
        // saved its state.
        if (getFragmentManager() == null) {
            return;
        }
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        messageView = new TextView(requireContext());
        messageView.setTextColor(Color.DKGRAY);
        if (message != null) {
            messageView.setText(message);
        }
        layout.addView(messageView);
        // The horizontal style gives a determinate bar; the default ProgressBar style is an
        // indeterminate spinner.
        progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(layout);
        if (style == 0) {
            // A button click dismisses the dialog without calling onCancel, so the task is
            // cancelled here as well.
            builder.setNegativeButton(android.R.string.cancel, (d, which) -> {
                if (task != null) {
                    task.cancel(true);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back press or a touch outside cancels the dialog; the task is cancelled whatever the
        // style.
        super.onCancel(dialog);
        if (task != null) {
            task.cancel(true);
        }
    }
}
