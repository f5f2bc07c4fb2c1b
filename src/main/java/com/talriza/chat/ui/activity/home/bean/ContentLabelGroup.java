/*
 * Groups content labels under one group id for a given language.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ContentLabelGroup implements Serializable {

    public String lang; // 语言
    public String groupId; // 分组id
    public List<ContentLabelInfo> items; // 标签信息列表


}
