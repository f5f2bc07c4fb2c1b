/*
 * Keeps the send-code state for the verification screens, keyed either by a token or by country
 * code plus phone. sendCode caches the first bean for each key and records the current target.
 * requestCode then either stops because a countdown for that key is running, or publishes a reset
 * timer bean and asks the repository to send. Repository callbacks start countdowns that publish
 * the remaining seconds through timerData; when a countdown finishes or is cleared,
 * incrementRetryState raises sendCount. A separate verifyPhone path runs verifySmsCode off the
 * main thread and reports through phoneVerifyData, where errorCode 1 means in progress, 2 success
 * and -1 error.
 */
package com.talriza.chat.me.login.verification;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.EmailLoginBean;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.verification.bean.VerificationBean;
import com.talriza.chat.util2.CountDownTimer;

import java.util.HashMap;
import java.util.Map;

public class VerificationCodeViewModel extends BaseLoginViewModel {
    private MutableLiveData<Boolean> errorShownData = new MutableLiveData<>();
    private MutableLiveData<VerificationBean> codeData = new MutableLiveData<>();

    private MutableLiveData<VerificationBean> timerData = new MutableLiveData<>();


    private MutableLiveData<SingleEvent<Object>> sendResultData = new MutableLiveData<>();

    private MutableLiveData<SingleEvent<Object>> verifyResultData = new MutableLiveData<>();

    /**
     * Maps a key to its running timer. A present, non-null entry blocks resending for that key
     * until onFinish or cancelCountDown removes it.
     */
    private HashMap<String, CountDownTimer> countDownTimers = new HashMap<>();
    /**
     * Holds the first bean sent for each key; a later sendCode with the same key does not replace
     * it. The timers change that cached instance in place.
     */
    private HashMap<String, VerificationBean> codeCache = new HashMap<>();

    private MutableLiveData<Boolean> resendEnabledData = new MutableLiveData<>();

    /**
     * Controls email sends. Until it is true, an email requestCode only publishes an idle timer
     * state and makes no repository call.
     */
    private boolean hasRequested;
    /**
     * country, phone and email name the most recent sendCode target; startCountDown and onTick use
     * them to build keys and to filter ticks.
     */
    private Country country;
    private String phone;
    private String email;

    /*for phone verification when login*/
    private MutableLiveData<EmailLoginBean> phoneVerifyData = new MutableLiveData<>();

    public VerificationCodeViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Uses the Application as the ViewModelStoreOwner, so every screen that calls this shares one
     * instance.
     */
    public static VerificationCodeViewModel getInstance() {
        return new ViewModelProvider(VshowApplication.getInstance(), new LoginViewModelFactory(VshowApplication.getInstance())).get(VerificationCodeViewModel.class);
    }

    public LiveData<Boolean> getResendEnabledData() {
        return resendEnabledData;
    }

    public LiveData<VerificationBean> getCodeData() {
        return codeData;
    }

    public LiveData<VerificationBean> getTimerData() {
        return timerData;
    }

    public LiveData<SingleEvent<Object>> getSendResultData() {
        return sendResultData;
    }

    public LiveData<SingleEvent<Object>> getVerifyResultData() {
        return verifyResultData;
    }

    public LiveData<Boolean> getErrorShownData() {
        return errorShownData;
    }

    public LiveData<EmailLoginBean> getPhoneVerifyData() {
        return phoneVerifyData;
    }

    public void notifySendResult() {
        // Each call wraps a new SingleEvent, so observers treat it as a fresh one-time event.
        sendResultData.setValue(new SingleEvent<>(new Object()));
    }

    public void sendCode(VerificationBean data) {
        String key;
        // For example, an empty token, country code "44" and phone "123" give the key "44123".
        // When the token is empty, data.country must be non-null.
        if (!TextUtils.isEmpty(data.token)) {
            key = data.token;
        } else {
            key = data.country.getCode() + data.phone;
        }
        if (!codeCache.containsKey(key)) {
            codeCache.put(key, data);
        }
        // The current target is recorded even for an email send, where phone and country may be
        // null; the countdown filter in onTick relies on this.
        this.email = data.token;
        this.phone = data.phone;
        this.country = data.country;
        codeData.setValue(data);
        requestCode(data);
    }

    private void requestCode(VerificationBean data) {
        // Phone path: a running timer ends the call silently. Otherwise the cached bean is reset
        // (errorCode2 0 and sendCount -1), published, and the SMS request is made.
        if (TextUtils.isEmpty(data.token)) {
            String key = data.country.getCode() + data.phone;
            if (countDownTimers != null && countDownTimers.containsKey(key)) {
                CountDownTimer timer = countDownTimers.get(key);
                if (timer != null) {
                    return;
                }
            }
            VerificationBean cached = codeCache.get(key);
            if (cached != null) {
                cached.errorCode2 = 0;
                cached.sendCount = -1;
                timerData.setValue(cached);
            }
            codeData.setValue(cached);
            repository.requestSmsCode(data.getCountryCode(), data.phone, data.sendType, this);
        } else {
            String key = data.token;
            // Email path: a running timer also turns resend off before returning.
            if (countDownTimers != null && countDownTimers.containsKey(key)) {
                CountDownTimer timer = countDownTimers.get(key);
                if (timer != null) {
                    resendEnabledData.setValue(false);
                    return;
                }
            }
            // Before sendEmailCode has set hasRequested, this only publishes a bean with 0 seconds
            // left and sendCount 0 and enables resend; nothing is sent.
            if (!hasRequested) {
                VerificationBean timerBean = new VerificationBean();
                timerBean.errorCode2 = 0;
                timerBean.sendCount = 0;
                timerData.setValue(timerBean);
                resendEnabledData.setValue(true);
            } else {
                VerificationBean cached = codeCache.get(key);
                if (cached != null) {
                    cached.errorCode2 = 0;
                    cached.sendCount = -1;
                    timerData.setValue(cached);
                }
                codeData.setValue(cached);
                repository.requestEmailCode(data.token, this);
            }
        }
    }

    @Override
    public void onPhoneChecked(String deviceId) {
        super.onPhoneChecked(deviceId);
        // Starts a 120-second countdown keyed by the current email and marks the send as done with
        // errorCode 2.
        startCountDown(120, false);
        VerificationBean data = codeData.getValue();
        if (data == null) {
            data = new VerificationBean();
        }
        data.errorCode = 2;
        codeData.postValue(data);
    }

    @Override
    public void onSmsRegister() {
        super.onSmsRegister();
        // Starts a 60-second countdown keyed by country code plus the current phone, then marks
        // errorCode 2 as in onPhoneChecked.
        startCountDown(60, true);
        VerificationBean data = codeData.getValue();
        if (data == null) {
            data = new VerificationBean();
        }
        data.errorCode = 2;
        codeData.postValue(data);
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        // A phoneVerifyData bean with errorCode 1 means a verifyPhone flow is in progress, so the
        // error goes to that flow instead of to the send state.
        EmailLoginBean res = phoneVerifyData.getValue();
        if (res != null && res.errorCode == 1) {
            res.errorCode = -1;
            res.status = code;
            res.errorMsg = msg;
            phoneVerifyData.setValue(res);
        } else {
            // Without an active verify flow, the error is written onto the current codeData bean,
            // or onto a new bean if there is none.
            VerificationBean data = codeData.getValue();
            if (data == null) {
                data = new VerificationBean();
            }
            data.errorCode = -1;
            data.status = code;
            data.errorMsg = msg;
            codeData.postValue(data);
        }
    }

    /**
     * Does nothing if the key already has a timer. Otherwise sendCount goes up on the cached bean,
     * or starts at 1 on a new bean, and errorCode2 is set to the full duration. For example, dur
     * 60 first publishes 60, and the ticks then count down.
     */
    private void startCountDown(int dur, boolean isPhone) {
        String key;
        if (isPhone) {
            key = country.getCode() + phone;
        } else {
            key = email;
        }
        if (countDownTimers.containsKey(key)) {
            CountDownTimer prevTimer = countDownTimers.get(key);
            if (prevTimer != null) {
                return;
            }
        }
        VerificationBean cached = codeCache.get(key);
        if (cached == null) {
            cached = new VerificationBean();
            cached.token = email;
            cached.phone = phone;
            cached.country = country;
            cached.sendCount = 1;
        } else {
            cached.sendCount += 1;
        }
        cached.errorCode2 = dur;
        timerData.setValue(cached);
        CountDownTimer timer = new CountDownTimer(dur * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                VerificationBean cached = codeCache.get(key);
                if (cached == null) {
                    cached = new VerificationBean();
                    cached.token = email;
                    cached.phone = phone;
                    cached.country = country;
                    cached.sendCount = 1;
                }
                // Whole seconds left, rounded down; for example, 59400 ms gives 59. A tick is
                // published only if the bean matches the current target. A timer for an earlier
                // target keeps running after sendCode changes targets, but its ticks are no longer
                // published.
                cached.errorCode2 = (int) (millisUntilFinished / 1000L);
                if (!TextUtils.isEmpty(email) && TextUtils.equals(email, cached.token)) {
                    timerData.setValue(cached);
                } else if (TextUtils.isEmpty(email) && TextUtils.equals(phone, cached.phone) && country != null && cached.country != null && TextUtils.equals(country.getCode(), cached.country.getCode())) {
                    timerData.setValue(cached);
                }
            }

            @Override
            public void onFinish() {
                // Removing the key lets that target send again. The retry bump then acts on
                // whichever bean timerData last held.
                countDownTimers.remove(key);
                incrementRetryState();
            }
        };
        // The timer is stored before it starts, so requestCode and startCountDown see the key as
        // busy from this point.
        countDownTimers.put(key, timer);
        timer.start();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling the timers bumps the retry state once for each timer, and then one more bump
        // follows here.
        cancelTimers();
        incrementRetryState();
    }

    private void cancelTimers() {
        if (countDownTimers == null) {
            return;
        }
        // The loop walks a copy, because each onFinish removes its own key from the map.
        for (Map.Entry<String, CountDownTimer> entry : new HashMap<>(countDownTimers).entrySet()) {
            if (entry.getValue() != null) {
                // onFinish is called explicitly because cancel does not invoke it. That lets each
                // cancelled timer run incrementRetryState.
                entry.getValue().onFinish();
                // onFinish runs before cancel, so the entry is already gone from the live map;
                // only the copy still holds it.
                entry.getValue().cancel();
            }
        }
        // Clears the map in case any entry had a null value, which the loop skipped.
        countDownTimers.clear();
    }

    /**
     * Uses the same key rule as sendCode, with "" when there is no token and no country. Unlike
     * cancelTimers, it does not call onFinish, so sendCount stays as it is.
     */
    public void cancelCountDown(VerificationBean data) {
        if (data == null) {
            return;
        }
        String key;
        if (!TextUtils.isEmpty(data.token)) {
            key = data.token;
        } else {
            if (data.country == null) {
                key = "";
            } else {
                key = data.country.getCode() + data.phone;
            }
        }
        if (countDownTimers.containsKey(key)) {
            CountDownTimer timer = countDownTimers.get(key);
            if (timer != null) {
                timer.cancel();
            }
            countDownTimers.remove(key);
        }
    }

    /**
     * Sets errorCode2 to 0 to end the countdown and adds one to sendCount; if timerData is empty,
     * a new bean starts with sendCount 1.
     */
    private void incrementRetryState() {
        VerificationBean data = timerData.getValue();
        if (data == null) {
            data = new VerificationBean();
            data.sendCount = 1;
        } else {
            data.sendCount += 1;
        }
        data.errorCode2 = 0;
        timerData.setValue(data);
    }

    /**
     * Stores the argument as the status and clears the message, using the same -1 error marker as
     * onError.
     */
    public void setSendError(int success) {
        VerificationBean bean = codeData.getValue();
        if (bean == null) {
            bean = new VerificationBean();
        }
        bean.errorCode = -1;
        bean.status = success;
        bean.errorMsg = "";
        codeData.postValue(bean);
    }

    public void notifyErrorShown() {
        errorShownData.setValue(true);
    }

    public void notifyErrorCleared() {
        errorShownData.setValue(false);
    }

    public void setHasRequested(boolean requested) {
        hasRequested = requested;
    }

    /**
     * Sets hasRequested first, so requestCode takes the path that actually calls requestEmailCode.
     * The bean carries only the token.
     */
    public void sendEmailCode(String email) {
        hasRequested = true;
        VerificationBean data = new VerificationBean();
        data.token = email;
        sendCode(data);
    }

    public void verifyPhone(String email, String ticket, int sendType) {
        EmailLoginBean data = new EmailLoginBean(email, ticket);
        // errorCode 1 marks the verify as in progress, so onError sends a failure to
        // phoneVerifyData and not to codeData.
        data.errorCode = 1;
        data.sendType = sendType;
        phoneVerifyData.setValue(data);
        verifyPhoneAsync(data);
    }

    private void verifyPhoneAsync(EmailLoginBean userParams) {
        // Only the repository call runs on the background executor; the in-progress state was
        // already set on the caller's thread.
        ExecutorManager.getInstance().getBackgroundExecutor().execute(() -> doVerifyPhone(userParams));
    }

    private void doVerifyPhone(EmailLoginBean userParams) {
        repository.verifySmsCode(userParams.email, userParams.code, this);
    }

    @Override
    public void onSmsLogin() {
        super.onSmsLogin();
        EmailLoginBean res = phoneVerifyData.getValue();
        if (res == null) {
            res = new EmailLoginBean();
        }
        // Reuses the in-progress bean when there is one, so the email and code stay attached to
        // the success state.
        res.errorCode = 2;
        phoneVerifyData.setValue(res);
    }

    public void savePhoneInfo(String pcc, String phone) {
        // Overwrites only pcc and phone on the cached user info and stores the object back.
        AfUserInfo userInfo = CacheManager.getInstance().getUserInfo();
        userInfo.pcc = pcc;
        userInfo.phone = phone;
        CacheManager.getInstance().setUserInfo(userInfo);
    }
}
