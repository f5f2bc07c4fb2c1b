/*
 * Response with a list of duet entries under data and a paging flag. fromJson parses the body
 * directly into this class.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.me.common.bean.AfMeDuetInfo;

import java.lang.reflect.Type;
import java.util.List;

@Keep
public class UserDuetResponse extends BaseResponse {

    @SerializedName("data")
    private List<AfMeDuetInfo> data;

    /**
     * Accepts both the hasNext and has_next keys. When neither is present, the flag stays false.
     */
    @SerializedName(value = "hasNext", alternate = "has_next")
    private boolean hasNext;

    public static UserDuetResponse fromJson(String json) {
        return (UserDuetResponse) JsonUtils.fromJson(json, (Type) UserDuetResponse.class);
    }

    public List<AfMeDuetInfo> getData() {
        return data;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
