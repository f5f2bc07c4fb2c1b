/*
 * Zero-argument function handed to LazyKt.lazy by CdnEventListener, producing on first access the
 * empty concurrent map from call hash code to callStart time in elapsed milliseconds.
 */
package com.talriza.chat.data.cdnstats;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.ConcurrentHashMap;

final class StartTimeMapFactory extends Lambda implements Function0 {

    public static final StartTimeMapFactory INSTANCE = new StartTimeMapFactory();

    StartTimeMapFactory() {
        super(0);
    }

    public final ConcurrentHashMap<Integer, Long> createMap() {
        return new ConcurrentHashMap();
    }

    @Override
    public Object invoke() {
        return createMap();
    }

}
