package com.netease.mam.agent.http.okhttp3;

import com.netease.mam.agent.AgentConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of the agent (only a network interceptor sees the connection): marks
 * requests that go through a proxy ("napm-useproxy: true") so the transaction records it.
 */
public class Okhttp3Interceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (AgentConfig.isStarted() && chain.connection() != null
                && chain.connection().route().proxy().type() != java.net.Proxy.Type.DIRECT) {
            request = request.newBuilder().header("napm-useproxy", "true").build();
        }
        return chain.proceed(request);
    }
}
