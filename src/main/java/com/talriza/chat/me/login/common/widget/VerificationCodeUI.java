/*
 * Compound view for entering a verification code, made of an input field, a button that requests a
 * code, and an error line. Every text event is forwarded to an optional external TextWatcher, and
 * any edit clears the shown error. The button goes through sendCode, which asks the
 * VerificationCodeViewModel to send and moves focus to the input. Callers push results into
 * handleResult, which picks an error message and resets the button. They push countdown states
 * into refreshCountdown, which locks or unlocks the button and sets its label. Error display and
 * clearing are both reported back to the view model.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.login.verification.VerificationCodeViewModel;
import com.talriza.chat.me.login.verification.bean.VerificationBean;

public class VerificationCodeUI extends FrameLayout implements View.OnClickListener {

    private EditText inputView;
    private TextView getCodeButton;
    private VerificationCodeViewModel viewModel;
    private TextWatcher externalWatcher;

    private View errorLayout;
    private TextView errorTips;
    /**
     * When false, error text is still stored in errorTips but the error layout stays hidden;
     * getCodeErrorTips then returns that stored text.
     */
    private boolean canShowError = true;

    /**
     * True while applyCountdown has the button locked; setCodeBtnEnabled leaves the button alone
     * while it is set.
     */
    private boolean codeCountingDown;

    public VerificationCodeUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.me_login_widget_phone_verification, this);
        inputView = findViewById(R.id.input_verification_code);
        getCodeButton = findViewById(R.id.btn_get_code);
        errorLayout = findViewById(R.id.error_layout);
        errorTips = findViewById(R.id.error_tips);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (externalWatcher != null) {
                    externalWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (externalWatcher != null) {
                    externalWatcher.onTextChanged(s, start, before, count);
                }
                // Any edit, including clearInput and setInput, hides the current error.
                clearError();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (externalWatcher != null) {
                    externalWatcher.afterTextChanged(s);
                }
            }
        });

        getCodeButton.setOnClickListener(this);
        // Starts with the shared instance; setViewModel may replace it later.
        viewModel = VerificationCodeViewModel.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                // With a null view model the click does nothing and no event is reported.
                if (viewModel != null) {
                    sendCode();
                    EventReporter.reportEventDefault(100093);
                }
                break;
        }
    }

    private void sendCode() {
        viewModel.notifySendResult();
        inputView.requestFocus();
        clearError();
    }

    public void setTextWatcher(TextWatcher watcher) {
        externalWatcher = watcher;
    }

    public void setViewModel(VerificationCodeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public String getInputCode() {
        if (inputView == null) {
            return null;
        }
        return inputView.getText().toString();
    }

    public void handleResult(VerificationBean bean) {
        // Only errorCode -1 counts as a failure and goes to handleErrorCode; a null bean or any
        // other errorCode just clears the error.
        if (bean == null || bean.errorCode != -1) {
            clearError();
        } else {
            handleErrorCode(bean);
        }
    }

    /**
     * Focus listeners are attached to the input field rather than this container, so callers see
     * focus changes of the code field.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        if (inputView != null) {
            inputView.setOnFocusChangeListener(l);
        }
    }

    public EditText getEditView() {
        return inputView;
    }

    public String getCodeErrorTips() {
        // Returns the stored error text when it is on screen or when display is suppressed,
        // otherwise an empty string.
        if (errorLayout.getVisibility() == View.VISIBLE || !canShowError) {
            return errorTips.getText().toString();
        } else {
            return "";
        }
    }

    public void setCanShowError(boolean canShowError) {
        this.canShowError = canShowError;
    }

    /**
     * The view model is notified before the canShowError check, so it hears about the error even
     * when nothing is shown.
     */
    private void showErrorResId(int errRes) {
        if (viewModel != null) {
            viewModel.notifyErrorShown();
        }
        errorTips.setText(errRes);
        if (!canShowError) {
            return;
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same flow as showErrorResId, but with a literal message instead of a string resource.
     */
    private void showErrorText(String errTips) {
        if (viewModel != null) {
            viewModel.notifyErrorShown();
        }
        errorTips.setText(errTips);
        if (!canShowError) {
            return;
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void clearError() {
        errorTips.setText("");
        errorLayout.setVisibility(View.GONE);
        if (viewModel != null) {
            viewModel.notifyErrorCleared();
        }
    }

    /**
     * Dispatches on bean.status, not errorCode. Every case except 210205 calls startCountdown,
     * which re-enables the button. 210200 and 210201 do that without showing an error. Unlisted
     * statuses show bean.errorMsg, or a generic string when it is empty.
     */
    private void handleErrorCode(VerificationBean bean) {
        int errCode = bean.status;
        switch (errCode) {
            case 210099:
                startCountdown(bean);
                showErrorResId(R.string.something_wrong);
                break;

            case 210204:
                startCountdown(bean);
                showErrorResId(R.string.option_max);
                break;

            case 210203:
                startCountdown(bean);
                showErrorResId(R.string.operation_too_frequent);
                break;
            case 210202:
                startCountdown(bean);
                showErrorResId(R.string.me_bind_phone_exist);
                break;
            case 210205:
                showErrorResId(R.string.input_right_code);
                break;
            case 210200:
                startCountdown(bean);
                break;
            case 210201:
                startCountdown(bean);
                break;
            default:
                startCountdown(bean);
                String errMsg = bean.errorMsg;
                if (TextUtils.isEmpty(errMsg)) {
                    showErrorResId(R.string.unknown_error);
                } else {
                    showErrorText(bean.errorMsg);
                }
                break;
        }
    }

    /**
     * Sets the retry label, enables the button and asks the view model to cancel the countdown for
     * this bean; it does not start a countdown itself.
     */
    private void startCountdown(VerificationBean verificationBean) {
        getCodeButton.setText(R.string.get_code_regain);
        enableCodeButton(true);
        if (viewModel != null) {
            viewModel.cancelCountDown(verificationBean);
        }
    }

    /**
     * errorCode2 > 0 means a countdown is running: the button is locked and its label is
     * get_code_regain_s formatted with that value.
     */
    private void applyCountdown(VerificationBean countDown) {
        if (countDown.errorCode2 <= 0) {
            // With no countdown running, sendCount picks the state. -1 shows get_code and locks
            // the button. 0 restores get_code_init. Any other value up to 1, including values
            // below -1, goes through startCountdown. Values above 1 only set the retry label.
            if (countDown.sendCount == -1) {
                getCodeButton.setText(R.string.get_code);
                codeCountingDown = true;
                enableCodeButton(false);
            } else if (countDown.sendCount == 0) {
                resetCodeButton();
                codeCountingDown = false;
                enableCodeButton(true);
            } else if (countDown.sendCount <= 1) {
                startCountdown(countDown);
                codeCountingDown = false;
                enableCodeButton(true);
            } else {
                getCodeButton.setText(R.string.get_code_regain);
                codeCountingDown = false;
                enableCodeButton(true);
            }
        } else {
            codeCountingDown = true;
            enableCodeButton(false);
            String text = getResources().getString(R.string.get_code_regain_s, countDown.errorCode2);
            getCodeButton.setText(text);
        }
    }

    public void clearInput() {
        inputView.setText("");
    }

    public void setInput(String text) {
        inputView.setText(text);
    }

    private void enableCodeButton(boolean enabled) {
        getCodeButton.setEnabled(enabled);
    }

    /**
     * Outside enable or disable requests are ignored while codeCountingDown is true, so they
     * cannot unlock the button mid-countdown.
     */
    public void setCodeBtnEnabled(boolean enabled) {
        if (!codeCountingDown) {
            getCodeButton.setEnabled(enabled);
        }
    }

    public void refreshCountdown(VerificationBean countDown) {
        applyCountdown(countDown);
    }

    public void resendCode() {
        sendCode();
    }

    public void requestInputFocus() {
        if (inputView != null) {
            // Posting runs focusInput on the input's queue after the work already pending there.
            inputView.post(this::focusInput);
        }
    }

    private void focusInput() {
        inputView.requestFocus();
    }

    public void resetCodeButton() {
        if (getCodeButton != null) {
            getCodeButton.setText(R.string.get_code_init);
            enableCodeButton(true);
        }
    }
}
