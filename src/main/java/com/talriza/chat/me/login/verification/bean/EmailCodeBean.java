/*
 * Read-only holder of the email code check reply; the fields have no setters, so only
 * reflection-based parsing such as Gson fills them.
 */
package com.talriza.chat.me.login.verification.bean;

/**
 * Reply of user/email/code/check: {code, msg, data: {email_access_token}}.
 */
public class EmailCodeBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The field keeps the reply's snake_case key as its name, so no SerializedName is needed.
         */
        private String email_access_token;

        public String getEmail_access_token() {
            return email_access_token;
        }
    }
}
