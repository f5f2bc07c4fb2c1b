package com.lannetro.statistics.network;

import f.f.b.l;
import f.n;

/**
 * Supplies the service instance to the synchronized lazy holder; it is called once per process.
 */
@n
final class LogRetrofitServiceFactory extends l implements f.f.a.a_2 {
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
