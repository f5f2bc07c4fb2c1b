/*
 * Retrofit interface for two POST endpoints, each taking a JSON object body. Each emits the full
 * Retrofit Response around a BaseResponse, so callers see the HTTP status as well as the decoded
 * payload.
 */
package com.talriza.chat.http.retrofit;

import com.google.gson.JsonObject;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.beans.ProfileInfo;

import io.reactivex.Observable;


import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    @POST("vms/user-profile/creation/get")
    Observable<Response<BaseResponse<ProfileInfo>>> getCreationProfile(@Body JsonObject jsonObject);

    @POST("play/creation/download")
    Observable<Response<BaseResponse<Object>>> downloadCreation(@Body JsonObject jsonObject);

}
