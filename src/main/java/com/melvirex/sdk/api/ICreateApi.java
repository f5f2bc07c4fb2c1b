/*
 * Retrofit contract with one GET call that fetches the newest MV summary wrapped in BaseResponse,
 * sending the caller's long as the ts query parameter.
 */
package com.melvirex.sdk.api;

import androidx.annotation.Keep;

import com.melvirex.sdk.bean.MvNewest;
import com.lannetro.net.BaseResponse;

import io.reactivex.Observable;

import kotlin.Metadata;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

@Keep
@Metadata
public interface ICreateApi {

    @GET("create/newest-mv/get")
    Observable<Response<BaseResponse<MvNewest>>> fetchMvNewest(@Query("ts") long ts);
}
