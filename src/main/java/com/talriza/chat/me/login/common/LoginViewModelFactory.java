/*
 * Builds the login-area view models for a ViewModelProvider by testing the requested class against
 * a fixed list of 15 types and calling the matching constructor. Each instance gets the stored
 * Application. Only the Facebook and Google login models also receive the login mode and source
 * page given to the three-argument constructor. A class outside the list fails with
 * IllegalArgumentException.
 */
package com.talriza.chat.me.login.common;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.talriza.chat.me.login.bind.BindViewModel;
import com.talriza.chat.me.login.login.email.EmailCheckViewModel;
import com.talriza.chat.me.login.login.email.EmailLoginViewModel;
import com.talriza.chat.me.login.login.like.FacebookLoginViewModel;
import com.talriza.chat.me.login.login.like.GoogleLoginViewModel;
import com.talriza.chat.me.login.login.like.LoginViewModel;
import com.talriza.chat.me.login.login.phone.LoginPhoneViewModel;
import com.talriza.chat.me.login.login.pwd.LoginPwdViewModel;
import com.talriza.chat.me.login.resetpwd.ResetPwdViewModel;
import com.talriza.chat.me.login.selectcountry.SelectCountryViewModel;
import com.talriza.chat.me.login.signup.PhoneCheckViewModel;
import com.talriza.chat.me.login.signup.SignUpViewModel;
import com.talriza.chat.me.login.verification.VerificationCodeViewModel;
import com.talriza.chat.me.login.verification.VerificationViewModel;
import com.talriza.chat.me.setting.settings.netdetectviewmodel.NetDetectViewModel;

public class LoginViewModelFactory implements ViewModelProvider.Factory {
    /**
     * This is null when the no-argument constructor is used, and every view model built then
     * receives a null Application.
     */
    private Application application;
    /**
     * isLoginMode stays false and fromPage stays null unless the three-argument constructor is
     * used. Only the FacebookLoginViewModel and GoogleLoginViewModel branches read them.
     */
    private boolean isLoginMode;
    private String fromPage;
    public LoginViewModelFactory(Application application,boolean isLoginMode,String fromPage) {
        this.application = application;
        this.isLoginMode = isLoginMode;
        this.fromPage = fromPage;
    }

    /**
     * Suits models that need only the Application. Facebook or Google models built through this
     * constructor get isLoginMode false and fromPage null.
     */
    public LoginViewModelFactory(Application application) {
        this.application = application;
    }

    public LoginViewModelFactory() {
    }

    /**
     * Checks run from top to bottom and the first isAssignableFrom match wins. A requested class
     * that extends one listed earlier therefore receives an instance of that earlier type, not of
     * itself. Each unchecked cast to T relies on the branch's type matching the request.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (FacebookLoginViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new FacebookLoginViewModel(application, isLoginMode,fromPage);
        }
        if (BindViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new BindViewModel(application);
        }

        if (VerificationCodeViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new VerificationCodeViewModel(application);
        }
        if (PhoneCheckViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new PhoneCheckViewModel(application);
        }

        if (SignUpViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new SignUpViewModel(application);
        }
        if (LoginPhoneViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new LoginPhoneViewModel(application);
        }
        if (SelectCountryViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new SelectCountryViewModel(application);
        }
        if (GoogleLoginViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new GoogleLoginViewModel(application,isLoginMode,fromPage);
        }
        if (EmailCheckViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new EmailCheckViewModel(application);
        }
        if (EmailLoginViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new EmailLoginViewModel(application);
        }
        if (LoginPwdViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new LoginPwdViewModel(application);
        }
        if (LoginViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new LoginViewModel(application);
        }
        if (ResetPwdViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new ResetPwdViewModel(application);
        }
        if (VerificationViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new VerificationViewModel(application);
        }
        // NetDetectViewModel comes from the settings package, yet it is built here like the login
        // models and takes only the Application.
        if (NetDetectViewModel.class.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return (T) new NetDetectViewModel(application);
        }
        // Reached when no branch matches. The message carries the full class name of the request.
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
