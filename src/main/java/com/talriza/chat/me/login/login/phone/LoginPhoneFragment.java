/*
 * Collects a country and a phone number for phone login and submits them for a phone check.
 * onCreateView wires a country/phone widget, a next button and a background tap area to this
 * fragment. Once the activity exists, three activity-scoped view models are attached and their
 * country and event streams are routed into the widget. Each text edit or country change re-runs
 * updateNextButton. A click on next passes a double-click guard and a network check, plays a click
 * animation, and then sends a PhoneLoginBean to PhoneCheckViewModel.
 */
package com.talriza.chat.me.login.login.phone;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.talriza.chat.me.login.signup.PhoneCheckViewModel;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.ViewAnimator;

public class LoginPhoneFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private LoginPhoneViewModel loginViewModel;
    /**
     * Both view models stay null when onActivityCreated finds no activity, which is why the click
     * handling and sendVerificationCode check signUpViewModel before using it.
     */
    private PhoneCheckViewModel signUpViewModel;
    private SelectCountryUI countrySelector;
    private View nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_login_fragment_login, container, false);
        countrySelector = view.findViewById(R.id.select_country);
        nextButton = view.findViewById(R.id.next_btn);
        View bgLayout = view.findViewById(R.id.bg_layout);
        nextButton.setOnClickListener(this);
        bgLayout.setOnClickListener(this);

        // Registering the fragment as text watcher makes each phone edit call updateNextButton;
        // nextButton is assigned above, so it is ready from the first edit.
        countrySelector.setTextWatcher(this);
        countrySelector.focusPhoneDelayed();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The provider is keyed to the activity, so this returns the instance already in the
        // activity's store if there is one; that instance posts the cached country after reading
        // it on a background thread, and the observer applies it to the widget.
        loginViewModel = new ViewModelProvider(activity, new LoginViewModelFactory(activity.getApplication())).get(LoginPhoneViewModel.class);
        loginViewModel.getSelectedCountry().observe(getViewLifecycleOwner(), (country -> onCountrySelected(country)));

        signUpViewModel = new ViewModelProvider(activity, new LoginViewModelFactory(activity.getApplication())).get(PhoneCheckViewModel.class);
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are added again for each new view.
        signUpViewModel.getRegisterData().observe(getViewLifecycleOwner(), event -> handleRegisterResult(event));
        bindSelectCountryViewModel(activity);
    }

    private void handleRegisterResult(SingleEvent<Object> event) {
        // consume() is called for every non-null event; a null result ends handling, otherwise the
        // phone field is synced with an empty string.
        if (event == null || event.consume() == null) {
            return;
        }
        setPhoneError("");
    }

    private void bindSelectCountryViewModel(FragmentActivity activity) {
        // Uses the plain NewInstanceFactory; because the instance is activity-scoped and handed to
        // the widget, a country picked through the widget reaches onCountrySelected the same way
        // as the restored one.
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory());
        SelectCountryEventViewModel eventViewModel = viewModelProvider.get(SelectCountryEventViewModel.class);
        countrySelector.setViewModel(eventViewModel);
        eventViewModel.getSelectedCountry().observe(getViewLifecycleOwner(), country -> onCountrySelected(country));
        // The search key is passed unchanged to setPhoneError, which forwards it to the widget's
        // syncPhone.
        eventViewModel.getSearchKey().observe(getViewLifecycleOwner(), key -> setPhoneError(key));
    }

    private void setPhoneError(String error) {
        countrySelector.syncPhone(error);
    }

    /**
     * A null country is ignored, so an empty restore or event leaves the current selection and the
     * button state as they were.
     */
    private void onCountrySelected(Country country) {
        if (country != null) {
            countrySelector.setCountry(country);
            updateNextButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_layout:
                if (signUpViewModel != null) {
                    signUpViewModel.postSuccess();
                }
                break;
            case R.id.next_btn:
                // A click that isFastDoubleClick reports for the 1500 ms window is dropped before
                // the network check or any animation.
                if (DeviceUtils.isFastDoubleClick(v, 1500)) {
                    return;
                }
                if (CommonUtils.isNetworkAvailable(VshowApplication.getInstance())) {
                    // The request is sent from the animation callback rather than directly from
                    // onClick.
                    ViewAnimator.playClickAnimation(v, getLifecycle(), (view, animator) -> sendVerificationCode(view, animator));
                } else {
                    showToast(R.string.base_network_unavailable);
                }
                break;
        }
    }

    private void sendVerificationCode(View view, Animator animator) {
        PhoneLoginBean phone = new PhoneLoginBean();
        // Country and phone are read when the callback runs, not when the click happened.
        phone.country = countrySelector.getCountry();
        phone.phone = countrySelector.getPhone();
        if (signUpViewModel != null) {
            signUpViewModel.submitPhoneCheck(phone);
        }
    }

    private void updateNextButton() {
        // The button is enabled only when a country is set and the phone text has at least two
        // characters: with a country, "5" disables it and "55" enables it; without a country it is
        // disabled whatever was typed.
        boolean countrySelected = countrySelector.getCountry() != null;
        if (!countrySelected) {
            nextButton.setEnabled(false);
            return;
        }
        boolean phoneInputted = countrySelector.getPhone() != null && countrySelector.getPhone().length() >= 2;
        if (!phoneInputted) {
            nextButton.setEnabled(false);
            return;
        }
        nextButton.setEnabled(phoneInputted);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateNextButton();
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
    public String getClsName() {
        return "LoginFragment";
    }

    @Override
    public int getPageId() {
        return 42;
    }
}
