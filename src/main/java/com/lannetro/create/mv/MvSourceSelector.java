/*
 * Chooses the MV source from the unzip result. true reads and parses the bundled mv.json, while
 * false yields an empty Observable, so the pipeline ends with no models instead of an error.
 */
package com.lannetro.create.mv;

import com.lannetro.create.home.bean.MvModel;
import com.lannetro.net.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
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
        if (isDefault) {
            mvs = (DefaultMvRepository.readMvSourceJson(DefaultMvRepository.instance));
        } else {
            mvs = Observable.empty();
            Intrinsics.checkExpressionValueIsNotNull(mvs, "Observable.empty()");
        }

        return mvs;
    }
}
