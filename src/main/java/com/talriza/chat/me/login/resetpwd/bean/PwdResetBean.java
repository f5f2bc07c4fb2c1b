/*
 * Holds the code and msg of a password reset reply; this reply carries no data object.
 */
package com.talriza.chat.me.login.resetpwd.bean;

/**
 * Reply of a password reset: {code, msg}.
 */
public class PwdResetBean {
    private int code;
    private String msg;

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
}
