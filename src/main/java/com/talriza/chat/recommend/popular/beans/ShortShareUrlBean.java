/*
 * Gson fills the one field from the response key share_page_h5_url; @Keep stops shrinking from
 * removing or renaming the class.
 */
package com.talriza.chat.recommend.popular.beans;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of play/creation/share-info/get: the H5 page a shared creation links to.
 */
@Keep
public class ShortShareUrlBean {
    @SerializedName("share_page_h5_url")
    private String sharePageH5Url;

    public String getSharePageH5Url() {
        return sharePageH5Url;
    }
}
