/*
 * Supplies the interceptor set for StatisticsSdk's lazy holder: each invoke call builds a new,
 * empty CopyOnWriteArraySet, and the lazy delegate keeps the first one.
 */
package com.lannetro.statistics.open;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.CopyOnWriteArraySet;

final class InterceptorSetFactory extends Lambda implements Function0 {
    public static final InterceptorSetFactory INSTANCE = new InterceptorSetFactory();

    @Override
    public Object invoke() {
        return this.createInterceptorSet();
    }

    public final CopyOnWriteArraySet<EventInterceptor> createInterceptorSet() {
        return new CopyOnWriteArraySet<>();
    }

    InterceptorSetFactory() {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
    }
}
