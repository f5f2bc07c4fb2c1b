/*
 * Sends an email, password and captcha login through the shared repository and publishes a loading
 * flag and the LoginBean outcome. login ignores calls while state is 1. Both repository callbacks
 * reset state to 0 and post a bean, so a failure arrives as a LoginBean holding the errorCode and
 * msg.
 */
package com.talriza.chat.me.login.login.email;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.LoginBean;

public class EmailLoginViewModel extends BaseLoginViewModel {
    private int state;
    private MutableLiveData<Integer> loadingState = new MutableLiveData<>();
    private MutableLiveData<LoginBean> loginResult = new MutableLiveData<>();

    public EmailLoginViewModel(Application application) {
        super(application);
    }

    public LiveData<Integer> getLoadingState() {
        return loadingState;
    }

    public LiveData<LoginBean> getLoginResult() {
        return loginResult;
    }

    public void login(String email, String password, String captcha) {
        if (state == 1) {
            return;
        }
        state = 1;
        // setValue needs the main thread; the callbacks use postValue.
        loadingState.setValue(state);
        repository.emailLogin(email, captcha, password, this);
    }

    @Override
    public void onError(int errorCode, String msg) {
        super.onError(errorCode, msg);
        // Going back to 0 lets the user retry straight after a failure.
        state = 0;
        loadingState.postValue(state);
        LoginBean loginBean = new LoginBean();
        loginBean.setCode(errorCode);
        loginBean.setMsg(msg);
        loginResult.postValue(loginBean);
    }

    @Override
    public void onEmailLogin(LoginBean loginBean) {
        super.onEmailLogin(loginBean);
        state = 0;
        loadingState.postValue(state);
        loginResult.postValue(loginBean);
    }
}
