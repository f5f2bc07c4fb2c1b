package com.talriza.chat.recommend.popular.share;

import com.lannetro.net.BaseResponse;
import com.talriza.chat.recommend.popular.beans.ShortShareUrlBean;

import f.n;

import i.c.o;
import i.c.t;
import i.r;

@n
public interface ShareApi {
    /**
     * POST with the JSON body; the response body carries no typed payload.
     */
    @o(a = "play/creation/share")
    d.a.g_2<r<BaseResponse<Object>>> createShare(@i.c.a_2 com.google.gson.o json);

    /**
     * GET whose three query parameters are creation_id, type and share_h5_type, in that order.
     */
    @i.c.f_2(a = "play/creation/share-info/get")
    d.a.g_2<r<BaseResponse<ShortShareUrlBean>>> getShareInfo(@t(a = "creation_id") String id, @t(a = "type") int type, @t(a = "share_h5_type") int shareH5Type);
}
