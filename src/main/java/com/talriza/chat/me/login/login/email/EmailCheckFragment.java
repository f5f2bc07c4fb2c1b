/*
 * Shows the email entry step. The Next button is enabled only while the input is non-empty. A Next
 * click is guarded against double taps and waits for a click animation, then sends a valid email
 * to EmailCheckViewModel or toasts the input's error text. The view model is taken from the
 * activity scope, so the host shares it and handles the check result. This fragment only observes
 * getErrorTip and writes that value into the email field. The blank line's visibility records
 * whether the host is PhoneLoginActivity and selects the page id.
 */
package com.talriza.chat.me.login.login.email;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.widget.EmailUI;
import com.talriza.chat.me.login.login.phone.PhoneLoginActivity;
import com.talriza.chat.util2.ViewAnimator;

public class EmailCheckFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    private View nextButton;
    private EmailCheckViewModel viewModel;
    private View blankLine;

    private EmailUI emailView;

    public EmailCheckFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_login_fragment_check_email, container, false);
        emailView =  rootView.findViewById(R.id.email_ui);
        View bgLayout = rootView.findViewById(R.id.bg_layout);
        nextButton = rootView.findViewById(R.id.next_btn);
        blankLine = rootView.findViewById(R.id.blank_line);
        // It starts GONE; onActivityCreated switches it to INVISIBLE under PhoneLoginActivity.
        blankLine.setVisibility(View.GONE);

        nextButton.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        emailView.setTextWatcher(this);
        emailView.requestFocusDelayed();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (null != activity) {
            LoginViewModelFactory factory = new LoginViewModelFactory(activity.getApplication());
            // Activity scope makes this the same instance that EmailSignActivity observes.
            viewModel = new ViewModelProvider(activity, factory).get(EmailCheckViewModel.class);
            // The observed value is written into the email input, so setErrorTip("") from the
            // activity clears the field.
            viewModel.getErrorTip().observe(getViewLifecycleOwner(), this::fillEmail);
            if (activity instanceof PhoneLoginActivity) {
                blankLine.setVisibility(View.INVISIBLE);
            } else {
                blankLine.setVisibility(View.GONE);
            }
        }
    }

    private void fillEmail(String email) {
        if (null != emailView) {
            emailView.setInputEmail(email);
        }
    }

    @Override
    protected void pvLog() {
        super.pvLog();
        // Focus is requested only when the page is visible, resumed and not hidden.
        if (getUserVisibleHint() && isResumed() && !isHidden()) {
            if (null != emailView) {
                emailView.requestFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // A second tap within 1000 ms is ignored; otherwise submitEmail runs after the
                // click animation ends.
                if (!DeviceUtils.isFastDoubleClick(v, 1000L)) {
                    ViewAnimator.playClickAnimation(v, getLifecycle(), (view, animation) -> {
                        onNextAnimationEnd(view, animation);
                    });
                }
                break;
            case R.id.bg_layout:
                if (null != viewModel) {
                    // A tap on the background only calls the view model's postSuccess, and only
                    // once the view model exists.
                    viewModel.postSuccess();
                }
                break;
        }
    }


    private void onNextAnimationEnd(View view, Animator animation) {
        submitEmail();
    }

    private void submitEmail() {
        // An invalid email with an empty error text gives no feedback at all.
        if (emailView.isEmailValid()) {
            if (null != viewModel) {
                viewModel.checkEmail(emailView.getEmail());
            }
        } else {
            String error = emailView.getErrorTip();
            if (!TextUtils.isEmpty(error)) {
                showToast(error);
            }
        }

    }

    private void updateNextButton() {
        String account = emailView.getEmail();
        // Any non-empty text enables the button, even " "; validity is checked only on submit.
        nextButton.setEnabled(account != null && account.length() > 0);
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
    public String getClsName() {
        return "EmailCheckFragment";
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
        // Example: under PhoneLoginActivity the line is INVISIBLE, which gives 56; under other
        // hosts it is GONE, which gives 59; before the view exists it is null, which gives 56.
        if (null != blankLine && blankLine.getVisibility() == View.GONE) {
            return 59;
        }
        return 56;
    }
}
