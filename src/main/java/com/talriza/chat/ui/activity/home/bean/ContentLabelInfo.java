/*
 * Describes one content label read from JSON under either plain or tag_-prefixed keys, with an
 * order value and a local resource icon.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class ContentLabelInfo implements Serializable {
    @SerializedName(value = "id", alternate = "tag_id")
    public String id;
    @SerializedName(value = "icon", alternate = "tag_icon")
    public String icon;
    @SerializedName(value = "name", alternate = "tag_name")
    public String name;
    @SerializedName(value = "district", alternate = "tag_district")
    public String district;
    @SerializedName(value = "order", alternate = "tag_order")
    public int order;

    /**
     * Not among the JSON keys; stays 0 unless set in code.
     */
    public int resIcon = 0;  // 本地资源索引, 默认为0


    public ContentLabelInfo() {
    }


}
