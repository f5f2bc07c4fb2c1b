/*
 * Initializer for LogRetrofitService's synchronized lazy. Each invoke constructs a new service,
 * but the lazy calls it only once.
 */
package com.lannetro.statistics.network;

import kotlin.jvm.internal.Lambda;
import kotlin.Metadata;
@Metadata
final class LogRetrofitServiceFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final LogRetrofitServiceFactory instance = new LogRetrofitServiceFactory();

    @Override
    public Object invoke() {
        return this.createInstance();
    }

    public final LogRetrofitService createInstance() {
        return new LogRetrofitService();
    }

    LogRetrofitServiceFactory() {
        super(0);
    }
}
