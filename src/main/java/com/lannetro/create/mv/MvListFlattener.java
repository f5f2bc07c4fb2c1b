/*
 * Expands each emitted list into its elements so loadDefaultMvDetails can convert them one by one;
 * RxJava's fromIterable throws on a null list.
 */
package com.lannetro.create.mv;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.Metadata;
import java.util.List;

@Metadata
final class MvListFlattener<T, R> implements Function {
    public static final MvListFlattener instance = new MvListFlattener<>();

    private MvListFlattener() {
    }

    @Override
    public final Object apply(Object t) {
        List it = (List)t;
        return Observable.fromIterable((Iterable) it);
    }
}
