/*
 * Hosts the email sign-up step. It adds EmailCheckFragment, observes the shared
 * EmailCheckViewModel, and routes a finished check to one of two places: a dialog for an email
 * that is already registered, or the verification-code screen, which receives the launch type.
 * From the dialog the user can open password login or clear the email field. Results from the
 * password screen (14) or the verification screen (15) can close this activity and pass their data
 * upward.
 */
package com.talriza.chat.me.login.login.email;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.me.login.common.BaseLoginActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.login.email.baen.EmailCheckBean;
import com.talriza.chat.me.login.login.pwd.LoginPwdActivity;
import com.talriza.chat.me.login.verification.VerificationCodeActivity;
import com.talriza.chat.util2.ViewAnimator;

public class EmailSignActivity extends BaseLoginActivity {

    private int launchType;
    private EmailCheckViewModel viewModel;
    private AlertDialog signDialog;

    public static void start(Activity activity, int requestCode, int launchType) {
        Intent intent = new Intent(activity, EmailSignActivity.class);
        intent.putExtra("SIGN_UP_LAUNCH_TYPE", launchType);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch type is read before super.onCreate so the field is set before the base class
        // setup runs.
        readLaunchType(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readLaunchType(intent);
    }

    @Override
    protected void observeViewModels() {
        LoginViewModelFactory factory = new LoginViewModelFactory(getApplication());
        viewModel = new ViewModelProvider(this, factory).get(EmailCheckViewModel.class);
        viewModel.getLoadingState().observe(this, this::onStateChanged);
        viewModel.getCheckResult().observe(this, this::onEmailChecked);
        viewModel.getResultData().observe(this, result -> handleResult(result));
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Tag "0" is the tag showFragment gives level 0, so a recreated activity does not add a
        // second fragment.
        if (getSupportFragmentManager().findFragmentByTag("0") == null) {
            EmailCheckFragment fragment = new EmailCheckFragment();
            showFragment(fragment, 0);
        }
    }

    private void showFragment(Fragment fragment, int level) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        String tag = "" + level;
        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
            fragment.setUserVisibleHint(true);
        } else {
            fragmentTransaction.add(R.id.activity_settings_content_layout, fragment, tag);
        }
        // Allows the commit even after the state has been saved, instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 14: //邮箱已注册，点击登录，输入密码，登录
                case 15: //验证码

                    if (null != data) {
                        // A missing extra counts as 1. Example: level 0 finishes this activity
                        // with the same data, while level 1 keeps it open.
                        int level = data.getIntExtra("BACK_TO_LEVEL", 1);
                        if (level < 1) {
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    }

                    break;
            }
        }
    }

    private void readLaunchType(Intent intent) {
        if (null != intent) {
            // A missing extra defaults to 4.
            launchType = intent.getIntExtra("SIGN_UP_LAUNCH_TYPE", 4);
        }
    }

    private void onStateChanged(Integer state) {
        // Only state 1 shows loading; 0, 2 and null hide it.
        if (null != state && state == 1) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void onEmailChecked(EmailCheckBean bean) {
        // A non-zero code or null data does nothing here, so an error bean from the view model
        // gives no navigation.
        if (null != bean && bean.getCode() == 0) {
            EmailCheckBean.DataBean data = bean.getData();
            if (null != data) {
                if (data.getExists()) {
                    showEmailExistsDialog(bean.getEmail());
                } else {
                    // Request code 15 brings the reply back to onActivityResult.
                    VerificationCodeActivity.launchForEmail(this, 15, launchType, bean.getEmail());
                }
            }
        }
    }

    private void goToLoginPassword(String email) {
        // Request code 14 brings the reply back to onActivityResult.
        LoginPwdActivity.startWithAccount(this, email, 14);
    }

    /**
     * A new dialog is built on each call and replaces the one stored in signDialog.
     */
    private void showEmailExistsDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Hold_Dialog_Base);
        View dialogView = View.inflate(getApplicationContext(), R.layout.me_login_dialog_phone_exist, null);
        TextView tips = dialogView.findViewById(R.id.tips);
        TextView msg = dialogView.findViewById(R.id.change_msg);
        tips.setText(getString(R.string.me_sign_up_email_already_exist, email));
        msg.setText(R.string.me_sign_up_change_email);
        dialogView.findViewById(R.id.login_btn_layout).setOnClickListener((btn) -> {
            this.onLoginButtonClick(email, btn);
        });
        dialogView.findViewById(R.id.change_phone_layout).setOnClickListener((btn) -> {
            this.onChangeEmailClick(btn);
        });
        builder.setView(dialogView);
        signDialog = builder.create();
        signDialog.show();
    }

    private void onLoginButtonClick(String email, View v) {
        ViewAnimator.playClickAnimation(v, getLifecycle(), (view, animation) -> {
            onLoginAnimationEnd(email, view, animation);
        });
    }

    private void onLoginAnimationEnd(String email, View v, Animator animation) {
        dismissSignDialog();
        goToLoginPassword(email);
    }

    private void onChangeEmailClick(View v) {
        dismissSignDialog();
        clearEmailInput();
    }

    private void clearEmailInput() {
        // The fragment writes this value into the email input, so "" clears what the user typed.
        viewModel.setErrorTip("");
    }

    private void dismissSignDialog() {
        if (signDialog != null && signDialog.isShowing()) {
            signDialog.dismiss();
        }
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 91;
    }
}
