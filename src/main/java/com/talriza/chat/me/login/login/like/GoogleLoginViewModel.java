/*
 * Drives Google Sign-In for both login and sign-up. startSignIn and startSignUp launch the same
 * sign-in intent under request codes 9000 and 9001, and onActivityResult uses that code to choose
 * the path the returned account takes. A login sends the account's token and profile to the
 * repository. A sign-up first asks the repository whether the account id can be bound and, on a
 * positive answer, binds it. Repository callbacks arrive through the BaseLoginViewModel overrides,
 * which post a LoginState on success or token invalidation and a LoginResponse on failure.
 */
package com.talriza.chat.me.login.login.like;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.lannetro.status.R;
import com.talriza.chat.me.login.bind.bean.VisitorCheckResult;
import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.login.model.LoginResponse;
import com.talriza.chat.me.login.login.model.LoginState;
import com.talriza.chat.util2.OnlineStatistics;
import com.talriza.chat.util2.UserPreferences;

public class GoogleLoginViewModel extends BaseLoginViewModel {

    /**
     * Carries success only: flag is false for a normal Google login and true when the repository
     * reports the token as invalid.
     */
    private MutableLiveData<LoginState> loginLiveData = new MutableLiveData<>();
    private MutableLiveData<LoginResponse> failureLiveData = new MutableLiveData<>();
    private GoogleSignInClient signInClient;
    /**
     * Resolved from resources on the first buildSignInIntent call; it is the message posted when
     * the sign-in task yields no account.
     */
    private String cancelMessage;
    private GoogleSignInOptions signInOptions;
    /**
     * Set by handleAccount and read later by retryLogin and onGoogleBound, which run after the
     * intent result has been handled.
     */
    private GoogleSignInAccount account;
    private boolean isSignUp;
    private String sourceName;

    public LiveData<LoginState> getLoginLiveData() {
        return loginLiveData;
    }

    public LiveData<LoginResponse> getFailureLiveData() {
        return failureLiveData;
    }

    public GoogleLoginViewModel(Application application, boolean isVideoMain, String source) {
        super(application);
        sourceName = source;
        if (!isVideoMain) {
            UserPreferences.getInstance().markViewLoginShown();
        }
    }

    public void startSignIn(Activity activity, boolean add) {
        activity.startActivityForResult(buildSignInIntent(activity, add), 9000);
    }

    /**
     * Options and client are built once and reused; the options request an ID token for the server
     * client id from resources, plus email and profile. When add is true, the client signs out
     * first, clearing the previously signed-in account before the new intent is built.
     */
    public Intent buildSignInIntent(Activity act, boolean add) {
        if (cancelMessage == null) {
            cancelMessage = act.getString(R.string.me_login_cancel_login);
        }
        if (signInOptions == null) {
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(act.getString(R.string.me_login_server_client_id))
                    .requestEmail()
                    .requestProfile()
                    .build();
        }
        if (signInClient == null) {
            signInClient = GoogleSignIn.getClient(act, signInOptions);
        }

        if (add) {
            signInClient.signOut();
        }

        //标记当前正处于登录流程中
        OnlineStatistics.getInstance().flagPendingLogin();

        Intent signIntent = signInClient.getSignInIntent();
        return signIntent;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9000 comes from startSignIn and 9001 from startSignUp. Any other code is ignored, so a
        // host can forward all of its results here.
        if (requestCode == 9000 || requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task, requestCode == 9001);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask, boolean signUp) {
        try {
            // getResult throws ApiException for a failed sign-in; its status code becomes rsp, and
            // handleAccount(null, ...) posts the cancel message with that code.
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            loginWithAccountFlag(acct, signUp);
        } catch (ApiException e) {
            Log.w("GoogleLoginViewModel", "signInResult:failed code = " + e.getStatusCode());
            handleAccount(null, e.getStatusCode(), signUp);
        }
    }

    private void loginWithAccountFlag(GoogleSignInAccount account, boolean signUp) {
        // The -100 code is only carried along; handleAccount reads rsp just when the account is
        // null.
        handleAccount(account, -100, signUp);
    }

    private void handleAccount(GoogleSignInAccount account, int rsp, boolean signUp) {
        if (account == null) {
            postFailure(rsp, cancelMessage, false, signUp);
        } else {
            this.account = account;
            this.isSignUp = signUp;
            if (signUp) {
                bindAccount(account);
            } else {
                loginWithAccount(account);
            }
        }
    }

    public void retryLogin() {
        loginWithAccount(account);
    }

    private void loginWithAccount(GoogleSignInAccount account) {
        // Checks the field rather than the parameter, so calling retryLogin before any account has
        // been stored posts failure -1 instead of calling the repository.
        if (this.account == null) {
            postFailure(-1, "", false, false);
            return;
        }
        String email = account.getEmail();
        String last = account.getDisplayName();
        account.getGivenName();
        account.getFamilyName();
        String id = account.getId();
        String token = account.getIdToken();
        account.getServerAuthCode();
        Uri uri = account.getPhotoUrl();
        String photoUrl = "";
        if (uri != null) {
            photoUrl = uri.toString();
        }
        // The second argument is always an empty string; the photo URL stays empty when the
        // account has no photo.
        repository.loginWithGoogle(token, "", photoUrl, last, id, email, this);
    }

    private void bindAccount(GoogleSignInAccount account) {
        // The binding check uses the account id, not the ID token, with 3 as the first argument.
        String token = account.getId();
        repository.checkAccountBound(3, token, this);
    }

    @Override
    public void onGoogleLogin() {
        postLoginSuccess(false);
    }

    @Override
    public void onError(int rsp, String msg) {
        super.onError(rsp, msg);
        // Uses the stored isSignUp, so the failure response tells observers which flow failed.
        postFailure(rsp, msg, false, isSignUp);
    }

    /**
     * code is the fourth LoginResponse argument, and callers pass the sign-up flag there; e.g. a
     * failed sign-up intent posts (status, cancelMessage, false, true).
     */
    private void postFailure(int rsp, String msg, boolean showMsg, boolean code) {
        LoginResponse response = new LoginResponse(rsp, msg, showMsg, code);
        failureLiveData.setValue(response);
        Log.e("GoogleLoginViewModel", "google login failed.");
    }

    private void postLoginSuccess(boolean tokenInvalid) {
        if (sourceName == null) {
            sourceName = "";
        }
        LoginState loginState = new LoginState();
        loginState.flag = tokenInvalid;
        loginState.value = sourceName;
        loginLiveData.setValue(loginState);
    }

    public void startSignUp(Activity activity, boolean add) {
        activity.startActivityForResult(buildSignInIntent(activity, add),
                9001);
    }

    @Override
    public void onGoogleBound(String json) {
        VisitorCheckResult bound = new Gson().fromJson(json, VisitorCheckResult.class);
        // The check result's data chooses the branch. True binds using the stored account's token,
        // photo, name, id and email; false posts failure -1 with showMsg set to true.
        if (bound.getData()) {
            Uri uri = account.getPhotoUrl();
            String photoUrl = "";
            if (uri != null) {
                photoUrl = uri.toString();
            }
            repository.bindGoogleAccount(account.getIdToken(), photoUrl, account.getDisplayName(), account.getId(), account.getEmail(), this);
        } else {
            postFailure(-1, "", true, true);
        }
    }

    @Override
    public void onTokenInvalid(String json) {
        postLoginSuccess(true);
    }
}
