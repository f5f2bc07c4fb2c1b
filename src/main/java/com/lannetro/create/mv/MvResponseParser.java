/*
 * Parses the MV list JSON into a BaseResponse whose data is a list of MvModel. The anonymous
 * TypeToken subclass keeps the generic type at runtime, so Gson can build the nested list.
 */
package com.lannetro.create.mv;

import com.google.gson.reflect.TypeToken;
import com.lannetro.create.home.bean.MvModel;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;

import io.reactivex.functions.Function;
import kotlin.Metadata;
import java.util.List;

@Metadata
final class MvResponseParser<T, R> implements Function<T, R> {
    public static final MvResponseParser instance = new MvResponseParser<>();

    private MvResponseParser() {
    }

    @Override
    public final Object apply(Object t) {
        BaseResponse resp = null;
        try {
            String json = (String) t;
            resp = (BaseResponse) JsonUtils.fromJson(json, new TypeToken<BaseResponse<List<? extends MvModel>>>() {
            });
        } catch (Exception e) {
            // Any parse failure, including a non-String input, yields an empty response with code
            // -1 instead of breaking the stream.
            e.printStackTrace();
            resp = new BaseResponse();
            resp.setCode(-1);
        }

        return resp;
    }
}
