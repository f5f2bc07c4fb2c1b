/*
 * Runs one password reset at a time and reports it through LiveData. resetPassword marks state
 * busy and calls the repository's email or phone reset with itself as callback; each callback
 * returns state to idle and posts a PwdResetBean, whose code 0 the activity treats as success.
 */
package com.talriza.chat.me.login.resetpwd;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.UserInfoBean;
import com.talriza.chat.me.login.resetpwd.bean.PwdResetBean;

import java.lang.reflect.Type;

public class ResetPwdViewModel extends BaseLoginViewModel {

    // 2：空闲，1：请求中
    private int state = 2;
    private MutableLiveData<Integer> loadingLiveData = new MutableLiveData<>();
    private MutableLiveData<PwdResetBean> resultLiveData = new MutableLiveData<>();

    public ResetPwdViewModel(Application application) {
        super(application);
    }

    public LiveData<Integer> getLoadingState(){
        return loadingLiveData;
    }

    public LiveData<PwdResetBean> getResult(){
        return resultLiveData;
    }

    public void resetPassword(UserInfoBean emailInfo, String newPwd){
        // A call while one is in flight is dropped, so repeated clicks send one request.
        if(state == 1){
            return;
        }
        state = 1;
        loadingLiveData.setValue(state);
        // A non-empty nickname picks the email reset, which also sends the email and password
        // fields; otherwise the phone reset gets only the password field.
        if(emailInfo != null && !TextUtils.isEmpty(emailInfo.nickname)){
            //邮箱重置密码
            repository.resetPwdByEmail(emailInfo.nickname, newPwd, emailInfo.email, emailInfo.password, this);
        } else if (emailInfo != null) {
            // 手机号码重置密码
            repository.resetPwdByPhone(newPwd, emailInfo.password, this);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        super.onError(errCode, errMsg);
        // setValue is only allowed on the main thread, so these callbacks must arrive there; the
        // bean is posted and reaches observers later.
        state = 2;
        loadingLiveData.setValue(state);
        PwdResetBean resetBean = new PwdResetBean();
        resetBean.setCode(errCode);
        resetBean.setMsg(errMsg);
        resultLiveData.postValue(resetBean);
    }

    @Override
    public void onPhoneBound(String response) {
        super.onPhoneBound(response);
        state = 2;
        loadingLiveData.setValue(state);
        PwdResetBean res = (PwdResetBean) JsonUtils.fromJson(response, (Type) PwdResetBean.class);
        resultLiveData.postValue(res);
    }

    @Override
    public void onSmsCodeSent() {
        super.onSmsCodeSent();
        state = 2;
        loadingLiveData.setValue(state);
        PwdResetBean resetBean = new PwdResetBean();
        // No payload comes with this callback, so a code 0 bean is built, which makes the activity
        // finish with RESULT_OK.
        resetBean.setCode(0);
        resetBean.setMsg("success");
        resultLiveData.postValue(resetBean);
    }
}
