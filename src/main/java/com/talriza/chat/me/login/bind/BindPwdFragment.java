/*
 * Shows a single password field for finishing a phone or email bind, enables the next button only
 * while the field holds text, and on tap checks the password's strength before handing it to the
 * BindViewModel. The launch arguments are written by newInstance and read back in onCreate under
 * the same keys. launchType 7 selects the email path and every other value selects the phone path.
 * The view model is taken from the hosting activity's ViewModelProvider, so it is the same
 * instance the activity observes, and the bind result reaches the activity rather than this
 * fragment.
 */
package com.talriza.chat.me.login.bind;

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
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.widget.PhonePwdUI;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.util2.ViewAnimator;

import java.io.Serializable;

public class BindPwdFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    private Country country;
    private String phone;
    private String smsToken;
    /**
     * Value 7 means email binding and any other value means phone binding, both in onCreate and in
     * onNextClicked.
     */
    private int launchType;
    private String email;

    private View nextButton;
    private PhonePwdUI pwdInput;
    private TextView pwdTipsView;

    private BindViewModel viewModel;


    /**
     * The bundle keys must match the ones onCreate reads. Every value is stored whatever the type,
     * and onCreate uses launchType to pick which ones to read back.
     */
    public static BindPwdFragment newInstance(String phone, String smsToken, Country country, String email, int launchType) {
        BindPwdFragment fragment = new BindPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_country", country);
        bundle.putString("key_phone", phone);
        bundle.putString("key_sms_token", smsToken);
        bundle.putString("key_email", email);
        bundle.putInt("SIGN_UP_LAUNCH_TYPE", launchType);
        fragment.setArguments(bundle);
        
        return fragment;
    }

    @Override
    public String getClsName() {
        return "ResetPwdFragment";
    }

    @Override
    public int getPageId() {
        return 63;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            launchType = bundle.getInt("SIGN_UP_LAUNCH_TYPE");
            // Example: launchType 7 reads only the token and email and leaves phone and country
            // null, while launchType 2 reads phone, token and country.
            if (launchType == 7) {
                smsToken = bundle.getString("key_sms_token");
                email = bundle.getString("key_email");
            } else {
                phone = bundle.getString("key_phone");
                smsToken = bundle.getString("key_sms_token");
                Serializable pubCountry = bundle.getSerializable("key_country");
                // The instanceof check leaves country null when the argument is absent or of
                // another type, instead of failing on the cast.
                if (pubCountry instanceof Country) {
                    country = (Country) pubCountry;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_login_activity_bind_phone, container, false);
        View bgLayout = view.findViewById(R.id.bg_layout);
        nextButton = view.findViewById(R.id.next_btn);
        pwdInput = view.findViewById(R.id.email_pwd);
        pwdTipsView = view.findViewById(R.id.pwd_tips);
        nextButton.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        // The watcher is attached after nextButton is assigned, so refreshNextButton finds the
        // button set when text changes.
        pwdInput.setTextWatcher(this);
        pwdInput.requestInputFocus();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoping to the activity makes the fragment and PhoneBindPwdActivity share one
            // BindViewModel. If the activity is null, viewModel stays null and both click branches
            // do nothing.
            viewModel = new ViewModelProvider(activity,
                    new LoginViewModelFactory(VshowApplication.getInstance())).get(BindViewModel.class);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bg_layout) {
            if (viewModel != null) {
                viewModel.postSuccess();
            }
        } else if (id == R.id.next_btn) {
            if (viewModel != null) {
                // The bind runs from the animation callback, after ViewAnimator has played the
                // click animation with the fragment's lifecycle.
                ViewAnimator.animateClick(v, getLifecycle(), this::onNextClicked);
            }
        }
    }

    private void onNextClicked(View btn, Animator animator) {
        // Strength is checked on getPassword(false), while the request receives getPassword(true).
        // A weak password only shows the error under the field and sends nothing.
        if (!PhonePwdUI.isValidStrength(getPwdText(false))) {
            showPwdError(getResources().getString(R.string.me_login_pwd_rule_error));
        } else {
            if (launchType == 7) {
                viewModel.bindEmail(getPwdText(true), smsToken, email, launchType);
            } else {
                viewModel.bindPhone(getPwdText(true), smsToken, launchType);
            }
        }
    }

    private void showPwdError(String error) {
        if (pwdInput != null) {
            pwdInput.setError(error);
        }
    }

    /**
     * Returns an empty string while pwdInput is unset, so callers need no null check.
     */
    private String getPwdText(boolean needHash) {
        return pwdInput == null ? "" : pwdInput.getPassword(needHash);
    }

    private void refreshNextButton() {
        String emailPwd = getPwdText(false);

        // The button is enabled once the field holds at least one character. Strength is not
        // checked until the button is tapped.
        nextButton.setEnabled(!(TextUtils.isEmpty(emailPwd) || emailPwd.length() <= 0));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        refreshNextButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
