/*
 * Runs password login for an email or phone account and publishes its progress and outcome.
 * submitLogin moves requestState from idle to logging in and calls the repository with this object
 * as the callback. onError, onEmailRegister and onPhoneRegister set the state back to idle and
 * post a LoginBean to loginResult, which LoginPwdActivity observes. The account comes from
 * setLoginInfo.
 */
package com.talriza.chat.me.login.login.pwd;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.common.bean.UserInfoBean;
import com.talriza.chat.me.login.selectcountry.bean.Country;

public class LoginPwdViewModel extends BaseLoginViewModel {

    /**
     * Gates submitLogin, so a second submit is ignored until a callback sets the state back to
     * idle.
     */
    private int requestState = STATUS_IDLE;

    static final int STATUS_IDLE = 0;
    static final int STATUS_LOGINING_PWD = 1;

    private MutableLiveData<Integer> loadingState = new MutableLiveData<>();
    private MutableLiveData<LoginBean> loginResult = new MutableLiveData<>();
    private MutableLiveData<UserInfoBean> verifyInfo = new MutableLiveData<>();
    private MutableLiveData<String> pwdState = new MutableLiveData<>();

    private UserInfoBean loginInfo;

    public LoginPwdViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Integer> getLoadingState() {
        return loadingState;
    }

    public LiveData<UserInfoBean> getVerifyInfo() {
        return verifyInfo;
    }

    public LiveData<LoginBean> getLoginResult() {
        return loginResult;
    }

    @Override
    public void onError(int type, String msg) {
        super.onError(type, msg);

        requestState = STATUS_IDLE;
        // Callbacks use postValue, which any thread may call; the error type becomes the
        // LoginBean's code.
        loadingState.postValue(requestState);

        LoginBean result = new LoginBean();
        result.setCode(type);
        result.setMsg(msg);
        loginResult.postValue(result);
    }

    @Override
    public void onEmailRegister(LoginBean bean) {
        super.onEmailRegister(bean);

        requestState = STATUS_IDLE;
        loadingState.postValue(requestState);
        loginResult.postValue(bean);
    }

    @Override
    public void onPhoneRegister() {
        super.onPhoneRegister();

        requestState = STATUS_IDLE;
        loadingState.postValue(requestState);
        LoginBean result = new LoginBean();
        // A phone registration is reported as code 0, which LoginPwdActivity treats as a
        // successful login.
        result.setCode(0);
        result.setMsg("success");
        loginResult.postValue(result);
    }

    private boolean hasAccount() {
        return (loginInfo != null && !TextUtils.isEmpty(loginInfo.nickname));
    }

    public void submitLogin(String pwd) {
        // With no loginInfo, or while a request is pending, nothing happens and the loading state
        // is unchanged.
        if (requestState != STATUS_IDLE || loginInfo == null) {
            return;
        }

        requestState = STATUS_LOGINING_PWD;
        loadingState.setValue(requestState);
        if (hasAccount()) {
            repository.loginEmail(loginInfo.nickname, pwd, this);
        } else {
            Country selectCountry = loginInfo == null ? null : loginInfo.country;
            // The phone number is read from avatarUrl, where startWithUserInfo put it; a missing
            // country sends an empty code.
            repository.loginPhone((selectCountry == null ? "" : selectCountry.getCode()) ,
                    (loginInfo == null ? "" : loginInfo.avatarUrl), pwd, this);
        }
    }

    public void requestVerification() {
        if (loginInfo != null) {
            verifyInfo.postValue(loginInfo);
        }
    }

    public void setLoginInfo(UserInfoBean info) {
        loginInfo = info;
    }

    public LiveData<String> getPwdState() {
        return pwdState;
    }

    public void updatePwdState(String pwd) {
        // A null password is stored as empty text; setValue must be called on the main thread.
        pwdState.setValue(pwd == null ? "" : pwd);
    }
}
