/*
 * Holds the bind request state in one LiveData of EmailLoginBean whose errorCode the hosting
 * activity reads. The code is 1 when bindPhone or bindEmail starts, 2 when a repository callback
 * reports success, and -1, with status and message, on error. The view model passes itself to the
 * repository as the callback, so the overridden callback methods are how results come back.
 */
package com.talriza.chat.me.login.bind;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.EmailLoginBean;

public class BindViewModel extends BaseLoginViewModel {

    /**
     * Holds the latest bean. The success and error callbacks change the bean already stored rather
     * than making a new one, so the sendType set at the start survives into the final result.
     */
    private MutableLiveData<EmailLoginBean> resultLiveData;

    public BindViewModel(Application application) {
        super(application);
        resultLiveData = new MutableLiveData<>();
    }

    public LiveData<EmailLoginBean> getResult() {
        return resultLiveData;
    }

    @Override
    public void onSmsCodeSent() {
        super.onSmsCodeSent();
        EmailLoginBean loginBean = resultLiveData.getValue();
        if (loginBean == null) {
            loginBean = new EmailLoginBean();
        }
        loginBean.errorCode = 2;
        resultLiveData.setValue(loginBean);
    }

    @Override
    public void onError(int status, String msg) {
        super.onError(status, msg);
        EmailLoginBean loginBean = resultLiveData.getValue();
        if (loginBean == null) {
            loginBean = new EmailLoginBean();
        }
        loginBean.errorCode = -1;
        loginBean.status = status;
        loginBean.errorMsg = msg;
        resultLiveData.setValue(loginBean);
    }

    /**
     * Posting code 1 before the request lets the observer show loading before any callback can
     * replace the value with 2 or -1.
     */
    public void bindPhone(String pwd, String smsToken, int launchType) {
        EmailLoginBean bean =  new EmailLoginBean(pwd, smsToken);
        bean.errorCode = 1;
        bean.sendType = launchType;
        // 先post再执行
        resultLiveData.setValue(bean);
        runBindInBackground(bean);
    }

    private void runBindInBackground(EmailLoginBean logonBean) {
        // The phone request runs on the app executor, whereas bindEmail calls the repository on
        // the caller's thread.
        ExecutorManager.getInstance().getAppExecutor().execute(() -> {
            sendBindRequest(logonBean);
        });
    }

    private void sendBindRequest(EmailLoginBean logonBean) {
        repository.bindPhonePwd(logonBean.email, logonBean.code, this);
    }

    @Override
    public void onSmsLogin() {
        super.onSmsLogin();
        EmailLoginBean loginBean = resultLiveData.getValue();
        if (loginBean == null) {
            loginBean = new EmailLoginBean();
        }
        loginBean.errorCode = 2;
        resultLiveData.setValue(loginBean);
    }

    public void savePhoneInfo(String cc, String phone) {
        // Only pcc and phone are changed on the cached user info object before it is stored again,
        // so its other fields keep their cached values.
        AfUserInfo userInfo = CacheManager.getInstance().getUserInfo();
        userInfo.pcc = cc;
        userInfo.phone = phone;
        CacheManager.getInstance().setUserInfo(userInfo);
    }

    public void saveEmailInfo( String email) {
        AfUserInfo userInfo = CacheManager.getInstance().getUserInfo();
        userInfo.email = email;
        CacheManager.getInstance().setUserInfo(userInfo);
    }


    public void bindEmail(String pwd, String token,String email,int launchType) {
        EmailLoginBean bean =  new EmailLoginBean(pwd, token);
        bean.errorCode = 1;
        bean.sendType = launchType;
        // 先post再执行
        resultLiveData.setValue(bean);
        repository.bindEmailPwd(pwd, token,email, this);
    }


    @Override
    public void onCodeVerified(String token) {
        // Unlike the other callbacks, this one does not call the super method. It only marks the
        // current bean as finished with code 2.
        EmailLoginBean loginBean = resultLiveData.getValue();
        if (loginBean == null) {
            loginBean = new EmailLoginBean();
        }
        loginBean.errorCode = 2;
        resultLiveData.setValue(loginBean);
    }
}
