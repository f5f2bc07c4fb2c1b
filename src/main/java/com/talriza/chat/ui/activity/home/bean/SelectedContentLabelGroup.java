/*
 * Serializable pairing of a group id with its list of string items.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class SelectedContentLabelGroup implements Serializable {
    public String groupId;
    public List<String> items;
}
