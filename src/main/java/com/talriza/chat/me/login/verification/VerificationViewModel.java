/*
 * Checks a verification code with the server, by email or by phone, and reports progress as a
 * PhoneLoginBean in one LiveData. submitCode marks the bean as loading and runs the check on the
 * app executor. The repository then calls back into this object, which updates the bean it
 * currently holds and reposts it. A token from either success callback lands in deviceId, where
 * VerificationCodeActivity reads it.
 */
package com.talriza.chat.me.login.verification;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.verification.bean.EmailCodeBean;

import java.lang.reflect.Type;

public class VerificationViewModel extends BaseLoginViewModel {

    private MutableLiveData<PhoneLoginBean> resultData = new MutableLiveData<>();
    private MutableLiveData<SingleEvent<Object>> verifyData = new MutableLiveData<>();

    public VerificationViewModel(Application application) {
        super(application);
    }

    public LiveData<PhoneLoginBean> getVerifyResultData() {
        return resultData;
    }

    public void submitCode(PhoneLoginBean loginInfo) {
        // Loading is published synchronously with setValue, so this must be called on the main
        // thread. The later callbacks use postValue, which works from any thread.
        loginInfo.errorCode = 1;
        resultData.setValue(loginInfo);
        runInBackground(loginInfo);
    }

    private void runInBackground(final PhoneLoginBean loginInfo) {
        ExecutorManager.getInstance().getAppExecutor().execute(() -> verifyCode(loginInfo));
    }

    private void verifyCode(PhoneLoginBean loginInfo) {
        // A non-empty nonce (the email) selects the email check. Otherwise the phone check uses
        // the country code, phone, ticket and sendType.
        if (!TextUtils.isEmpty(loginInfo.nonce)) {
            repository.verifyEmailCode(loginInfo.nonce, loginInfo.ticket, this);
        } else {
            repository.verifyPhoneCode(
                loginInfo.getCountryCode(), loginInfo.phone, loginInfo.ticket, loginInfo.sendType, this);
        }
    }

    @Override
    public void onSmsTokenReceived(String token, int sendType) {
        super.onSmsTokenReceived(token, sendType);
        PhoneLoginBean loginInfo = resultData.getValue();
        // sendType is copied only into a freshly built bean. An existing bean keeps its own value.
        if (loginInfo == null) {
            loginInfo = new PhoneLoginBean();
            loginInfo.sendType = sendType;
        }
        loginInfo.errorCode = 2;
        loginInfo.deviceId = token;
        resultData.postValue(loginInfo);
    }

    @Override
    public void onRequestFailed(String message) {
        super.onRequestFailed(message);
        // The message is parsed as JSON. If any level is missing (bean, data or token), the token
        // stays null, and the bean is still posted with errorCode 2.
        EmailCodeBean codeBean = (EmailCodeBean) JsonUtils.fromJson(message, (Type) EmailCodeBean.class);
        EmailCodeBean.DataBean data = codeBean == null ? null : codeBean.getData();
        String token = data == null ? null : data.getEmail_access_token();

        PhoneLoginBean loginInfo = resultData.getValue();
        if (loginInfo == null) {
            loginInfo = new PhoneLoginBean();
        }
        loginInfo.errorCode = 2;
        loginInfo.deviceId = token;
        resultData.postValue(loginInfo);
    }

    @Override
    public void onError(int errorId, String errorMsg) {
        super.onError(errorId, errorMsg);
        PhoneLoginBean loginInfo = resultData.getValue();
        if (loginInfo == null) {
            loginInfo = new PhoneLoginBean();
        }
        loginInfo.errorCode = -1;
        // status carries the server error id that the activity switches on in handleAccountError.
        loginInfo.status = errorId;
        loginInfo.errorMsg = errorMsg;
        resultData.postValue(loginInfo);
    }

}
