/*
 * Zero-argument function that CdnEventListener passes to LazyKt.lazy, so its per-request timing
 * table, keyed by request digest, is created empty on first access.
 */
package com.talriza.chat.data.cdnstats;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.ConcurrentHashMap;

final class CallMapFactory extends Lambda implements Function0 {

    public static final CallMapFactory INSTANCE = new CallMapFactory();

    CallMapFactory() {
        super(0);
    }

    public final ConcurrentHashMap<String, EventTimingMap> createMap() {
        return new ConcurrentHashMap();
    }

    @Override
    public Object invoke() {
        return createMap();
    }

}
