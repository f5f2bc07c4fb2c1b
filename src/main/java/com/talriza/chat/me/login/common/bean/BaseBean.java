/*
 * Status, error code and error message fields shared by the login beans.
 */
package com.talriza.chat.me.login.common.bean;

public abstract class BaseBean {

    public int status;
    public int errorCode;
    public String errorMsg;
}
