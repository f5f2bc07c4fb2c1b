package com.lannetro.create.mv;

import com.lannetro.create.home.bean.MvModel;
import com.lannetro.net.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.Metadata;
import java.util.List;

@Metadata
final class MvListExtractor<T, R> implements Function {
    public static final MvListExtractor instance = new MvListExtractor<>();

    private MvListExtractor() {
    }

    @Override
    public final Object apply(Object t) {
        BaseResponse<List<MvModel>> resp = (BaseResponse) t;
        // The response code is not checked; a parse failure yields a response with code -1, and
        // its data is passed on item by item.
        return Observable.fromIterable(resp.getData());
    }
}
