/*
 * Provides one shared Retrofit host for log uploads. Companion.getInstance reads a synchronized
 * lazy that builds the service through LogRetrofitServiceFactory. Building it creates an OkHttp
 * client from the RetrofitHost defaults and a Retrofit with a fixed base URL. createService then
 * turns API interfaces such as LogApi into callable services through those same defaults.
 */
package com.lannetro.statistics.network;

import com.lannetro.net.RetrofitHost;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.LazyThreadSafetyMode;
import kotlin.Metadata;
import retrofit2.Retrofit;
import okhttp3.OkHttpClient;

@Metadata
public final class LogRetrofitService implements RetrofitHost {
    public static final Companion Companion = new Companion(null);
    /**
     * SYNCHRONIZED makes concurrent first callers share one instance, and the factory runs at most
     * once.
     */
    private static final Lazy instanceHolder = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, (kotlin.jvm.functions.Function0)LogRetrofitServiceFactory.instance);
    /**
     * Built in the field initializer, so the client and Retrofit already exist by the time
     * getInstance returns.
     */
    private final Retrofit mRetrofit = this.createBuilder(this.buildClient(), "https://status-log.example/").build();

    public static final Lazy getInstanceHolder() {
        return instanceHolder;
    }

    public Retrofit.Builder createBuilder(OkHttpClient okHttpClient, String host) {
        return RetrofitHost.RetrofitDefaults.createBuilder(this, okHttpClient, host);
    }

    public <T> T createService(Class<T> service) {
        return RetrofitHost.RetrofitDefaults.createService(this, service);
    }

    public OkHttpClient.Builder createClientBuilder() {
        return RetrofitHost.RetrofitDefaults.createClientBuilder(this);
    }

    @Override
    public Retrofit getRetrofit() {
        Retrofit retrofit = this.mRetrofit;
        return retrofit;
    }

    private final OkHttpClient buildClient() {
        return this.createClientBuilder().build();
    }

    @Metadata
    public static final class Companion {
        static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/lannetro/statistics/net/LogRetrofitService;"))};

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final LogRetrofitService getInstance() {
            Lazy holder = LogRetrofitService.getInstanceHolder();
            KProperty property = $$delegatedProperties[0];
            // The property reference is read here, but the returned value comes only from the lazy
            // holder.
            return (LogRetrofitService)holder.getValue();
        }
    }
}
