/*
 * Shows the password input for login and forwards user actions to the activity-scoped
 * LoginPwdViewModel. Text edits re-check the password length to enable the next button. Next
 * submits the hashed password, or first asks for confirmation in the special login mode. The
 * forgot-password link asks the view model for verification, which LoginPwdActivity turns into a
 * code screen. Error messages and password resets come back from the view model and are written
 * into the input widget.
 */
package com.talriza.chat.me.login.login.pwd;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.widget.PhonePwdUI;
import com.talriza.chat.util2.ViewAnimator;

public class LoginPwdFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    private LoginPwdViewModel viewModel;

    private PhonePwdUI pwdInput;
    private View nextButton;

    public static BaseFragment newInstance() {
        return new LoginPwdFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_login_fragment_login_pwd, container, false);
        pwdInput = view.findViewById(R.id.email_login_pwd);
        pwdInput.setTextWatcher(this);
        pwdInput.setHint(getString(R.string.me_login_pwd_ruls));
        pwdInput.requestInputFocus();
        nextButton = view.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.email_forget_pwd).setOnClickListener(this);
        view.findViewById(R.id.bg_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Keyed to the activity, so this is the instance LoginPwdActivity created and filled
            // with loginInfo; observers end with this fragment's view.
            viewModel = new ViewModelProvider(activity, new LoginViewModelFactory(activity.getApplication())).get(LoginPwdViewModel.class);
            viewModel.getMessageData().observe(getViewLifecycleOwner(), msg -> setPwdError(msg));
            viewModel.getPwdState().observe(getViewLifecycleOwner(), status -> fillPassword(status));
        }
    }

    private void setPwdError(String msg) {
        if (pwdInput != null) {
            pwdInput.setError(msg);
        }
    }

    @Override
    protected boolean needPvLog() {
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateNextButton();
    }

    @Override
    public void onClick(View v) {
        // A click that isFastDoubleClick reports for the 1000 ms window is dropped for every
        // target, the background tap included.
        if (DeviceUtils.isFastDoubleClick(v, 1000)) {
            return;
        }

        switch (v.getId()) {
            case R.id.next_btn:
                ViewAnimator.playClickAnimation(v, getLifecycle(), (view, animator) -> onNextClick(view, animator));
                break;
            case R.id.email_forget_pwd:
                ViewAnimator.playClickAnimation(v, getLifecycle(), (view, animator) -> onForgetPwdClick(view, animator));
                break;
            case R.id.bg_layout:
                viewModel.postSuccess();
                break;
        }
    }

    private void onNextClick(View view, Animator animator) {
        // In the special login mode the login waits for the confirmation dialog; otherwise the
        // hashed password is submitted at once, and submitLogin ignores it while a request is
        // still pending.
        if (LoginLauncher.isSpecialLoginType()) {
            showVisitorLoginDialog();
        } else {
            viewModel.submitLogin(getPassword(true));
        }
    }

    private void onForgetPwdClick(View view, Animator animator) {
        // requestVerification posts loginInfo to verifyInfo, which the activity observes to open
        // VerificationCodeActivity; nothing is posted when loginInfo is null.
        viewModel.requestVerification();
        EventReporter.reportEvent(100092);
    }

    private String getPassword(boolean needHash) {
        // needHash selects the hashed form for submission, and the raw form is used for the length
        // check; a missing widget yields an empty string.
        return pwdInput == null ? "" : pwdInput.getPassword(needHash);
    }

    private void updateNextButton() {
        nextButton.setEnabled(PhonePwdUI.isValidLength(getPassword(false)));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public String getClsName() {
        return "LoginPwdFragment";
    }

    private void fillPassword(String password) {
        if (pwdInput != null) {
            pwdInput.setPwd(password);
        }
    }

    private void showVisitorLoginDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.showMessageById(getContext(), R.string.me_alert, R.string.me_visitor_login_tip, R.string.me_continue, R.string.me_hold_on, 2, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onLeftClick() {
                // Left button reports 0 and submits the hashed password, as the normal path does.
                EventReporter.reportTypedEvent(100264, "0");
                viewModel.submitLogin(getPassword(true));
            }

            @Override
            public void onRightClick() {
                EventReporter.reportTypedEvent(100264, "1");
                // Right button reports 1 and feeds a code -1 error into the view model, which
                // returns to idle and posts a failed LoginBean; the activity shows an error
                // message, and since -1 is not 210206 the wrong-password counter stays the same.
                viewModel.onError(-1, "");
            }
        });
        dialog.setBackOnLeft(false).show();
        EventReporter.reportEvent(100263);
    }
}
