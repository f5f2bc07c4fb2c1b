/*
 * Hosting activity for the last sign-up step. It reads the email, phone, country and SMS token
 * from its intent and places one EmailSignUpFragment built for either email or phone. It observes
 * the activity-scoped login and sign-up view models that the fragment drives. A successful login
 * or phone sign-up finishes with RESULT_OK; failures are turned into messages and posted back
 * through the view model for the fragment to show.
 */
package com.talriza.chat.me.login.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.me.login.common.BaseLoginActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.common.bean.PhoneSignUpBean;
import com.talriza.chat.me.login.login.email.EmailLoginViewModel;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.io.Serializable;

public class SignUpLastActivity extends BaseLoginActivity {
    private String email;
    private String smsToken;
    private String phone;
    private Country country;
    private SignUpViewModel signUpViewModel;
    private EmailLoginViewModel loginViewModel;

    /**
     * A null bean starts nothing. The bean's deviceId travels as the SMS token and its nonce as
     * the email, so a bean with an empty nonce leads to the phone variant.
     */
    public static void startSignUpLast(Activity from, PhoneLoginBean loginBean, int requestCode) {
        if (loginBean == null) {
            return;
        }
        Intent intent = new Intent(from, SignUpLastActivity.class);
        intent.putExtra("key_country", loginBean.country);
        intent.putExtra("key_phone", loginBean.phone);
        intent.putExtra("key_sms_token", loginBean.deviceId);
        intent.putExtra("key_email", loginBean.nonce);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are parsed before super.onCreate so that the fields are already filled for
        // anything the base class runs during creation.
        parseIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    @Override
    protected void observeViewModels() {
        loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication()))
                .get(EmailLoginViewModel.class);
        // A null or nonzero login code posts an error message instead of finishing.
        loginViewModel.getResultData().observe(this, this::handleResult);
        loginViewModel.getLoadingState().observe(this, this::handleLoadingState);
        loginViewModel.getLoginResult().observe(this, this::handleLoginResult);
        signUpViewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication())).get(SignUpViewModel.class);
        signUpViewModel.getSignUpData().observe(this, this::handlePhoneSignUpResult);
        signUpViewModel.getStepData().observe(this, this::handleScrollFlag);
    }

    private void handlePhoneSignUpResult(PhoneSignUpBean data) {
        if (data == null) {
            return;
        }
        // errorCode 1 shows loading, 2 saves the country and finishes with RESULT_OK, and -1
        // reports the failure; other codes are ignored.
        switch (data.errorCode) {
            case 1:
                showSignUpLoading();
                break;
            case 2:
                saveCountry(data.country);
                finishSignUpSuccess();
                break;
            case -1:
                handleSignUpError(data);
                break;
            default:
                break;
        }
    }

    private void handleSignUpError(PhoneSignUpBean data) {
        hideLoading();
        if (data != null) {
            // Status 210003 gets a fixed failure toast. Any other status is turned into a message
            // by getErrorMessage and posted to the sign-up view model.
            if (210003 == data.status) {
                Toast.makeText(getApplicationContext(), R.string.me_sign_up_failed, Toast.LENGTH_SHORT).show();
            } else {
                String message = getErrorMessage(data.status, data.errorMsg, email);
                SignUpViewModel vm = signUpViewModel;
                if (vm != null) {
                    vm.postMessage(message);
                }
            }
        }
    }

    private void finishSignUpSuccess() {
        hideLoading();
        finishWithLevel(Activity.RESULT_OK, false);
    }

    private void showSignUpLoading() {
        showLoading();
    }

    @Override
    protected void initArguments(Bundle data) {
        EmailSignUpFragment setName = (EmailSignUpFragment) findFragment(EmailSignUpFragment.class);
        // A fragment that is already present, as after recreation, is kept. Otherwise a non-empty
        // email picks the email variant and anything else picks the phone variant.
        if (setName == null) {
            if (!TextUtils.isEmpty(email)) {
                showFragment(R.id.activity_settings_content_layout, EmailSignUpFragment.newEmailInstance(email, smsToken));
            } else {
                showFragment(R.id.activity_settings_content_layout, EmailSignUpFragment.newPhoneInstance(phone, country, smsToken));
            }
        }
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            email = intent.getStringExtra("key_email");
            smsToken = intent.getStringExtra("key_sms_token");
            phone = intent.getStringExtra("key_phone");
            Serializable extra = intent.getSerializableExtra("key_country");
            // A missing country extra, or one of another type, leaves the previous country in
            // place.
            if (extra instanceof Country) {
                country = (Country) extra;
            }
        }
    }

    private void handleLoadingState(Integer data) {
        if (data != null) {
            // State 1 shows the loading indicator, and any other non-null value hides it.
            if (data == 1) {
                showLoading();
            } else {
                hideLoading();
            }
        }
    }

    private void handleLoginResult(LoginBean data) {
        // Only code 0 finishes; a null result is reported with code -1 and an empty message.
        if (data != null && data.getCode() == 0) {
            finishWithLevel(Activity.RESULT_OK, false);
        } else {
            String message = getErrorMessage(data != null ? data.getCode() : -1, data == null ? "" : data.getMsg(), email);
            EmailLoginViewModel vm = loginViewModel;
            if (vm != null) {
                vm.postMessage(message);
            }
        }
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 92;
    }
}
