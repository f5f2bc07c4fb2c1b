/*
 * Holds one public, mutable Catagorydata reference, set by the constructor and possibly null.
 */
package com.talriza.chat.request;

import com.talriza.chat.discover.common.bean.Catagorydata;

public class CategoryHolder {
    public Catagorydata category = null;

    public CategoryHolder(Catagorydata category) {
        this.category = category;
    }
}
