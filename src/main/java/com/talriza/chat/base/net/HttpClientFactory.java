/*
 * Builds an OkHttpClient that bypasses any proxy and attaches an event listener factory made from
 * NetworkConfig.instance. The caller's interceptors are added in list order, followed by the
 * BackendSetting interceptor. A DNS implementation looked up by reflection is used when one is
 * found.
 */
package com.talriza.chat.base.net;

import com.netease.mam.agent.http.okhttp3.MamMuliEventListener;
import com.talriza.chat.data.cdnstats.NetworkConfig;

import java.lang.reflect.Method;
import java.net.Proxy;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient createClient(List<Interceptor> interceptors){
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .eventListenerFactory(MamMuliEventListener.createMamEventListener(NetworkConfig.instance));

        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        // Added after the caller's interceptors, so it is the last application interceptor to run
        // on the request.
        builder.addInterceptor(com.talriza.chat.net.BackendSetting.interceptor());

        Dns dnsService = getDnsService();
        // When the lookup fails, OkHttp's default system DNS stays in effect.
        if (dnsService != null) {
            builder.dns(dnsService);
        }
        return builder.build();
    }

    // 通过反射获取 DNS 实现，获取失败时返回 null
    private static Dns getDnsService() {
        try {
            Class dnsService = Class.forName("com.talriza.chat.net.dns.dns.DnsImpl");
            Method method = dnsService.getDeclaredMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver. A missing class or
            // method, or a result that is not a Dns, lands in the catch.
            Object ret = method.invoke((Object)null);
            return (Dns) ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
