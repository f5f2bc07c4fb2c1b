/*
 * Screen that checks a phone number before sign-up or binding. It offers the platform phone-number
 * hint picker, hosts a SignUpFragment for input, and reacts to the check result that
 * PhoneCheckViewModel posts. A picked number fills the country and search key in
 * SelectCountryEventViewModel and is posted to the check view model. The check result then opens a
 * dialog for an existing number, posts an error, skips SMS entry when the server returns a token
 * for the picked number, or launches VerificationCodeActivity. Results from started screens return
 * through onActivityResult, where a BACK_TO_LEVEL below 2 forwards the result and finishes this
 * screen.
 */
package com.talriza.chat.me.login.verification.phonecheck;

import android.animation.Animator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lannetro.status.R;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.login.common.BaseLoginActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.PhoneCheckBean;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.login.pwd.LoginPwdActivity;
import com.talriza.chat.me.login.selectcountry.SelectCountryActivity;
import com.talriza.chat.me.login.selectcountry.SelectCountryEventViewModel;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.signup.PhoneCheckViewModel;
import com.talriza.chat.me.login.signup.SignUpFragment;
import com.talriza.chat.me.login.signup.SignUpLastActivity;
import com.talriza.chat.me.login.verification.VerificationCodeActivity;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.ViewAnimator;

import java.io.Serializable;

/**
 * 检验手机号号码  sign up
 */
public class PhoneCheckActivity extends BaseLoginActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Chooses the branch taken in handlePhoneCheck; only 0, 2 and 6 lead anywhere, and it falls
     * back to 0 when the extra is missing.
     */
    private int launchType;
    private Country country;
    private String phone;

    private SelectCountryEventViewModel countryViewModel;
    private AlertDialog phoneExistDialog;
    private PhoneCheckViewModel signUpViewModel;
    /**
     * Result code of the hint picker. It is written in onActivityResult and read by the check that
     * runs 500 ms after the picker launches, and it stays 0 if no result has arrived by then.
     */
    private int hintResultCode;
    /**
     * Number returned by the hint picker; isSamePhone compares the checked number against it to
     * decide whether SMS code entry can be skipped.
     */
    private String credentialPhone;

    /**
     * Starts this screen for a result. Request code 11 passes the default country and every other
     * code passes the cached one. No phone extra is added, so phone is null on this path.
     */
    public static void startPhoneCheck(Activity context, int requestCode, int launchType) {
        Intent intent = new Intent(context, PhoneCheckActivity.class);
        intent.putExtra("SIGN_UP_LAUNCH_TYPE", launchType);
        if(requestCode == 11) {
            intent.putExtra("SIGN_UP_LAUNCH_COUNTRY",
                    CacheManager.getInstance().getDefaultCountry());
        } else {
            intent.putExtra("SIGN_UP_LAUNCH_COUNTRY",
                    CacheManager.getInstance().getCachedCountry());
        }

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so launchType, country and phone already hold
        // their launch values when any base-class setup runs.
        readIntentExtras(getIntent());
        super.onCreate(savedInstanceState);
        // A failed launch of the hint picker is swallowed, and the screen then works without a
        // suggested number.
        try {
            showPhoneNumberHint();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
        }
    }

    private void showPhoneNumberHint() throws IntentSender.SendIntentException {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Credentials.getClient(this).getHintPickerIntent(hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), 1001, null, 0, 0, 0);
        } catch (ActivityNotFoundException e) {
        }
        // After 500 ms one of two events is reported, depending on whether the picker has returned
        // result code 1002 by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hintResultCode != 1002) {
                    EventReporter.reportEvent(100253);
                } else {
                    EventReporter.reportTypedEvent(200253, "0");
                }
            }
        }, 500);
    }

    /**
     * A missing or non-Country extra leaves country at its previous value, while phone is always
     * overwritten and becomes null when absent.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            launchType = intent.getIntExtra("SIGN_UP_LAUNCH_TYPE", 0);
            Serializable serializable = intent.getSerializableExtra("SIGN_UP_LAUNCH_COUNTRY");
            if (serializable instanceof Country) {
                country = (Country) serializable;
            }
            phone = intent.getStringExtra("SIGN_UP_LAUNCH_PHONE");
        }
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Reuses a SignUpFragment that is already present, for example one restored after
        // recreation, and creates and shows a new one only when none is found.
        SignUpFragment signUpFragment = (SignUpFragment) findFragment(SignUpFragment.class);
        if (signUpFragment == null) {
            signUpFragment = SignUpFragment.newInstance(launchType, country, phone);
            showFragment(R.id.activity_settings_content_layout, signUpFragment);
        }
    }

    @Override
    public int getPageId() {
        return 91;
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    protected void observeViewModels() {
        //这里使用activity的mViewModelStore
        ViewModelProvider mViewModelProvider = new ViewModelProvider(this, new LoginViewModelFactory(getApplication()));
        countryViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(SelectCountryEventViewModel.class);
        countryViewModel.getReloadEvent().observe(this, (event) -> PhoneCheckActivity.this.handleReloadEvent(event));

        signUpViewModel = mViewModelProvider.get(PhoneCheckViewModel.class);
        signUpViewModel.getStateData().observe(this, (integer) -> PhoneCheckActivity.this.onLoadingStateChanged(integer));
        signUpViewModel.getCheckResultData().observe(this, (PhoneLoginBean phoneLoginBean) -> PhoneCheckActivity.this.handlePhoneCheck(phoneLoginBean));
    }

    /**
     * The match is exact string equality of dial code plus number against the picked number, so
     * any difference in formatting makes it false; it is also false when nothing was picked.
     */
    private boolean isSamePhone(PhoneLoginBean bean) {
        if(bean == null || TextUtils.isEmpty(credentialPhone)) {
            return false;
        }
        String phone = bean.country.getDialCode() + bean.phone;
        if(phone.equals(credentialPhone)) {
            return true;
        } else {
            return false;
        }
    }

    private void handlePhoneCheck(PhoneLoginBean bean) {
        if (bean == null) {
            return;
        }
        PhoneCheckBean checkResultBean = bean.checkResult;
        // Only code 0 counts as a successful check. Any other code, when a result exists, goes to
        // showError together with the bean's nonce.
        if (checkResultBean != null && checkResultBean.getCode() == 0) {
            PhoneCheckBean.DataBean data = checkResultBean.getData();

            // For launchType 0 an existing number opens the login dialog. For values other than 0,
            // 2 and 6, a successful check does nothing.
            if (launchType == 0) {
                if (data != null && data.getExists()) {
                    showPhoneExistDialog(bean);
                } else {
                    //判断服务器有没有返回填充短信的deviceId
                    if (isSamePhone(bean) && data != null && !TextUtils.isEmpty(data.getSmsAccessToken())) {
                        // The SMS access token is stored as deviceId, and request 14 opens the
                        // last sign-up step directly. When that step returns OK, onActivityResult
                        // adds SIGNUP_NO_SMS_CODE before forwarding the result.
                        bean.deviceId = data.getSmsAccessToken();
                        SignUpLastActivity.startSignUpLast(this, bean, 14);
                    } else {
                        VerificationCodeActivity.launchForCountry(this, 12, launchType, bean.phone, bean.country);
                    }
                }
            } else if (launchType == 2) {
                // For binding, an existing number becomes an error message posted through the view
                // model instead of a dialog.
                if (data != null && data.getExists()) {
                    if (signUpViewModel != null) {
                        signUpViewModel.postError(getString(R.string.me_bind_phone_exist));
                    }
                } else {
                    VerificationCodeActivity.launchForCountry(this, 12, launchType, bean.phone, bean.country);
                }
            } else if(launchType == 6) {
                // Behaves like launchType 0 but has no token shortcut: a new number always goes to
                // code verification.
                if (data != null && data.getExists()) {
                    showPhoneExistDialog(bean);
                } else {
                    VerificationCodeActivity.launchForCountry(this, 12, launchType, bean.phone, bean.country);
                }
            }
        } else {
            if (checkResultBean != null) {
                super.showError(checkResultBean.getCode(), checkResultBean.getMsg(),bean.nonce);
            }
        }
    }

    private void onLoadingStateChanged(Integer state) {
        // Only state 1 shows the loading view; any other value, including null, hides it.
        if (state != null && state == 1) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void handleReloadEvent(SingleEvent<Object> event) {
        if (event == null) {
            return;
        }
        // A null payload from consume() ends handling, so the country picker opens only for an
        // event that yields a payload.
        Object payload = event.consume();
        if (payload == null) {
            return;
        }
        startActivityForResult(new Intent(this, SelectCountryActivity.class), 10);
    }

    private void clearPhoneInput() {
        countryViewModel.triggerDismiss();
    }

    private void dismissPhoneExistDialog() {
        if (phoneExistDialog != null && phoneExistDialog.isShowing()) {
            phoneExistDialog.dismiss();
        }
    }

    private void showPhoneExistDialog(PhoneLoginBean bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Hold_Dialog_Base);
        View view = View.inflate(getApplicationContext(), R.layout.me_login_dialog_phone_exist2, null);
        TextView tips = view.findViewById(R.id.tips);
        tips.setText(getString(R.string.me_sign_up_phone_already_exist, bean.country.getDialCode(), bean.phone));
        // Login leads to the password screen with request 13. Change-phone and cancel both close
        // the dialog and call countryViewModel.triggerDismiss.
        view.findViewById(R.id.login_btn_layout).setOnClickListener((v) -> onLoginClicked(bean, v));
        view.findViewById(R.id.change_phone_layout).setOnClickListener((v) -> onChangePhoneClicked(v));
        view.findViewById(R.id.fl_cancel_btn).setOnClickListener((v) -> onCancelClicked(v));
        builder.setView(view);
        // The dialog is stored so dismissPhoneExistDialog can close it before navigating or dismissing.
        phoneExistDialog = builder.create();
        phoneExistDialog.show();
    }

    private void onLoginClicked(PhoneLoginBean bean, View v) {
        // Navigation runs in the callback handed to ViewAnimator.animateClick with this lifecycle,
        // not directly in the click handler.
        ViewAnimator.animateClick(v, getLifecycle(), ((view, animation) -> onLoginAnimated(bean, view, animation)));
    }

    private void onLoginAnimated(PhoneLoginBean bean, View view, Animator animation) {
        navigateToLoginPwd(bean);
    }

    private void onChangePhoneClicked(View v) {
        ViewAnimator.animateClick(v, getLifecycle(), (this::onChangePhoneAnimated));
    }

    private void onChangePhoneAnimated(View view, Animator animation) {
        dismissPhoneExistDialog();
        clearPhoneInput();
    }

    private void onCancelClicked(View v) {
        ViewAnimator.animateClick(v, getLifecycle(), (this::onCancelAnimated));
    }

    private void onCancelAnimated(View view, Animator animation) {
        dismissPhoneExistDialog();
        clearPhoneInput();
    }

    private void navigateToLoginPwd(PhoneLoginBean bean) {
        // The dialog is closed first so it does not stay open over this activity while the
        // password screen is shown.
        dismissPhoneExistDialog();
        LoginPwdActivity.startWithUserInfo(this, bean, 13);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001: phone number hint picker
        if(requestCode == 1001) {
            // Saved for the delayed 500 ms check in showPhoneNumberHint.
            hintResultCode = resultCode;
            if (resultCode == RESULT_OK) {
                // The picked number is the credential's ID. It is also kept in credentialPhone for
                // the later isSamePhone match.
                Credential cre = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                String phone = cre.getId();
                credentialPhone = phone;
                EventReporter.reportEventWithItem(100251, "0", "0");
                LannetroLog.logDebugWithPrefix("PhoneCheckActivity","phone num:"+phone);
                if(!TextUtils.isEmpty(phone)) {
                    Country country = CommonUtils.findCountryByPhonePrefix(phone);
                    if(country != null) {
                        countryViewModel.setSelectedCountry(country);
                        int length =  phone.length();
                        // Drops getCode().length() + 1 leading characters, the extra one covering
                        // a leading '+'; a two-character code on "+4412345" leaves "12345" as the
                        // search key.
                        String key = phone.substring(country.getCode().length() + 1, length);
                        countryViewModel.setSearchKey(key);
                        // Posting the full picked number lets the check view model act on the hint
                        // beyond filling the input fields.
                        signUpViewModel.postHint(credentialPhone);
                    }
                }
            } else if(resultCode == RESULT_CANCELED){
                EventReporter.reportEventWithItem(100251, "1", "1");
            } else if(resultCode == 1002) {
                EventReporter.reportTypedEvent(200253, "1");
            } else if (resultCode == 1001) {
                EventReporter.reportEventWithItem(100251, "0", "1");
            } else {
                EventReporter.reportEventWithItem(100251, "1", "1");
            }

            // Returning here keeps request 1001 out of the country and back-level handling below.
            return;
        }

        // Request 10 is the country picker that handleReloadEvent opens; a returned Country
        // replaces the current selection.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK && data != null) {
                Country country = (Country) data.getSerializableExtra("countryCode");
                countryViewModel.setSelectedCountry(country);
            }
        } else if (requestCode == 11
                || requestCode == 12
                || requestCode == 13
                || requestCode == 14
                || requestCode == 15
        ) {
            if (resultCode == RESULT_OK && data != null) {
                if (requestCode == 14) {
                    data.putExtra("SIGNUP_NO_SMS_CODE", 1);
                }

                // BACK_TO_LEVEL defaults to 2, which keeps this screen open. A lower value, such
                // as 1, passes the child's data up with RESULT_OK and finishes this screen.
                int backLevel = data.getIntExtra("BACK_TO_LEVEL", 2);
                if (backLevel < 2) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }
}
