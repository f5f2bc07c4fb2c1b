/*
 * Stamps each request passing through OkHttp with a request id and time headers, signs the stamped
 * request, and sends it on with the signature added as one more header. A client-info JSON header
 * is added only when the caller has not already set one. One timestamp value feeds both the
 * Timestamp and Time2 headers and the sign call, so the signature is computed from the same time
 * the headers carry.
 */
package com.talriza.chat.net.interceptor;

import android.os.SystemClock;
import android.text.TextUtils;

import com.talriza.chat.VshowApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GalvizaHeaderIntercept implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return updateRequestHeader(chain);
    }

    private Response updateRequestHeader(Chain chain) throws IOException {
        long timestamp = RequestHeaderSignHelper.getInstance().currentTimeMillis();
        String time = String.valueOf(timestamp);
        String id = RequestHeaderSignHelper.getInstance().generateUniqueID();
        Request request = chain.request();
        Request newRequest;
        // When a caller already set X-Trassnet-Client, that branch leaves it untouched and only
        // adds the id and time headers.
        if (TextUtils.isEmpty(request.headers().get("X-Trassnet-Client"))) {
            //公共请求
            String jsonText = VshowApplication.deviceInfo.getJsonText();
            newRequest = request.newBuilder()
                    .header("X-Trassnet-Client", jsonText)
                    .header("X-Trassnet-RequestId", id)
                    .header("X-Trassnet-Timestamp", time)
                    .header("X-Trassnet-Time", String.valueOf(SystemClock.elapsedRealtime()))
                    .header("X-Trassnet-Time2", time)
                    .build();
        } else {
            //个性化头部请求
            newRequest = request.newBuilder()
                    .header("X-Trassnet-RequestId", id)
                    .header("X-Trassnet-Timestamp", time)
                    .header("X-Trassnet-Time", String.valueOf(SystemClock.elapsedRealtime()))
                    .header("X-Trassnet-Time2", time)
                    .build();
        }

        // Signing runs after the headers are set, so sign receives a request that already carries
        // them. The signature header is added only afterwards, so it is not part of what was
        // signed.
        String timeStr = RequestHeaderSignHelper.getInstance().sign(timestamp, newRequest);

        return chain.proceed(newRequest.newBuilder()
                .header("X-Trassnet-Sign", timeStr)
                .build());
    }
}
