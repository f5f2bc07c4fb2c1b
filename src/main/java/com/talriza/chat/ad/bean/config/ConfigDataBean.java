/*
 * Serializable holder for one ad-placement configuration record, exposing each value through a
 * plain getter and setter with no validation. The accessor names keep the fields' snake_case
 * spelling.
 */
package com.talriza.chat.ad.bean.config;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ConfigDataBean implements Serializable {
    /**
     * id starts as an empty string, not null, while the other reference fields start null;
     * show_frequency likewise starts at -1 instead of 0.
     */
    private String id = "";

    //广告位置类型
    private String position_type;

    //广告位置
    private String position;

    //广告id
    private String advert_id;

    //是否启用
    private int enable_flag;

    //展示时长
    private int show_time;

    //展示频次
    private int show_frequency = -1;

    //创建时间
    private long created_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosition_type() {
        return position_type;
    }

    public void setPosition_type(String position_type) {
        this.position_type = position_type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAdvert_id() {
        return advert_id;
    }

    public void setAdvert_id(String advert_id) {
        this.advert_id = advert_id;
    }

    public int getEnable_flag() {
        return enable_flag;
    }

    public void setEnable_flag(int enable_flag) {
        this.enable_flag = enable_flag;
    }

    public int getShow_time() {
        return show_time;
    }

    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }

    public int getShow_frequency() {
        return show_frequency;
    }

    public void setShow_frequency(int show_frequency) {
        this.show_frequency = show_frequency;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }
}
