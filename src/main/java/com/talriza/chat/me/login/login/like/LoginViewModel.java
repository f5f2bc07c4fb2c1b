/*
 * Runs phone, email and visitor login through the shared repository and reports on two LiveData
 * streams: a loading/idle state and a LoginBean result. A request sets the state to loading, and
 * each callback shown here resets it to idle before posting its result. A second request is
 * therefore ignored while one is pending. Errors become a LoginBean carrying the code and message.
 */
package com.talriza.chat.me.login.login.like;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.LoginBean;

public class LoginViewModel extends BaseLoginViewModel {

    /**
     * STATE_LOADING acts as an in-flight guard: the login methods return early while it is set,
     * and only the callbacks reset it to STATE_NONE.
     */
    private int state = STATE_NONE;
    private MutableLiveData<Integer> stateLiveData = new MutableLiveData<>();
    private static final int STATE_LOADING = 1;
    private static final int STATE_NONE = 2;
    private MutableLiveData<LoginBean> loginResultLiveData = new MutableLiveData<>();

    public LiveData<Integer> getStateLiveData() {
        return stateLiveData;
    }

    public LiveData<LoginBean> getLoginResultLiveData() {
        return loginResultLiveData;
    }

    public LoginViewModel(Application application) {
        super(application);
    }

    public void loginWithPhone(String country, String phone, String code) {
        if (state == STATE_LOADING) {
            return;
        }
        state = STATE_LOADING;
        // setValue runs on the caller's thread here, while the callbacks use postValue so they can
        // report from any thread.
        stateLiveData.setValue(state);
        repository.loginWithPhone(country, phone, code, this);
    }

    public void loginWithEmail(String email, String password) {
        if (state == STATE_LOADING) {
            return;
        }
        state = STATE_LOADING;
        stateLiveData.setValue(state);
        repository.loginWithEmail(email, password, this);
    }

    public void loginAsVisitor() {
        if (state == STATE_LOADING) {
            return;
        }
        state = STATE_LOADING;
        stateLiveData.postValue(state);
        repository.loginAsVisitor(this);
    }

    @Override
    public void onError(int rsp, String msg) {
        super.onError(rsp, msg);
        state = STATE_NONE;
        stateLiveData.postValue(state);
        // Errors use the same result stream as success, so observers tell them apart by the code;
        // e.g. rsp 1001 with "bad password" yields a bean with code 1001.
        LoginBean loginBean = new LoginBean();
        loginBean.setCode(rsp);
        loginBean.setMsg(msg);
        loginResultLiveData.postValue(loginBean);
    }

    @Override
    public void onPhoneRegister() {
        super.onPhoneRegister();
        state = STATE_NONE;
        stateLiveData.postValue(state);
        LoginBean loginBean = new LoginBean();
        // Phone registration returns no bean, so a success bean with code 0 is built here.
        loginBean.setCode(0);
        loginBean.setMsg("success");
        loginResultLiveData.postValue(loginBean);
    }

    @Override
    public void onEmailRegister(LoginBean loginBean) {
        super.onEmailRegister(loginBean);
        state = STATE_NONE;
        stateLiveData.postValue(state);
        loginResultLiveData.postValue(loginBean);
    }

    @Override
    public void onVisitorLogin(LoginBean loginBean) {
        state = STATE_NONE;
        stateLiveData.postValue(state);
        loginResultLiveData.postValue(loginBean);
        loginBean.setCode(0);
        loginBean.setMsg("success");
        loginResultLiveData.postValue(loginBean);
    }
}
