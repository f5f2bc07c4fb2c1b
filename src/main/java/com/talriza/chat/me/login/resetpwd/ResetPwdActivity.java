/*
 * Hosts the password-reset screen: it reads the account bean from its launch intent, shows one
 * ResetPwdFragment to collect the new password, and observes the ResetPwdViewModel it shares with
 * that fragment. It shows or hides loading, finishes with RESULT_OK on success, and hands error
 * text to the ViewModel's postMessage.
 */
package com.talriza.chat.me.login.resetpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.me.login.common.BaseLoginActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.UserInfoBean;
import com.talriza.chat.me.login.resetpwd.bean.PwdResetBean;

import java.io.Serializable;

public class ResetPwdActivity extends BaseLoginActivity {

    private UserInfoBean emailInfo;
    private ResetPwdViewModel viewModel;

    /**
     * The bean travels under "KEY_EMAIL", the key readEmailExtra looks up, so both must change
     * together.
     */
    public static void startResetPwd(Activity from, UserInfoBean email, int requestCode){
        Intent intent = new Intent(from, ResetPwdActivity.class);
        intent.putExtra("KEY_EMAIL", email);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 94;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // emailInfo is read before super.onCreate so it is already set if the base class runs
        // initArguments, which passes it to the fragment, during its own creation.
        readEmailExtra(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the activity's copy changes here; a fragment already shown keeps the bean from its
        // arguments, so the new value only feeds error messages.
        readEmailExtra(intent);
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Level 0 becomes the fragment tag "0". A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            showFragment(ResetPwdFragment.newInstance(emailInfo), 0);
        }
    }

    @Override
    protected void observeViewModels() {
        // Scoped to the activity, so the fragment, which asks its activity's ViewModelProvider for
        // the same class, gets this instance.
        viewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication())).get(ResetPwdViewModel.class);
        viewModel.getStepData().observe(this, this::handleScrollFlag);
        viewModel.getResult().observe(this, this::handleResetResult);
        viewModel.getLoadingState().observe(this, this::updateLoading);
        viewModel.getResultData().observe(this, this::handleResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 13 counts. A missing BACK_TO_LEVEL defaults to 1 and keeps this screen
        // open; 0 or below tags the data with login_type "email" and forwards that same intent as
        // the result.
        if (resultCode == RESULT_OK && requestCode == 13) {
            if (data != null) {
                int backLevel = data.getIntExtra("BACK_TO_LEVEL", 1);
                if (backLevel < 1) {
                    data.putExtra("login_type", "email");
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }
    //处理密码重置结果
    private void handleResetResult(PwdResetBean res){
        if (res == null) {
            return;
        }
        // Code 0 is success; any other code becomes a message built with the nickname, or ""
        // without a bean, and goes to the ViewModel rather than a toast.
        if(res.getCode() == 0){
            showToastRes(R.string.me_reset_pwd_success);
            //密码重置成功
            setResult(RESULT_OK, new Intent());
            finish();
        }else {
            String errorMsg = getErrorMessage(res.getCode(), res.getMsg(), emailInfo != null ? emailInfo.nickname : "");
            if (viewModel != null) {
                viewModel.postMessage(errorMsg);
            }
        }
    }

    private void updateLoading(Integer state) {
        // Only state 1 shows loading; null and the ViewModel's idle value 2 hide it.
        if(state != null && state == 1){
            showLoading();
        }else {
            hideLoading();
        }
    }

    private void showFragment(Fragment fragment, int level) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An added fragment is only re-shown; a new one is added with its level as tag, so level 0
        // gives "0".
        if (fragment.isAdded()) {
            transaction.show(fragment);
            fragment.setUserVisibleHint(true);
        } else {
            transaction.add(R.id.activity_settings_content_layout, fragment, level + "");
        }
        // Allowing state loss avoids an exception after the state is saved, but this transaction
        // may then not be restored.
        transaction.commitAllowingStateLoss();
    }

    private void readEmailExtra(Intent data){
        if(data != null){
            Serializable info = data.getSerializableExtra("KEY_EMAIL");
            if(info instanceof UserInfoBean){
                emailInfo = (UserInfoBean) info;
            }
        }
    }
}
