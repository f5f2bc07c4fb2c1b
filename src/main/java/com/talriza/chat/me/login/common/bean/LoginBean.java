/*
 * Holds the parsed login reply; the field names code, msg and data match the reply's keys, and
 * data carries the user's AfUserInfo.
 */
package com.talriza.chat.me.login.common.bean;

import com.lannetro.common.me.bean.AfUserInfo;

/**
 * Login reply of the server: {code, msg, data: user info}.
 */
public class LoginBean {
    private int code;
    private String msg;
    private AfUserInfo data;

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

    public AfUserInfo getData() {
        return data;
    }

    public void setData(AfUserInfo data) {
        this.data = data;
    }
}
