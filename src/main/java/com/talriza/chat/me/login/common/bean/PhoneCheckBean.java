/*
 * Holds the parsed phone account check: the outer code and msg, plus a nested DataBean that says
 * whether the account exists and carries the SMS access token.
 */
package com.talriza.chat.me.login.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of user/phone/account/check: {code, msg, data: {exists, sms_access_token}}.
 */
public class PhoneCheckBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private boolean exists;
        /**
         * The reply key is snake_case, so Gson needs this name to fill the camelCase field.
         */
        @SerializedName("sms_access_token")
        private String smsAccessToken;

        /**
         * A reply without the exists key leaves the Java default, false.
         */
        public boolean getExists() {
            return exists;
        }

        public void setExists(boolean exists) {
            this.exists = exists;
        }

        public String getSmsAccessToken() {
            return smsAccessToken;
        }

        public void setSmsAccessToken(String smsAccessToken) {
            this.smsAccessToken = smsAccessToken;
        }
    }
}
