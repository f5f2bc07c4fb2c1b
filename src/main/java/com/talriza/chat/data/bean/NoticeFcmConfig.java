/*
 * Gson-bound pair of a notice type and a status. getStatus returns true only when the status
 * equals 1.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class  NoticeFcmConfig {

    @SerializedName(value = "notify_type")
    NoticeInfo.NoticeType type;
    @SerializedName(value = "effect_status")
    int status;

    public NoticeInfo.NoticeType getType() {
        return type;
    }

    public boolean getStatus() {
        return status == 1;
    }
}
