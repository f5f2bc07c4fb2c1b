/*
 * Holds the parsed email account check: the outer code and msg, a nested DataBean carrying exists,
 * and the email address the check was for.
 */
package com.talriza.chat.me.login.login.email.baen;

/**
 * Reply of user/email/account/check: {code, msg, data: {exists}}; the checked email is kept beside it.
 */
public class EmailCheckBean {
    private int code;
    private String msg;
    /**
     * The reply's listed keys do not include email, so this stays null until setEmail stores the
     * address that was checked.
     */
    private String email;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private boolean exists;

        public boolean getExists() {
            return exists;
        }

        public void setExists(boolean exists) {
            this.exists = exists;
        }
    }
}
