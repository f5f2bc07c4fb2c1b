package com.talriza.chat.me.login.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped server reply with a code, a message, a nullable Boolean data flag and a success
 * flag.
 */
public class LoginResponse {
    public int code;
    public String msg;
    @SerializedName("data")
    public Boolean data;
    public boolean success;
    /**
     * The primitive data argument is boxed, so this constructor never sets data to null.
     */
    public LoginResponse(int code, String msg, boolean data, boolean success) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.success = success;
    }
}
