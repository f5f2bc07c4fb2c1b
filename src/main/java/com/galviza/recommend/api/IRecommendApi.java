/*
 * Declares Retrofit endpoints for the recommendation screens: creation tabs, profile lists, liked
 * videos, hashtag video lists and the recommendation feed. Each call returns an RxJava Observable
 * of the raw Retrofit Response wrapping a BaseResponse list, so callers can check the HTTP status
 * as well as the payload. Paths are relative and resolve against the Retrofit instance's base URL.
 */
package com.galviza.recommend.api;

import com.galviza.recommend.bean.TabBean;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.beans.ProfileInfo;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import kotlin.Metadata;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

import okhttp3.RequestBody;

@Metadata
public interface IRecommendApi {
    @POST(
            value = "vms/for-you/creation-tabs/get"
    )
    Observable<Response<BaseResponse<List<TabBean>>>> getTabs(@Body JsonObject jsonObject);

    /**
     * Takes a prebuilt RequestBody, so the caller picks the encoding; the JsonObject endpoints go
     * through the configured converter.
     */
    @POST(
            value = "vms/user-profile/list-creation"
    )
    Observable<Response<BaseResponse<List<ProfileInfo>>>> getUserProfiles(@Body RequestBody requestBody);

    @POST(
            value = "vms/user-profile/list-like"
    )
    Observable<Response<BaseResponse<List<ProfileInfo>>>> getUserLikeVideo(@Body JsonObject jsonObject);

    /**
     * The only GET here, it sends its arguments as query parameters; pageId and orderType are sent
     * as plain integers.
     */
    @GET(
            value = "vms/search/hashtag/list-creation"
    )
    Observable<Response<BaseResponse<List<ProfileInfo>>>> getInvestVideoList(@Query(value = "hashtag_id") String hashtagId, @Query(value = "page_id") int pageId, @Query(value = "order_type") int orderType);

    @POST(
            value = "vms/for-you/creation-list/get"
    )
    Observable<Response<BaseResponse<List<ProfileInfo>>>> getRecommendList(@Body RequestBody requestBody);
}
