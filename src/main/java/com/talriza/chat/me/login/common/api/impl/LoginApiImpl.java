/*
 * Wraps UseOkHttp calls for SMS, phone, email, Google and visitor sign-in, registration,
 * verification and binding, and turns every asynchronous result into a LoginCallback call. Each
 * public method creates a fresh LoginResultHandler around the caller's callback, optionally primes
 * it with a password or display name, and passes it to the matching UseOkHttp request. When the
 * result arrives, the handler dispatches on requestType. Login-producing types parse a LoginBean,
 * store the user's id, token and last-login details, start syncing, and then notify the callback.
 */
package com.talriza.chat.me.login.common.api.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.network.callback.AfHttpResultListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.count.FirebaseReportHelper;
import com.talriza.chat.request.SwitchState;
import com.talriza.chat.me.login.common.api.LoginApi;
import com.talriza.chat.me.login.common.bean.CountryDataLoader;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.util2.UserPreferences;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Implements LoginApi only formally, since that interface declares nothing but the nested
 * callback; the real contract is the set of public request methods below.
 */
public class LoginApiImpl implements LoginApi {
    /**
     * Single client shared by every request method of this instance; it is created in the
     * constructor and never replaced.
     */
    private UseOkHttp httpClient;

    public LoginApiImpl() {
        // The field has no initializer, so this test always passes and each new LoginApiImpl gets
        // its own UseOkHttp.
        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
    }

    /**
     * Passes the context straight to the CountryDataLoader singleton and returns its list
     * unchanged.
     */
    public ArrayList<Country> getCountries(Context context) {
        return CountryDataLoader.getInstance().getCountryList(context);
    }

    /**
     * 获取短信验证码
     */
    public void sendSmsCode(String phone,String cc, int retry, LoginCallback callback) {
        // UseOkHttp takes the country code before the phone number, the reverse of this method's
        // parameters; retry is forwarded unchanged.
        httpClient.getSMSCode(cc, phone, retry, new LoginResultHandler(callback));
    }

    /**
     * 校验短信证码
     */
    public void checkSmsCode(String phone, String cc, String code, int retry, LoginCallback callback) {
        httpClient.checkSMSCode(cc, phone, code, retry, new LoginResultHandler(callback));
    }

    /**
     * 手机号注册
     */
    public void registerPhone(String phone, String password, String accessToken, LoginCallback callback) {
        // The handler keeps the plain password so that a result of type 56, 57, 78 or 79 can save
        // it under login_password; it is cleared once that result is handled.
        LoginResultHandler handler = new LoginResultHandler(callback);
        handler.setPassword(password);
        httpClient.phoneRegister(phone, password,accessToken, handler);
    }

    /**
     * 手机号登陆
     */
    public void loginPhone(String phone, String cc, String password,LoginCallback callback) {
        // Same password priming as registerPhone; here too cc precedes phone in the UseOkHttp
        // call.
        LoginResultHandler handler = new LoginResultHandler(callback);
        handler.setPassword(password);
        httpClient.phoneLogin(cc, phone, password,  handler);
    }

    /**
     * 手机号重置密码
     */
    public void resetPhonePassword(String password, String accessToken, LoginCallback callback) {
        // The password is primed, but it is saved only if the response arrives as one of the login
        // result types listed in AfOnResult.
        LoginResultHandler handler = new LoginResultHandler(callback);
        handler.setPassword(password);
        httpClient.phoneResetPassword(password, accessToken, handler);
    }

    /**
     * 手机号绑定
     */
    public void bindPhone(String password, String accessToken,LoginCallback callback) {
        // No password priming here, so even a login-type result would leave login_password
        // untouched, because an empty password is skipped.
        httpClient.phoneBind(password, accessToken, new LoginResultHandler(callback));
    }

    /**
     * google登陆
     */
    public void loginGoogle(String accessToken, String gender, String picture, String name, String googleId, String email, LoginCallback callback) {
        LoginResultHandler handler = new LoginResultHandler(callback);
        // The Google display name is kept on the handler because the fallback login branch stores
        // this name, not one from the response, under login_name.
        handler.setUserName(name);
        // The null argument fills a UseOkHttp parameter that this method always leaves empty.
        httpClient.googleLogin(accessToken, gender, picture, name, googleId, email, null, handler);
    }

    /**
     * 邮箱检测
     */
    public void checkEmail(String email, LoginCallback callback) {
        // Plain request; the handler carries no extra state.
        httpClient.emailCheck(email, new LoginResultHandler(callback));
    }

    /**
     * 邮箱注册
     */
    public void registerEmail(String email, String password, String code, LoginCallback callback) {
        LoginResultHandler handler = new LoginResultHandler(callback);
        // Password is primed as for phone registration so the email branches can save it.
        handler.setPassword(password);
        httpClient.emailRegister(email, password, code, handler);
    }

    /**
     * 邮箱登陆
     */
    public void loginEmail(String email, String password, LoginCallback callback) {
        LoginResultHandler handler = new LoginResultHandler(callback);
        handler.setPassword(password);
        // Same flow as registerEmail but without a verification code.
        httpClient.emailLogin(email, password, handler);
    }

    /**
     * 邮箱发送验证码
     */
    public void sendEmailCode(String email, LoginCallback callback) {
        httpClient.emailCode(email, new LoginResultHandler(callback));
    }

    /**
     * 邮箱重置密码
     */
    public void resetEmailPassword(String email, String password, String code,String accessToken, LoginCallback callback) {
        LoginResultHandler handler = new LoginResultHandler(callback);
        handler.setPassword(password);
        // The email, code and accessToken are forwarded unchanged; the password is primed as
        // above.
        httpClient.emailResetPwd(email, password, code,accessToken, handler);
    }

    /**
     * 手机号检测
     */
    public void checkPhone(String phone, String cc, int codeType, boolean needBind,LoginCallback callback) {
        // codeType and needBind are forwarded unchanged; this method interprets neither.
        httpClient.phoneCheck(phone, cc,codeType,needBind, new LoginResultHandler(callback));
    }

    /**
     * 邮箱校验验证码
     */
    public void checkEmailCode(String email, String code, LoginCallback callback) {
        httpClient.emailCheckCode(email, code, new LoginResultHandler(callback));
    }

    /**
     * 游客登陆
     */
    public void loginVisitor(LoginCallback callback) {
        // The handler holds no password or name, so a visitor result stores only what the response
        // itself carries.
        httpClient.visitorLogin(new LoginResultHandler(callback));
    }

    /**
     * 游客检测
     */
    public void checkVisitor(int deviceType,String deviceSn,LoginCallback callback) {
        // deviceType and deviceSn are forwarded unchanged to UseOkHttp.
        httpClient.visitorCheck(deviceType,deviceSn,new LoginResultHandler(callback));
    }
    /**
     * 邮箱绑定
     */
    public void bindEmail(String email, String password, String code,LoginCallback callback) {
        // UseOkHttp receives password, code and email in that order, which differs from this
        // method's parameter order.
        httpClient.emailBind(password, code, email, new LoginResultHandler(callback));
    }
    /**
     * google绑定
     */
    public void bindGoogle(String googleId, String picture,String accessToken,String name, String email,LoginCallback callback) {
        // The values are reordered for UseOkHttp as accessToken, picture, name, googleId, email;
        // no password or name is primed.
        httpClient.googleBind(accessToken, picture, name, googleId, email, new LoginResultHandler(callback));
    }

    /**
     * A new instance is created per request: fields set before the request are read in AfOnResult
     * and cleared afterwards. Being static, it holds no reference to the enclosing LoginApiImpl.
     */
    private static class LoginResultHandler implements AfHttpResultListener {
        /**
         * Plain password to remember on a successful phone or email login or registration; null
         * when the request method did not prime it.
         */
        private String password;
        /**
         * Display name supplied by the caller, used only by the fallback login branch.
         */
        private String userName;

        public LoginResultHandler(LoginCallback callback) {
            this.callback = callback;
        }

        /**
         * Receiver for every outcome. It is never null-checked, so callers must pass a non-null
         * callback.
         */
        private LoginCallback callback;

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Entry point for UseOkHttp results. A non-zero code goes straight to onError. With code
         * 0, requestType decides which callback fires, and data is cast to String wherever it is
         * read.
         */
        @Override
        public void AfOnResult(int requestType, int code, String msg, Object data, Object requestData) {
            if (code == 0) {
                // Types 86 and 106 are checked first, so they never reach the switch or the login
                // handling below.
                if (requestType == 86) {
                    callback.onRequestFailed((String) data);
                } else if (requestType == 106) {
                    callback.onTokenInvalid((String) data);
                } else {
                    // Simple notifications. Types 56, 57, 60, 78, 79 and 102 fall to the default
                    // and are handled by the login block after the switch; any other unlisted type
                    // gets no callback at all.
                    switch (requestType) {
                        case 54:
                            callback.onSmsRegister();
                            break;
                        case 55:
                            try {
                                // Expects data like {"data":{"type":2,"sms_access_token":"abc"}},
                                // which yields onSmsTokenReceived("abc", 2).
                                JsonObject jsonObj = JsonUtils.fromJson((String) data).getAsJsonObject("data");
                                int retry = jsonObj.get("type").getAsInt();
                                String accessToken =  jsonObj.get("sms_access_token").getAsString();
                                callback.onSmsTokenReceived(accessToken,retry);
                            } catch (Exception e) {
                                // A missing field, non-numeric type or unparseable JSON all end
                                // here instead of propagating out of the listener.
                                callback.onError(10089, "internal error.");
                            }
                            break;
                        case 58:
                            callback.onSmsCodeSent();
                            break;
                        case 59:
                            callback.onSmsLogin();
                            break;
                        case 77:
                            callback.onEmailChecked((String)data);
                            break;
                        case 80:
                            callback.onPhoneChecked((String)data);
                            break;
                        case 81:
                            callback.onPhoneBound((String)data);
                            break;
                        case 82:
                            callback.onEmailBound((String)data);
                            break;
                        case 103:
                            callback.onGoogleBound((String)data);
                            break;
                        case 104:
                            callback.onCodeVerified((String)data);
                            break;
                        default:
                            break;
                    }

                    // 以下请求返回登录用户信息
                    if (requestType == 56 ||
                            requestType == 57 ||
                            requestType == 60 ||
                            requestType == 78 ||
                            requestType == 79 ||
                            requestType == 102) {
                        // Every failure in this block, including a null getData() or a failing
                        // preference write, becomes onError with 10089.
                        try {
                            // The body carries its own code, which decides success independently
                            // of the transport code. For example, transport code 0 with body code
                            // 1 reports onError(1, body msg).
                            LoginBean loginInfo = (LoginBean) JsonUtils.fromJson((String) data, (Type) LoginBean.class);
                            if (loginInfo != null && loginInfo.getCode() == 0) {
                                // onSetup runs before any user data is stored.
                                if (LoginLauncher.isSpecialLoginType()) {
                                    VshowApplication.getInstance().onSetup();
                                }
                                // If getData() returns null, the NullPointerException on the next
                                // line is caught and reported as 10089 before any preference is
                                // written.
                                AfUserInfo userInfo = loginInfo.getData();
                                String userId = userInfo.userid;
                                // The id and token are written before the cache and SyncManager
                                // calls, so those later steps run after the new credentials are in
                                // place.
                                UserPreferences.getInstance().setMyUserId(userId);
                                UserPreferences.getInstance().setToken(userInfo.token);
                                CrashReport.setUserId(userId);
                                FirebaseAnalytics.getInstance(VshowApplication.getInstance()).setUserId(userId);

                                CacheManager.getInstance().setUserInfo(userInfo);
                                // Set on every successful login, whatever its type.
                                NoticesManager.getInstance().setNeedRestore(true);
                                //恢复fcmtoken
                                SyncManager.getInstance().restoreFcmToken();
                                //启动后同步
                                SyncManager.getInstance().syncOnStart();

                                // Each branch records last-login details and sets login_type: 1
                                // for phone, 3 for email, 4 for visitor and 2 for the fallback. It
                                // then notifies the callback and reports to StatisticsSdk.
                                // Branches 56 and 57 differ only in the callback they call, as do
                                // 78 and 79.
                                if (requestType == 56) {
                                    if (!TextUtils.isEmpty(userInfo.phone)) {
                                        UserPreferences.getInstance().putString("login_last_phone", userInfo.phone);
                                    }
                                    if (!TextUtils.isEmpty(userInfo.pcc)) {
                                        UserPreferences.getInstance().putString("login_last_phone_cc", userInfo.pcc);
                                    }
                                    if (!TextUtils.isEmpty(userInfo.name)) {
                                        UserPreferences.getInstance().putString("login_name", userInfo.name);
                                    }
                                    // Written even when the avatar URL is empty, replacing any
                                    // earlier value; the other fields are skipped when empty, so
                                    // earlier values stay.
                                    UserPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());
                                    // Only the password primed by the request method is saved; it
                                    // is never read from the response.
                                    if (!TextUtils.isEmpty(password)) {
                                        UserPreferences.getInstance().putString("login_password", password);
                                    }
                                    UserPreferences.getInstance().setVshowInt("login_type", 1);
                                    callback.onPhoneLogin();
                                    StatisticsSdk.INSTANCE.loginSuccess(userId, "Normal", "Phone",null);
                                } else if (requestType == 79) {
                                    if (!TextUtils.isEmpty(userInfo.email)) {
                                        UserPreferences.getInstance().putString("login_last_email", userInfo.email);
                                    }
                                    if (!TextUtils.isEmpty(userInfo.name)) {
                                        UserPreferences.getInstance().putString("login_name", userInfo.name);
                                    }
                                    UserPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());
                                    if (!TextUtils.isEmpty(password)) {
                                        UserPreferences.getInstance().putString("login_password", password);
                                    }
                                    UserPreferences.getInstance().setVshowInt("login_type", 3);
                                    callback.onEmailRegister(loginInfo);
                                    StatisticsSdk.INSTANCE.loginSuccess(userId, "Normal", "Email",null);
                                } else if (requestType == 78) {
                                    if (!TextUtils.isEmpty(userInfo.email)) {
                                        UserPreferences.getInstance().putString("login_last_email", userInfo.email);
                                    }
                                    if (!TextUtils.isEmpty(userInfo.name)) {
                                        UserPreferences.getInstance().putString("login_name", userInfo.name);
                                    }
                                    UserPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());
                                    if (!TextUtils.isEmpty(password)) {
                                        UserPreferences.getInstance().putString("login_password", password);
                                    }
                                    UserPreferences.getInstance().setVshowInt("login_type", 3);
                                    callback.onEmailLogin(loginInfo);
                                    StatisticsSdk.INSTANCE.loginSuccess(userId, "Normal", "Email",null);
                                } else if (requestType == 57) {
                                    if (!TextUtils.isEmpty(userInfo.phone)) {
                                        UserPreferences.getInstance().putString("login_last_phone", userInfo.phone);
                                    }
                                    if (!TextUtils.isEmpty(userInfo.pcc)) {
                                        UserPreferences.getInstance().putString("login_last_phone_cc", userInfo.pcc);
                                    }
                                    if (!TextUtils.isEmpty(userInfo.name)) {
                                        UserPreferences.getInstance().putString("login_name", userInfo.name);
                                    }
                                    UserPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());
                                    if (!TextUtils.isEmpty(password)) {
                                        UserPreferences.getInstance().putString("login_password", password);
                                    }
                                    UserPreferences.getInstance().setVshowInt("login_type", 1);
                                    callback.onPhoneRegister();
                                    StatisticsSdk.INSTANCE.loginSuccess(userId, "Normal", "Phone",null);
                                } else if (requestType == 102) {
                                    if (!TextUtils.isEmpty(userInfo.name)) {
                                        UserPreferences.getInstance().putString("login_name", userInfo.name);
                                    }
                                    UserPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());
                                    if (!TextUtils.isEmpty(userInfo.pcc)) {
                                        UserPreferences.getInstance().putString("login_last_phone_cc", userInfo.pcc);
                                    }
                                    // The visitor branch stores no password or phone number, only
                                    // the name, avatar and country code.
                                    UserPreferences.getInstance().setVshowInt("login_type", 4);
                                    callback.onVisitorLogin(loginInfo);
                                    StatisticsSdk.INSTANCE.loginSuccess(userId, "Visitor", "Visitor",null);
                                } else {
                                    // Reached only for type 60, the one login type without its own
                                    // branch. The name comes from the handler rather than
                                    // userInfo, and the stored password is blanked.
                                    if (!TextUtils.isEmpty(userName)) {
                                        UserPreferences.getInstance().putString("login_name", userName);
                                    }
                                    UserPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());
                                    UserPreferences.getInstance().putString("login_password", "");
                                    UserPreferences.getInstance().setVshowInt("login_type", 2);
                                    callback.onGoogleLogin();
                                    StatisticsSdk.INSTANCE.loginSuccess(userId, "Normal", "Google",null);
                                }
                                // Posted after the callback for every successful login type.
                                EventBus.getDefault().post(new SwitchState(true));
                                FirebaseReportHelper.getInstance().onBackground();
                            } else {
                                // A null bean means the body parsed to nothing. A bean with a
                                // non-zero code reports the server's own code and message.
                                if (loginInfo == null) {
                                    callback.onError(10089, "internal error.");
                                } else {
                                    callback.onError(loginInfo.getCode(), loginInfo.getMsg());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(10089, "internal error.");
                        } finally {
                            // Clears the primed values whether the login succeeded, failed or
                            // threw, so a reused handler would not save them again.
                            userName = null;
                            password = null;
                        }
                    }
                }
            } else {
                // Non-zero transport codes are passed through with their message, whatever the
                // request type.
                callback.onError(code, msg);
            }
            // userName is cleared after every result, login or not, while password is cleared only
            // on the login path above.
            userName = null;
        }
    }
}
