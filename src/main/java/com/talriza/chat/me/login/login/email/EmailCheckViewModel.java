/*
 * Runs the email-exists check through the shared repository and exposes the loading state and the
 * result as LiveData. checkEmail records the email and drops new calls while a check is in flight.
 * The repository reports back through onEmailChecked or onError; both mark the check done and post
 * a result bean that carries the recorded email.
 */
package com.talriza.chat.me.login.login.email;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.login.email.baen.EmailCheckBean;

import java.lang.reflect.Type;

public class EmailCheckViewModel extends BaseLoginViewModel {
    private MutableLiveData<Integer> loadingState = new MutableLiveData<>();
    private MutableLiveData<EmailCheckBean> checkResult = new MutableLiveData<>();
    private MutableLiveData<String> errorTip = new MutableLiveData<>();
    // 0: idle, 1: checking, 2: done
    private int state = 0;
    private String email;

    private MutableLiveData<SingleEvent<Object>> responseResult = new MutableLiveData<>();

    public EmailCheckViewModel(Application application) {
        super(application);
    }

    public LiveData<Integer> getLoadingState() {
        return loadingState;
    }

    public LiveData<EmailCheckBean> getCheckResult() {
        return checkResult;
    }

    public void checkEmail(String email) {
        if (state == 1) {
            return;
        }
        this.email = email;
        state = 1;
        // setValue needs the main thread; the repository callbacks use postValue instead.
        loadingState.setValue(state);
        repository.checkEmail(email, this);
    }

    public LiveData<String> getErrorTip() {
        return errorTip;
    }

    public void setErrorTip(String error) {
        // Null becomes "", so observers always receive a string.
        if (null == error) {
            error = "";
        }
        errorTip.setValue(error);
    }

    @Override
    public void onError(int errorCode, String msg) {
        super.onError(errorCode, msg);
        // State 2 does not block, because only 1 does, so the next checkEmail is accepted.
        state = 2;
        loadingState.postValue(state);
        // The error bean has only a code and the email; its data stays unset.
        EmailCheckBean checkBean = new EmailCheckBean();
        checkBean.setCode(errorCode);
        checkBean.setEmail(email);
        checkResult.postValue(checkBean);
    }

    @Override
    public void onEmailChecked(String resultData) {
        super.onEmailChecked(resultData);
        state = 2;
        loadingState.postValue(state);
        EmailCheckBean checkBean = (EmailCheckBean) JsonUtils.fromJson(resultData, (Type) EmailCheckBean.class);
        // If parsing fails, null is posted and the email is not attached.
        if (null != checkBean) {
            checkBean.setEmail(email);
        }
        checkResult.postValue(checkBean);
    }
}
