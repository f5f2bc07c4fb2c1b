/*
 * Retrofit declarations for the social-site calls. Each one takes an absolute URL through @Url,
 * which overrides the base URL. The GET calls send caller-supplied Cookie and User-Agent headers,
 * and ApiClient's Gson decodes replies into JsonObject or model types.
 */
package com.lannetro.downloadstatus.simple.remote;

import com.google.gson.JsonObject;
import com.lannetro.downloadstatus.simple.bean.ins.FullDetailModel;
import com.lannetro.downloadstatus.simple.bean.ins.StoryModel;
import com.lannetro.downloadstatus.simple.bean.twitter.TwitterResponse;

import io.reactivex.Single;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;
interface SocialApiService {

    @GET
    Single<JsonObject> fetchPage(
            @Url String url,
            @Header("Cookie") String cookie,
            @Header("User-Agent") String ua);

    @GET
    Single<FullDetailModel> fetchFullDetail(
            @Url String url,
            @Header("Cookie") String cookie,
            @Header("User-Agent") String ua);

    @GET
    Single<StoryModel> fetchStories(
            @Url String url,
            @Header("Cookie") String cookie,
            @Header("User-Agent") String ua);

    @GET
    Single<JsonObject> fetchReelsMedia(
            @Url String url,
            @Header("Cookie") String cookie,
            @Header("User-Agent") String ua);

    /**
     * Sends the form-encoded body id=<tweetId>.
     */
    @FormUrlEncoded
    @POST
    Single<TwitterResponse> postTwitterStatus(
            @Url String url,
            @Field("id") String tweetId);
}
