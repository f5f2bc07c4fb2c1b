package com.melvirex.sdk.api;

import androidx.annotation.Keep;

import com.melvirex.sdk.bean.MvNewest;
import com.lannetro.net.BaseResponse;

import d.a.g_2;

import f.n;

import i.c.f_2;
import i.c.t;
import i.r;

@Keep
@n
public interface ICreateApi {

    @f_2(a = "create/newest-mv/get")
    g_2<r<BaseResponse<MvNewest>>> fetchMvNewest(@t(a = "ts") long ts);
}
