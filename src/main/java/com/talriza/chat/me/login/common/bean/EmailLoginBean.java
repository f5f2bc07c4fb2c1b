/*
 * Holds an email address, a code and a send type for an email login request.
 */
package com.talriza.chat.me.login.common.bean;

public class EmailLoginBean extends BaseBean {
    public String email;
    public String code;
    public int sendType;

    public EmailLoginBean(String email, String code) {
        this.email = email;
        this.code = code;
    }

    public EmailLoginBean() {

    }
}
