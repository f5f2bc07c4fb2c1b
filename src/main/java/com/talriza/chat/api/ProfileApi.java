/*
 * Retrofit GET to ab-test/get-profile with version, app_id and select as query parameters; the
 * Observable emits the whole Response, so callers see the HTTP status as well as the body.
 */
package com.talriza.chat.api;

import com.lannetro.net.BaseResponse;
import com.talriza.chat.bean.LaunchBean;

import io.reactivex.Observable;

import kotlin.Metadata;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Response;

@Metadata
public interface ProfileApi {

    /**
     * 获取实验画像
     */
    @GET("ab-test/get-profile")
    Observable<Response<BaseResponse<LaunchBean>>>
    getAbTestProfile(@Query("version") int version, @Query("app_id") String app_id, @Query("select") int select);
}
