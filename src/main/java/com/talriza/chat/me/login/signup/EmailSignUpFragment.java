/*
 * Final sign-up step, where the user chooses a password for either an email account or a phone
 * number with its country. The arguments from one of the two factory methods decide the branch. A
 * non-empty email sends the password to EmailLoginViewModel.login; otherwise a PhoneSignUpBean
 * goes to SignUpViewModel.startSignUp. Both view models are taken from the activity scope, so the
 * hosting activity sees their results while this fragment shows their messages as password errors.
 * Typing re-evaluates the Next button and the tips line.
 */
package com.talriza.chat.me.login.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.PhoneSignUpBean;
import com.talriza.chat.me.login.common.widget.PhonePwdUI;
import com.talriza.chat.me.login.login.email.EmailLoginViewModel;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.io.Serializable;

public class EmailSignUpFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    private PhonePwdUI passwordView;
    private View nextButton;
    private TextView tipsText;
    private String email;
    private TextView greetingText;
    private EmailLoginViewModel emailViewModel;
    private String smsToken;
    private String phone;
    private Country country;
    private SignUpViewModel signUpViewModel;
    private EditText inputField;

    /**
     * Email variant: given a non-empty email, Next is routed to the email login branch.
     */
    public static BaseFragment newEmailInstance(String email, String smsToken) {
        EmailSignUpFragment fragment = new EmailSignUpFragment();
        Bundle args = new Bundle();
        args.putString("arg_param_email", email);
        args.putString("arg_param_sms_token", smsToken);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Phone variant: there is no email argument, so onCreateView switches the tips text to the
     * phone wording and Next builds a phone sign-up.
     */
    public static BaseFragment newPhoneInstance(String phone, Country country, String smsToken) {
        EmailSignUpFragment fragment = new EmailSignUpFragment();
        Bundle args = new Bundle();
        args.putString("arg_param_phone", phone);
        args.putSerializable("arg_param_country", country);
        args.putString("arg_param_sms_token", smsToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString("arg_param_email");
            phone = getArguments().getString("arg_param_phone");
            smsToken = getArguments().getString("arg_param_sms_token");

            Serializable extra = getArguments().getSerializable("arg_param_country");
            if (extra instanceof Country) {
                country = (Country) extra;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Both providers use the activity's store, so these view model instances are shared
            // with the hosting activity that observes their results.
            emailViewModel = new ViewModelProvider(activity, new LoginViewModelFactory(activity
                    .getApplication())).get(EmailLoginViewModel.class);
            signUpViewModel = new ViewModelProvider(activity, new LoginViewModelFactory(activity
                    .getApplication())).get(SignUpViewModel.class);
            emailViewModel.getMessageData().observe(getViewLifecycleOwner(), this::showPasswordError);
            signUpViewModel.getMessageData().observe(getViewLifecycleOwner(), this::showPasswordError);
        }
        passwordView.showPassword();
        // The greeting uses the email when one is present. The phone form needs both a phone and a
        // country; with neither, the greeting keeps its layout text.
        if (!TextUtils.isEmpty(email)) {
            greetingText.setText(getString(R.string.me_sign_up_hi_email, email));
        } else {
            if (!TextUtils.isEmpty(phone) && country != null) {
                greetingText.setText(getString(R.string.me_sign_up_hi_phone,
                        country.getDialCode(), phone));
            }
        }
    }

    private void showPasswordError(String data) {
        if (passwordView != null) {
            passwordView.setError(data);
        }
        if (tipsText != null) {
            // Tips and error exclude each other: an empty message clears the error and brings back
            // the tips, while any text hides the tips.
            tipsText.setVisibility(TextUtils.isEmpty(data) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.me_login_fragment_email_sign_up, container, false);
        passwordView = root.findViewById(R.id.email_pwd);
        tipsText = root.findViewById(R.id.pwd_tips);
        // onCreate has already read the arguments, so an empty email here means the phone variant.
        if (TextUtils.isEmpty(email)) {
            tipsText.setText(R.string.me_sign_up_tips_phone);
        }
        passwordView.setTextWatcher(this);
        passwordView.setOnFocusChangeListener(this);
        nextButton = root.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        View layoutBg = root.findViewById(R.id.bg_layout);
        layoutBg.setOnClickListener(this);
        greetingText = root.findViewById(R.id.email_tv);
        // Focus is deferred to the view's message queue so that it runs once the view is attached,
        // rather than during inflation.
        passwordView.post(this::focusPasswordField);
        return root;
    }

    private void focusPasswordField() {
        passwordView.requestFocus();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateNextState();
        updatePasswordTips();
    }

    private void updatePasswordTips() {
        // Hides the tips while the password view shows an error, so the two don't show at once.
        if (passwordView.isErrorShown()) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_layout:
                emailViewModel.postSuccess();
                break;
            case R.id.next_btn:
                // Length is checked first, against 6 to 18 characters: a 5-character password gets
                // the length toast and never reaches the strength check.
                if (getPassword(false).length() < 6 || getPassword(false).length() > 18) {
                    showToast(R.string.me_login_pls_enter_length);
                } else if (!PhonePwdUI.isValidStrength(getPassword(false))) {
                    showPasswordError(
                            getResources().getString(R.string.me_login_pwd_rule_error));
                } else {
                    // The email branch is chosen when an email is present and its view model
                    // exists; in every other case the phone sign-up is started.
                    if (!TextUtils.isEmpty(email) && emailViewModel != null) {
                        EventReporter.reportTypedEvent(100110, "email");
                        // The checks read the password with false, while the value sent on is read
                        // with true.
                        emailViewModel.login(email, smsToken, getPassword(true));
                    } else {
                        if (signUpViewModel != null) {
                            EventReporter.reportTypedEvent(100110, "phone");
                            PhoneSignUpBean bean = new PhoneSignUpBean(phone, null);
                            bean.country = country;
                            bean.password = getPassword(true);
                            bean.smsToken = smsToken;
                            signUpViewModel.startSignUp(bean);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private String getInputText() {
        // Returns an empty string while no input field is attached.
        if (inputField == null) {
            return "";
        }
        return inputField.getText().toString();
    }

    private String getPassword(boolean isEncrypt) {
        // An unset password view yields an empty string, which fails the length check on Next.
        return passwordView == null ? "" : passwordView.getPassword(isEncrypt);
    }

    private void updateNextState() {
        // Next is enabled by PhonePwdUI's length test alone; strength is judged only on click.
        boolean flag = PhonePwdUI.isValidLength(passwordView.getPassword(false));
        nextButton.setEnabled(flag);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus in the password edit field reports step two to the sign-up view model;
        // focus on other views is ignored.
        if (hasFocus && signUpViewModel != null && passwordView != null) {
            if (v == passwordView.getEditView()) {
                signUpViewModel.postStepTwo();
            }
        }
    }

    @Override
    public int getPageId() {
        return 44;
    }

    @Override
    public String getClsName() {
        return "SignUpLastFragment";
    }
}
