/*
 * Hosts the password step of login and reacts to its results. A caller starts it through one of
 * two static launchers, which pack a UserInfoBean into the intent. onCreate reads the bean back,
 * and observeViewModels hands it to the activity-scoped LoginPwdViewModel that LoginPwdFragment
 * shares. The observers then turn loading state, login results and verification requests into a
 * spinner, error messages, a retry dialog or a jump to VerificationCodeActivity. A non-empty
 * nickname marks an email account; otherwise the phone number travels in avatarUrl together with
 * the country.
 */
package com.talriza.chat.me.login.login.pwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.me.login.common.BaseLoginActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.common.bean.UserInfoBean;
import com.talriza.chat.me.login.verification.VerificationCodeActivity;

import java.io.Serializable;

public class LoginPwdActivity extends BaseLoginActivity {

    private LoginPwdViewModel viewModel;

    private UserInfoBean loginInfo;

    // 密码错误的次数，达到3次弹出提示框
    private int pwdErrorCount = 0;

    private androidx.appcompat.app.AlertDialog progressDialog;

    public static void startWithAccount(Activity inActivity, String account, int inRequestCode) {
        UserInfoBean loginInfo = new UserInfoBean();
        loginInfo.nickname = account;
        launch(inActivity, loginInfo ,inRequestCode);
    }

    /**
     * The phone number goes into avatarUrl and deviceId into password; submitLogin and
     * startCodeVerification read avatarUrl back as the phone, so these fields must stay paired.
     */
    public static void startWithUserInfo(Activity inActivity, PhoneLoginBean inBundle, int inRequestCode) {
        UserInfoBean loginInfo = new UserInfoBean();
        loginInfo.avatarUrl = inBundle.phone;
        loginInfo.country = inBundle.country;

        loginInfo.password = inBundle.deviceId;

        launch(inActivity, loginInfo ,inRequestCode);
    }

    private static void launch(Activity inActivity, @NonNull UserInfoBean inLoginInfo, int inRequestCode) {
        Intent intent = new Intent(inActivity, LoginPwdActivity.class);
        intent.putExtra("key_info", inLoginInfo);
        inActivity.startActivityForResult(intent, inRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The intent is parsed and the autofill setting applied before super.onCreate, so
        // loginInfo is already set whenever the base class runs its own setup.
        parseIntent(getIntent());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, the window and all its descendants are excluded from autofill.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent replaces loginInfo only if it carries a UserInfoBean. The view model keeps
        // the info it was given in observeViewModels.
        parseIntent(intent);
    }


    @Override
    protected void observeViewModels() {
        // The activity store keeps one LoginPwdViewModel, and LoginPwdFragment asks the same
        // activity-scoped provider, so both drive and observe this instance.
        viewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication())).get(LoginPwdViewModel.class);
        viewModel.setLoginInfo(loginInfo);
        viewModel.getResultData().observe(this, event -> handleResult(event));
        viewModel.getLoadingState().observe(this, status -> onLoginStateChanged(status));
        viewModel.getLoginResult().observe(this, result -> onLoginResult(result));
        viewModel.getVerifyInfo().observe(this, result -> startCodeVerification(result));
    }

    @Override
    protected void initArguments(Bundle bundle) {
        LoginPwdFragment fragment = (LoginPwdFragment) findFragment(LoginPwdFragment.class);
        // The fragment is added only when findFragment returns none, so a recreated activity that
        // restored it does not get a second copy.
        if (fragment == null) {
            showFragment(R.id.activity_settings_content_layout, LoginPwdFragment.newInstance());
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

    private boolean isEmailAccount() {
        // Same test as LoginPwdViewModel.hasAccount, so the activity and the view model agree on
        // email versus phone.
        return (loginInfo != null && !TextUtils.isEmpty(loginInfo.nickname));
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            Serializable tmpInfo = intent.getSerializableExtra("key_info");
            if (tmpInfo instanceof UserInfoBean) {
                loginInfo = (UserInfoBean) tmpInfo;
            }
        }
    }

    private void onLoginStateChanged(Integer status) {
        // Only the password-login state shows the spinner; idle or null hides it.
        if (status != null && status == LoginPwdViewModel.STATUS_LOGINING_PWD) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void onLoginResult(LoginBean loginBean) {
        // Code 0 counts as success, which is also what the view model's onPhoneRegister posts; the
        // screen then saves the country, posts success and finishes with RESULT_OK.
        if (loginBean != null && loginBean.getCode() == 0) {
            saveCountry(loginInfo.country);
            viewModel.postSuccess();
            finishWithLevel(RESULT_OK, true);
        } else {
            // A null result becomes status -1 with an empty message, so it is reported like any
            // other failure and leaves the counter untouched.
            int status = loginBean == null ? -1 : loginBean.getCode();
            String msg = loginBean == null ? "" : loginBean.getMsg();
            String errorMessage = getErrorMessage(status, msg, (loginInfo == null ? "" : loginInfo.nickname));
            viewModel.postMessage(errorMessage);

            // 根据错误原因进行交互流程分支
            switch (status) {
                // Only this status counts, and the counter is reset only by the dialog's right
                // button: failures 1 and 2 show nothing, while failure 3 and each one after it
                // show the dialog.
                case 210206:
                    ++pwdErrorCount;
                    if (pwdErrorCount >= 3) {
                        showPwdErrorDialog();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void showPwdErrorDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.showMessageById(this, 0, R.string.pwd_error_times_dialog_tip, R.string.no, R.string.yes, AutoPlayStrings.refreshWhat, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                dismissProgressDialog();

                // 重置密码错误次数
                pwdErrorCount = 0;

                // 进入验证码界面
                startCodeVerification(loginInfo);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void startCodeVerification(UserInfoBean info) {
        // The branch follows the activity's loginInfo while the fields come from info; request
        // code 10 is the one onActivityResult checks.
        if (isEmailAccount()) {
            // retry email
            VerificationCodeActivity.launchForEmail(this, 10, 5, info.nickname);
        } else {
            // retry phone
            VerificationCodeActivity.launchForCountry(this, 10, 1, info.avatarUrl, info.country);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a verification returns RESULT_OK, the password field is cleared through pwdState,
        // which LoginPwdFragment.fillPassword observes. A BACK_TO_LEVEL below 1, such as 0, passes
        // the data upward and closes this screen; a missing extra counts as 1 and keeps it open.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            if (viewModel != null) {
                viewModel.updatePwdState("");
            }
            if (data != null) {
                int level = data.getIntExtra("BACK_TO_LEVEL", 1);
                if (level < 1) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        }
    }
}
