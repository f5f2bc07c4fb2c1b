/*
 * Runs two login flows. loginWithAccount sends a token login. The Facebook flow first asks the
 * server whether the account is a visitor, then either binds it or shows a confirm dialog. Server
 * replies arrive on lambdas that forward into handleLoginResult, handleVisitorCheck or
 * notifyVisitorResult, and these finish by calling a LoginResultCallback. A successful token login
 * writes the user id and token to preferences, crash and analytics reporting and the cache, then
 * starts sync work. A LoginHelper built in the constructor gets the loading changes, the logouts
 * and the dialog's continue or cancel choices.
 */
package com.talriza.chat.me.login.login.callback.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.network.callback.AfHttpResultListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.count.FirebaseReportHelper;
import com.talriza.chat.me.login.bind.bean.VisitorCheckResult;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.login.facebook.LoginHelper;
import com.talriza.chat.me.login.login.callback.LoginCallback;
import com.talriza.chat.me.login.login.callback.LoginListeners;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.request.SwitchState;
import com.talriza.chat.util2.UserPreferences;

import java.lang.reflect.Type;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LoginPresenter implements LoginListeners {
    private UseOkHttp httpClient;
    private LoginHelper loginHelper;
    private Activity activity;
    private final String tag = LoginPresenter.class.getSimpleName();
    /**
     * Static, so it is shared by every presenter, and each new instance replaces the value.
     */
    public static LoginCallback callback;
    private ConfirmDialog tipDialog;

    public LoginPresenter(Activity activity, LoginCallback callback) {
        this.activity = activity;
        if (loginHelper == null) {
            loginHelper = new LoginHelper(activity, callback, this);
        }

        loginHelper.init();
        this.callback = callback;

        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
    }

    public void setLoading(boolean show) {
        // Only passes the flag to loginHelper.login; this class sends no request here.
        loginHelper.login(show);
    }

    public LoginHelper getLoginHelper() {
        return loginHelper;
    }

    public void loginWithAccount(String platform, String token, String gender, String name, String thumb, String birthday, LoginResultCallback callback) {
        // The lambda keeps the display name so that a successful reply can store it as login_name;
        // the seventh argument is sent as null.
        httpClient.VShowLogin(platform, token, gender, name, thumb, birthday, null, (type, errorCode, msg, data, requestData) ->
                handleLoginResult(name, callback, type, errorCode, msg, data, requestData));
    }

    /**
     * Only errorCode 0 with type 3 is parsed; errorCode 0 with any other type calls neither
     * callback method. Example: type 3 with body code 0 saves state and calls onSuccess, body code
     * 5 gives onFailure(5, body msg), and a null parse result gives onFailure(10089, "internal
     * error.").
     */
    private static void handleLoginResult(String username, LoginResultCallback callback, int type, int errorCode, String msg, Object data, Object requestData) {
        if (errorCode == 0) {
            if (type == 3) {
                try {
                    LoginBean loginBean = (LoginBean) JsonUtils.fromJson((String) data, (Type) LoginBean.class);
                    if (loginBean != null && loginBean.getCode() == 0) {
                        // The application setup hook runs only for the special login type, before
                        // any user state is written.
                        if (LoginLauncher.isSpecialLoginType()) {
                            VshowApplication.getInstance().onSetup();
                        }
                        AfUserInfo userInfo = loginBean.getData();
                        String userId = userInfo.userid;
                        // The identity goes to preferences and is tagged on crash and analytics
                        // reports before the cache and sync steps run.
                        UserPreferences.getInstance().setMyUserId(userId);
                        UserPreferences.getInstance().setToken(userInfo.token);
                        CrashReport.setUserId(userId);
                        FirebaseAnalytics.getInstance(VshowApplication.getInstance()).setUserId(userId);

                        CacheManager.getInstance().setUserInfo(userInfo);
                        NoticesManager.getInstance().setNeedRestore(true);
                        SyncManager.getInstance().restoreFcmToken();
                        SyncManager.getInstance().syncOnStart();

                        if (!TextUtils.isEmpty(username)) {
                            UserPreferences.getInstance().putString("login_name", username);
                        }
                        // A missing avatar stores an empty string, so any value from an earlier
                        // login is overwritten.
                        if (!TextUtils.isEmpty(userInfo.getSmallAvatarUrl())) {
                            UserPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());
                        } else {
                            UserPreferences.getInstance().putString("login_head", "");
                        }
                        UserPreferences.getInstance().putString("login_password", "");
                        UserPreferences.getInstance().setVshowInt("login_type", 0);

                        // onSuccess runs before the statistics call, so the listener sees success
                        // even if that report fails afterwards.
                        callback.onSuccess();
                        StatisticsSdk.INSTANCE.loginSuccess(userId, "Normal", "Facebook", null);
                    } else {
                        if (loginBean == null) {
                            callback.onFailure(10089, "internal error.");
                        } else {
                            callback.onFailure(loginBean.getCode(), loginBean.getMsg());
                        }
                    }
                    // This runs after both success and a server-side failure, but it is skipped
                    // when parsing or any step above throws.
                    EventBus.getDefault().post(new SwitchState(true));
                    FirebaseReportHelper.getInstance().onBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Here errorCode is always 0, because this branch is only reached on a zero
                    // transport code, so the failure carries the transport msg.
                    callback.onFailure(errorCode, msg);
                }
            }
        } else {
            callback.onFailure(errorCode, msg);
        }
    }

    public void clearLoginState() {
        loginHelper.logOut();
    }


    /**
     * A null result sends nothing, and callbacks is never called.
     */
    public void loginWithFacebook(JSONObject result, AccessToken accessToken, LoginResultCallback callbacks) {
        if (result != null) {
            String userId = result.optString("id");
            httpClient.visitorCheck(4, userId, (requestType, errorCode, msg, data, requestData) -> handleVisitorCheck(result, accessToken, callbacks, requestType, errorCode, msg, data, requestData));
        }
    }

    /**
     * A true data flag binds the account and reports that result. A false flag only shows the
     * dialog, so callbacks is not called on that path.
     */
    private void handleVisitorCheck(JSONObject result, AccessToken accessToken, LoginResultCallback callbacks, int requestType, int errorCode, String msg, Object data, Object requestData) {
        if (errorCode == 0) {
            VisitorCheckResult success = new Gson().fromJson((String) data, VisitorCheckResult.class);
            if (success.getData()) {
                bindFacebookAccount(result, accessToken, (bindType, bindCode, bindMsg, bindData, bindRequestData) -> notifyVisitorResult(callbacks, bindType, bindCode, bindMsg, bindData, bindRequestData));
            } else {
                showVisitorLoginDialog(result, accessToken);
            }
        } else {
            callbacks.onFailure(errorCode, msg);
        }
    }

    private static void notifyVisitorResult(LoginResultCallback callbacks, int requestType, int errorCode, String msg, Object data, Object requestData) {
        if (errorCode == 0) {
            callbacks.onSuccess();
        } else {
            callbacks.onFailure(errorCode, msg);
        }
    }

    /**
     * A null result skips the request and the listener is never called; accessToken must be
     * non-null when result is given.
     */
    public void bindFacebookAccount(JSONObject result, AccessToken accessToken, AfHttpResultListener callback) {
        if (result != null) {
            String userId = result.optString("id");
            String name = result.optString("name");
            String gender = result.optString("gender");
            // The avatar address is built from the user id in the result.
            String thumb = "http://graph.facebook.com/" + userId + "/picture?type=large";
            String tokenStr = accessToken.getToken();
            httpClient.facebookBind(tokenStr, gender, thumb, name, userId, callback);
        }

    }

    private void showVisitorLoginDialog(JSONObject result, AccessToken accessToken) {
        // The dialog is shown only while the activity is alive and not finishing.
        if (activity != null && !activity.isFinishing()) {
            // The dialog is built only once per presenter, so its listener keeps the result and
            // token from the first call, even on later shows.
            if (tipDialog == null) {
                tipDialog = new ConfirmDialog(activity);
                tipDialog.showMessageById(activity, R.string.me_alert, R.string.me_visitor_login_tip, R.string.me_continue, R.string.me_hold_on, 2, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onLeftClick() {
                        // Continue reports event 100264 with "0" and logs in with the profile;
                        // hold on reports "1", logs out and sends failure -1 with needCheck true.
                        EventReporter.reportTypedEvent(100264, "0");
                        loginHelper.loginWithUserInfo(result, accessToken);
                    }

                    @Override
                    public void onRightClick() {
                        EventReporter.reportTypedEvent(100264, "1");
                        loginHelper.logOut();
                        loginHelper.notifyFailure(-1, "user canceled", true);
                    }
                });
            }
            // Event 100263 is reported on every show, not only the first.
            tipDialog.setBackOnLeft(false).show();
            EventReporter.reportEvent(100263);
        }
    }
}
