/*
 * Runs the screen where the user enters a verification code. newInstance packs a PhoneLoginBean
 * into arguments, and onCreate unpacks them and, when arguments exist, registers an SMS Retriever
 * receiver that onDestroy unregisters. onActivityCreated binds the widget to LiveData from the
 * application-wide VerificationCodeViewModel and then starts the retriever. A send event from that
 * model leads to requestVerification and sendCode, and timer beans refresh the countdown only when
 * they match this screen's phone or nonce. The code goes to the activity-scoped
 * VerificationViewModel after the next button's click animation, or at once when a received SMS
 * contains a run of digits.
 */
package com.talriza.chat.me.login.verification;

import android.animation.Animator;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.common.widget.VerificationCodeUI;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.verification.bean.VerificationBean;
import com.talriza.chat.me.login.verification.receiver.SmsRetrieverReceiver;
import com.talriza.chat.util2.ViewAnimator;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens to three sources: text changes in the code widget, clicks on the next button and the
 * background, and results from the SMS receiver.
 */
public class VerificationCodeFragment extends BaseFragment implements TextWatcher, View.OnClickListener, SmsRetrieverReceiver.SmsCallback {
    public static final String ARG_PARAM_LAUNCH_TYPE = "ARG_PARAM_LAUNCH_TYPE";
    public static final String ARG_PARAM_LAUNCH_PHONE = "ARG_PARAM_LAUNCH_PHONE";
    public static final String ARG_PARAM_LAUNCH_COUNTRY = "ARG_PARAM_LAUNCH_COUNTRY";
    public static final String ARG_PARAM_LAUNCH_SMS_TOKEN = "ARG_PARAM_LAUNCH_SMS_TOKEN";
    public static final String ARG_PARAM_LAUNCH_EMAIL = "ARG_PARAM_LAUNCH_EMAIL";
    public static final String TAG = "VerificationCodeFragment";
    private VerificationCodeUI codeView;
    private VerificationCodeViewModel viewModel;
    private View nextButton;
    private VerificationViewModel nextViewModel;
    private PhoneLoginBean userParams;
    private TextView tipsView;
    /**
     * Raw launch type from the arguments; mapLaunchType turns it into a VerificationBean send type
     * and getPageId turns it into a page id.
     */
    private int launchType;

    /**
     * Holds the task from startSmsRetriever; onSmsError drops it when the error text is non-empty.
     */
    Task<Void> smsTask;

    private SmsRetrieverReceiver smsReceiver;

    /**
     * userParams must be non-null. The nonce is stored under the EMAIL key and deviceId under the
     * SMS_TOKEN key, and onCreate reads them back in the same pairing, so the two methods must
     * change together.
     */
    public static VerificationCodeFragment newInstance(int launchType, PhoneLoginBean userParams) {
        VerificationCodeFragment fragment = new VerificationCodeFragment();
        Bundle arg = new Bundle();
        arg.putInt(ARG_PARAM_LAUNCH_TYPE, launchType);
        arg.putString(ARG_PARAM_LAUNCH_PHONE, userParams.phone);
        arg.putSerializable(ARG_PARAM_LAUNCH_COUNTRY, userParams.country);
        arg.putString(ARG_PARAM_LAUNCH_SMS_TOKEN, userParams.deviceId);
        arg.putString(ARG_PARAM_LAUNCH_EMAIL, userParams.nonce);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt(ARG_PARAM_LAUNCH_TYPE);
            userParams = new PhoneLoginBean();
            userParams.nonce = getArguments().getString(ARG_PARAM_LAUNCH_EMAIL);
            userParams.phone = getArguments().getString(ARG_PARAM_LAUNCH_PHONE);
            final Serializable ser = getArguments().getSerializable(ARG_PARAM_LAUNCH_COUNTRY);
            // The country is kept only if the stored value is a Country; otherwise
            // userParams.country keeps whatever the new PhoneLoginBean starts with.
            if (ser instanceof Country) {
                userParams.country = (Country) ser;
            }
            userParams.deviceId = getArguments().getString(ARG_PARAM_LAUNCH_SMS_TOKEN);

            // The receiver gets the SMS_RETRIEVED broadcast that follows startSmsRetriever, and it
            // hands the text back through onSmsReceived or onSmsError.
            IntentFilter filter = new IntentFilter(
                    "com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            smsReceiver = new SmsRetrieverReceiver();
            getActivity().registerReceiver(smsReceiver, filter);
            smsReceiver.setCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public String getClsName() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.me_login_fragment_sign_up_next, container, false);
        codeView = v.findViewById(R.id.code_ui);
        tipsView = v.findViewById(R.id.code_tips);
        nextButton = v.findViewById(R.id.next_btn);
        View bgView = v.findViewById(R.id.bg_layout);
        codeView.setTextWatcher(this);
        nextButton.setOnClickListener(this);
        bgView.setOnClickListener(this);

        // A non-empty nonce picks the email tip. Otherwise the tip shows the country code with a
        // "+" prefix and then the phone; for example, country code "44" becomes "+44".
        String email = userParams == null ? "" : userParams.nonce;
        String tips;
        if (!TextUtils.isEmpty(email)) {
            tips = getString(R.string.me_sign_up_enter_code_tips_email, email);
        } else {
            String pcc = userParams == null ? "" : userParams.getCountryCode();
            String phone = userParams == null ? "" : userParams.phone;
            tips = getString(R.string.me_sign_up_enter_code_tips, "+" + pcc, phone);
        }
        tipsView.setText(tips);
        // The code button starts in its reset state until a timer bean for this target arrives.
        codeView.resetCodeButton();
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getInstance is scoped to the Application, so its timers and code cache outlive this
        // fragment. The observers are bound to the view lifecycle, so they detach when the view is
        // destroyed.
        viewModel = VerificationCodeViewModel.getInstance();
        viewModel.getCodeData().observe(getViewLifecycleOwner(), result -> handleSendResult(result));
        viewModel.getTimerData().observe(getViewLifecycleOwner(), result -> updateCodeView(result));
        viewModel.getSendResultData().observe(getViewLifecycleOwner(), event -> handleTokenResult(event));
        viewModel.getVerifyResultData().observe(getViewLifecycleOwner(), event -> clearCodeView(event));
        viewModel.getErrorShownData().observe(getViewLifecycleOwner(), errorShown -> updateTipsVisibility(errorShown));
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity so other screens in that activity can share it. If there is
            // no activity it stays null, and both submitting and background taps do nothing.
            nextViewModel = new ViewModelProvider(activity,
                    new LoginViewModelFactory(VshowApplication.getInstance()))
                    .get(VerificationViewModel.class);
        }
        codeView.requestInputFocus();

        // Started only after the views exist and the observers are attached, because a retrieved
        // SMS writes straight into codeView.
        startSmsRetriever();
    }

    /**
     * The listeners only log. The message itself arrives later through the registered receiver.
     */
    public void startSmsRetriever() {

        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());

        smsTask = client.startSmsRetriever();
        smsTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // successfully started
                LannetroLog.logDebugWithPrefix(TAG, "task success");
            }
        });

        smsTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // failed to start here
                LannetroLog.logDebugWithPrefix(TAG, "task failed");
            }
        });
    }

    private void updateTipsVisibility(Boolean errorShown) {
        // A null value counts as "no error shown", so the tip stays visible.
        if (errorShown != null && errorShown) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    private void handleTokenResult(SingleEvent<Object> event) {
        // Returns when the event is null or consume yields null. Otherwise each delivered event
        // makes one send request.
        if (event == null || event.consume() == null) {
            return;
        }
        requestVerification();
    }

    private void requestVerification() {
        String phone = userParams == null ? "" : userParams.phone;
        Country country = userParams == null ? null : userParams.country;
        // Every send request and every submit use the same launch-type mapping.
        int type = mapLaunchType();
        VerificationBean bean = new VerificationBean(phone, country, type);
        // A non-empty token makes the view model key the send and its timer by the nonce instead
        // of country code plus phone.
        bean.token = userParams == null ? null : userParams.nonce;
        viewModel.sendCode(bean);
    }

    private int mapLaunchType() {
        // 0 and 3 map to sign-up, 1 to login, and 2, 6 and 7 to password reset. Every other value,
        // including 4 and 5, maps to bind-phone; for example, launchType 6 gives TYPE_RESET_PWD.
        switch (launchType) {
            case 0:
            case 3: {
                return VerificationBean.TYPE_SIGN_UP;
            }
            case 1: {
                return VerificationBean.TYPE_LOGIN;
            }
            case 2:
            case 6:
            case 7: {
                return VerificationBean.TYPE_RESET_PWD;
            }
            default: {
                return VerificationBean.TYPE_BIND_PHONE;
            }
        }
    }

    private void updateCodeView(@Nullable VerificationBean result) {
        if (userParams == null || result == null) {
            return;
        }
        // The view model is shared, so a timer bean can belong to another target. The countdown is
        // shown only when the phone matches, or when a non-empty nonce equals the bean's token;
        // otherwise the button is reset.
        boolean phoneChecked = TextUtils.equals(userParams.phone, result.phone);
        boolean emailChecked = !TextUtils.isEmpty(userParams.nonce)
                && TextUtils.equals(userParams.nonce, result.token);
        if (phoneChecked || emailChecked) {
            codeView.refreshCountdown(result);
        } else {
            codeView.resetCodeButton();
            return;
        }

    }

    private void clearCodeView(SingleEvent<Object> event) {
        if (event == null || event.consume() == null) {
            return;
        }
        codeView.clearInput();
    }

    private void handleSendResult(VerificationBean result) {
        codeView.handleResult(result);
    }

    private void updateNextButton() {
        String input = codeView.getInputCode();
        // Any non-empty input enables the next button; the code length is not checked here.
        boolean enable = input != null && input.length() > 0;
        nextButton.setEnabled(enable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so the button state follows the input as it is typed.
        updateNextButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_btn) {
            // A second tap within 1500 ms is ignored. The report uses "0" for a manual submit,
            // while onSmsReceived reports "1", and the submit itself waits for the click animation
            // to finish.
            if (DeviceUtils.isFastDoubleClick(v, 1500L)) return;
            EventReporter.reportTypedEvent(100252, "0");
            ViewAnimator.animateClick(v, getLifecycle(), (view, animator) -> onNextAnimationEnd(view, animator));
        } else if (v.getId() == R.id.bg_layout) {
            if (nextViewModel != null) {
                // Tapping the background skips code submission and calls postSuccess directly.
                nextViewModel.postSuccess();
            }
        }
    }

    private void onNextAnimationEnd(View v, Animator animator) {
        submitToViewModel();
    }

    private void submitToViewModel() {
        if (nextViewModel != null) {
            // Needs userParams to be non-null whenever nextViewModel exists. The current input is
            // sent as the ticket, together with the mapped send type.
            userParams.ticket = codeView.getInputCode();
            userParams.sendType = mapLaunchType();
            nextViewModel.submitCode(userParams);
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
        // 0 gives 58; 1, 2 and 6 give 62; 4, 5 and 7 give 70. Other values, including 3, fall back
        // to the base page id.
        switch (launchType) {
            case 0:
                return 58;
            case 1:
            case 2:
            case 6:
                return 62;
            case 4:
            case 5:
            case 7:
                return 70;
        }
        return super.getPageId();
    }

    @Override
    public void onSmsReceived(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // Takes the first run of digits in the message; for example, "Code 482913, valid 5
            // min" gives "482913". That run is put in the widget and submitted right away, with no
            // animation or double-click check.
            Pattern pat = Pattern.compile("\\d+");
            Matcher mat = pat.matcher(msg);

            boolean found = mat.find();

            if (found && !TextUtils.isEmpty(mat.group())) {
                codeView.setInput(mat.group());
                submitToViewModel();
                EventReporter.reportTypedEvent(100252, "1");
            }
        }
    }

    @Override
    public void onSmsError(String error) {
        if (!TextUtils.isEmpty(error)) {
            // Only a non-empty error clears the task reference; an empty one changes nothing.
            smsTask = null;
        }
    }
}
