package com.lannetro.downloadstatus.simple.remote;

import com.google.gson.JsonObject;
import com.lannetro.downloadstatus.simple.bean.ins.FullDetailModel;
import com.lannetro.downloadstatus.simple.bean.ins.StoryModel;
import com.lannetro.downloadstatus.simple.bean.twitter.TwitterResponse;

import d.a.m;

import i.c.c_2;
import i.c.e_2;
import i.c.f_2;
import i.c.i_2;
import i.c.o;
import i.c.y;

/**
 * Each call takes its full URL per request, so the base URL set in ApiClient serves only as a
 * default. Cookie and User-Agent are sent as headers.
 */
interface SocialApiService {

    @f_2
    m<JsonObject> fetchPage(
            @y String url,
            @i_2(a = "Cookie") String cookie,
            @i_2(a = "User-Agent") String ua);

    @f_2
    m<FullDetailModel> fetchFullDetail(
            @y String url,
            @i_2(a = "Cookie") String cookie,
            @i_2(a = "User-Agent") String ua);

    @f_2
    m<StoryModel> fetchStories(
            @y String url,
            @i_2(a = "Cookie") String cookie,
            @i_2(a = "User-Agent") String ua);

    @f_2
    m<JsonObject> fetchReelsMedia(
            @y String url,
            @i_2(a = "Cookie") String cookie,
            @i_2(a = "User-Agent") String ua);

    /**
     * Form-encoded POST that sends the tweet id as the field "id".
     */
    @e_2
    @o
    m<TwitterResponse> postTwitterStatus(
            @y String url,
            @c_2(a = "id") String tweetId);
}
