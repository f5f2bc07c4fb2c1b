/*
 * Shows a full-screen, transparent, undimmed progress dialog. The constructor sets up the window
 * and inflates dialog_progress, and updateProgress then drives the round progress bar and its
 * percent label. A back press goes to an optional click listener, which is passed the close icon
 * as the clicked view; with no listener set, the dialog cancels as usual.
 */
package com.talriza.chat.camera.recorder.activity.progress;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannetro.status.R;
import com.talriza.chat.widget.YuanProgressBar;

/**
 * 全屏透明的进度弹框，显示百分比进度和关闭按钮。
 */
public class ProgressDialog extends Dialog {

    protected Context context;
    private ImageView closeIcon;
    private YuanProgressBar progressBar;
    private TextView progressText;
    private TextView cancelView;
    private View.OnClickListener backClickListener;

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.context = context;
        setupView(context);
    }

    private void setupView(@NonNull Context context) {
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Plain assignment replaces every flag the window already had. FLAG_NOT_TOUCH_MODAL
            // lets touches outside the window reach the windows behind it, and
            // FLAG_WATCH_OUTSIDE_TOUCH still reports those touches to this window.
            attributes.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // This request comes before setContentView below, because a window only accepts
            // feature requests before its content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setPadding(0, 0, 0, 0);
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0);
            // Touches outside the dialog never close it, but the back key can.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(true);
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        setContentView(contentView);
        progressBar = contentView.findViewById(R.id.yuan_progress_bar);
        closeIcon = contentView.findViewById(R.id.yuan_iv_close);
        progressText = contentView.findViewById(R.id.yuan_txt_progress);
        cancelView = contentView.findViewById(R.id.tv_cancel);
        closeIcon.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetTextI18n")
    public void updateProgress(int progress) {
        if (null != progressBar) {
            progressBar.setProgress(progress);
            progressBar.setText(progress + "%");
        }
    }


    @Override
    public void onBackPressed() {
        if (null != backClickListener) {
            backClickListener.onClick(closeIcon);
        } else {
            super.onBackPressed();
        }
    }
}
