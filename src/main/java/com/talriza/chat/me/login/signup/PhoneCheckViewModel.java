/*
 * Runs a phone-number check through the shared login repository and publishes its progress and
 * outcome as LiveData. submitPhoneCheck marks a check as in flight, keeps the submitted
 * PhoneLoginBean and passes itself to the repository as the callback. The success or error
 * callback then marks the check finished and posts that same bean with a PhoneCheckBean attached.
 * Separate streams carry register events, hints and errors that callers push in.
 */
package com.talriza.chat.me.login.signup;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.PhoneCheckBean;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.common.bean.SingleEvent;

import java.lang.reflect.Type;

public class PhoneCheckViewModel extends BaseLoginViewModel {

    private MutableLiveData<Integer> stateData = new MutableLiveData<>();
    private MutableLiveData<PhoneLoginBean> checkResultData = new MutableLiveData<>();
    private MutableLiveData<String> hintData = new MutableLiveData<>();
    /**
     * The bean from the latest submission. Callbacks fill its checkResult, so observers get back
     * the same object the caller sent.
     */
    private PhoneLoginBean loginBean;
    /**
     * Check progress, mirrored into stateData: 0 before any request, 1 while a request is in
     * flight, 2 once a callback has answered. Only 1 blocks new submissions, so a finished check
     * can be run again.
     */
    private int checkState = 0;
    /**
     * Each registration success is wrapped in a SingleEvent around a fresh Object, so every post
     * is a distinct value.
     */
    private MutableLiveData<SingleEvent<Object>> registerData = new MutableLiveData<>();
    private MutableLiveData<String> errorData = new MutableLiveData<>();

    public PhoneCheckViewModel(Application application) {
        super(application);
    }

    public LiveData<Integer> getStateData() {
        return stateData;
    }

    public LiveData<String> getHintData() {
        return hintData;
    }

    public LiveData<PhoneLoginBean> getCheckResultData() {
        return checkResultData;
    }

    public LiveData<SingleEvent<Object>> getRegisterData() {
        return registerData;
    }

    public LiveData<String> getErrorData() {
        return errorData;
    }

    public void submitPhoneCheck(PhoneLoginBean loginInfo) {
        // Drops a second submission while the first request is still pending (state 1).
        if (checkState == 1) {
            return;
        }
        checkState = 1;
        stateData.setValue(checkState);
        requestPhoneCheck(loginInfo);
    }

    private void requestPhoneCheck(PhoneLoginBean loginInfo) {
        this.loginBean = loginInfo;
        repository.checkPhone(
                loginInfo.phone,
                loginInfo.getCountryCode(),
                loginInfo.sendType,
                loginInfo.registered,
                this);
    }

    @Override
    public void onEmailBound(String json) {
        super.onEmailBound(json);
        checkState = 2;
        stateData.setValue(checkState);

        // Falls back to a blank bean if a callback arrives with no prior submission, so observers
        // still receive a non-null result.
        PhoneLoginBean bean = this.loginBean;
        if (bean == null) {
            bean = new PhoneLoginBean();
        }
        // The callback's JSON is parsed into a PhoneCheckBean and attached as the check result.
        bean.checkResult = (PhoneCheckBean) JsonUtils.fromJson(json, (Type) PhoneCheckBean.class);
        checkResultData.postValue(bean);
    }

    @Override
    public void onError(int errorId, String errorMsg) {
        super.onError(errorId, errorMsg);
        checkState = 2;
        stateData.setValue(checkState);

        PhoneLoginBean bean = this.loginBean;
        if (bean == null) {
            bean = new PhoneLoginBean();
        }
        // Errors are reshaped into a PhoneCheckBean that carries the error id as its code, plus
        // the message. Observers therefore read success and failure from the same checkResult
        // field.
        PhoneCheckBean checkBean = new PhoneCheckBean();
        checkBean.setCode(errorId);
        checkBean.setMsg(errorMsg);
        bean.checkResult = checkBean;
        checkResultData.postValue(bean);
    }

    public void postRegisterSuccess() {
        registerData.setValue(new SingleEvent<>(new Object()));
    }

    public void postError(String errorMsg) {
        // Null becomes an empty string, so observers never receive null. postHint follows the same
        // rule.
        errorData.setValue(errorMsg == null ? "" : errorMsg);
    }

    public void postHint(String hintMsg) {
        hintData.setValue(hintMsg == null ? "" : hintMsg);
    }
}
