/*
 * Applies connect, read and write timeouts from HttpTimeOutConfig to each request's chain, then
 * proceeds. Read and write share one value, and the values are fetched on every call, so later
 * requests use whatever the config currently holds.
 */
package com.talriza.chat.net.interceptor;

import com.talriza.chat.net.HttpTimeOutConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

public class TimeOutRemoteInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        chain = chain.withConnectTimeout(HttpTimeOutConfig.getInstance().getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .withReadTimeout(HttpTimeOutConfig.getInstance().getReadWriteTimeout(), TimeUnit.MILLISECONDS)
                    .withWriteTimeout(HttpTimeOutConfig.getInstance().getReadWriteTimeout(), TimeUnit.MILLISECONDS);
        return chain.proceed(chain.request());
    }
}
