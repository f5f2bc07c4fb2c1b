/*
 * Runs the Facebook SDK login and turns its result into an app login or an account binding.
 * startFacebookLogin registers a fresh callback and opens the Facebook dialog with read
 * permissions. On success it sends a Graph "me" request that only checks the status, then a second
 * one for profile fields. handleUserInfo routes those fields to the presenter's loginWithAccount
 * for a plain login or loginWithFacebook for binding. Their results come back to the LoginCallback
 * through notifyLoadingChanged or notifyFailure. The activity field is set to null once a flow
 * reports back.
 */
package com.talriza.chat.me.login.login.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.me.login.login.callback.LoginCallback;
import com.talriza.chat.me.login.login.callback.LoginListeners.LoginResultCallback;
import com.talriza.chat.me.login.login.callback.impl.LoginPresenter;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.OnlineStatistics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LoginHelper {
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private Activity activity;
    private LoginCallback loginCallback;
    private LoginPresenter presenter;
    /**
     * Read permissions passed to logInWithReadPermissions on each login.
     */
    private List<String> permissions;

    public LoginHelper(Activity activity, LoginCallback callback, LoginPresenter presenter) {
        this.activity = activity;
        loginCallback = callback;
        // Initializes the SDK with the application context, if it is not already, before
        // LoginManager.getInstance is used.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(VshowApplication.getInstance().getApplicationContext());
        }

        this.presenter = presenter;
        permissions = Arrays.asList("email", "user_likes", "user_status", "user_photos", "user_birthday", "public_profile");
    }

    /**
     * Only the non-binding flow starts here; the binding flow is started through retryLogin.
     */
    public void login(boolean isBinding) {
        if (!isBinding) {
            startFacebookLogin(false);
        }
    }

    /**
     * 执行facebook登录
     */
    private void startFacebookLogin(final boolean isBindAccount) {
        // Removes the previous CallbackManager's registration before replacing it, so a repeated
        // login does not leave the old callback attached.
        unregisterCallbacks();
        callbackManager = CallbackManager.Factory.create();
        getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LannetroLog.logErrorWithPrefix("FaceBookLogin", "onSucess");
                activity = null;
                final AccessToken accessToken = loginResult.getAccessToken();
                // This first request only checks the HTTP status; the profile itself is fetched by
                // requestUserInfo. A status other than 200 stops here without calling back, while
                // an IOException still goes on to requestUserInfo.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
                    try {
                        HttpURLConnection httpURLConnection = response.getConnection();
                        if(httpURLConnection.getResponseCode() == 200){
                            requestUserInfo(accessToken, isBindAccount);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        requestUserInfo(accessToken, isBindAccount);
                    }
                });

                request.executeAsync();
            }

            @Override
            public void onCancel() {
                loginCallback.onSuccess();
                activity = null;
                LannetroLog.logErrorWithPrefix("FaceBookLogin", "facebook oncancel");
            }

            @Override
            public void onError(FacebookException exception) {
                loginCallback.onFailure(-1, exception.getMessage(),isBindAccount);
                activity = null;
                exception.printStackTrace();
                LannetroLog.logErrorWithPrefix("FaceBookLogin", "facebook onerror");
            }
        });
        OnlineStatistics.getInstance().flagPendingLogin();
        getLoginManager().logInWithReadPermissions(activity, permissions);
    }

    public void init() {
        getLoginManager();
    }

    public void logOut() {
        getLoginManager().logOut();
    }

    public void unregisterCallbacks() {
        if (callbackManager != null) {
            getLoginManager().unregisterCallback(callbackManager);
        }
    }

    /**
     * Null until the first login starts. The hosting activity's result must be forwarded to this
     * manager for the Facebook SDK to deliver the login result to the registered callback.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void retryLogin() {
        startFacebookLogin(true);
    }

    /**
     * 发起 user info 请求
     *
     * @param accessToken 服务器凭证
     */
    private void requestUserInfo(final AccessToken accessToken, boolean isBindAccount) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> handleUserInfo(isBindAccount, accessToken, object, response));

        Bundle parameter = new Bundle();
        // Field list for the Graph request; the picture is requested at 200x200.
        parameter.putString("fields", "id,name,link,gender,birthday,email,picture.width(200).height(200),locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameter);
        request.executeAsync();

    }

    private void handleUserInfo(boolean isBindAccount, AccessToken accessToken, JSONObject object, GraphResponse response) {
        if (isBindAccount) {
            bindAccount(object, accessToken);
        } else {
            loginWithUserInfo(object, accessToken);
        }
    }

    /**
     * 使用用户信息登录
     *
     * @param jsonObject  user info
     * @param accessToken 服务器凭证
     */
    public void loginWithUserInfo(JSONObject jsonObject, AccessToken accessToken) {
        // A null user object skips login and reports nothing to the callback.
        if (jsonObject != null) {
            String userId = jsonObject.optString("id");
            String userName = jsonObject.optString("name");
            String userGender = jsonObject.optString("gender");
            String email = jsonObject.optString("email");

            // The icon URL is built from the Facebook user id rather than taken from the picture
            // field.
            String userIcon = "http://graph.facebook.com/" + userId + "/picture?type=large";
            // The access token string is what the presenter receives as openId.
            String openId = accessToken.getToken();

            // Gender text is converted to a numeric code by CommonUtils and sent as a string.
            int genderCode = CommonUtils.getGenderCode(userGender);

            presenter.loginWithAccount(openId, String.valueOf(genderCode), userIcon, userName, userId, email, new LoginResultCallback() {
                @Override
                public void onSuccess() {
                    // The argument to notifyLoadingChanged marks which flow finished: false here
                    // for plain login, true in bindAccount.
                    notifyLoadingChanged(false);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    notifyFailure(errorCode, errorMsg, false);
                }
            });
        }
    }

    /**
     * 使用用户信息绑定账号
     *
     * @param userObject  user
     * @param accessToken 服务器凭证
     */
    private void bindAccount(JSONObject userObject, AccessToken accessToken) {
        presenter.loginWithFacebook(userObject, accessToken, new LoginResultCallback() {
            @Override
            public void onSuccess() {
                notifyLoadingChanged(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                notifyFailure(errorCode, errorMsg, true);
            }
        });
    }

    /**
     * Both notify methods report to the LoginCallback and then drop the activity reference, ending
     * the current flow.
     */
    public void notifyLoadingChanged(boolean isBindAccount){
        loginCallback.onLoadingChanged(isBindAccount);
        activity = null;
    }

    public void notifyFailure(int errorCode, String errorMsg, boolean isBindAccount){
        loginCallback.onFailure(errorCode, errorMsg,isBindAccount);
        activity = null;
    }

    private LoginManager getLoginManager(){
        // Cached on first use so every registration, unregistration and logout goes through the
        // same LoginManager instance.
        if(loginManager == null)
            loginManager = LoginManager.getInstance();

        return loginManager;
    }
}
