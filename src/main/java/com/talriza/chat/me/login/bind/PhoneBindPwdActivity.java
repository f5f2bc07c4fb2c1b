/*
 * Hosts BindPwdFragment for a phone or email password bind, turns the BindViewModel's result codes
 * into loading, success and failure handling, and returns the bound details to the caller through
 * finishWithResult. Launch extras are read into fields in onCreate and again on a new intent. They
 * are passed on to the fragment and used once more in finishBind to decide which account details
 * to save. The fragment sends the request through the same view model instance, because both
 * obtain it with this activity as owner.
 */
package com.talriza.chat.me.login.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.me.login.common.BaseLoginActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.EmailLoginBean;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.util2.UserPreferences;

import java.io.Serializable;

public class PhoneBindPwdActivity extends BaseLoginActivity {

    private Country country;
    private String phone;
    private String email;
    private String smsToken;
    private int launchType;

    private BindViewModel viewModel;

    /**
     * A null bean starts nothing. The token extra comes from the bean's deviceId, and the keys
     * must match the ones readIntentExtras reads.
     */
    public static void startForPhoneBind(Activity activity, PhoneLoginBean loginBean, int requestCode, int launchType) {
        if (loginBean == null) return;

        Intent intent = new Intent(activity, PhoneBindPwdActivity.class);
        intent.putExtra("key_country", loginBean.country);
        intent.putExtra("key_phone", loginBean.phone);
        intent.putExtra("key_sms_token", loginBean.deviceId);
        intent.putExtra("SIGN_UP_LAUNCH_TYPE", launchType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes only the email, taken from the bean's nonce, and the token. readIntentExtras reads
     * the email back only when launchType is 7.
     */
    public static void startForEmailBind(Activity activity, PhoneLoginBean loginBean, int requestCode, int launchType) {
        if (loginBean == null) return;

        Intent intent = new Intent(activity, PhoneBindPwdActivity.class);
        intent.putExtra("key_email", loginBean.nonce);
        intent.putExtra("key_sms_token", loginBean.deviceId);
        intent.putExtra("SIGN_UP_LAUNCH_TYPE", launchType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 92;
    }

    @Override
    protected void observeViewModels() {
        viewModel = new ViewModelProvider(this,
                new LoginViewModelFactory(VshowApplication.getInstance())).get(BindViewModel.class);

        viewModel.getResult().observe(this, result -> onBindResult(result));
        viewModel.getResultData().observe(this, data -> handleResult(data));
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // The fragment manager restores added fragments after recreation, so checking for tag "0",
        // the tag showFragment gives id 0, keeps a second BindPwdFragment from being added over
        // the restored one.
        if (getSupportFragmentManager().findFragmentByTag("0") == null) {
            showFragment(BindPwdFragment.newInstance(phone, smsToken, country, email, launchType), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields are already set when the base
        // class's setup runs.
        readIntentExtras(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);
    }

    /**
     * A null value, or a code other than 1, 2 or -1, matches no case and changes nothing on
     * screen.
     */
    private void onBindResult(EmailLoginBean result) {
        if (result == null) return;

        // 1: request started, 2: request finished, -1: request failed
        switch (result.errorCode) {
            case 1:
                showLoading();
                break;
            case 2:
                hideLoading();
                onBindSuccess(result);
                break;
            case -1:
                hideLoading();
                handleBindFailure(result);
        }
    }

    private void onBindSuccess(EmailLoginBean result) {
        finishBind(result);
    }

    private void finishBind(EmailLoginBean result) {
        Intent intent = new Intent();
        intent.putExtra("BACK_TO_LEVEL", Activity.RESULT_OK);

        // Launch types 7, 4 and 5 save email details, and every other type, including the default
        // 2 from readIntentExtras, saves phone details. In both branches a special login type also
        // marks the visitor bind as done and sets login_type: 3 in this branch and 1 in the phone
        // branch.
        if (launchType == 7
                || launchType == 4
                || launchType == 5
        ) {
            if (LoginLauncher.isSpecialLoginType()){
                UserPreferences.getInstance().setVshowBoolean("visitor_bind_success", true);
                UserPreferences.getInstance().setVshowInt("login_type", 3);
                showToastRes(R.string.connect_success);
            }
            if (!TextUtils.isEmpty(email)) {
                UserPreferences.getInstance().putString2("login_last_email", email);
            }

            if (!TextUtils.isEmpty(result.email)) {
                UserPreferences.getInstance().putString2("login_password", result.email);
            }


            viewModel.saveEmailInfo(email);
            intent.putExtra("SIGN_UP_LAUNCH_EMAIL", email);
        }else {
            if (LoginLauncher.isSpecialLoginType()){
                UserPreferences.getInstance().setVshowBoolean("visitor_bind_success", true);
                UserPreferences.getInstance().setVshowInt("login_type", 1);
                showToastRes(R.string.connect_success);
            }
            if (!TextUtils.isEmpty(phone)) {
                UserPreferences.getInstance().putString2("login_last_phone", phone);
            }


            if (country != null && !TextUtils.isEmpty(country.getCode())) {
                UserPreferences.getInstance().putString2("login_last_phone_cc", country.getCode());
            }

            if (!TextUtils.isEmpty(result.email)) {
                UserPreferences.getInstance().putString2("login_password", result.email);
            }

            // An absent country is saved as an empty code rather than null.
            viewModel.savePhoneInfo(null == country ? "" : country.getCode(), phone);

            // The caller receives the country and phone under the SIGN_UP_LAUNCH keys, next to
            // BACK_TO_LEVEL set to RESULT_OK.
            intent.putExtra("SIGN_UP_LAUNCH_COUNTRY", country);
            intent.putExtra("SIGN_UP_LAUNCH_PHONE", phone);
        }

        finishWithResult(intent);
    }


    private void handleBindFailure(EmailLoginBean result) {
        if (result == null) return;
        // The message is replaced before the switch, so the default branch shows the generic
        // bind-failed text instead of the server message. For example, status 210108 shows that
        // text as a toast, while an unlisted status passes it to showError.
        result.errorMsg = getString(R.string.me_bind_phone_failed);
        switch (result.status) {
            case -100:
                Toast.makeText(getApplicationContext(), R.string.me_verification_pwd_not_match, Toast.LENGTH_SHORT).show();
                break;
            case 210107:
                Toast.makeText(getApplicationContext(), R.string.me_reset_pwd_failed, Toast.LENGTH_SHORT).show();
                break;
            case 210108:
                Toast.makeText(getApplicationContext(), R.string.me_bind_phone_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
                super.showError(result.status, result.errorMsg, null);
                break;
        }
    }

    private void readIntentExtras(Intent intent) {
        if (intent == null) return;

        // A missing type defaults to 2, which takes the phone path here and in finishBind.
        launchType = intent.getIntExtra("SIGN_UP_LAUNCH_TYPE", 2);
        if (launchType == 7) {
            smsToken = intent.getStringExtra("key_sms_token");
            email = intent.getStringExtra("key_email");
        } else {
            smsToken = intent.getStringExtra("key_sms_token");
            phone = intent.getStringExtra("key_phone");
            Serializable pubCountry = intent.getSerializableExtra("key_country");
            if (pubCountry instanceof Country) {
                country = (Country) pubCountry;
            }
        }
    }

    private void showFragment(Fragment fragment, int id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            ft.show(fragment);
            fragment.setUserVisibleHint(true);
        } else {
            // The tag is the id turned into a string, which is what initArguments looks up.
            ft.add(R.id.activity_settings_content_layout, fragment, id + "");
        }
        // commitAllowingStateLoss lets the add go through even after state has been saved, but
        // then the transaction is not kept if the activity is recreated.
        ft.commitAllowingStateLoss();
    }
}
