/*
 * Response whose data is a list of NoticeFcmConfig entries. fromJson parses it in one step through
 * JsonUtils, with this class as the target Type.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.NoticeFcmConfig;

import java.lang.reflect.Type;
import java.util.List;

@Keep
public class NoticeFcmConfigResponse extends BaseResponse{

    @SerializedName("data")
    private List<NoticeFcmConfig> data;

    public List<NoticeFcmConfig> getData() {
        return data;
    }

    public static NoticeFcmConfigResponse fromJson(String json) {
        return (NoticeFcmConfigResponse) JsonUtils.fromJson(json, (Type) NoticeFcmConfigResponse.class);
    }
}
