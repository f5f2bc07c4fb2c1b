/*
 * Lazy initializer that creates the LogApi service from the shared LogRetrofitService the first
 * time ReportRunnable asks for it.
 */
package com.lannetro.statistics.network;

import kotlin.jvm.internal.Lambda;
import kotlin.Metadata;
@Metadata
final class ApiFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final ApiFactory instance = new ApiFactory();

    @Override
    public Object invoke() {
        return this.createApi();
    }

    public final LogApi createApi() {
        return LogRetrofitService.Companion.getInstance().createService(LogApi.class);
    }

    ApiFactory() {
        super(0);
    }
}
