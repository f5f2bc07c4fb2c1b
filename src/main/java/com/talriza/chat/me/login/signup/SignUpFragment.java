/*
 * Phone entry step whose send type, page id and class name depend on the launch type argument. A
 * SelectCountryUI holds the country and the number, and Next is enabled once a country is set and
 * the number has at least two characters. Pressing Next, after a debounce and the button
 * animation, builds a PhoneLoginBean and submits it to PhoneCheckViewModel. That view model's
 * error data switches between the static tips and the error block. Its hint data is saved and
 * triggers a resubmission. Country choices, dismissals and search keys arrive through an
 * activity-scoped SelectCountryEventViewModel.
 */
package com.talriza.chat.me.login.signup;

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
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.common.widget.SelectCountryUI;
import com.talriza.chat.me.login.selectcountry.SelectCountryEventViewModel;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.verification.bean.VerificationBean;
import com.talriza.chat.util2.ViewAnimator;

import java.io.Serializable;

public class SignUpFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private SelectCountryUI countrySelector;
    private View staticTips;
    private View errorLayout;
    private TextView errorText;
    private View nextButton;
    /**
     * Defaults to 0, which resolves to the sign-up send type when no arguments are given.
     */
    private int launchType = 0;
    /**
     * Holds the last value delivered by the hint data; matchesCurrentInput compares it with the
     * dial code plus number being submitted.
     */
    private String savedPhone;
    /**
     * Holds the hint value already present when observation starts, so that its replay can be
     * recognised.
     */
    private String replayedHint;
    private Country country;
    private String presetPhone;
    private PhoneCheckViewModel viewModel;

    public static SignUpFragment newInstance(int type, Country country, String phone) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putInt("LAUNCH_TYPE", type);
        args.putSerializable("DEF_COUNTRY", country);
        args.putString("DEF_PHONE", phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("LAUNCH_TYPE");
            Serializable extra = getArguments().getSerializable("DEF_COUNTRY");
            if (extra instanceof Country) {
                country = (Country) extra;
            }
            presetPhone = getArguments().getString("DEF_PHONE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.me_login_fragment_sign_up, container, false);
        countrySelector = root.findViewById(R.id.select_country);
        nextButton = root.findViewById(R.id.next_btn);
        View layoutbg = root.findViewById(R.id.bg_layout);
        staticTips = root.findViewById(R.id.static_tips_phone_sms);
        errorLayout = root.findViewById(R.id.error_layout);
        errorText = root.findViewById(R.id.error_tips);

        layoutbg.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        countrySelector.setTextWatcher(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        ViewModelProvider provider = null;
        if (activity != null) {
            // The provider uses the activity's store, so these view models outlive this fragment's
            // view and are shared within the activity.
            provider = new ViewModelProvider(activity,
                    new LoginViewModelFactory(VshowApplication.getInstance()));
            observeCountrySelection(activity);

            viewModel = provider.get(PhoneCheckViewModel.class);
            viewModel.getErrorData().observe(getViewLifecycleOwner(), this::showError);
            // A hint from the check is stored as savedPhone and the request is sent again, so the
            // retry is marked as the same phone. A hint already held when observing starts is only
            // stored.
            replayedHint = viewModel.getHintData().getValue();
            viewModel.getHintData().observe(getViewLifecycleOwner(), this::saveAndSubmit);
        }
        // The preset country and phone from the arguments are applied to the selector before Next
        // is evaluated.
        if (country != null) {
            countrySelector.setCountry(country);
        }
        if (!TextUtils.isEmpty(presetPhone)) {
            countrySelector.setPhone(presetPhone);
        }

        updateNextButton();
    }

    private void showError(String data) {
        // A non-empty message replaces the static tips with the error block; a null or empty one
        // restores the tips and clears the old text.
        if (!TextUtils.isEmpty(data)) {
            staticTips.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(data);
        } else {
            staticTips.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            errorText.setText("");
        }
    }

    private void saveAndSubmit(String data) {
        savedPhone = data;
        // The comparison is by reference. LiveData hands a new observer the value it already
        // holds, and only that same String instance is skipped, once; an equal string posted later
        // still resubmits.
        if (data != null && data == replayedHint) {
            replayedHint = null;
            return;
        }
        replayedHint = null;
        requestVerification();
    }

    private void observeCountrySelection(FragmentActivity activity) {
        SelectCountryEventViewModel vm = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(SelectCountryEventViewModel.class);
        countrySelector.setViewModel(vm);
        vm.getSelectedCountry().observe(getViewLifecycleOwner(), this::onCountrySelected);
        vm.getDismissEvent().observe(getViewLifecycleOwner(), this::onDismiss);
        vm.getSearchKey().observe(getViewLifecycleOwner(), this::fillPhoneFromHint);
    }

    private void onDismiss(SingleEvent<Object> data) {
        // Returns early when the event is missing or consume() yields null; otherwise the selector
        // is reset.
        if (data == null || data.consume() == null) {
            return;
        }
        countrySelector.reset();
    }

    /**
     * Listen select country result
     *
     * @param country country
     */
    private void onCountrySelected(Country country) {
        if (country != null) {
            countrySelector.setCountry(country);
            updateNextButton();
        }
    }

    /**
     * Enable next button when phone is valid
     */
    private void updateNextButton() {
        if (countrySelector.getCountry() == null) {
            nextButton.setEnabled(false);
            return;
        }
        // Example: with a country chosen, a one-character number leaves Next disabled and a
        // two-character number enables it.
        boolean enable = countrySelector.getPhone() != null
                && countrySelector.getPhone().length() >= 2;
        nextButton.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_layout:
                viewModel.postSuccess();
                break;
            case R.id.next_btn:
                // Clicks that isFastDoubleClick flags within a 1500 ms window are dropped. The
                // request is sent only once the button animation has run under this lifecycle.
                if (DeviceUtils.isFastDoubleClick(v, 1500L)) {
                    return;
                }
                ViewAnimator.runAfterAnimation(v,
                        getLifecycle(), this::onNextAnimated);
                break;
            default:
                break;
        }
    }

    private void onNextAnimated(View v, Animator animator) {
        requestVerification();
    }

    // True when the entered number equals the one last reported by the view model
    private boolean matchesCurrentInput(final PhoneLoginBean bean) {
        if (bean == null || TextUtils.isEmpty(savedPhone)) {
            return false;
        }
        // Example: dial code +86 and number 1380 give +861380, which must equal the saved hint
        // exactly.
        String phone = bean.country.getDialCode() + bean.phone;

        return phone.equals(savedPhone);
    }

    private void requestVerification() {
        // The bean is rebuilt from the selector's current state on every request. Its send type
        // comes from the launch type, and registered is set when the number matches the saved
        // hint.
        PhoneLoginBean data = new PhoneLoginBean(countrySelector.getCountry(),
                countrySelector.getPhone(), null);
        data.sendType = resolveVerificationType();
        data.registered = matchesCurrentInput(data);
        viewModel.submitPhoneCheck(data);
    }

    private int resolveVerificationType() {
        // Launch type 1 maps to binding the phone, 2 and 6 to login, and 0 and 3 to sign-up; any
        // other value reuses VerificationBean.lastType.
        switch (launchType) {
            case 1:
                return VerificationBean.TYPE_BIND_PHONE;
            case 6:
            case 2:
                return VerificationBean.TYPE_LOGIN;
            case 3:
            case 0:
                return VerificationBean.TYPE_SIGN_UP;
        }
        return VerificationBean.lastType;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateNextButton();
        // A hidden static tips view means an error is showing, so editing the number clears it.
        if (staticTips != null && staticTips.getVisibility() == View.GONE) {
            showError(null);
        }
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

    @Override
    public int getPageId() {
        // Page ids are 43 for types 0 and 3, 61 for type 2, and 9 for everything else, including 1
        // and 6.
        switch (launchType) {
            case 0:
            case 3:
                return 43;
            case 2:
                return 61;
            case 1:
            case 6:
            default:
                return 9;
        }
    }

    @Override
    public String getClsName() {
        // Type 6 and unknown types fall back to the plain class name.
        switch (launchType) {
            case 0:
            case 3:
                return "SignUpFragment_SignUp";
            case 1:
                return "SignUpFragment_ForgetPwd";
            case 2:
                return "SignUpFragment_PhoneBind";
            case 6:
            default:
                return "SignUpFragment";
        }
    }

    private void fillPhoneFromHint(final String key) {
        // Search keys from the country event view model are passed to the selector through
        // syncPhone.
        countrySelector.syncPhone(key);
    }
}
