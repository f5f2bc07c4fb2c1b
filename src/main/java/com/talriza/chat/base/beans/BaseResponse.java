/*
 * Gson maps code, msg and has_next onto public fields; code starts at -1, so a body without "code"
 * parses as a failure.
 */
package com.talriza.chat.base.beans;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;

/**
 * The common envelope of the backend's answers: code 0 is success.
 */
public class BaseResponse implements Serializable {
    @SerializedName("code")
    public int code = -1;
    @SerializedName("msg")
    public String msg;
    @SerializedName("has_next")
    public boolean hasNext;

    public static BaseResponse fromJson(String json) {
        return JsonUtils.fromJson(json, BaseResponse.class);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * getHasNext and isHasNext return the same field; either name works for the property.
     */
    public boolean getHasNext() {
        return hasNext;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    /**
     * Only exactly 0 counts: {"code":0} succeeds, while a missing code (-1) or any other value
     * fails.
     */
    public boolean isSuccessful() {
        return code == 0;
    }
}
