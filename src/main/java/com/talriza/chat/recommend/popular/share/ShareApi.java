/*
 * Retrofit interface for the share endpoints, returned as RxJava Observables. Each result wraps
 * the whole Retrofit Response, so callers see the HTTP status as well as the BaseResponse body.
 */
package com.talriza.chat.recommend.popular.share;

import com.lannetro.net.BaseResponse;
import com.talriza.chat.recommend.popular.beans.ShortShareUrlBean;

import kotlin.Metadata;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@Metadata
public interface ShareApi {
    @POST("play/creation/share")
    Observable<Response<BaseResponse<Object>>> createShare(@Body com.google.gson.JsonObject json);

    /**
     * The three query values go out unchanged as creation_id, type and share_h5_type.
     */
    @GET("play/creation/share-info/get")
    Observable<Response<BaseResponse<ShortShareUrlBean>>> getShareInfo(@Query("creation_id") String id, @Query("type") int type, @Query("share_h5_type") int shareH5Type);
}
