/*
 * Starts a sign-up request for a phone, SMS token and password, and reports progress through one
 * LiveData of PhoneSignUpBean. The bean's errorCode goes from 1 on start to 2 on success or -1 on
 * error. The repository call runs on the app executor, and each callback updates and reposts the
 * bean currently held.
 */
package com.talriza.chat.me.login.signup;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.PhoneSignUpBean;

public class SignUpViewModel extends BaseLoginViewModel {

    private MutableLiveData<PhoneSignUpBean> signUpData = new MutableLiveData<>();

    public SignUpViewModel(Application application) {
        super(application);
    }

    public LiveData<PhoneSignUpBean> getSignUpData() {
        return signUpData;
    }

    public void startSignUp(PhoneSignUpBean signUpInfo) {
        // The loading state is set with setValue on the calling thread before the background work
        // is queued, so observers see 1 first.
        signUpInfo.errorCode = 1;
        signUpData.setValue(signUpInfo);
        executeInBackground(signUpInfo);
    }

    private void executeInBackground(final PhoneSignUpBean signUpInfo) {
        ExecutorManager.getInstance().getAppExecutor().execute(() -> signUp(signUpInfo));
    }

    private void signUp(PhoneSignUpBean signUpInfo) {
        repository.signUp(signUpInfo.phone, signUpInfo.smsToken, signUpInfo.password, this);
    }

    @Override
    public void onPhoneLogin() {
        super.onPhoneLogin();
        // Reuses the bean posted by startSignUp, keeping its phone and password fields. An empty
        // one is built only if none is held.
        PhoneSignUpBean signUpInfo = signUpData.getValue();
        if (signUpInfo == null) {
            signUpInfo = new PhoneSignUpBean();
        }
        signUpInfo.errorCode = 2;
        signUpData.postValue(signUpInfo);
    }

    @Override
    public void onError(int errorId, String errorMsg) {
        super.onError(errorId, errorMsg);
        PhoneSignUpBean signUpInfo = signUpData.getValue();
        if (signUpInfo == null) {
            signUpInfo = new PhoneSignUpBean();
        }
        signUpInfo.errorCode = -1;
        // On failure the server error id goes into status and the text into errorMsg, alongside
        // errorCode -1.
        signUpInfo.status = errorId;
        signUpInfo.errorMsg = errorMsg;
        signUpData.postValue(signUpInfo);
    }

}
