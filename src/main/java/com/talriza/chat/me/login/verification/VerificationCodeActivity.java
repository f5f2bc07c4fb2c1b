/*
 * Hosts the verification-code fragment for sign-up, password reset and phone or email binding, and
 * routes the outcome by launch type. The launch type, phone, country and email arrive as intent
 * extras and are gathered into one PhoneLoginBean, with the email kept in its nonce field. An
 * activity-scoped VerificationViewModel reports the code check as loading, result or error. The
 * shared VerificationCodeViewModel singleton reports resend and phone-verify state. After a
 * successful check the activity opens the next screen with request code 10, 11 or 12, and when
 * that screen returns RESULT_OK it passes the result up and finishes.
 */
package com.talriza.chat.me.login.verification;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.me.login.bind.PhoneBindPwdActivity;
import com.talriza.chat.me.login.common.BaseLoginActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.EmailLoginBean;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.common.bean.UserInfoBean;
import com.talriza.chat.me.login.resetpwd.ResetPwdActivity;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.signup.SignUpLastActivity;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.ViewAnimator;

import java.io.Serializable;

public class VerificationCodeActivity extends BaseLoginActivity {

    private int launchType;
    private PhoneLoginBean signUpInfo;
    private AlertDialog dialog;

    /**
     * Starts the screen for a phone flow. The country travels as a Serializable extra and is read
     * back with an instanceof check in readIntent.
     */
    public static void launchForCountry(Activity owner, int requestCode, int launchType, String phone, Country country) {
        Intent starter = new Intent(owner, VerificationCodeActivity.class);
        starter.putExtra("SIGN_UP_LAUNCH_TYPE", launchType);
        starter.putExtra("SIGN_UP_LAUNCH_PHONE", phone);
        starter.putExtra("SIGN_UP_LAUNCH_COUNTRY", country);
        owner.startActivityForResult(starter, requestCode);
    }

    public static void launchForEmail(Activity owner, int requestCode, int launchType, String email) {
        Intent starter = new Intent(owner, VerificationCodeActivity.class);
        starter.putExtra("SIGN_UP_LAUNCH_TYPE", launchType);
        starter.putExtra("SIGN_UP_LAUNCH_EMAIL", email);
        owner.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are filled before super.onCreate, so any hook the base class calls during
        // creation already sees launchType and signUpInfo.
        readIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    private void readIntent(Intent intent) {
        launchType = intent.getIntExtra("SIGN_UP_LAUNCH_TYPE", 0);
        String email = intent.getStringExtra("SIGN_UP_LAUNCH_EMAIL");
        String phone = intent.getStringExtra("SIGN_UP_LAUNCH_PHONE");
        Serializable countryObj = intent.getSerializableExtra("SIGN_UP_LAUNCH_COUNTRY");
        // A missing extra, or one of another type, leaves country null instead of throwing a
        // ClassCastException.
        Country country = countryObj instanceof Country ? (Country) countryObj : null;
        signUpInfo = new PhoneLoginBean(country, phone, null);
        // The email rides in the bean's nonce field. VerificationViewModel takes the email path
        // whenever nonce is non-empty.
        signUpInfo.nonce = email;

        if (!TextUtils.isEmpty(email)) {            //邮箱验证码输入
            // Resets the requested flag on the shared singleton for each email launch, because
            // that instance is not tied to this activity.
            VerificationCodeViewModel.getInstance().setHasRequested(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(getIntent());
    }

    @Override
    protected void initArguments(Bundle bundle) {
        // Reuses a fragment that is already attached, for example after recreation, so a second
        // copy is not stacked in the container.
        VerificationCodeFragment fragment = (VerificationCodeFragment) findFragment(VerificationCodeFragment.class);
        if (fragment == null) {
            int fragmentContainerId = R.id.activity_settings_content_layout;
            fragment = VerificationCodeFragment.newInstance(launchType, signUpInfo);
            showFragment(fragmentContainerId, fragment);
        }
    }

    @Override
    protected void observeViewModels() {
        ViewModelProvider factory = new ViewModelProvider(this, new LoginViewModelFactory(VshowApplication.getInstance()));
        // This view model is scoped to the activity through the provider.
        // VerificationCodeViewModel, by contrast, is one shared instance reached through
        // getInstance.
        VerificationViewModel viewModel = factory.get(VerificationViewModel.class);
        viewModel.getResultData().observe(this, this::handleResult);
        viewModel.getVerifyResultData().observe(this, this::handleAccountResult);

        //VerificationCode viewModel
        VerificationCodeViewModel.getInstance().getResendEnabledData().observe(this, this::handleEmailVerified);
        VerificationCodeViewModel.getInstance().getPhoneVerifyData().observe(this, this::handleVerifyResult);

    }

    private void handleEmailVerified(Boolean result) {
        // The Boolean is checked for null before unboxing. Only email launches (non-empty nonce)
        // of type 4, 5 or 7 react, and the dialog both resends the code and names the address.
        if (result != null && result) {
            if (!TextUtils.isEmpty(signUpInfo.nonce)) {
                if (launchType == 4
                    || launchType == 5
                    || launchType == 7) {
                    UserInfoBean infoBean = new UserInfoBean();
                    infoBean.nickname = signUpInfo.nonce;
                    showEmailResendDialog(infoBean);
                }
            }
        }
    }

    private void handleAccountResult(PhoneLoginBean value) {
        if (value == null) {
            return;
        }
        // errorCode values follow the convention set in VerificationViewModel: 1 on submit, 2 on
        // success, -1 on error.
        switch (value.errorCode) {
            case 1:                 //loading
                showVerifyLoading();
                break;
            case 2:                 //result
                navigateAfterVerify(value);
                break;
            case -1:                //error
                handleAccountError(value);
                break;
            default:
                break;
        }
    }

    private void navigateAfterVerify(PhoneLoginBean value) {
        hideLoading();
        // Each branch opens the next step with its own request code (12 reset, 11 bind, 10
        // sign-up), which onActivityResult recognises. Launch types without a case only clear the
        // loading indicator.
        switch (launchType) {
            case 1:
            case 5:
                UserInfoBean infoBean = new UserInfoBean();
                // Fields are carried over under other names. nonce (the email) goes to nickname,
                // phone to avatarUrl, deviceId (the returned token) to password, and ticket to
                // email.
                infoBean.nickname = value.nonce;
                infoBean.avatarUrl = value.phone;
                infoBean.country = value.country;
                infoBean.password = value.deviceId;
                infoBean.email = value.ticket;
                ResetPwdActivity.startResetPwd(this, infoBean, 12);
                break;
            case 2:
            case 6:
                // When the saved login_type preference is 3, the phone is verified in place
                // through the shared view model using the token, and the result arrives in
                // handleVerifyResult. Otherwise a bind screen is opened.
                if (UserPreferences.getInstance().getVshowInt("login_type", -1) == 3) {
                    VerificationCodeViewModel.getInstance().verifyPhone(null, value.deviceId, 2);
                } else {
                    PhoneBindPwdActivity.startForPhoneBind(this, value, 11, launchType);
                }
                break;
            case 4:
            case 0:
                SignUpLastActivity.startSignUpLast(this, value, 10);
                break;
            case 7:
                PhoneBindPwdActivity.startForEmailBind(this, value, 11, launchType);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from one of the three screens opened here is forwarded. Any
        // other result leaves this screen open for another attempt.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                case 11:
                case 12:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }

    }

    private void showVerifyLoading() {
        showLoading();
    }

    private void handleAccountError(PhoneLoginBean onChanged) {
        hideLoading();
        if (onChanged != null) {
            // Every status, including the two listed, is handed on unchanged to the shared view
            // model through setSendError.
            switch (onChanged.status) {
                case 210202:
                    VerificationCodeViewModel.getInstance().setSendError(210202);
                    break;
                case 210205:
                    VerificationCodeViewModel.getInstance().setSendError(210205);
                    break;
                default:
                    VerificationCodeViewModel.getInstance().setSendError(onChanged.status);
                    break;
            }
        }
    }


    private void dismissEmailDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showEmailResendDialog(UserInfoBean bean) {
        // Ignores repeat triggers while the dialog is showing, so the code is not resent and
        // dialogs do not stack.
        if (null != dialog && dialog.isShowing()) {
            return;
        }

        String email = bean == null ? "" : bean.nickname;

        // The email code is requested before the dialog is built, so it is sent even if the dialog
        // is closed at once.
        VerificationCodeViewModel.getInstance().sendEmailCode(email);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Hold_Dialog_Base);
        View dialogView = View.inflate(getApplicationContext(), R.layout.me_login_dialog_forget_pwd, null);

        String emailHint = getString(R.string.me_verification_email_send_msg, email);
        TextView forgetPwdMsg = dialogView.findViewById(R.id.forget_pwd_msg);
        // The message string takes the email as its format argument, and that address is then
        // coloured within the text.
        CharSequence sequence = DeviceUtils.highlightText(emailHint, email, "#FF395CFF", 0, 0);
        forgetPwdMsg.setText(sequence);

        dialogView.findViewById(R.id.dialog_btn_yes).setOnClickListener(this::onConfirmClicked);
        dialogView.findViewById(R.id.dialog_close_iv).setOnClickListener(this::onCloseClicked);

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();
    }

    private void onConfirmClicked(View view) {
        // Confirm plays the button animation and dismisses the dialog only when the animation
        // ends. The close button dismisses it immediately.
        ViewAnimator.animateWithLifecycle(view, getLifecycle(), this::onDialogAnimationEnd);
    }

    private void onDialogAnimationEnd(View view, Animator animator) {
        dismissEmailDialog();
    }

    private void onCloseClicked(View view) {
        dismissEmailDialog();
    }

    private void handleVerifyResult(EmailLoginBean value) {
        if (value == null) {
            return;
        }
        // Uses the same 1/2/-1 convention as handleAccountResult, here for the shared singleton's
        // verifyPhone flow.
        switch (value.errorCode) {
            case 1:                 //loading
                showLoading();
                break;
            case 2:                 //result
                hideLoading();
                finishAfterVerify();
                break;
            case -1:                //error
                hideLoading();
                showVerifyError(value);
                break;
        }
    }

    private void showVerifyError(EmailLoginBean value) {
        if (value != null) {
            // Three statuses map to fixed toasts. Any other status goes to the base class's
            // showError, together with the email from nonce or an empty string.
            switch (value.status) {
                case 210107:
                    Toast.makeText(getApplicationContext(), R.string.me_reset_pwd_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 210108:
                    Toast.makeText(getApplicationContext(), R.string.me_bind_phone_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                case -100:
                    Toast.makeText(getApplicationContext(), R.string.me_verification_pwd_not_match,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    String nonce = signUpInfo != null ? signUpInfo.nonce : "";
                    super.showError(value.status, value.errorMsg, nonce);
                    break;
            }
        }
    }

    private void finishAfterVerify() {
        // Only launch types 1 and 2 close the screen here. Other types leave it open after the
        // loading indicator is hidden.
        if (launchType == 1) {
            finishAfterPasswordReset();
        } else if (launchType == 2) {
            returnToPhoneLevel();
        }
    }

    private void returnToPhoneLevel() {
        Intent it = new Intent();
        // The caller receives BACK_TO_LEVEL -1 here and 1 after a password reset, along with the
        // country and phone.
        it.putExtra("BACK_TO_LEVEL", -1);
        if (signUpInfo != null) {
            it.putExtra("SIGN_UP_LAUNCH_COUNTRY", signUpInfo.country);
            it.putExtra("SIGN_UP_LAUNCH_PHONE", signUpInfo.phone);
            // A null country stores an empty code, so savePhoneInfo still receives the phone.
            String code = signUpInfo.country == null ? "" : signUpInfo.country.getCode();
            VerificationCodeViewModel.getInstance().savePhoneInfo(code, signUpInfo.phone);
        }
        finishWithResult(it);
    }

    private void finishAfterPasswordReset() {
        Toast.makeText(getApplicationContext(), R.string.me_reset_pwd_success_, Toast.LENGTH_SHORT).show();
        Intent it = new Intent();
        it.putExtra("BACK_TO_LEVEL", 1);
        if (signUpInfo != null) {
            it.putExtra("SIGN_UP_LAUNCH_COUNTRY", signUpInfo.country);
            it.putExtra("SIGN_UP_LAUNCH_PHONE", signUpInfo.phone);
        }
        // LAUNCH_CLEAR_PWD is set only on this reset path.
        it.putExtra("LAUNCH_CLEAR_PWD", true);

        finishWithResult(it);
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 93;
    }

}
