/*
 * One entry of a category page response's category_list: a category id and its title.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CatagroyBean {
    //分类id
    @SerializedName("category_id")
    public int category_id;

    //分类标题
    @SerializedName("category_title")
    public String category_title;
}
