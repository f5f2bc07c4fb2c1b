package com.lannetro.create.mv;

import d.a.Observable;
import d.a.d.Function;

import f.Metadata;

import java.util.List;

@Metadata
final class MvListFlattener<T, R> implements Function {
    public static final MvListFlattener instance = new MvListFlattener<>();

    private MvListFlattener() {
    }

    @Override
    public final Object apply(Object t) {
        List it = (List)t;
        // Splits the list into single items so each one can be converted separately.
        return Observable.a((Iterable) it);
    }
}
