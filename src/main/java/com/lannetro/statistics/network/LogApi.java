package com.lannetro.statistics.network;

import com.lannetro.net.BaseResponse;

import d.a.g_2;

import f.n;

import i.c.a_2;
import i.c.i_2;
import i.c.o;
import i.r;

import okhttp3.y;

/**
 * Retrofit endpoint for pushing encoded event batches; the body is raw protobuf bytes and the
 * header carries the device info as JSON.
 */
@n
public interface LogApi {

    // 推送
    @o(a = "lannetro/status/log/event/v2/up")
    g_2<r<BaseResponse<Object>>> uploadEvents(@a_2 y body, @i_2(a = "X-Trassnet-Client") String content);
}
