/*
 * Hosts the phone and email login tabs, switching between a phone fragment and an email fragment.
 * It observes view models that check whether an entered number or email is registered, then routes
 * known accounts to the password screen and unknown ones to a sign-up prompt. Results from the
 * country picker, verification and password screens come back through onActivityResult. There, a
 * BACK_TO_LEVEL below 1 finishes this screen with the result, and a value of 1 reapplies the
 * returned extras via handleIntent. Launch and returned intents can preselect a country, prefill a
 * number, reset sign-up state and choose the email tab.
 */
package com.talriza.chat.me.login.login.phone;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.me.login.common.BaseLoginActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.PhoneCheckBean;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.login.email.EmailCheckFragment;
import com.talriza.chat.me.login.login.email.EmailCheckViewModel;
import com.talriza.chat.me.login.login.email.baen.EmailCheckBean;
import com.talriza.chat.me.login.login.pwd.LoginPwdActivity;
import com.talriza.chat.me.login.selectcountry.SelectCountryActivity;
import com.talriza.chat.me.login.selectcountry.SelectCountryEventViewModel;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.signup.PhoneCheckViewModel;
import com.talriza.chat.me.login.verification.VerificationCodeActivity;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.ViewAnimator;

import java.io.Serializable;
import java.util.List;

public class PhoneLoginActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Value the loading streams are compared against; anything else, including null, hides the
     * loading indicator.
     */
    private static final int STATE_LOADING = 1;

    private SelectCountryEventViewModel countryViewModel;
    private EmailCheckViewModel emailViewModel;
    private PhoneCheckViewModel signUpViewModel;
    private FragmentManager fragmentManager;
    /**
     * The fragment currently shown; switchFragment compares against it to skip a redundant switch
     * and hides it when another tab is chosen.
     */
    private Fragment currentFragment;
    private TextView phoneTab;
    private TextView emailTab;
    private LoginPhoneFragment phoneFragment;
    private EmailCheckFragment emailFragment;
    private AlertDialog dialog;
    private View phoneBg;
    private View emailBg;
    /**
     * Read from the "login_type" extra: "email" opens the email tab first, and any other value,
     * including null, opens the phone tab.
     */
    private String loginType;

    @Override
    protected void initArguments(Bundle arguments) {
        ViewStub stub = (ViewStub) findViewById(R.id.title_tab_layout_sutb);
        View tabLayout = stub.inflate();
        tabLayout.findViewById(R.id.title_tab_layout).setVisibility(View.VISIBLE);
        phoneTab = tabLayout.findViewById(R.id.phone);
        phoneTab.setOnClickListener(this);
        emailTab = tabLayout.findViewById(R.id.email);
        emailTab.setOnClickListener(this);
        phoneBg = tabLayout.findViewById(R.id.phone_bg);
        emailBg = tabLayout.findViewById(R.id.email_bg);
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // After a recreation, the fragment manager may already hold the restored fragments, so
        // they are reused instead of adding second instances to the container.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof LoginPhoneFragment) {
                    phoneFragment = (LoginPhoneFragment) fragment;
                } else if (fragment instanceof EmailCheckFragment) {
                    emailFragment = (EmailCheckFragment) fragment;
                }
            }
        }
        if (phoneFragment == null) {
            phoneFragment = new LoginPhoneFragment();
        }
        if (emailFragment == null) {
            emailFragment = new EmailCheckFragment();
        }
        handleIntent(getIntent());
        if (TextUtils.equals(loginType, "email")) {
            switchFragment(emailFragment, 1);
        } else {
            switchFragment(phoneFragment, 0);
        }
    }

    @Override
    protected void observeViewModels() {
        // Built with NewInstanceFactory, unlike the other two view models, which go through
        // LoginViewModelFactory with the application.
        countryViewModel = new ViewModelProvider(this,
                new ViewModelProvider.NewInstanceFactory()).get(SelectCountryEventViewModel.class);
        countryViewModel.getReloadEvent().observe(this, singleEvent -> {
            openCountryPicker(singleEvent);
        });

        // A stored last phone number, if not empty, is passed to the country view model as its
        // search key.
        String lastPhoneCheck = UserPreferences.getInstance().getString(
                "login_last_phone", "");
        if (!TextUtils.isEmpty(lastPhoneCheck)) {
            countryViewModel.setSearchKey(lastPhoneCheck);
        }

        emailViewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication()))
                .get(EmailCheckViewModel.class);
        emailViewModel.getLoadingState().observe(this, integer -> {
            handleTabCheck(integer);
        });
        emailViewModel.getCheckResult().observe(this, result ->
            handleEmailCheck(result));
        emailViewModel.getResultData().observe(this, singleEvent ->  {
            handleResult(singleEvent);
        });

        signUpViewModel = new ViewModelProvider(this,
                new LoginViewModelFactory(getApplication())).get(PhoneCheckViewModel.class);
        signUpViewModel.getCheckResultData()
                .observe(this, result  ->  handlePhoneCheck(result));
        signUpViewModel.getResultData().observe(this, singleEvent ->  {
            handleResult(singleEvent);
        });
        signUpViewModel.getStateData().observe(this, integer -> {
            handleLoginState(integer);
        });
    }

    private void openCountryPicker(SingleEvent<Object> numberEvent) {
        // The picker opens only when the event is non-null and consume() returns a value; its
        // result returns under request code 10.
        if (numberEvent != null && numberEvent.consume() != null) {
            Intent intent = new Intent(this, SelectCountryActivity.class);
            startActivityForResult(intent, 10);
        }
    }

    private void handleLoginState(Integer state) {
        if (state != null && state == STATE_LOADING) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void handlePhoneCheck(PhoneLoginBean loginBean) {
        if (loginBean == null) {
            return;
        }
        PhoneCheckBean checkBean = loginBean.checkResult;
        // Checks with a non-zero code, or with no check result, are ignored here.
        if (checkBean == null || checkBean.getCode() != 0) {
            return;
        }
        PhoneCheckBean.DataBean data = checkBean.getData();
        // A null data block is treated like an unregistered number and shows the sign-up dialog.
        if (data != null && data.getExists()) {
            // Known numbers go to the password screen under request code 15, whose result is
            // handled together with 11 and 12.
            LoginPwdActivity.startWithUserInfo(this, loginBean, 15);
        } else {
            //没有注册过的手机号
            showPhoneNotExistDialog(loginBean);
        }
    }

    /**
     * Shown when a phone check finds no registered account. The sign-up button leads to phone
     * verification, and the change button closes the dialog and calls postRegisterSuccess on the
     * phone check view model.
     */
    private void showPhoneNotExistDialog(PhoneLoginBean loginBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.Theme_Hold_Dialog_Base);
        View promptView = View.inflate(getApplicationContext(),
                R.layout.me_login_dialog_phone_exist, null);
        TextView tipsContent = promptView.findViewById(R.id.tips);
        tipsContent.setText(getString(R.string.me_forget_pwd_phone_not_exist,
                loginBean.country.getDialCode(), loginBean.phone));
        TextView btnTips = promptView.findViewById(R.id.btn_tips);
        btnTips.setText(R.string.me_sign_up);
        promptView.findViewById(R.id.login_btn_layout).setOnClickListener(view -> {
            onSignUpClick(loginBean, view);
        });

        promptView.findViewById(R.id.change_phone_layout).setOnClickListener(view -> {
            onChangePhoneClick(view);
        });

        // The dialog is kept in a field so dismissDialog can dismiss it before navigating.
        builder.setView(promptView);

        dialog = builder.create();
        dialog.show();
    }

    private void onSignUpClick(PhoneLoginBean loginBean, View view) {
        // The action runs in the animation-end callback after the click animation, tied to this
        // activity's lifecycle.
        ViewAnimator.animateClick(view, getLifecycle(), (view1, animation) -> {
            onSignUpAnimEnd(loginBean, view1, animation);
        });
    }

    private void onSignUpAnimEnd(PhoneLoginBean loginBean, View view, Animator animation) {
        dismissDialog();
        navigateToVerification(loginBean);
    }

    private void onChangePhoneClick(View view) {
        ViewAnimator.animateClick(view, getLifecycle(), (view1, animation) -> {
            onChangePhoneAnimEnd(view1, animation);
        });
    }

    private void onChangePhoneAnimEnd(View view, Animator animation) {
        dismissDialog();
        if (signUpViewModel != null) {
            signUpViewModel.postRegisterSuccess();
        }
    }

    private void navigateToVerification(PhoneLoginBean loginBean) {
        if (loginBean != null) {
            // Verification returns under request code 11, and its BACK_TO_LEVEL extra is handled
            // the same way as the password screen's.
            VerificationCodeActivity.launchForCountry(this, 11,
                    0, loginBean.phone,
                    loginBean.country);
        }
    }

    private void handleEmailCheck(EmailCheckBean checkBean) {
        if (checkBean == null || checkBean.getCode() != 0) {
            return;
        }
        EmailCheckBean.DataBean data = checkBean.getData();
        // Unlike the phone check, missing data is ignored here rather than treated as an
        // unregistered email.
        if (data == null) {
            return;
        }
        if (data.getExists()) {
            //Goto pwd
            navigateToLoginPwd(checkBean.getEmail());
        } else {
            showEmailNotExistDialog(checkBean.getEmail());
        }
    }

    private void showEmailNotExistDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.Theme_Hold_Dialog_Base);
        View promptView = View.inflate(getApplicationContext(),
                R.layout.me_login_dialog_phone_exist, null);
        TextView tipsContent = promptView.findViewById(R.id.tips);
        tipsContent.setText(getString(R.string.me_login_email_not_exist,
                email));
        TextView btnTips = promptView.findViewById(R.id.btn_tips);
        btnTips.setText(R.string.me_sign_up);
        TextView changeBtnTips = promptView.findViewById(R.id.change_msg);
        changeBtnTips.setText(R.string.me_sign_up_change_email);
        promptView.findViewById(R.id.login_btn_layout).setOnClickListener(view -> {
            onEmailSignUpClick(email, view);
        });

        promptView.findViewById(R.id.change_phone_layout).setOnClickListener(view -> {
            onChangeEmailClick(view);
        });

        builder.setView(promptView);

        dialog = builder.create();
        dialog.show();
    }

    private void onEmailSignUpClick(String email, View view) {
        ViewAnimator.animateClick(view, getLifecycle(), (view1, animation) -> {
            onEmailSignUpAnimEnd(email, view1, animation);
        });
    }

    private void onEmailSignUpAnimEnd(final String email, final View view, Animator animation) {
        dismissDialog();
        navigateToEmailVerification(email);
    }

    private void onChangeEmailClick(View view) {
        ViewAnimator.animateClick(view, getLifecycle(), (view1, animation) -> {
            onChangeEmailAnimEnd(view1, animation);
        });
    }

    private void onChangeEmailAnimEnd(View view, Animator animation) {
        dismissDialog();
        if (emailViewModel != null) {
            // After the dialog closes, the email view model's error tip is reset to an empty
            // string.
            emailViewModel.setErrorTip("");
        }
    }

    /**
     * Dismisses the open dialog.
     */
    private void dismissDialog() {
        // Both dialogs are stored in the same field, so this closes whichever one was shown last.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void navigateToEmailVerification(final String email) {
        // Email verification returns under request code 13 and is handled together with the
        // password screen's 14.
        VerificationCodeActivity.launchForEmail(this, 13,
                4, email);
    }

    private void navigateToLoginPwd(String email) {
        LoginPwdActivity.startWithAccount(this, email, 14);
    }

    private void handleTabCheck(Integer state) {
        if (state != null && state == STATE_LOADING) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.email) {
            switchFragment(emailFragment, 1);
        } else if (i == R.id.phone) {
            switchFragment(phoneFragment, 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored entirely, whatever the request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (data != null) {
                        Country country = (Country) data.
                                getSerializableExtra("countryCode");
                        countryViewModel.setSelectedCountry(country);
                    }
                    break;
                case 11:
                case 12:
                case 15:
                    if (data != null) {
                        // A missing BACK_TO_LEVEL defaults to 1, so the returned extras are
                        // reapplied. E.g. 0 finishes this screen with login_type "phone", while 2
                        // or more changes nothing.
                        int level = data.getIntExtra("BACK_TO_LEVEL", 1);
                        if (level < 1) {
                            //Finish directly
                            data.putExtra("login_type", "phone");
                            setResult(RESULT_OK, data);
                            finish();
                        } else if (level == 1) {
                            handleIntent(data);
                        }
                    }
                    break;
                case 13:
                case 14:
                    if (data != null) {
                        int level = data.getIntExtra("BACK_TO_LEVEL", 1);
                        // Same levels as the phone branch, but a finishing result is tagged with
                        // login_type "email".
                        if (level < 1) {
                            //Finish directly
                            data.putExtra("login_type", "email");
                            setResult(RESULT_OK, data);
                            finish();
                        } else if (level == 1) {
                            handleIntent(data);
                        }
                    }
                    break;
                default:
            }
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only a Country instance is applied; another type or a missing extra leaves the selection
        // unchanged.
        Serializable country = intent.getSerializableExtra("SIGN_UP_LAUNCH_COUNTRY");
        if (country instanceof Country) {
            countryViewModel.setSelectedCountry((Country) country);
        }
        String phone = intent.getStringExtra("SIGN_UP_LAUNCH_PHONE");
        if (!TextUtils.isEmpty(phone)) {
            countryViewModel.setSearchKey(phone);
        }
        boolean clear = intent.getBooleanExtra("LAUNCH_CLEAR_PWD", false);
        if (clear) {
            // signUpViewModel must already exist, so this runs safely only after observeViewModels.
            signUpViewModel.postRegisterSuccess();
        }
        // Overwritten on every call, including with null when the extra is absent; only
        // initArguments reads it, to pick the first tab.
        loginType = intent.getStringExtra("login_type");
    }

    private void switchFragment(Fragment fragment, int tabIndex) {
        if (fragment == currentFragment) {  // 如果当前Fragment也跳过
            return;
        }
        updateTabStyle(tabIndex);
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();  // 开启一个事务
        // 判断目标Fragment是否已经被add过
        if (fragment.isAdded()) {
            transaction.show(fragment);
            fragment.setUserVisibleHint(true);
        } else {
            // The tag is the tab index as a string: "0" for phone and "1" for email.
            transaction.add(R.id.activity_settings_content_layout, fragment,
                    "" + tabIndex);
        }
        // On the first switch there is no current fragment, so the other tab's fragment is treated
        // as current. If it was restored and added, it is hidden rather than left visible beneath
        // the chosen one.
        if (currentFragment == null) {
            currentFragment = fragment == phoneFragment ? emailFragment : phoneFragment;
        }
        if (currentFragment != null && currentFragment.isAdded()) {
            transaction.hide(currentFragment);
            currentFragment.setUserVisibleHint(false);
        }
        currentFragment = fragment;
        // commitAllowingStateLoss lets the switch run even after state has been saved, though the
        // change can then be lost when state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void updateTabStyle(int tabIndex) {
        // Index 0 styles the phone tab as selected, and any other index the email tab; the
        // unselected tab gets semi-transparent black text.
        if (tabIndex == 0) {
            phoneTab.setTextColor(Color.BLACK);
            phoneBg.setVisibility(View.VISIBLE);
            emailBg.setVisibility(View.GONE);
            phoneTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            emailTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            emailTab.setTextColor(Color.parseColor("#7D000000"));
        } else {
            emailTab.setTextColor(Color.BLACK);
            emailBg.setVisibility(View.VISIBLE);
            phoneBg.setVisibility(View.GONE);
            emailTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            phoneTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            phoneTab.setTextColor(Color.parseColor("#7D000000"));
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
