package com.talriza.chat.me.login.login.model;

/**
 * Holds a boolean flag with a string value; no behaviour.
 */
public class LoginState {
    public boolean flag;
    public String value;
}
