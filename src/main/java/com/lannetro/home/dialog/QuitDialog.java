/*
 * Centred dialog that asks the user whether to quit, with close, continue and quit controls. The
 * constructor inflates the layout, binds the views and styles the window, so the dialog is
 * complete before showFileSize fills in the tip text and shows it. Clicks go to an optional
 * QuitDialogListener; when no listener is set, every control just dismisses the dialog.
 */
package com.lannetro.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lannetro.status.R;

import java.text.DecimalFormat;

public class QuitDialog extends Dialog implements View.OnClickListener {
    private ImageView closeView;
    private QuitDialogListener listener;
    private TextView continueView;
    private TextView quitView;
    private TextView tipsView;

    public QuitDialog(Context context) {
        super(context);
        initDialog();
    }

    /**
     * Divides size by 1024 and formats the result with one decimal place and at least one integer
     * digit: 1536 gives "1.5", 512 gives "0.5" and 2048 gives "2.0". The result becomes the
     * argument of the tips string, and the dialog is shown at once.
     */
    public void showFileSize(int size) {
        String sizeText = new DecimalFormat("##0.0").format(size / 1024.0f);
        SpannableString spannableString = new SpannableString(getContext().getString(R.string.home_quit_tips, sizeText));
        // Colours only the first sizeText.length() characters, so the tips string must begin with
        // the size argument.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_fe712a)), 0, sizeText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.tipsView.setText(spannableString);
        show();
    }

    private void initDialog() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.home_quit_dialog, null);
        setContentView(inflate);
        bindViews(inflate);
        setWindowStyle();
    }

    private void bindViews(View view) {
        this.tipsView = (TextView) view.findViewById(R.id.tv_tips);
        this.closeView = (ImageView) view.findViewById(R.id.iv_close);
        this.quitView = (TextView) view.findViewById(R.id.tv_quit);
        this.continueView = (TextView) view.findViewById(R.id.tv_continue);
        this.closeView.setOnClickListener(this);
        this.quitView.setOnClickListener(this);
        this.continueView.setOnClickListener(this);
        // Only the controls close the dialog by tap, and a touch outside it is ignored. The back
        // key still cancels it, because Dialog is cancelable by default.
        setCanceledOnTouchOutside(false);
    }

    private void setWindowStyle() {
        Window window = getWindow();
        if (window != null) {
            // The transparent background lets the layout's own shape show.
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View view) {
        // Close and continue share one path. When a listener is set, the dialog is passed to it
        // and is not dismissed here, so the listener must dismiss it if the dialog should close.
        if (view == this.closeView || view == this.continueView) {
            QuitDialogListener quitDialogListener = this.listener;
            if (quitDialogListener == null) {
                dismiss();
                return;
            } else {
                quitDialogListener.onContinueClick(this);
                return;
            }
        }
        if (view == this.quitView) {
            QuitDialogListener quitDialogListener = this.listener;
            if (quitDialogListener == null) {
                dismiss();
            } else {
                quitDialogListener.onQuitClick(this);
            }
        }
    }

    public void setListener(QuitDialogListener quitDialogListener) {
        this.listener = quitDialogListener;
    }

    public interface QuitDialogListener {
        void onContinueClick(Dialog dialog);

        void onQuitClick(Dialog dialog);
    }
}
