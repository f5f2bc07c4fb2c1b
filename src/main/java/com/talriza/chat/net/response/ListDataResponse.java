/*
 * Generic list response that carries a data list and a totalCount. fromJson builds the full
 * parameterized type from the type arguments the caller supplies.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

@Keep
public class ListDataResponse<T> extends BaseResponse{

    @SerializedName("totalCount")
    private long totalCount;

    @SerializedName("data")
    private List<T> data;

    private boolean moreData;

    //需要传递泛型的类型参数
    public static <T> ListDataResponse<T> fromJson(String json, Type... typeArguments) {
        // The element type must be passed in. For example, fromJson(json, String.class) asks
        // JsonUtils for ListDataResponse<String>, and the raw cast back to T is unchecked.
        return (ListDataResponse) JsonUtils.fromJson(json, TypeToken.getParameterized(ListDataResponse.class, typeArguments));
    }


    public List<T> getData() {
        return data;
    }
}
