package com.lannetro.create.mv;

import com.lannetro.create.home.bean.MvModel;
import com.lannetro.net.BaseResponse;

import d.a.Observable;
import d.a.d.Function;

import f.Metadata;
import f.f.b.Intrinsics;

import java.util.List;

@Metadata
final class MvSourceSelector<T, R> implements Function {

    public static final MvSourceSelector instance = new MvSourceSelector<>();

    private MvSourceSelector() {
    }

    @Override
    public final Object apply(Object t) {
        boolean isDefault = (Boolean)t;
        Observable<BaseResponse<List<MvModel>>> mvs;
        // Only a successful unzip leads to reading mv.json; on failure an empty stream is
        // returned, so the caller gets no list at all.
        if (isDefault) {
            mvs = (DefaultMvRepository.readMvSourceJson(DefaultMvRepository.instance));
        } else {
            mvs = Observable.b();
            Intrinsics.a(mvs, "Observable.empty()");
        }

        return mvs;
    }
}
