/*
 * Generic wrapper for a single data value. fromJson needs the type argument; for example,
 * fromJson(json, String.class) parses data as a String.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;

import java.lang.reflect.Type;

@Keep
public class SimpleResponse<T> extends BaseResponse {

    @SerializedName("data")
    private T data;

    //需要传递泛型的类型参数
    public static <T> SimpleResponse<T> fromJson(String json, Type... typeArguments) {
        // The raw cast is unchecked, so the T seen by the caller is whatever it declares.
        return (SimpleResponse) JsonUtils.fromJson(json, TypeToken.getParameterized(SimpleResponse.class, typeArguments));
    }


    public T getData() {
        return data;
    }
}
