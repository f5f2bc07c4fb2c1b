/*
 * An immutable pair of an error code and its message for one failed request. The message is stored
 * as passed, including null.
 */
package com.talriza.chat.ui.activity.home.bean;

/**
 * A failed request: its error code and message.
 */
public class OnErrorBean {
    private final int code;
    private final String message;

    public OnErrorBean(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
