/*
 * Gives login view models three LiveData channels that screens observe: a SingleEvent result, a
 * step number and a message text. Every LoginApi.LoginCallback method is implemented as an empty
 * body. A subclass therefore overrides only the callbacks its flow receives from its
 * LoginRepository, and reports back through postSuccess, postStepTwo and postMessage.
 */
package com.talriza.chat.me.login.common;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.me.login.common.api.LoginApi;
import com.talriza.chat.me.login.common.api.repository.LoginRepository;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.common.bean.SingleEvent;

public abstract class BaseLoginViewModel extends AndroidViewModel implements LoginApi.LoginCallback {

    /**
     * These are private and exposed only as read-only LiveData through the getters, so they change
     * only through this class's post methods.
     */
    private MutableLiveData<SingleEvent<Object>> resultData = new MutableLiveData<>();
    private MutableLiveData<Integer> stepData = new MutableLiveData<>();
    private MutableLiveData<String> messageData = new MutableLiveData<>();

    //server api helper
    protected final LoginRepository repository = new LoginRepository();

    public BaseLoginViewModel(Application application) {
        super(application);
    }

    /**
     * @return single-event result data
     */
    public LiveData<SingleEvent<Object>> getResultData() {
        return resultData;
    }

    public LiveData<Integer> getStepData() {
        return stepData;
    }

    /**
     * A new Object is wrapped on each call, so every success is a distinct event. setValue must be
     * called on the main thread, as in the other two post methods.
     */
    public void postSuccess() {
        resultData.setValue(new SingleEvent<>(new Object()));
    }

    public void postStepTwo() {
        // This always posts 2; this class sets no other step value.
        stepData.setValue(2);
    }


    public LiveData<String> getMessageData() {
        return messageData;
    }

    public void postMessage(String message) {
        // A null message becomes an empty string, so observers never receive null from this
        // method.
        if (message==null){
            message="";
        }
        messageData.setValue(message);
    }


    /**
     * Default no-op, like every callback below; subclasses override the ones their flow needs.
     */
    @Override
    public void onTokenInvalid(String txt) {

    }

    @Override
    public void onError(int what, String message) {

    }

    @Override
    public void onEmailBound(String txt) {

    }

    @Override
    public void onPhoneBound(String txt) {

    }

    @Override
    public void onGoogleBound(String txt) {

    }

    @Override
    public void onPhoneChecked(String txt) {

    }

    @Override
    public void onEmailChecked(String txt) {

    }

    @Override
    public void onPhoneRegister() {

    }

    @Override
    public void onSmsRegister() {

    }


    @Override
    public void onEmailRegister(LoginBean loginBean) {

    }


    @Override
    public void onEmailLogin(LoginBean loginBean) {

    }

    @Override
    public void onPhoneLogin() {

    }

    @Override
    public void onSmsLogin(){

    }

    @Override
    public void onSmsTokenReceived(String token,int loginType){

    }

    @Override
    public void onGoogleLogin() {

    }

    @Override
    public void onVisitorLogin(LoginBean loginBean) {

    }


    @Override
    public void onCodeVerified(String code) {

    }

    @Override
    public void onSmsCodeSent() {

    }

    @Override
    public void onRequestFailed(String txt) {
    }
}
