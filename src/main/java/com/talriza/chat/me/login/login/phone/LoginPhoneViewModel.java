/*
 * Restores the last cached country for phone login and records the outcome of phone registration
 * callbacks. Construction starts a background read of the cached country, which is published
 * through selectedCountry for LoginPhoneFragment to apply. onPhoneRegister and onError rewrite the
 * bean held in loginRequest and post it again.
 */
package com.talriza.chat.me.login.login.phone;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.data.CacheManager;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.PhoneLoginBean;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.selectcountry.bean.Country;

public class LoginPhoneViewModel extends BaseLoginViewModel {
    private MutableLiveData<Object> pendingAction = new MutableLiveData<>();
    private MutableLiveData<SingleEvent<Object>> codeResult = new MutableLiveData<>();
    private MutableLiveData<SingleEvent<Object>> checkResult = new MutableLiveData<>();
    private MutableLiveData<PhoneLoginBean> loginRequest = new MutableLiveData<>();
    private MutableLiveData<Country> selectedCountry = new MutableLiveData<>();
    private MutableLiveData<SingleEvent<Object>> sendCodeResult = new MutableLiveData<>();
    private MutableLiveData<SingleEvent<Object>> verifyResult = new MutableLiveData<>();

    public LoginPhoneViewModel(@NonNull Application application) {
        super(application);
        // The restore starts in the constructor, so it runs once per view model instance rather
        // than once per fragment view.
        loadCountryInBackground();
    }

    private void loadCountryInBackground() {
        ExecutorManager.getInstance().getDefaultExecutor().execute(() -> restoreSavedCountry());
    }

    private void restoreSavedCountry() {
        Country country = CacheManager.getInstance().getSpCountry();
        if (country != null) {
            // postValue is needed because this runs on an executor thread; a null cached country
            // posts nothing and leaves the selection empty.
            selectedCountry.postValue(country);
        }
    }

    public LiveData<Country> getSelectedCountry() {
        return selectedCountry;
    }

    @Override
    public void onPhoneRegister() {
        // The current bean is changed in place and reposted, so phone and country already in it
        // are kept; a new bean is created only when none has been set yet.
        PhoneLoginBean loginBean = loginRequest.getValue();
        if (loginBean == null) {
            loginBean = new PhoneLoginBean();
        }
        loginBean.errorCode = 2;
        loginRequest.postValue(loginBean);
    }

    @Override
    public void onError(int type, String msg) {
        super.onError(type, msg);

        PhoneLoginBean loginBean = loginRequest.getValue();
        if (loginBean == null) {
            loginBean = new PhoneLoginBean();
        }
        loginBean.errorCode = -1;
        loginBean.status = type;
        loginBean.errorMsg = msg;
        loginRequest.postValue(loginBean);
    }
}
