package com.talriza.chat.http.retrofit;

import com.google.gson.JsonObject;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.beans.ProfileInfo;

import d.a.g_2;

import f.Metadata;

import i.Response;
import i.c.Body;
import i.c.o;

/**
 * Both endpoints are POST calls that take the JSON object as the request body.
 */
@Metadata
public interface ApiService {

    @o(a = "vms/user-profile/creation/get")
    g_2<Response<BaseResponse<ProfileInfo>>> getCreationProfile(@Body JsonObject jsonObject);

    @o(a = "play/creation/download")
    g_2<Response<BaseResponse<Object>>> downloadCreation(@Body JsonObject jsonObject);

}
