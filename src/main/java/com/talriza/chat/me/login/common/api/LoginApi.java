/*
 * Defines LoginCallback, the asynchronous receiver for login, registration, verification and
 * binding results. LoginResultHandler in LoginApiImpl routes each network result to at most one of
 * its methods. Failures go to onError. Simple requests get a parameterless or String notification.
 * onEmailLogin, onEmailRegister or onVisitorLogin receive the parsed LoginBean after the session
 * has been stored.
 */
package com.talriza.chat.me.login.common.api;

import com.talriza.chat.me.login.common.bean.LoginBean;

/**
 * Declares no methods itself, so implementing it adds no obligations beyond the nested callback
 * type.
 */
public interface LoginApi {
    /**
     * 登录相关请求 异步返回
     */
    interface LoginCallback {
        /**
         * 请求失败 code msg
         */
        void onError(int code, String msg);

        /**
         * Called for request type 86 with the response data as text, even though the transport
         * code was 0.
         */
        void onRequestFailed(String msg);

        /**
         * Called for request type 106 with the response data as text.
         */
        void onTokenInvalid(String msg);
        /**
         * 邮箱检测
         */
        void onEmailChecked(String result);
        /**
         * 手机号验证
         */
        void onPhoneChecked(String result);
        /**
         * 验证新手机号是否绑定成功
         */
        void onPhoneBound(String phoneNumber);
        /**
         * 邮箱绑定
         */
        void onEmailBound(String email);
        /**
         * 发送短信验证码
         */
        void onSmsCodeSent();
        /**
         * 校验验证码
         */
        void onCodeVerified(String result);
        /**
         * 返回 sms_access_token 和 type
         */
        void onSmsTokenReceived(String accessToken,int retry);
        /**
         * 短信注册
         */
        void onSmsRegister();
        /**
         * 短信登陆流程
         */
        void onSmsLogin();
        /**
         * 手机号 登陆
         */
        void onPhoneLogin();
        /**
         * 手机号 注册
         */
        void onPhoneRegister();

        /**
         * 邮箱登陆
         */
        void onEmailLogin(LoginBean loginInfo);
        /**
         * 邮箱注册
         */
        void onEmailRegister(LoginBean loginInfo);
        /**
         * google登陆
         */
        void onGoogleLogin();
        /**
         * google关联
         */
        void onGoogleBound(String result);

        /**
         * 游客登陆
         */
        void onVisitorLogin(LoginBean loginInfo);
    }

}
