/*
 * Collects a device's brand, model, CPU, RAM, board, OS and screen resolution fields and
 * serializes them to a JSON string through toJson.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;

@Keep
public class AfMobileInfo implements Serializable {
    public String brand_name;
    public String model_name;
    public String cpu_type;
    public int cpu_speed;
    public int cpu_num;
    public String ram;
    public String main_board;
    public String os;
    public String resolution;

    public AfMobileInfo() {
    }

    public String toJson() {
        return JsonUtils.toJson(this);

    }

}
