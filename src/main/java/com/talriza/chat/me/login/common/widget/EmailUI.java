/*
 * Email input widget that validates typed text without blocking the UI. Each text change is
 * forwarded to an optional external TextWatcher and schedules a delayed check on a private
 * HandlerThread. The check matches the regex and posts a message to a main-thread handler, which
 * shows or hides the error layout. The last checked text and its result are kept so that
 * isEmailValid can answer without matching again. Detaching from the window stops the thread and
 * drops both handlers.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.base.config.MonkeyUtils;

import java.util.regex.Pattern;

public class EmailUI extends FrameLayout implements Handler.Callback {

    private View errorLayout;
    private TextView errorTips;
    private EditText emailEdit;

    private HandlerThread checkThread;
    private Handler checkHandler;
    /**
     * Runs on the main thread. arg1 carries a string resource id: any positive value shows the
     * error layout with that text, and 0 hides it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (EmailUIMessage.MSG_DISPLAY_ERROR == msg.what) {
                if (null == errorLayout) {
                    return;
                }
                if (msg.arg1 > 0) {
                    if (errorLayout.getVisibility() != View.VISIBLE) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    errorTips.setText(msg.arg1);
                } else {
                    errorLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Accepts letters, digits, underscore, dot and hyphen before the @, and a domain that ends in
     * 2 to 6 letters.
     */
    private static final Pattern emailPattern = Pattern.compile(
            "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(.[a-zA-Z0-9-]+)*.[a-zA-Z]{2,6}$");
    /**
     * Written on the check thread by checkEmail and read by isEmailValid; they stay unchanged for
     * empty or over-long input.
     */
    private String lastChecked;
    private boolean lastValid;

    public EmailUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.me_login_widget_email_input, this);

        emailEdit = findViewById(R.id.email_et);
        errorLayout = findViewById(R.id.error_layout);
        errorTips = findViewById(R.id.error_tips);

        // The thread is created only here, and this class is the Handler.Callback, so checkEmail
        // runs on it.
        if (null == checkHandler) {
            checkThread = new HandlerThread("email_check");
            checkThread.start();
            checkHandler = new Handler(checkThread.getLooper(), this);
        }

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (null != externalWatcher) {
                    externalWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != externalWatcher) {
                    externalWatcher.onTextChanged(s, start, before, count);
                }
                // Only onTextChanged schedules a check, and it does so after the external watcher
                // has run.
                scheduleCheck();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != externalWatcher) {
                    externalWatcher.afterTextChanged(s);
                }
            }
        });
    }

    private void showErrorTip(int errorResId) {
        if (null != uiHandler) {
            uiHandler.sendMessage(uiHandler.obtainMessage(EmailUIMessage.MSG_DISPLAY_ERROR, errorResId, 0));
        }
    }

    private void hideErrorTip() {
        if (null != uiHandler) {
            uiHandler.sendMessage(uiHandler.obtainMessage(EmailUIMessage.MSG_DISPLAY_ERROR, 0, 0));
        }
    }

    // Debounces validation on the background thread
    private void scheduleCheck() {
        // Removing the pending message before posting again restarts the wait on every keystroke.
        // With the 400 ms delay, edits at 0, 200 and 500 ms give a single check at 900 ms. When
        // MonkeyUtils.isMonkey() is true the wait is 1000 ms.
        if (null != checkHandler) {
            checkHandler.removeMessages(EmailUIMessage.MSG_CHECK);
            checkHandler.sendEmptyMessageDelayed(EmailUIMessage.MSG_CHECK,
                    MonkeyUtils.isMonkey() ? 1000 : 400);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The handlers are set to null, so scheduleCheck and showErrorTip do nothing afterwards.
        // The thread is created only in initView, so a view that is attached again no longer
        // validates.
        if (null != checkThread) {
            checkThread.quit();
            checkThread = null;
        }

        if (null != checkHandler) {
            checkHandler.removeMessages(EmailUIMessage.MSG_CHECK);
            checkHandler.removeCallbacksAndMessages(null);
            checkHandler = null;
        }

        if (null != uiHandler) {
            uiHandler.removeMessages(EmailUIMessage.MSG_DISPLAY_ERROR);
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    private void checkEmail() {
        // Runs on the email_check thread and reports only through uiHandler; empty text just hides
        // the tip.
        String email = emailEdit == null ? null : emailEdit.getText().toString();
        if (email == null || email.isEmpty()) {
            hideErrorTip();
            return;
        }

        // Text over 80 characters fails before the regex runs and is not cached, so isEmailValid
        // matches such text itself.
        if (email.length() > 80) {
            showErrorTip(R.string.error_email_format);
            return;
        }
        boolean isPass = emailPattern.matcher(email).matches();
        lastChecked = email;
        lastValid = isPass;
        if (!isPass) {
            showErrorTip(R.string.error_email_format);
        } else {
            hideErrorTip();
        }
    }

    private TextWatcher externalWatcher;

    public void setTextWatcher(TextWatcher textWatcher) {
        this.externalWatcher = textWatcher;
    }

    public boolean isEmailValid() {
        String email = emailEdit.getText().toString();
        // Reuses the cached answer when the text equals the last checked text. Otherwise it
        // returns false when MonkeyUtils.isMonkey() is true, and else matches the regex on the
        // calling thread. Empty text is never answered from the cache.
        if (!TextUtils.isEmpty(lastChecked) && TextUtils.equals(lastChecked, email)) {
            return lastValid;
        }
        if (MonkeyUtils.isMonkey()) {
            return false;
        }
        return emailPattern.matcher(email).matches();
    }

    /**
     * Checks the visibility of the errorTips view itself, not of errorLayout, which is the view
     * uiHandler toggles.
     */
    public String getErrorTip() {
        if (errorTips.getVisibility() == View.VISIBLE) {
            return errorTips.getText().toString();
        }
        return null;
    }

    public String getEmail() {
        return emailEdit.getText().toString();
    }

    /**
     * Null becomes empty text. setText fires the watcher, so a new check is scheduled.
     */
    public void setInputEmail(String email) {
        if (null == email) {
            email = "";
        }
        emailEdit.setText(email);
    }

    public void requestFocusDelayed() {
        if (null != emailEdit) {
            // Posting defers the focus request until the EditText's message queue reaches it,
            // instead of running it during the caller's own pass.
            emailEdit.post(() -> focusInput());
        }
    }

    private void focusInput() {
        emailEdit.requestFocus();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (EmailUIMessage.MSG_CHECK == msg.what) {
            checkEmail();
        }
        return true;
    }

    private static class EmailUIMessage {
        public static final int MSG_CHECK = 11;
        public static final int MSG_DISPLAY_ERROR = 12;
    }
}
