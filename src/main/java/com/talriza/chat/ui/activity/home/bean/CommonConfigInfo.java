/*
 * One config record with status, version, type code and raw string payload.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

@Keep
public class CommonConfigInfo {

    public int status;
    public int version;
    public String data;// 具体数据
    public int type; // 数据类型

}
