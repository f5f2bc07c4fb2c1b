/*
 * Runs the login screen, which offers phone, email, Facebook, Google and visitor sign-in, plus a
 * one-tap "continue" panel that repeats the last saved login method. initViews reads the saved
 * login type, the visitor-mode flag and the account flag, and creates three view models from one
 * factory. initArguments, which relies on those fields, wires every button and picks the visible
 * panel. Results come back either through the LiveData observers or through onActivityResult from
 * the phone and email screens. Every success path ends in reportLoginSuccess, which logs
 * analytics, shows a toast, sets RESULT_OK and closes the page.
 */
package com.talriza.chat.me.login.login.like;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.aliyun.common.utils.DensityUtil;
import com.aliyun.common.utils.MySystemParams;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lannetro.status.R;
import com.talriza.chat.AppConfig;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.cache.DrawableCache;
import com.talriza.chat.base.util.ActivityHelper;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.me.login.common.BaseLoginActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.login.model.LoginResponse;
import com.talriza.chat.me.login.login.model.LoginState;
import com.talriza.chat.me.login.login.email.EmailSignActivity;
import com.talriza.chat.me.login.login.phone.PhoneLoginActivity;
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.util2.ViewAnimator;

/**
 * 类似like的登录页面
 */
public class LikeLoginActivity extends BaseLoginActivity implements View.OnClickListener {
    /**
     * Set to true by the continue button and to false by the switch button. The success reporters
     * read it to choose the "_login" event name (for example "google_login") over the plain one
     * ("google").
     */
    private boolean continueLoginClicked;
    /**
     * Read from the "vstatus" preferences. With visitor mode on and no saved login type,
     * showLoginPanel and reportPageEvent also branch on hasAccount.
     */
    private boolean visitorModeEnabled;
    private boolean hasAccount;

    private TextView visitorLoginMode1;
    private LinearLayout visitorLoginMode2;
    private View divider;
    private TextView titleTv;

    private View loginMode1;
    private View loginMode2;
    private ImageView userHeadIv;
    private TextView userNameTv;
    /**
     * Filled from the "loginfromtype" intent extra. It is compared with "third_music_subscribe"
     * and the "me_*" values, and is sent as an item in the analytics events.
     */
    String loginFromType = "";

    private FacebookLoginViewModel loginViewModel;
    private GoogleLoginViewModel accountViewModel;

    private RelativeLayout typeOne;
    private RelativeLayout typeThree;
    private RelativeLayout loadingLayout;

    /**
     * Set to true whenever a Facebook or Google login starts, and cleared when either view model
     * reports a failure. While it is true, an OK result for any request code other than 10 to 13
     * puts up the loading overlay until a result or failure hides it.
     */
    private boolean awaitingResult = true;
    /**
     * Blocks a second Facebook login from starting before the first one returns. It is cleared in
     * onResume, in the result handlers and whenever another screen is opened.
     */
    boolean loginInProgress = false;

    /**
     * Saved login type, or -1 when none is stored. startLoginByType maps 0 to Facebook, 1 to
     * phone, 2 to Google, 3 to email and 4 to visitor.
     */
    private int loginType;
    /**
     * Stays 0 unless a phone check (request 11) comes back. It becomes 1 when the SMS-code extra
     * is missing or not 1, and 2 when that extra is 1. reportLoginSuccess turns it into extra_1
     * "0" or "1".
     */
    private int signUpMode = 0;

    private LoginViewModel credentialViewModel;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Passing 0, 0 to overridePendingTransition here turns off the enter animation. The finish
        // override turns off the exit animation the same way.
        setContentView(R.layout.me_login_dialog_login);
        ActivityHelper.setupWindow(this);
        setSwipeBackEnable(false);
        overridePendingTransition(0, 0);

        boolean noTipContinueLogin = false;
        if (getIntent() != null) {
            // When "nocontainshowlogin" is absent it defaults to false. The value goes into each
            // view model factory together with loginFromType.
            noTipContinueLogin = getIntent().getBooleanExtra("nocontainshowlogin", false);
            loginFromType = getIntent().getStringExtra("loginfromtype");
        }
        loginType = AppPreferences.getInstance().getInt("login_type", -1);
        visitorModeEnabled = VshowApplication.getInstance().getSharedPreferences("vstatus", MODE_PRIVATE)
                .getBoolean("enable_visitor_mode", false);
        hasAccount = AppPreferences.getInstance().hasAccount();

        // All three view models get a factory built from the same arguments. The Facebook model
        // also supplies a failure stream, and the credential model handles phone, email and
        // visitor logins.
        loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication(),
                noTipContinueLogin, loginFromType)).get(FacebookLoginViewModel.class);
        accountViewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication(),
                noTipContinueLogin, loginFromType)).get(GoogleLoginViewModel.class);
        credentialViewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication(),
                noTipContinueLogin, loginFromType)).get(LoginViewModel.class);

        MySystemParams.getInstance().init(getApplicationContext());

        // Runs last because reportPageEvent reads loginType, visitorModeEnabled and hasAccount,
        // which are read above.
        reportPageEvent(100043);
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        typeOne = findViewById(R.id.type_one);
        typeOne.setOnClickListener(this);
        RelativeLayout typeTwo = findViewById(R.id.type_two);
        typeTwo.setOnClickListener(this);
        typeThree = findViewById(R.id.type_three);
        typeThree.setOnClickListener(this);
        RelativeLayout typeFour = findViewById(R.id.type_four);
        typeFour.setOnClickListener(this);

        findViewById(R.id.ll_close).setOnClickListener(this);
        loadingLayout = findViewById(R.id.rl_loading);

        findViewById(R.id.log_in_tv).setOnClickListener(this);

        TextView tvTerms = findViewById(R.id.tv_terms);
        tvTerms.setOnClickListener(this);
        TextView tvPrivacy = findViewById(R.id.tv_privacy);
        tvPrivacy.setOnClickListener(this);
        TextView tvPolicy = findViewById(R.id.tv_policy);
        tvPolicy.setOnClickListener(this);

        try {
            // Each of the three text views gets the same auto-link mask. Any exception from this
            // is swallowed, so the links keep their click listeners either way.
            tvPrivacy.setAutoLinkMask(0x0f);
            tvTerms.setAutoLinkMask(0x0f);
            tvPolicy.setAutoLinkMask(0x0f);
        } catch (Exception ignored) {

        }

        userHeadIv = findViewById(R.id.user_head_iv);
        userNameTv = findViewById(R.id.user_name_tv);
        findViewById(R.id.continue_login).setOnClickListener(this);
        findViewById(R.id.switch_login_model).setOnClickListener(this);
        loginMode1 = findViewById(R.id.login_mode_1);
        loginMode2 = findViewById(R.id.login_mode_2);

        visitorLoginMode1 = findViewById(R.id.visitor_login_mode_1);
        visitorLoginMode1.setOnClickListener(this);
        divider = findViewById(R.id.divider);
        visitorLoginMode2 = findViewById(R.id.visitor_login_mode_2);
        findViewById(R.id.visitor_login).setOnClickListener(this);
        findViewById(R.id.normal_login).setOnClickListener(this);

        titleTv = findViewById(R.id.tv_title);

        // A music-subscription entry skips the panel choice and goes straight to the phone check
        // with request code 11. onActivityResult closes this page if that check is cancelled.
        if (loginFromType.equals("third_music_subscribe"))
            startPhoneCheck();

        // Hides the Facebook and Google rows but leaves the phone and email rows showing.
        if (AppConfig.thirdPartyLoginHidden) {
            typeTwo.setVisibility(View.GONE);
            typeThree.setVisibility(View.GONE);
        }
        // Runs last because it needs every view found above.
        showLoginPanel();
    }

    /**
     * This method picks which login panel is shown. With visitor
     * mode on and no saved login type, a user with no account sees only the visitor panel. Every
     * other case shows either the full list (loginMode1) or the one-tap continue panel
     * (loginMode2) with the saved name and avatar.
     */
    private void showLoginPanel() {
        if (visitorModeEnabled) {
            if (loginType == -1) {
                if (hasAccount) {
                    loginMode1.setVisibility(View.VISIBLE);
                    loginMode2.setVisibility(View.GONE);
                    resetLoginButtons();
                } else {
                    loginMode1.setVisibility(View.GONE);
                    loginMode2.setVisibility(View.GONE);
                    visitorLoginMode2.setVisibility(View.VISIBLE);
                }
            } else {
                loginMode1.setVisibility(View.GONE);
                loginMode2.setVisibility(View.VISIBLE);
                resetLoginButtons();
                loadSavedUserInfo();
            }
        } else {
            resetLoginButtons();

            if (loginType == -1 || loginFromType.equals("third_music_subscribe")) {
                loginMode1.setVisibility(View.VISIBLE);
                loginMode2.setVisibility(View.GONE);
            } else {
                loginMode1.setVisibility(View.GONE);
                loginMode2.setVisibility(View.VISIBLE);
                loadSavedUserInfo();
            }
        }
    }

    /**
     * 重置位置
     */
    private void resetLoginButtons() {
        visitorLoginMode1.setVisibility(View.GONE);
        visitorLoginMode2.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        // Puts back the normal background and the start and end margins on the phone and Google
        // rows, with top margins of 19 dp and 10 dp, and hides the visitor rows and the divider.
        typeOne.setBackgroundResource(R.drawable.button_selector);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) typeOne.getLayoutParams();
        params.setMargins(DensityUtil.dip2px(getResources().getDimension(R.dimen.login_margin_start)), DensityUtil.dip2px(19.0F), DensityUtil.dip2px(getResources().getDimension(R.dimen.login_margin_end)), 0);
        typeOne.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) typeThree.getLayoutParams();
        params.setMargins(DensityUtil.dip2px(getResources().getDimension(R.dimen.login_margin_start)), DensityUtil.dip2px(10.0F), DensityUtil.dip2px(getResources().getDimension(R.dimen.login_margin_end)), 0);
        typeThree.setLayoutParams(params);
    }

    @Override
    protected void observeViewModels() {
        // The Facebook model's failure stream goes to handleAccountResult, which unwraps a
        // SingleEvent. The Google model's failure stream goes to handleResult, which takes a plain
        // LoginResponse.
        loginViewModel.getLoginLiveData().observe(this, event -> handleFacebookResult(event));
        loginViewModel.getFailureLiveData().observe(this, event -> handleAccountResult(event));
        accountViewModel.getFailureLiveData().observe(this, response -> handleResult(response));
        accountViewModel.getLoginLiveData().observe(this, loginState -> handleGoogleResult(loginState));

        // A state of 1 shows the loading overlay, and any other state hides it.
        credentialViewModel.getStateLiveData().observe(this, state -> handleLoadingState(state));
        credentialViewModel.getLoginResultLiveData().observe(this, result -> handleLoginBean(result));
    }

    private void handleLoginBean(LoginBean bean) {
        // A null bean is reported with code -1, and any non-zero code is reported with the generic
        // failed-to-login text.
        if (bean == null || bean.getCode() != 0) {
            showError(bean == null ? -1 : bean.getCode(),
                    getString(R.string.failed_to_login), null);
        } else {
            // With a code of 0, no data counts as a phone login. Data with an empty or null email
            // counts as a visitor login, and data with an email counts as an email login.
            if (bean.getData() != null) {
                if (TextUtils.isEmpty(bean.getData().email)) {
                    goVisitorLogin();
                } else {
                    reportEmailLogin(true);
                }
            } else {
                reportPhoneLogin(true);
            }
        }
    }

    private void handleLoadingState(Integer state) {
        // A null state falls through to hideLoadingView, so the overlay only stays up while the
        // state is exactly 1.
        if (state != null && state == 1) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    private void handleAccountResult(SingleEvent<LoginResponse> event) {
        if (event != null) {
            // consume() yields the response only once, so when a LiveData value is delivered again
            // it does not raise a second error toast.
            LoginResponse response = event.consume();
            if (response != null) {
                awaitingResult = false;
                handleLoginError(response.code, response.msg);
            }
        }
        // Cleared even when the event is null or already consumed, so a new Facebook attempt is
        // allowed after any failure callback.
        loginInProgress = false;
    }

    private void handleResult(LoginResponse response) {
        if (response != null) {
            awaitingResult = false;

            handleLoginError(response.code, response.msg);
        }
    }

    /**
     * consume() may return null for an already handled event, and such an event is not reported
     * again. The event name is fb_login only when the one-tap continue panel started a Facebook
     * login (login type 0).
     */
    private void handleFacebookResult(SingleEvent<LoginState> event) {
        if (event != null) {
            LoginState state = event.consume();
            if (state != null) {
                reportLoginSuccess(
                        state.value, loginType == 0 && continueLoginClicked ?
                                "fb_login" : "fb", true);
            }
        }
        loginInProgress = false;
        // Cancels the Facebook login after each result so a later tap starts a fresh one.
        loginViewModel.cancel();
    }

    private void handleGoogleResult(LoginState state) {
        // Unlike the Facebook path, this dereferences the state directly and passes its value as
        // the source type rather than loginFromType.
        reportLoginSuccess(state.value, loginType == 2 && continueLoginClicked ?
                "google_login" : "google", true);
    }

    /**
     * Cancels any pending Facebook login and closes the page.
     */
    private void cancelLoginAndFinish() {
        loginViewModel.cancel();
        finish();
    }

    @Override
    public void onBackPressedSupport() {
        // The Facebook login is cancelled after the base back handling has run.
        super.onBackPressedSupport();
        loginViewModel.cancel();
    }

    /**
     * 加载用户信息
     */
    private void loadSavedUserInfo() {
        // Both values default to empty strings, so a missing avatar URL leaves the default head
        // drawable for GlideUtil to show.
        String userName = AppPreferences.getInstance().getString("login_name", "");
        String userHead = AppPreferences.getInstance().getString("login_head", "");
        userNameTv.setText(userName);
        Drawable def = DrawableCache.getInstance().getDrawable2(userHeadIv.getContext(), R.mipmap.def_user_head);
        GlideUtil.loadAvatar(userHeadIv, userHead, def, null);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that every close of this page, including from
        // reportLoginSuccess, skips the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // A second click on the same view within 2000 ms is ignored, which keeps double taps from
        // starting two logins or opening two screens.
        if (DeviceUtils.isFastDoubleClick(v, 2000L))
            return;

        switch (v.getId()) {
            case R.id.ll_close:
                // Most actions run in the animation callback, so the press animation finishes
                // before the login or navigation starts.
                ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
                    onCloseAnimEnd(view, anim);
                });
                break;
            case R.id.tv_terms:
                ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
                    openTermsOfService(view, anim);
                });
                break;
            case R.id.tv_privacy:
                ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
                    openPrivacyPolicy(view, anim);
                });
                break;
            case R.id.tv_policy:
                ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
                    openAboutPage(view, anim);
                });
                break;
            case R.id.continue_login:
                // Set before the animation starts, so the success handler sees it whichever login
                // type the continue button then runs.
                continueLoginClicked = true;
                ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
                    onContinueLoginAnimEnd(view, anim);
                });
                break;
            case R.id.switch_login_model:
                continueLoginClicked = false;
                ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
                    showLoginMode1Anim(view, anim);
                });
                break;
            case R.id.type_one:
                onPhoneClick(v);
                break;
            case R.id.type_two:
                onFacebookClick(v);
                break;
            case R.id.log_in_tv:
                onLogInClick(v);
                break;
            case R.id.type_three:
                onGoogleClick(v);
                break;
            case R.id.type_four:
                onEmailClick(v);
                break;
            case R.id.visitor_login_mode_1:
                // This visitor entry skips the click animation and the network toast is shown
                // through showToastRes. The visitor_login button below reaches the same call
                // through an animation and a plain Toast.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    startCredentialLogin(true);
                } else {
                    showToastRes(R.string.base_network_unavailable);
                }
                break;
            case R.id.visitor_login:
                ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
                    onVisitorLoginAnimEnd(view, anim);
                });
                break;
            case R.id.normal_login:
                onNormalLoginClick(v);
                break;
            default:
                break;
        }
    }

    private void onCloseAnimEnd(View view, Animator anim) {
        cancelLoginAndFinish();
    }

    /**
     * Opens the terms page in WebViewActivity through the "bannerhtmlurl" extra. Like the two
     * handlers below, it then clears loginInProgress and cancels any pending Facebook login.
     */
    private void openTermsOfService(View view, Animator anim) {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = "https://activity.statusapp.example/h5/TermsOfService.html";
            intent.putExtra("bannerhtmlurl", url);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing activity is ignored here, and the login state below is still reset.
            e.getMessage();
        }
        loginInProgress = false;
        loginViewModel.cancel();
    }

    private void openPrivacyPolicy(View view, Animator anim) {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = "https://activity.statusapp.example/h5/PrivacyPolicy.html";
            intent.putExtra("bannerhtmlurl", url);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.getMessage();
        }
        loginInProgress = false;
        loginViewModel.cancel();
    }

    private void openAboutPage(View view, Animator anim) {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = "https://activity.statusapp.example/h5/About.html";
            intent.putExtra("bannerhtmlurl", url);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.getMessage();
        }
        loginInProgress = false;
        loginViewModel.cancel();
    }

    private void onContinueLoginAnimEnd(View view, Animator anim) {
        startLoginByType();
    }

    private void showLoginMode1Anim(View view, Animator anim) {
        // Brings up the full list without changing the title, unlike showVisitorSignUp.
        loginMode1.setVisibility(View.VISIBLE);
        loginMode2.setVisibility(View.GONE);
    }

    private void onVisitorLoginAnimEnd(View view, Animator anim) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            startCredentialLogin(true);
        } else {
            Toast.makeText(getApplicationContext(), R.string.base_network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports 100080 first, and then repeats the saved method. Facebook and Google go through the
     * same helpers as their buttons, but Google is called with false rather than true. Phone and
     * email re-send stored credentials.
     */
    private void startLoginByType() {
        reportPageEvent(100080);
        switch (loginType) {
            case 0:
                startThirdPartyLogin();
                break;
            case 2:
                loginWithAccount(false);
                break;
            case 1:
                String phone = AppPreferences.getInstance().getString("login_last_phone", "");
                String phoneCC = AppPreferences.getInstance().getString("login_last_phone_cc", "");
                String password = AppPreferences.getInstance().getString("login_password", "");
                // A stored password whose length is not 32 is replaced by UseOkHttp.getStringMD5
                // of itself and saved back. For example, a 6-character entry is converted once,
                // and the converted value is what later continue logins read. A 32-character value
                // is sent as stored.
                if (password.length() != 32) {
                    password = UseOkHttp.getStringMD5(password);
                    AppPreferences.getInstance().putString("login_password", password);
                }
                credentialViewModel.loginWithPhone(phoneCC, phone, password);
                break;
            case 3:
                String email = AppPreferences.getInstance().getString("login_last_email", "");
                // Reuses the password variable declared in the phone case, because both cases
                // share one switch scope.
                password = AppPreferences.getInstance().getString("login_password", "");
                if (password.length() != 32) {
                    password = UseOkHttp.getStringMD5(password);
                    AppPreferences.getInstance().putString("login_password", password);
                }
                credentialViewModel.loginWithEmail(email, password);
                break;
            case 4:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Passes false, so no 100080 event is sent here; startLoginByType has already
                    // sent one.
                    startCredentialLogin(false);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.base_network_unavailable, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void onFacebookClick(View v) {
        // The button event is reported at tap time, before the animation or any network check.
        EventReporter.reportEventWithItem(100080, "fb", loginFromType);
        ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
            onFacebookAnimEnd(view, anim);
        });
    }

    private void onFacebookAnimEnd(View view, Animator anim) {
        startThirdPartyLogin();
    }

    private void startThirdPartyLogin() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // When a login is already pending, the tap does nothing. The flag is set after login()
            // returns.
            if (!loginInProgress) {
                awaitingResult = true;
                loginViewModel.login(this);
                loginInProgress = true;
            }
        } else {
            showToastRes(R.string.base_network_unavailable);
        }
    }

    private void onLogInClick(View v) {
        EventReporter.reportEventWithItem(100080, "log_in", loginFromType);
        ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
            onLogInAnimEnd(view, anim);
        });
    }

    private void onLogInAnimEnd(View view, Animator anim) {
        // Opens the phone login screen with request 13. Its result may report either a phone or an
        // email login, depending on the returned "login_type" extra.
        startActivityForResult(new Intent(this, PhoneLoginActivity.class), 13);
        loginViewModel.cancel();
        loginInProgress = false;
    }

    private void onPhoneClick(View v) {
        ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
            onPhoneAnimEnd(view, anim);
        });
    }

    private void onPhoneAnimEnd(View view, Animator anim) {
        startPhoneCheck();
    }

    private void startPhoneCheck() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            EventReporter.reportEventWithItem(100080, "phone", loginFromType);
            // Request 11 marks the phone check result. Its SIGNUP_NO_SMS_CODE extra sets
            // signUpMode.
            PhoneCheckActivity.startPhoneCheck(this, 11, 0);
            loginViewModel.cancel();
            loginInProgress = false;
        } else {
            showToastRes(R.string.base_network_unavailable);
        }
    }

    private void onEmailClick(View v) {
        EventReporter.reportEventWithItem(100080, "email", loginFromType);
        ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
            onEmailAnimEnd(view, anim);
        });
    }

    private void onEmailAnimEnd(View view, Animator anim) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Request 12 marks the email result. 4 is the second argument passed to
            // EmailSignActivity.start.
            EmailSignActivity.start(this, 12, 4);
            loginViewModel.cancel();
            loginInProgress = false;
        } else {
            showToastRes(R.string.base_network_unavailable);
        }
    }

    private void onGoogleClick(View v) {
        EventReporter.reportEventWithItem(100080, "google", loginFromType);
        ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
            onGoogleAnimEnd(view, anim);
        });
    }

    private void onGoogleAnimEnd(View view, Animator anim) {
        loginWithAccount(true);
    }

    /**
     * showDialog is true from the Google button and false from the continue panel. Unlike
     * startThirdPartyLogin, this path ignores loginInProgress, and it clears that flag and cancels
     * Facebook after the sign-in starts.
     */
    private void loginWithAccount(boolean showDialog) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // A null model skips the login quietly and shows no toast.
            if (accountViewModel != null) {
                awaitingResult = true;
                accountViewModel.startSignIn(this, showDialog);
                loginInProgress = false;
                loginViewModel.cancel();
            }
        } else {
            showToastRes(R.string.base_network_unavailable);
        }
    }

    /**
     * report is false only from startLoginByType, which has already sent the 100080 event.
     */
    private void startCredentialLogin(boolean report) {
        if (report) {
            reportPageEvent(100080);
        }
        credentialViewModel.loginAsVisitor();
    }

    private void onNormalLoginClick(View v) {
        ViewAnimator.playClickAnimation(v, getLifecycle(), (view, anim) -> {
            showVisitorSignUp(view, anim);
        });
    }

    /**
     * Shows the full login list with the visitor sign-up title, and hides the visitor-only panel.
     */
    private void showVisitorSignUp(View view, Animator anim) {
        loginMode1.setVisibility(View.VISIBLE);
        loginMode2.setVisibility(View.GONE);
        visitorLoginMode2.setVisibility(View.GONE);
        titleTv.setText(R.string.visitor_sign_up_tip);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both sign-in view models see every result, before this activity checks the request code.
        // The Facebook model gets it before super and the Google model after.
        if (loginViewModel != null) {
            loginViewModel.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (accountViewModel != null) {
            accountViewModel.onActivityResult(requestCode, resultCode, data);
        }
        // -1 is RESULT_OK. A child result is passed on as this page's result only when
        // BACK_TO_LEVEL comes back negative, and the missing-extra default of 0 does nothing.
        if (resultCode == -1) {
            switch (requestCode) {
                case 10: {
                    if (data != null) {
                        int backToLevel = data.getIntExtra("BACK_TO_LEVEL", 0);
                        if (backToLevel < 0) {
                            setResult(RESULT_OK, data);
                            // For request 10, a missing login_or_register extra counts as an
                            // existing account (true). Requests 11 and 12 default to false, which
                            // shows the sign-up toast.
                            reportPhoneLogin(data.getBooleanExtra("login_or_register", true));
                        }
                    }
                }
                break;
                case 11: {
                    if (data != null) {
                        int backToLevel = data.getIntExtra("BACK_TO_LEVEL", 0);
                        int noSmsCode = data.getIntExtra("SIGNUP_NO_SMS_CODE", 0);
                        if (backToLevel < 0) {
                            setResult(RESULT_OK, data);
                            // SIGNUP_NO_SMS_CODE equal to 1 gives signUpMode 2, which becomes
                            // extra_1 "1"; any other value gives 1, which becomes extra_1 "0".
                            if (noSmsCode == 1) signUpMode = 2;
                            else signUpMode = 1;
                            reportPhoneLogin(data.getBooleanExtra("login_or_register", false));
                        }
                    }
                }
                break;
                case 12: {
                    if (data != null) {
                        int backToLevel = data.getIntExtra("BACK_TO_LEVEL", 0);
                        if (backToLevel < 0) {
                            setResult(RESULT_OK, data);
                            reportEmailLogin(data.getBooleanExtra("login_or_register", false));
                        }
                    }
                }
                break;
                case 13: {
                    if (data != null) {
                        int backToLevel = data.getIntExtra("BACK_TO_LEVEL", 0);
                        String loginTypeStr = data.getStringExtra("login_type");
                        if (backToLevel < 0) {
                            setResult(RESULT_OK, data);
                            // Only the exact value "email" counts as an email login; any other
                            // value, including null, is reported as phone.
                            if (TextUtils.equals(loginTypeStr, "email"))
                                reportEmailLogin(data.getBooleanExtra("login_or_register", true));
                            else
                                reportPhoneLogin(data.getBooleanExtra("login_or_register", true));
                        }
                    }
                }
                break;
                default: {
                    // Other OK results arrive while a Facebook or Google login is pending, so the
                    // overlay stays up until the view model reports.
                    if (awaitingResult)
                        showLoadingView();
                }
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // In the music-subscription flow the phone check opens straight away, so cancelling it
            // also closes this page with RESULT_CANCELED.
            if (loginFromType.equals("third_music_subscribe") && requestCode == 11) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void reportPhoneLogin(boolean registered) {
        // The event name gets the "_login" suffix only when the continue panel started the login
        // and the saved type is phone (1).
        reportLoginSuccess(loginFromType, loginType == 1 && continueLoginClicked ?
                "phone_login" : "phone", registered);
    }

    private void reportEmailLogin(boolean registered) {
        reportLoginSuccess(loginFromType, loginType == 3 && continueLoginClicked ?
                "email_login" : "email", registered);
    }

    private void goVisitorLogin() {
        // For the three "me" entry points, a visitor login stores false for
        // "me_fragment_show_bind" before the success is reported.
        if (loginFromType.equals("me_login")
                || loginFromType.equals("me_first")
                || loginFromType.equals("me_other")) {
            AppPreferences.getInstance().putBoolean("me_fragment_show_bind", false);
        }
        reportLoginSuccess(loginFromType, loginType == 4 && continueLoginClicked ?
                "visitor_login" : "visitor", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login that was started but returned without a result callback does not block the next
        // tap after the page comes back.
        loginInProgress = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showLoadingView() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            // bringToFront keeps the overlay above the login panels, which may have been made
            // visible after it.
            loadingLayout.bringToFront();
        }
    }

    private void hideLoadingView() {
        // Only a visible overlay is hidden, so calling this twice is harmless.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void handleLoginError(int code, String message) {
        hideLoadingView();
        // Code -99 shows the network-unavailable toast, code 12500 shows nothing, and any other
        // code shows the server message.
        if (code == -99) {
            showToastRes(R.string.base_network_unavailable);
        } else if (code != 12500) {
            showToast(message);
        }
    }

    @Override
    protected void onCloseType(int source) {
        super.onCloseType(source);
        // Only source 9 counts as a phone success. Here the "phone_login" name depends on the
        // saved type alone and does not check continueLoginClicked.
        if (source == 9)
            reportLoginSuccess(loginFromType, loginType == 1 ?
                    "phone_login" : "phone", true);
    }

    /**
     * The loginType parameter is the event name string and shadows the int field of the same name.
     * It is written to item_id, and fromType is written to item_type.
     */
    public void reportLoginSuccess(String fromType, String loginType, boolean registered) {
        hideLoadingView();
        // The same "loginsucceed" event goes to AppsFlyer, Firebase Analytics and the
        // application's own tracker, and then the 100044 event is sent.
        AppsFlyerLib.getInstance().logEvent(VshowApplication.getInstance(),
                "loginsucceed", null);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(VshowApplication.getInstance());
        mFirebaseAnalytics.logEvent("loginsucceed", null);

        VshowApplication.getInstance().trackEvent(VshowApplication.getInstance(), "loginsucceed");

        Event1Min event = EventReporter.getInstance().createEvent(100044);
        event.item_type = fromType;
        event.item_id = loginType;
        event.user_status = "0";
        // extra_1 is set only after a phone check: "0" for mode 1 and "1" for mode 2.
        if (signUpMode > 0)
            event.extra_1 = signUpMode == 1 ? "0" : "1";
        EventReporter.getInstance().onEventStubFlag(event, false);

        // registered true shows the login-success toast, and false shows the sign-up-success
        // toast.
        if (registered) {
            showToastRes(R.string.login_success);
        } else {
            showToastRes(R.string.me_sign_up_success);
        }
        // Closes the page with RESULT_OK after any success, through the finish override that skips
        // the exit animation.
        setResult(RESULT_OK);
        finish();
    }

    public void reportPageEvent(int pageId) {
        String loginFrom = null;
        // For 100043, the entry source goes first and the saved-method name second. For 100080 the
        // order is reversed. A loginType outside -1 to 4 leaves loginFrom null.
        if (pageId == 100043) {
            switch (loginType) {
                case -1:
                    // A user with no saved type is counted as "first_login" unless visitor mode is
                    // on and there is no account. In that case the user is counted as
                    // "visitor_login", which matches the visitor-only panel.
                    if (!visitorModeEnabled || hasAccount) loginFrom = "first_login";
                    else loginFrom = "visitor_login";
                    break;
                case 1:
                    loginFrom = "phone_login";
                    break;
                case 2:
                    loginFrom = "google_login";
                    break;
                case 4:
                    loginFrom = "visitor_login";
                    break;
                case 3:
                    loginFrom = "email_login";
                    break;
                case 0:
                    loginFrom = "fb_login";
                    break;
            }

            EventReporter.reportEventWithItem(pageId, loginFromType, loginFrom);
        } else if (pageId == 100080) {
            switch (loginType) {
                case -1:
                    // With no saved type, the continue event is skipped entirely unless the
                    // visitor-only panel applies, and then it is reported as "visitor".
                    if (!visitorModeEnabled || hasAccount) return;
                    else loginFrom = "visitor";
                    break;
                case 1:
                    loginFrom = "phone_login";
                    break;
                case 2:
                    loginFrom = "google_login";
                    break;
                case 4:
                    loginFrom = "visitor_login";
                    break;
                case 3:
                    loginFrom = "email_login";
                    break;
                case 0:
                    loginFrom = "fb_login";
                    break;
            }
            EventReporter.reportEventWithItem(pageId, loginFrom, loginFromType);
        }
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        // 90 is the page id this screen gives the base class's statistics, which isStatEnabled
        // turns on.
        return 90;
    }
}
