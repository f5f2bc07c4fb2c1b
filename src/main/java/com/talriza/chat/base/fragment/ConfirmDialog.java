/*
 * Builds a centred two-button confirmation dialog from dialog_confim_layout and routes the taps to
 * a ConfirmListener. showConfirm and showMessage each inflate a new view, wire both buttons to
 * call onLeftClick or onRightClick, and size the window from the screen width. The back key and
 * cancel, such as a touch outside, both go through dispatchResult, which reports left or right
 * according to backOnLeft. Each show method replaces the previous content view and the previous
 * key and cancel listeners.
 */
package com.talriza.chat.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;

/**
 * 确认框
 */

public class ConfirmDialog extends Dialog {
    /**
     * Set by either show method; styleRightButton does nothing until it is.
     */
    Context context;
    /**
     * leftText and rightText are used only by showMessage, and leftButton and rightButton only by
     * showConfirm; both pairs look up the same tv_left and tv_right ids.
     */
    TextView leftText;
    TextView rightText;

    Button leftButton;
    Button rightButton;

    /**
     * Chooses which listener callback the back key and cancel report. It is true by default, so
     * they count as a left click.
     */
    private boolean backOnLeft = true;


    public ConfirmDialog setBackOnLeft(boolean backOnLeft) {
        this.backOnLeft = backOnLeft;
        return this;
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        // A touch outside cancels the dialog, which fires the cancel listener set by the show
        // methods.
        setCanceledOnTouchOutside(true);
    }

    public void styleRightButton() {
        // rightButton is set only by showConfirm, so after showMessage alone this call has no
        // effect.
        if (rightButton != null && context != null) {
            rightButton.setBackgroundResource(R.drawable.dialog_selector);
            rightButton.setTextColor(context.getResources().getColor(R.color.color_666666));
        }
    }

    public void showConfirm(final Context context, int message, int left, int right, final ConfirmListener listener) {
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.dialog_confim_layout, null);

        TextView msg = (TextView) mView.findViewById(R.id.tv_msg);
        // A zero resource id keeps the text defined in the layout.
        if (0 != message) {
            msg.setText(context.getString(message));
        }
        leftButton = (Button) mView.findViewById(R.id.tv_left);
        if (0 != left) {
            leftButton.setText(context.getString(left));
        }

        rightButton = (Button) mView.findViewById(R.id.tv_right);
        if (0 != right) {
            rightButton.setText(context.getString(right));
        }

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onLeftClick();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onRightClick();
                }
            }
        });

        // Returning true consumes the back key so the dialog's default cancel does not run; the
        // result is reported through dispatchResult instead.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ConfirmDialog.this.dismiss();
                    dispatchResult(listener);
                    return true;
                }
                return false;
            }
        });
        // Cancel from an outside touch reports the same result as the back key.
        setOnCancelListener(dialog -> onCancelSimple(listener, dialog));
        mView.setMinimumWidth(DeviceUtils.getScreenWidthByRatio(context, 0.8f));
        setContentView(mView);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BaseCustomDialog);
        WindowManager.LayoutParams wmParams = window.getAttributes();
        // The window width is the screen width divided by 1.1, so a 1080 px screen gives 981 px;
        // the height wraps the content.
        wmParams.width = (int) (DeviceUtils.getScreenWidth(context) / 1.1);
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmParams);
    }

    private void onCancelSimple(ConfirmListener listener, DialogInterface dialog) {
        dispatchResult(listener);
    }


    /**
     * Resolves the message string id before delegating to showMessage.
     */
    public void showMessageById(Context context, int title, int message, int left, int right, int type, final ConfirmListener listener) {
        showMessage(context, title, context.getString(message), left, right, type, listener);
    }

    public void showMessage(final Context context, int title, String message, int left, int right, int type, final ConfirmListener listener) {
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.dialog_confim_layout, null);

        TextView msg = (TextView) mView.findViewById(R.id.tv_msg);
        TextView titleText = (TextView) mView.findViewById(R.id.tv_title);
        // The message and title views are made visible only when supplied; a null message or a
        // zero title leaves the layout's visibility unchanged.
        if (null != message) {
            msg.setVisibility(View.VISIBLE);
            msg.setText(message);
        }
        if (0 != title) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(context.getString(title));
        }
        leftText = (TextView) mView.findViewById(R.id.tv_left);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) leftText.getLayoutParams();
        // Each button gets the screen width divided by 3.21, so a 1080 px screen gives 336 px.
        layoutParams1.width = (int) (DeviceUtils.getScreenWidth(context) / 3.21);
        leftText.setLayoutParams(layoutParams1);

        if (0 != left) {
            leftText.setText(context.getString(left));
        }

        rightText = (TextView) mView.findViewById(R.id.tv_right);
        if (0 != right) {
            rightText.setText(context.getString(right));
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightText.getLayoutParams();
        layoutParams.width = (int) (DeviceUtils.getScreenWidth(context) / 3.21);
        rightText.setLayoutParams(layoutParams);
        leftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onLeftClick();
                }
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right button closes the dialog only while a network is connected, but the
                // listener is called either way, so a caller can react to an offline tap while the
                // dialog stays open.
                if (NetworkUtils.isNetworkConnected(context)) {
                    dismiss();
                }

                if (null != listener) {
                    listener.onRightClick();
                }
            }
        });

        // Type 2 highlights and bolds the right button and type 1 the left; any other value
        // highlights neither.
        if (type == 2) {
            rightText.setSelected(true);
            rightText.setTypeface(null, Typeface.BOLD);
        } else if (type == 1) {
            leftText.setSelected(true);
            leftText.setTypeface(null, Typeface.BOLD);
        }

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ConfirmDialog.this.dismiss();
                    dispatchResult(listener);
                    return true;
                }
                return false;
            }
        });
        setOnCancelListener(dialog -> onCancel(listener, dialog));
        mView.setMinimumWidth(DeviceUtils.getScreenWidthByRatio(context, 0.8f));
        setContentView(mView);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BaseCustomDialog);
        WindowManager.LayoutParams wmParams = window.getAttributes();
        // Narrower than showConfirm: the screen width divided by 1.29, so a 1080 px screen gives
        // 837 px.
        wmParams.width = (int) (DeviceUtils.getScreenWidth(context) / 1.29);
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmParams);
    }

    private void onCancel(ConfirmListener listener, DialogInterface dialog) {
        dispatchResult(listener);
    }

    /**
     * Shared result for back and cancel; with a null listener nothing happens.
     */
    private void dispatchResult(ConfirmListener listener) {
        if (listener != null) {
            if (backOnLeft) {
                listener.onLeftClick();
            } else {
                listener.onRightClick();
            }
        }
    }

    /**
     * Callbacks for the two buttons, also used for back and cancel through backOnLeft.
     */
    public interface ConfirmListener {
        void onLeftClick();

        void onRightClick();
    }
}
