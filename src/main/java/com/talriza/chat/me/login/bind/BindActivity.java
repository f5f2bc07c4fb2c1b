/*
 * Shows a page where a visitor account can be connected to phone, Facebook, Google or email. When
 * opened with the "logout_tip" source, it instead shows a panel offering logout, closing the
 * visitor account, or switching to those binding options. initViews reads the source from the
 * intent and builds the view models with it. Observers registered in observeViewModels receive
 * Facebook and Google outcomes, while phone and email outcomes arrive through onActivityResult
 * under request codes 14 and 15. Each success path stores a bind flag and a login type (0
 * Facebook, 1 phone, 2 Google, 3 email) in UserPreferences and finishes with RESULT_OK, while
 * pendingLoading and the rl_loading overlay keep a spinner up during third-party sign-ups.
 */
package com.talriza.chat.me.login.bind;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.util.ActivityHelper;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.login.common.BaseLoginActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.login.email.EmailSignActivity;
import com.talriza.chat.me.login.login.like.FacebookLoginViewModel;
import com.talriza.chat.me.login.login.like.GoogleLoginViewModel;
import com.talriza.chat.me.login.login.model.LoginResponse;
import com.talriza.chat.me.login.login.model.LoginState;
import com.talriza.chat.me.login.login.phone.PhoneLoginActivity;
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.ViewAnimator;

/**
 * Page for binding a visitor account to phone, Facebook, Google or email.
 */
public final class BindActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Single shared instance of the empty Companion holder declared at the end of the class; it
     * carries no state.
     */
    public static final Companion companion = new Companion();

    /**
     * Facebook and Google Login ViewModel
     */
    private FacebookLoginViewModel facebookViewModel;
    private GoogleLoginViewModel googleViewModel;
    private com.talriza.chat.me.login.login.like.LoginViewModel loginViewModel;

    /**
     * Full-screen loading overlay (rl_loading); showLoading2 raises it, and the Facebook and
     * Google result observers hide it again.
     */
    private RelativeLayout loadingView2;
    /**
     * Set when a Facebook or Google sign-up, or a Google retry from the dialog, is started; each
     * Facebook and Google result observer clears it. onActivityResult reads it to put the overlay
     * back up when a screen returns RESULT_OK.
     */
    private boolean pendingLoading;
    /**
     * Two alternative panels: bind_mode holds the binding buttons and visitor_logout_mode holds
     * the logout choices; initArguments and switchToBindMode keep exactly one of them visible.
     */
    private LinearLayout bindModeLayout, visitorLogoutLayout;

    /**
     * Source that opened this page, read from the intent
     */
    private String loginFromType = "";

    /**
     * Phone sign-up mode, reported in extra_1
     */
    private int signUpMode;

    /**
     * True when the visitor logout panel is hidden.
     *
     * @return boolean
     */
    @Override
    protected boolean isStatEnabled() {
        // Statistics therefore stay off while the logout choices show and turn on once
        // switchToBindMode hides that panel; a null panel, before initArguments has run, also
        // counts as disabled.
        return visitorLogoutLayout != null && visitorLogoutLayout.getVisibility() == View.GONE;
    }

    @Override
    public int getPageId() {
        // Fixed page identifier handed to the base login activity.
        return 90;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind);
        // Passing 0 for both animations disables the transition when this page opens.
        overridePendingTransition(0, 0);
        ActivityHelper.setupWindow(this);
        readLoginFromType();
        // readLoginFromType must run before the three factories below, because it fills loginFromType
        // from the intent and each factory receives that value. If these lines are reordered, the
        // view models get the empty default instead.
        facebookViewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication(), false, loginFromType))
                .get(FacebookLoginViewModel.class);
        googleViewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication(), false, loginFromType))
                .get(GoogleLoginViewModel.class);
        loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication(), false, loginFromType))
                .get(com.talriza.chat.me.login.login.like.LoginViewModel.class);
        // In logout_tip mode this event is skipped here; switchToBindMode reports it later if the
        // user taps visitor_connect.
        if (!"logout_tip".equals(loginFromType)) {
            reportEvent(100043, "visitor_bind");
        }
    }

    /**
     * A missing intent or extra becomes an empty string, so loginFromType is never null for the
     * equals checks and event reports that use it.
     */
    private void readLoginFromType() {
        Intent intent = getIntent();
        String from = intent == null ? null : intent.getStringExtra("loginfromtype");
        if (from == null) {
            from = "";
        }
        loginFromType = from;
    }

    @Override
    protected void observeViewModels() {
        LiveData<SingleEvent<LoginState>> data;
        LiveData<SingleEvent<LoginResponse>> errData;
        LiveData<LoginState> googleData;
        LiveData<LoginResponse> googleErrData;

        // Each registration copies the field to a local and checks both it and its LiveData for
        // null, so nothing is observed if a view model is absent. Observers are bound to this
        // activity's lifecycle, so they stop receiving updates when it is destroyed.
        FacebookLoginViewModel facebookLoginViewModel = this.facebookViewModel;
        if (facebookLoginViewModel != null && (data = facebookLoginViewModel.getLoginLiveData()) != null) {
            data.observe(this, this.facebookLoginObserver);
        }

        FacebookLoginViewModel facebookLoginViewModel2 = this.facebookViewModel;
        if (facebookLoginViewModel2 != null && (errData = facebookLoginViewModel2.getFailureLiveData()) != null) {
            errData.observe(this, this.facebookErrorObserver);
        }

        GoogleLoginViewModel googleLoginViewModel = this.googleViewModel;
        if (googleLoginViewModel != null && (googleData = googleLoginViewModel.getLoginLiveData()) != null) {
            googleData.observe(this, this.googleLoginObserver);
        }

        GoogleLoginViewModel googleLoginViewModel2 = this.googleViewModel;
        if (googleLoginViewModel2 != null && (googleErrData = googleLoginViewModel2.getFailureLiveData()) != null) {
            googleErrData.observe(this, this.googleErrorObserver);
        }
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Every clickable control routes to onClick; the two panels and the overlay are kept in
        // fields for the visibility changes made here and later.
        findViewById(R.id.ll_close).setOnClickListener(this);
        findViewById(R.id.tv_terms).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_policy).setOnClickListener(this);
        findViewById(R.id.log_in_tv).setOnClickListener(this);
        findViewById(R.id.type_one).setOnClickListener(this);
        findViewById(R.id.type_two).setOnClickListener(this);
        findViewById(R.id.type_three).setOnClickListener(this);
        findViewById(R.id.type_four).setOnClickListener(this);
        findViewById(R.id.visitor_connect).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.close_account).setOnClickListener(this);
        bindModeLayout = findViewById(R.id.bind_mode);
        visitorLogoutLayout = findViewById(R.id.visitor_logout_mode);
        loadingView2 = findViewById(R.id.rl_loading);

        // The source picks the starting panel. "logout_tip" shows the logout choices, and any
        // other value, including the empty default, shows the bind options.
        if ("logout_tip".equals(loginFromType)) {
            if (visitorLogoutLayout != null) {
                visitorLogoutLayout.setVisibility(View.VISIBLE);
            }
            if (bindModeLayout != null) {
                bindModeLayout.setVisibility(View.GONE);
            }
        }else {
            if (visitorLogoutLayout != null) {
                visitorLogoutLayout.setVisibility(View.GONE);
            }
            if (bindModeLayout != null) {
                bindModeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that DeviceUtils reports as repeated within 2000 ms are ignored, so a quick double
        // tap cannot launch a navigation or sign-up twice.
        if (DeviceUtils.isFastDoubleClick(v, 2000L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_close:

                // Most cases act in the animation-end callback, so the button's press animation
                // finishes before the page closes or changes.
                ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
                    @Override
                    public final void onEndListener(View view, Animator animator) {
                        finish();
                    }
                });
                break;

            case R.id.tv_terms:
                ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
                    @Override
                    public final void onEndListener(View view, Animator animator) {
                        try {

                            // Terms, privacy and community links open WebViewActivity with a path
                            // appended to AutoPlayStrings.folderIcon. A failed start is caught, so
                            // the tap does not crash the page.
                            Intent intent = new Intent(BindActivity.this, WebViewActivity.class);
                            intent.putExtra("bannerhtmlurl", AutoPlayStrings.folderIcon + "/terms");
                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                        }


                    }
                });
                break;

            case R.id.tv_privacy:
                ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
                    @Override
                    public final void onEndListener(View view, Animator animator) {
                        try {

                            Intent intent = new Intent(BindActivity.this, WebViewActivity.class);
                            intent.putExtra("bannerhtmlurl", AutoPlayStrings.folderIcon + "/privacy");
                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                        }

                    }
                });
                break;
            case R.id.tv_policy:
                ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
                    @Override
                    public final void onEndListener(View view, Animator animator) {
                        try {

                            Intent intent = new Intent(BindActivity.this, WebViewActivity.class);
                            intent.putExtra("bannerhtmlurl", AutoPlayStrings.folderIcon + "/community");
                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                        }


                    }
                });
                break;

            // The five bind entries go to helpers that report the tap at once and then run their
            // own click animation.
            case R.id.log_in_tv:
                openPhoneLogin(v);
                break;

            case R.id.type_one:
                openPhoneCheck(v);
                break;

            case R.id.type_two:
                loginWithFacebook(v);
                break;

            case R.id.type_three:
                loginWithGoogle(v);
                break;

            case R.id.type_four:
                openEmailSign(v);
                break;

            case R.id.visitor_connect:
                ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
                    @Override
                    public final void onEndListener(View view, Animator animator) {
                        switchToBindMode();

                    }
                });
                break;
            // logout and close_account both finish with RESULT_OK and differ only in the
            // bind_result_type extra, 20 or 21, so the caller can tell the two choices apart.
            case R.id.logout:
                ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
                    @Override
                    public final void onEndListener(View view, Animator animator) {
                        finishWithLogoutResult();
                    }
                });
                break;

            case R.id.close_account:
                ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
                    @Override
                    public final void onEndListener(View view, Animator animator) {
                        finishWithVisitorResult();
                    }
                });
                break;
        }
    }

    /**
     * Opens phone login for request code 13. onActivityResult has no branch for that code, so its
     * result reaches only the Facebook and Google view models.
     */
    private void openPhoneLogin(View v){
        EventReporter.reportEventWithItem(100080, "log_in", loginFromType);
        ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
            @Override
            public final void onEndListener(View view, Animator animator) {
                Intent intent = new Intent(BindActivity.this, PhoneLoginActivity.class);
                startActivityForResult(intent, 13);
            }
        });

    }

    /**
     * Starts the phone check for request code 14, which onActivityResult handles. Without a
     * network only a toast appears. The tap event is reported before the animation, so it is
     * logged even when the network check then fails.
     */
    private void openPhoneCheck(View v){
        EventReporter.reportEventWithItem(100080, "visitor_phone", loginFromType);
        ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
            @Override
            public final void onEndListener(View view, Animator animator) {
                if (CommonUtils.isNetworkAvailable(BindActivity.this)) {
                    PhoneCheckActivity.startPhoneCheck(BindActivity.this, 14, 6);
                } else {
                    showToastRes(R.string.base_network_unavailable);
                }
            }
        });


    }

    /**
     * Same pattern as the phone check, with request code 15 for the email sign-up, which
     * onActivityResult also handles.
     */
    private void openEmailSign(View v){
        EventReporter.reportEventWithItem(100080, "visitor_email", loginFromType);
        ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
            @Override
            public final void onEndListener(View view, Animator animator) {
                if (CommonUtils.isNetworkAvailable(BindActivity.this)) {
                    EmailSignActivity.start(BindActivity.this, 15, 7);
                } else {
                    showToastRes(R.string.base_network_unavailable);
                }
            }
        });

    }

    /**
     * Starts the Facebook flow through its view model and sets pendingLoading without showing the
     * overlay. The overlay appears only once a screen returns RESULT_OK to onActivityResult.
     */
    private void loginWithFacebook(View v){
        EventReporter.reportEventWithItem(100080, "visitor_fb", loginFromType);
        ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
            @Override
            public final void onEndListener(View view, Animator animator) {
                if (CommonUtils.isNetworkAvailable(BindActivity.this)) {
                    if (facebookViewModel != null) {
                        facebookViewModel.signUp(BindActivity.this);
                    }
                    pendingLoading = true;
                } else {
                    showToastRes(R.string.base_network_unavailable);
                }
            }
        });

    }

    /**
     * Unlike the Facebook path, the Google path shows the overlay immediately as well as setting
     * pendingLoading.
     */
    private void loginWithGoogle(View v){
        EventReporter.reportEventWithItem(100080, "visitor_google", loginFromType);
        ViewAnimator.animateClick(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
            @Override
            public final void onEndListener(View view, Animator animator) {
                if (CommonUtils.isNetworkAvailable(BindActivity.this)) {
                    if (googleViewModel != null) {
                        googleViewModel.startSignUp(BindActivity.this, true);
                    }
                    pendingLoading = true;
                    showLoading2();
                } else {
                    showToastRes(R.string.base_network_unavailable);
                }
            }
        });
    }

    /**
     * The panels are swapped first, so isStatEnabled already returns true when reportPageView
     * runs. The bind event that initViews skipped in logout_tip mode is sent afterwards.
     */
    private void switchToBindMode() {
        if (bindModeLayout != null) {
            bindModeLayout.setVisibility(View.VISIBLE);
        }
        if (visitorLogoutLayout != null) {
            visitorLogoutLayout.setVisibility(View.GONE);
        }
        reportPageView();
        reportEvent(100043, "visitor_bind");
    }

    private void finishWithLogoutResult() {
        Intent intent = new Intent();
        intent.putExtra("bind_result_type", 20);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void finishWithVisitorResult() {
        Intent intent = new Intent();
        intent.putExtra("bind_result_type", 21);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both view models see every result before the request codes below are checked, so they
        // can finish their own sign-in flows whatever code they used.
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookViewModel != null) {
            facebookViewModel.onActivityResult(requestCode, resultCode, data);
        }
        if (googleViewModel != null) {
            googleViewModel.onActivityResult(requestCode, resultCode, data);
        }
        // Code 14 is the phone check and 15 the email sign-up. A null data intent counts as
        // failure and is reported with status 2; a non-null one counts as success with status 1.
        if (requestCode == 14) {
            if (data != null) {
                StatisticsSdk.INSTANCE.bindSuccess(UserPreferences.getInstance().getMyUserId(),"Phone");
                trackVisitorEvent(100044, "visitor_phone", 1);

                // 1 when the SMS code was used, 2 when signing up without it
                int noSmsCode = data.getIntExtra("SIGNUP_NO_SMS_CODE", 0);
                // The phone event above was built before this assignment, so it carries the
                // earlier signUpMode, 0 at first, giving extra_1 "1". Example: a missing extra
                // reads as 0, and 0 != 1 gives signUpMode 1, so later events send extra_1 "0". An
                // extra of 1 gives 2 and extra_1 "1".
                this.signUpMode = noSmsCode != 1
                        ? 1
                        : 2;
                saveLoginTypeAndFinish(1);
            }else {
                trackVisitorEvent(100044, "visitor_phone", 2);
            }
        } else if (requestCode == 15) {
            if (data != null) {
                StatisticsSdk.INSTANCE.bindSuccess(UserPreferences.getInstance().getMyUserId(), "Email");
                trackVisitorEvent(100044, "visitor_email", 1);
                ToastHelper.getInstance().show(this, R.string.connect_success);
                saveLoginTypeAndFinish(3);
            }else {
                trackVisitorEvent(100044, "visitor_email", 2);
            }
        }
        // This check runs for every request code. If a screen returned RESULT_OK while a sign-up
        // is pending, the overlay goes up until a Facebook or Google observer hides it.
        if (resultCode == Activity.RESULT_OK && pendingLoading) {
            showLoading2();
        }
    }

    /**
     * Records that the visitor bound successfully and which method was used, as passed by the
     * callers (0 Facebook, 1 phone, 2 Google, 3 email). It then returns RESULT_OK with no data
     * intent and closes the page.
     */
    private void saveLoginTypeAndFinish(final int signType) {
        UserPreferences.getInstance().setVshowBoolean("visitor_bind_success", true);
        UserPreferences.getInstance().setVshowInt("login_type", signType);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void showLoading2() {
        if (loadingView2 != null) {
            loadingView2.setVisibility(View.VISIBLE);
        }
        // bringToFront raises the overlay above its sibling views so it covers whichever panel is
        // showing.
        if (loadingView2 != null) {
            loadingView2.bringToFront();
        }
    }

    private void hideLoading2() {
        if (loadingView2 != null) {
            loadingView2.setVisibility(View.GONE);
        }
    }

    /**
     * Built on the first call to showVisitorLogoutTip and reused by later calls.
     */
    private ConfirmDialog visitorDialog;

    private void showVisitorLogoutTip() {
        // No dialog is attached to an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        // A reused dialog is shown again without the display event, which is reported only when
        // the dialog is first built.
        if (visitorDialog != null) {
            visitorDialog.show();
        } else {
            visitorDialog = new ConfirmDialog(this);
            if (visitorDialog != null) {
                // The left button (me_continue) reports "0", retries the Google login and puts the
                // overlay up again. The right button (me_hold_on) only reports "1".
                visitorDialog.showMessageById(this, R.string.me_alert, R.string.me_visitor_login_tip, R.string.me_continue,
                        R.string.me_hold_on, 2, new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onLeftClick() {
                                EventReporter.reportTypedEvent(100264, "0");
                                if (googleViewModel != null) {
                                    googleViewModel.retryLogin();
                                }
                                pendingLoading = true;
                                showLoading2();
                            }

                            @Override
                            public void onRightClick() {
                                EventReporter.reportTypedEvent(100264, "1");
                            }
                        });
            }
            if (visitorDialog != null) {
                // setBackOnLeft returns the dialog, which is shown only if that return value is
                // non-null.
                ConfirmDialog dialog = visitorDialog.setBackOnLeft(false);
                if (dialog != null) {
                    dialog.show();
                }
            }
            EventReporter.reportEventDefault(100263);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Facebook view model's work when the page is destroyed.
        if (facebookViewModel != null) {
            facebookViewModel.cancel();
        }
    }

    /**
     * Passes loginFromType before itemId, the reverse order of the direct reportEventWithItem
     * calls in the click helpers.
     */
    private void reportEvent(int eventId, String itemId){
        EventReporter.reportEventWithItem(eventId, loginFromType, itemId);
    }

    /**
     * Builds an Event1Min with the bind method as item_id, the page source as item_type and status
     * as user_status (1 success, 2 failure at every call here). extra_1 is "0" only when
     * signUpMode is 1, so the default 0 gives "1".
     */
    private void trackVisitorEvent(final int action, final String itemId, final int status) {
        Event1Min event1Min = EventReporter.getInstance().createEvent(action);
        event1Min.item_id = itemId;
        event1Min.item_type = loginFromType;
        event1Min.extra_1 = signUpMode == 1 ? "0":"1";
        event1Min.user_status = status+"";
        EventReporter.getInstance().onEventStubFlag(event1Min, false);
    }

    /**
     * Facebook login data
     */
    private Observer<SingleEvent<LoginState>> facebookLoginObserver = new Observer<SingleEvent<LoginState>>() {
        @Override
        public void onChanged(SingleEvent<LoginState> event) {
            onFacebookLoginSuccess(event);
        }

        // Any Facebook login state counts as a successful bind: the overlay is cleared, the
        // consumed state's flag chooses the connect or login toast, and login type 0 is saved
        // before finishing.
        private void onFacebookLoginSuccess(SingleEvent<LoginState> event) {
            StatisticsSdk.INSTANCE.bindSuccess(UserPreferences.getInstance().getMyUserId(), "Facebook");
            trackVisitorEvent(100044, "visitor_fb", 1);
            pendingLoading = false;
            hideLoading2();
            if (event.consume().flag) {
                showToastRes(R.string.connect_success);
            }else {
                showToastRes(R.string.login_success);
            }
            saveLoginTypeAndFinish(0);
        }
    };

    private Observer<SingleEvent<LoginResponse>> facebookErrorObserver = new Observer<SingleEvent<LoginResponse>>() {
        @Override
        public void onChanged(SingleEvent<LoginResponse> event) {
            onFacebookLoginError(event);
        }

        private void onFacebookLoginError(SingleEvent<LoginResponse> event) {
            // An already consumed event, delivered again after recreation, is not reported again.
            LoginResponse response = event.consume();
            if (response == null) {
                return;
            }
            trackVisitorEvent(100044, "visitor_fb", 2);
            pendingLoading = false;
            hideLoading2();
            // The success field only chooses which failure text is shown: true gives
            // me_bind_phone_failed, false gives failed_to_login.
            if (response.success) {
                showToastRes(R.string.me_bind_phone_failed);
            }else {
                showToastRes(R.string.failed_to_login);
            }
        }
    };

    /**
     * Google login data
     */
    private Observer<LoginState> googleLoginObserver = new Observer<LoginState>() {
        @Override
        public void onChanged(LoginState data) {
            onGoogleLoginSuccess(data);
        }

        // Google results arrive as plain LiveData rather than SingleEvent, so the state is read
        // directly. Its flag chooses the toast, and login type 2 is saved before finishing.
        private void onGoogleLoginSuccess(LoginState data) {
            StatisticsSdk.INSTANCE.bindSuccess(UserPreferences.getInstance().getMyUserId(), "Google");
            trackVisitorEvent(100044, "visitor_google", 1);
            pendingLoading = false;
            hideLoading2();
            if (data.flag) {
                showToastRes(R.string.connect_success);
            }else {
                showToastRes(R.string.login_success);
            }
            saveLoginTypeAndFinish(2);
        }
    };

    private Observer<LoginResponse> googleErrorObserver = new Observer<LoginResponse>() {
        @Override
        public void onChanged(LoginResponse data) {
            onGoogleLoginError(data);
        }

        private void onGoogleLoginError(LoginResponse data) {
            trackVisitorEvent(100044, "visitor_google", 2);
            pendingLoading = false;
            hideLoading2();
            // A data value of Boolean.TRUE opens the retry dialog instead of a toast. A null or
            // false value falls through to the same two toasts as the Facebook error path.
            if (Boolean.TRUE.equals(data.data)) {
                showVisitorLogoutTip();
            }else {
                if (data.success) {
                    showToastRes(R.string.me_bind_phone_failed);
                }else {
                    showToastRes(R.string.failed_to_login);
                }

            }
        }
    };

    /**
     * Empty holder with a private constructor; the static companion field is its only instance.
     */
    public static final class Companion {
        private Companion() {}
    }
}
