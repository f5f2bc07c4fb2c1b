/*
 * Response carrying one LotteryEntryInfo under data. fromJson passes the class as a Type, so
 * JsonUtils parses the whole body straight into this class.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.LotteryEntryInfo;

import java.lang.reflect.Type;

@Keep
public class LotteryEntryResponse extends BaseResponse {

    @SerializedName("data")
    private LotteryEntryInfo data;

    public LotteryEntryInfo getData() {
        return data;
    }

    public static LotteryEntryResponse fromJson(String json) {
        return (LotteryEntryResponse) JsonUtils.fromJson(json, (Type) LotteryEntryResponse.class);
    }
}
