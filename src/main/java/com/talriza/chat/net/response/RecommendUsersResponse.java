/*
 * Response listing recommended users as AfUserInfo entries under data. fromJson hands the whole
 * body to JsonUtils with this class as the target, so the parse follows the field annotations.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

@Keep
public class RecommendUsersResponse extends BaseResponse {

    @SerializedName("data")
    private List<AfUserInfo> data;

    public static RecommendUsersResponse fromJson(String json) {
        return (RecommendUsersResponse) JsonUtils.fromJson(json, (Type) RecommendUsersResponse.class);
    }


    public List<AfUserInfo> getData() {
        return data;
    }
}
