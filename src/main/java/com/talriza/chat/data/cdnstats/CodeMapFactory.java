/*
 * Zero-argument function handed to LazyKt.lazy by CdnEventListener, producing on first access the
 * empty concurrent map from call hash code to HTTP status code.
 */
package com.talriza.chat.data.cdnstats;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.ConcurrentHashMap;

final class CodeMapFactory extends Lambda implements Function0 {

    public final static CodeMapFactory INSTANCE = new CodeMapFactory();

    CodeMapFactory() {
        super(0);
    }

    public final ConcurrentHashMap<Integer, Integer> createMap() {
        return new ConcurrentHashMap();
    }

    @Override
    public Object invoke() {
        return createMap();
    }

}
