/*
 * Forwards each login, sign-up, password and account-binding request from the view models to a
 * single LoginApiImpl, reordering arguments where the two sides list them differently. Results
 * arrive through the LoginCallback passed in, except the country list, which is returned directly.
 * The repository holds no state beyond that LoginApiImpl.
 */
package com.talriza.chat.me.login.common.api.repository;

import android.content.Context;

import com.talriza.chat.me.login.common.api.LoginApi;
import com.talriza.chat.me.login.common.api.impl.LoginApiImpl;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.util.ArrayList;

/**
 * The login server calls under the names the login view models use; each one goes to
 * LoginApiImpl, which sends the request and answers through LoginApi.LoginCallback.
 */
public class LoginRepository {

    /**
     * One LoginApiImpl per repository, created with it and used for every call.
     */
    private final LoginApiImpl loginApi = new LoginApiImpl();

    /**
     * Returns the list directly rather than through a callback, so the caller waits for
     * getCountries to finish.
     */
    public ArrayList<Country> loadCountryList(Context context) {
        return loginApi.getCountries(context);
    }

    public void checkPhone(String phone, String cc, int sendType, boolean noSmsCode, LoginApi.LoginCallback callback) {
        loginApi.checkPhone(phone, cc, sendType, noSmsCode, callback);
    }

    /**
     * Argument order flips here: cc comes first in this method but second in sendSmsCode, and the
     * same holds for verifyPhoneCode and both phone login methods.
     */
    public void requestSmsCode(String cc, String phone, int sendType, LoginApi.LoginCallback callback) {
        loginApi.sendSmsCode(phone, cc, sendType, callback);
    }

    public void verifyPhoneCode(String cc, String phone, String code, int sendType, LoginApi.LoginCallback callback) {
        loginApi.checkSmsCode(phone, cc, code, sendType, callback);
    }

    /**
     * smsToken and password swap places, because registerPhone takes the password before the
     * token.
     */
    public void signUp(String phone, String smsToken, String password, LoginApi.LoginCallback callback) {
        loginApi.registerPhone(phone, password, smsToken, callback);
    }

    public void loginPhone(String cc, String phone, String password, LoginApi.LoginCallback callback) {
        loginApi.loginPhone(phone, cc, password, callback);
    }

    /**
     * Sends the same loginPhone request as loginPhone above, with the same arguments.
     */
    public void loginWithPhone(String cc, String phone, String password, LoginApi.LoginCallback callback) {
        loginApi.loginPhone(phone, cc, password, callback);
    }

    public void resetPwdByPhone(String password, String smsToken, LoginApi.LoginCallback callback) {
        loginApi.resetPhonePassword(password, smsToken, callback);
    }

    public void bindPhonePwd(String password, String smsToken, LoginApi.LoginCallback callback) {
        loginApi.bindPhone(password, smsToken, callback);
    }

    /**
     * Sends the same bindPhone request as bindPhonePwd, with the same two arguments.
     */
    public void verifySmsCode(String password, String smsToken, LoginApi.LoginCallback callback) {
        loginApi.bindPhone(password, smsToken, callback);
    }

    public void checkEmail(String email, LoginApi.LoginCallback callback) {
        loginApi.checkEmail(email, callback);
    }

    public void requestEmailCode(String email, LoginApi.LoginCallback callback) {
        loginApi.sendEmailCode(email, callback);
    }

    public void verifyEmailCode(String email, String code, LoginApi.LoginCallback callback) {
        loginApi.checkEmailCode(email, code, callback);
    }

    /**
     * Email sign-up: registers the email with its password and the token of the checked code.
     */
    public void emailLogin(String email, String password, String emailToken, LoginApi.LoginCallback callback) {
        loginApi.registerEmail(email, password, emailToken, callback);
    }

    public void loginEmail(String email, String password, LoginApi.LoginCallback callback) {
        loginApi.loginEmail(email, password, callback);
    }

    public void loginWithEmail(String email, String password, LoginApi.LoginCallback callback) {
        loginApi.loginEmail(email, password, callback);
    }

    /**
     * The code and the email token are both passed on, in this order, after email and password.
     */
    public void resetPwdByEmail(String email, String password, String code, String emailToken, LoginApi.LoginCallback callback) {
        loginApi.resetEmailPassword(email, password, code, emailToken, callback);
    }

    /**
     * The email moves from last to first place for bindEmail.
     */
    public void bindEmailPwd(String password, String emailToken, String email, LoginApi.LoginCallback callback) {
        loginApi.bindEmail(email, password, emailToken, callback);
    }

    public void loginWithGoogle(String idToken, String gender, String photoUrl, String name, String id, String email, LoginApi.LoginCallback callback) {
        loginApi.loginGoogle(idToken, gender, photoUrl, name, id, email, callback);
    }

    /**
     * bindType and bindInfo go unchanged, in the same order, to checkVisitor.
     */
    public void checkAccountBound(int bindType, String bindInfo, LoginApi.LoginCallback callback) {
        loginApi.checkVisitor(bindType, bindInfo, callback);
    }

    /**
     * Arguments are reordered for bindGoogle, with id first and idToken third; unlike
     * loginWithGoogle, no gender is sent.
     */
    public void bindGoogleAccount(String idToken, String photoUrl, String name, String id, String email, LoginApi.LoginCallback callback) {
        loginApi.bindGoogle(id, photoUrl, idToken, name, email, callback);
    }

    public void loginAsVisitor(LoginApi.LoginCallback callback) {
        loginApi.loginVisitor(callback);
    }
}
