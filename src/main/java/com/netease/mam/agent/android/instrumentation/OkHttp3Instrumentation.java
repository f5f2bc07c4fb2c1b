/*
 * Rewrites OkHttp3 call sites so that, once the agent has started, requests sent through an
 * explicitly configured proxy carry a "napm-useproxy: true" header, and built clients get their
 * event listener factory wrapped in MamMuliEventListener. build reads the builder's current
 * factory by reflection, asks isNeedAddEventListener whether it should be wrapped, and only then
 * installs the wrapper. init sends default client construction through the same build path. Before
 * AgentConfig.isStarted() is true, every method simply delegates to OkHttp unchanged.
 */
package com.netease.mam.agent.android.instrumentation;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.http.okhttp3.MamAbstractEventListener;
import com.netease.mam.agent.http.okhttp3.MamMuliEventListener;
import com.netease.mam.agent.http.okhttp3.Okhttp3Interceptor;
import com.netease.mam.agent.http.okhttp3.Okhttp3RedirectNetworkInterceptor;
import com.netease.mam.agent.util.DebugLogger;

import java.lang.reflect.Field;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttp3Instrumentation {

    private static Okhttp3Interceptor sOkhttp3Interceptor = new Okhttp3Interceptor();
    private static Okhttp3RedirectNetworkInterceptor sOkhttp3RedirectInterceptor = new Okhttp3RedirectNetworkInterceptor();

    @ReplaceCallSite
    public static Call newCall(OkHttpClient okHttpClient, Request request) {
        if (!AgentConfig.isStarted()) {
            return okHttpClient.newCall(request);
        }
        // Mark requests that are sent through a proxy
        Proxy proxy = okHttpClient.proxy();
        // A null proxy means the client leaves routing to its ProxySelector, so only a proxy set
        // directly on the client, other than NO_PROXY, marks the request.
        if (proxy != null && !proxy.equals(Proxy.NO_PROXY)) {
            // header() replaces any existing value under this name, so the request carries the
            // marker only once.
            request = request.newBuilder().header("napm-useproxy", "true").build();
        }
        return okHttpClient.newCall(request);
    }

    @ReplaceCallSite
    public static OkHttpClient build(OkHttpClient.Builder builder) {
        if (!AgentConfig.isStarted()) {
            return builder.build();
        }
        // Wrapping depends on the agent config flag; when it is off, the client keeps whatever
        // factory the caller set.
        if (MamAgent.get().getConfig().isHookEventListener()) {
            EventListener.Factory baseFactory = provideEventListener(builder);
            if (isNeedAddEventListener(baseFactory)) {
                // The base factory may be null here when reflection failed; the wrapper receives
                // it as is.
                builder.eventListenerFactory(new MamMuliEventListener(baseFactory));
            }
        }

        return builder.build();
    }

    @ReplaceCallSite
    public static OkHttpClient init() {
        return OkHttp3Instrumentation.build(new OkHttpClient.Builder());
    }

    // 获取okhttp的eventListener
    private static EventListener.Factory provideEventListener(OkHttpClient.Builder builder) {
        EventListener.Factory listener = null;
        if (builder == null) {
            return listener;
        }

        try {
            // The field is read by its private name, so if OkHttp renames it the lookup throws,
            // the error is logged and null is returned.
            Field eventListener = OkHttpClient.Builder.class.getDeclaredField("eventListenerFactory");
            eventListener.setAccessible(true);
            listener = (EventListener.Factory) eventListener.get(builder);
        } catch (NoSuchFieldException e) {
            DebugLogger.error("provideEventListener NoSuchFieldException :" + e.toString());
        } catch (IllegalAccessException e) {
            DebugLogger.error("provideEventListener IllegalAccessException :" + e.toString());
        } catch (Exception e) {
            DebugLogger.error("provideEventListener Exception :" + e.toString());
        }

        return listener;
    }

    // 判断是否需要替换factory
    // return true:要替换； false:不替换
    private static boolean isNeedAddEventListener(EventListener.Factory factory) {
        // Null, from a null builder or a failed reflective read, is treated as needing the
        // wrapper.
        if (factory == null) {
            return true;
        }

        // Calls create with a null Call only to inspect the listener type; a factory that
        // dereferences its call throws, and is then wrapped unless it is already the agent's
        // wrapper (around such a factory).
        EventListener listener;
        try {
            listener = factory.create(null);
        } catch (Exception e) {
            DebugLogger.error("isNeedAddEventListener Exception :" + e.toString());
            return !(factory instanceof MamMuliEventListener);
        }
        // A listener that is already the agent's MamAbstractEventListener type would otherwise be
        // wrapped again.
        if (listener instanceof MamAbstractEventListener) {
            //不能替换
            return false;
        }

        // 可以替换
        return true;
    }
}
