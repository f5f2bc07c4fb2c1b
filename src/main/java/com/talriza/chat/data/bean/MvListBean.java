package com.talriza.chat.data.bean;

import com.google.gson.JsonElement;

/**
 * Response of lannetro/video/mv/list: the server code and message, the MV list as sent, and the
 * raw body it was parsed from.
 */
public class MvListBean {
    private int code;
    private String msg;
    private JsonElement data;
    private transient String originData;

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

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public String getOriginData() {
        return originData;
    }

    public void setOriginData(String originData) {
        this.originData = originData;
    }
}
