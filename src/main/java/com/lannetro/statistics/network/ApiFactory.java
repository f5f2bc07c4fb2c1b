package com.lannetro.statistics.network;

import f.f.b.l;
import f.n;

/**
 * Lazy initializer that builds the LogApi from the shared Retrofit host.
 */
@n
final class ApiFactory extends l implements f.f.a.a_2 {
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
