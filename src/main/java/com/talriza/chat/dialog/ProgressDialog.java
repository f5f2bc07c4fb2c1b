/*
 * Wraps an AlertDialog that shows a rotating loading image and, when cancelable, a cancel text.
 * Tapping that text, the dialog's own cancel event and the back key all lead to dismissAndNotify,
 * which dismisses the dialog and then calls the listener given at construction. The one-argument
 * constructor builds a non-cancelable dialog whose listener only logs.
 */
package com.talriza.chat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talriza.chat.base.AppResources;

public class ProgressDialog {

    private AlertDialog dialog;
    private ImageView progressImage;
    private RotateAnimation rotateAnimation;
    private TextView cancelView;
    private boolean cancelable;

    public ProgressDialog(Context context) {
        this(context, false, new DefaultCancelListener());
    }


    public ProgressDialog(Context context, boolean isCancelable, DialogInterface.OnCancelListener listener) {
        // Must be set before bindViews, which reads it to decide whether the cancel text is shown.
        this.cancelable = isCancelable;
        dialog = new AlertDialog.Builder(context, AppResources.ResStyle.Base_Theme_LargeDialog).create();
        View view = LayoutInflater.from(context).inflate(AppResources.ResLayout.base_dialog_progress, null);
        bindViews(view);
        dialog.setView(view);

        // All three cancel paths share one listener; the back key is handled even when cancelable
        // is false.
        cancelView.setOnClickListener(v -> ProgressDialog.this.handleCancelClick(listener, v));
        dialog.setOnCancelListener(dialog -> ProgressDialog.this.handleCancel(listener, dialog));
        dialog.setOnKeyListener((dialog, keyCode, event) -> ProgressDialog.this.handleKey(listener, dialog, keyCode, event));
    }


    private void handleCancelClick(DialogInterface.OnCancelListener listener, View view) {
        dismissAndNotify(listener);
    }

    private void handleCancel(DialogInterface.OnCancelListener listener, DialogInterface dialogInterface) {
        dismissAndNotify(listener);
    }

    private boolean handleKey(DialogInterface.OnCancelListener listener, DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true to consume the back key, so the dialog's default back handling does not run
        // as well.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismissAndNotify(listener);
            return true;
        }

        return false;

    }

    private void bindViews(View view) {
        progressImage = (ImageView) view.findViewById(AppResources.ResId.base_img_loading);
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(view.getContext(), AppResources.ResAnim.base_anim_rotate);
        cancelView = (TextView) view.findViewById(AppResources.ResId.tv_cancel);
        cancelView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }


    public void show() {
        dialog.show();
        // Touches outside the dialog never cancel it; the animation starts only when both the
        // image and the loaded animation are present.
        dialog.setCanceledOnTouchOutside(false);
        if (progressImage != null && rotateAnimation != null)
            progressImage.startAnimation(rotateAnimation);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            // An IllegalArgumentException from cancelling the animation or dismissing the dialog
            // is swallowed so the caller does not crash.
            try {
                rotateAnimation.cancel();
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private void dismissAndNotify(DialogInterface.OnCancelListener listener) {
        dismiss();
        // The listener receives the AlertDialog even though it has just been dismissed.
        if (listener != null && dialog != null) {
            listener.onCancel(dialog);
        }
    }

    /**
     * Used by the one-argument constructor; it only writes a debug log line on cancel.
     */
    private static class DefaultCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            Log.d("ProgressDialog", "onCancel");
        }
    }
}
