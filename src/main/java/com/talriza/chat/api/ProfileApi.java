package com.talriza.chat.api;

import com.lannetro.net.BaseResponse;
import com.talriza.chat.bean.LaunchBean;

import d.a.g_2;

import f.n;

import i.c.f_2;
import i.c.t;
import i.r;

/**
 * Retrofit-style service; the three query values are sent as given, with no defaults applied here.
 */
@n
public interface ProfileApi {

    /**
     * 获取实验画像
     */
    @f_2(a = "ab-test/get-profile")
    g_2<r<BaseResponse<LaunchBean>>>
    getAbTestProfile(@t(a = "version") int version, @t(a = "app_id") String app_id, @t(a = "select") int select);
}
