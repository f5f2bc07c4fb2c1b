/*
 * Maps each MvModel emitted by loadDefaultMvDetails to its MvDetailInfo through toMvDetail; the
 * shared instance holds no state.
 */
package com.lannetro.create.mv;

import com.lannetro.create.home.bean.MvModel;

import io.reactivex.functions.Function;
import kotlin.Metadata;
@Metadata
final class MvDetailConverter<T, R> implements Function<T, R> {
    public static final MvDetailConverter instance = new MvDetailConverter<>();

    private MvDetailConverter() {
    }

    @Override
    public final Object apply(Object t) {
        return ((MvModel) t).toMvDetail();
    }
}
