package com.lannetro.net;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every backend reply: code 0 means success, msg tells why otherwise, data is the
 * payload.
 */
@Keep
public class BaseResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;
    /**
     * For paged lists: whether a next page exists.
     */
    @SerializedName(value = "has_next", alternate = "hasNext")
    private boolean hasNext;

    public BaseResponse() {
    }

    public BaseResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
