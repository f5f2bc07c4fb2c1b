/*
 * Collects and checks the new password and starts the reset through the ResetPwdViewModel shared
 * with its activity. Typing toggles the next button and the tips line; a click checks the length,
 * runs a click animation, then checks strength before calling resetPassword with the converted
 * password. Error strings from the ViewModel's message data go onto the input, which hides the
 * tips. The bean from newInstance picks email or phone mode, which sets the page id and class
 * name.
 */
package com.talriza.chat.me.login.resetpwd;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.UserInfoBean;
import com.talriza.chat.me.login.common.widget.PhonePwdUI;
import com.talriza.chat.util2.ViewAnimator;

import java.io.Serializable;

public class ResetPwdFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    private static final String KEY_INFO = "KEY_INFO";
    private View nextButton;
    private PhonePwdUI passwordInput;
    private TextView tipsView;
    private UserInfoBean emailInfo;
    private ResetPwdViewModel viewModel;

    /**
     * Kept in the arguments bundle so it returns when the system recreates the fragment; onCreate
     * reads it back.
     */
    public static ResetPwdFragment newInstance(UserInfoBean email){
        ResetPwdFragment fragment = new ResetPwdFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_INFO, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or another type leave emailInfo null, which isEmailMode treats as
        // phone mode.
        if(getArguments() != null){
            Serializable infoSerializable = getArguments().getSerializable(KEY_INFO);
            if(infoSerializable instanceof UserInfoBean){
                emailInfo = (UserInfoBean) infoSerializable;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.me_login_fragment_reset_email, container, false);
        View bgLayout = root.findViewById(R.id.bg_layout);
        nextButton = root.findViewById(R.id.next_btn);
        passwordInput = root.findViewById(R.id.email_pwd);
        tipsView = root.findViewById(R.id.pwd_tips);

        nextButton.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        passwordInput.setTextWatcher(this);
        passwordInput.setHint(getString(R.string.me_reset_pwd_new_password));
        passwordInput.requestInputFocus();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Activity scope gives the instance ResetPwdActivity observes; until this runs viewModel
        // is null and both click branches do nothing.
        viewModel = new ViewModelProvider(activity, new LoginViewModelFactory(activity.getApplication())).get(ResetPwdViewModel.class);
        viewModel.getMessageData().observe(this, this::showError);
    }

    private void showError(String str){
        // Tips are updated after the error is set because updateTipsVisibility reads isErrorShown.
        if(passwordInput != null){
            passwordInput.setError(str);
        }
        updateTipsVisibility();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_btn) {
            if (viewModel != null) {
                // Length is checked on the plain text before the animation: 5 or 19 characters
                // give a toast, 6 to 18 go on.
                if (getPassword(false).length() < 6 || getPassword(false).length() > 18) {
                    showToast(R.string.me_login_pls_enter_length);
                    return;
                }
                // submitPassword is the animation's callback, so the strength check and request
                // follow the click animation.
                ViewAnimator.animateClick(v, getLifecycle(), this::submitPassword);
            }
        } else if (id == R.id.bg_layout) {
            if (viewModel != null) {
                viewModel.postSuccess();
            }
        }
    }

    private void submitPassword(View view, Animator animation) {
        // Strength is judged on the plain text, while the request gets getPassword(true), the form
        // made with convert2MD5 set.
        if(PhonePwdUI.isValidStrength(getPassword(false))){
            //发起密码重置请求
            viewModel.resetPassword(emailInfo, getPassword(true));
        }else {
            //显示密码格式错误
            showError(getResources().getString(R.string.me_login_pwd_rule_error));
        }
    }

    private String getPassword(boolean convert2MD5) {
        // Before onCreateView there is no input, so callers get "" and the length check fails.
        if (passwordInput == null) {
            return "";
        }
        return passwordInput.getPassword(convert2MD5);
    }


    private void updateNextButton() {
        String pwd = getPassword(false);
        // Any non-empty text enables the button; the 6 to 18 rule is enforced only on click.
        if (pwd != null && pwd.length() > 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateNextButton();
        updateTipsVisibility();
    }

    @Override
    public void afterTextChanged(Editable s) {}

    private void updateTipsVisibility() {
        // INVISIBLE rather than GONE keeps the line's space, so the layout does not shift when an
        // error appears.
        if (passwordInput.isErrorShown()) {
            tipsView.setVisibility(View.INVISIBLE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public int getPageId() {
        if(isEmailMode()){
            return 60;
        }else {
            return 47;
        }
    }

    private boolean isEmailMode(){
        // The same test ResetPwdViewModel uses to pick the email request: a bean with a non-empty
        // nickname.
        return emailInfo != null && !TextUtils.isEmpty(emailInfo.nickname);
    }

    @Override
    public String getClsName() {
        if(isEmailMode()){
            return "ResetPwdFragment_EMAIL";
        }else {
            return "ResetPwdFragment_PHONE";
        }
    }
}
