package com.lannetro.statistics.network;

import com.lannetro.net.RetrofitHost;

import f.f.b.p;
import f.f.b.r;
import f.h_2;
import f.i_2;
import f.j.g_2;
import f.m;
import f.n;

import i.s;

import okhttp3.OkHttpClient;

@n
public final class LogRetrofitService implements RetrofitHost {
    public static final Companion Companion = new Companion(null);
    /**
     * Process-wide singleton created once under a synchronized lazy, so concurrent first calls
     * share one instance.
     */
    private static final h_2 instanceHolder = i_2.a(m.SYNCHRONIZED, (f.f.a.a_2)LogRetrofitServiceFactory.instance);
    /**
     * Built eagerly on construction, so the client and Retrofit exist once per service instance.
     */
    private final s mRetrofit = this.createBuilder(this.buildClient(), "https://status-log.example/").a();

    public static final h_2 getInstanceHolder() {
        return instanceHolder;
    }

    /**
     * These overrides forward to the interface's default implementations.
     */
    public s.a_2 createBuilder(OkHttpClient okHttpClient, String host) {
        return RetrofitHost.RetrofitDefaults.createBuilder(this, okHttpClient, host);
    }

    public <T> T createService(Class<T> service) {
        return RetrofitHost.RetrofitDefaults.createService(this, service);
    }

    public OkHttpClient.a_2 createClientBuilder() {
        return RetrofitHost.RetrofitDefaults.createClientBuilder(this);
    }

    @Override
    public s getRetrofit() {
        s retrofit = this.mRetrofit;
        return retrofit;
    }

    private final OkHttpClient buildClient() {
        return this.createClientBuilder().E();
    }

    @n
    public static final class Companion {
        static final g_2[] $$delegatedProperties = new g_2[]{(g_2)r.a(new p(r.b(Companion.class), "instance", "getInstance()Lcom/lannetro/statistics/net/LogRetrofitService;"))};

        private Companion() {
        }

        public Companion(f.f.b.g_2 marker) {
            this();
        }

        /**
         * Reach the singleton through here; creating new instances would build extra clients.
         */
        public final LogRetrofitService getInstance() {
            h_2 holder = LogRetrofitService.getInstanceHolder();
            g_2 property = $$delegatedProperties[0];
            return (LogRetrofitService)holder.a();
        }
    }
}
