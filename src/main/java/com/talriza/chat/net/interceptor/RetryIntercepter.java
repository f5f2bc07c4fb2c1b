/*
 * Retries a request up to maxRetry attempts and pauses three seconds after each failed one. HTTP
 * 500 and 502 responses, stream resets and socket timeouts count as failures; any other response
 * ends the loop and is returned, and other IOExceptions propagate. When attempts run out, the last
 * result is returned: a 5xx response as received, or a synthetic response built by createResponse
 * after an exception. Builds flagged IS_BUILTIN bypass the retry logic entirely.
 */
package com.talriza.chat.net.interceptor;

import android.text.TextUtils;

import com.talriza.chat.BuildFlags;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.net.NoneResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;
import okhttp3.internal.http.RealInterceptorChain;

public class RetryIntercepter implements Interceptor {

    private int retryNum = 0;
    private static final String TAG = "RetryInterceptor";
    public int maxRetry;
    private static final long SLEEP_TIME_MILLIS = 3 * 1000;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (BuildFlags.IS_BUILTIN){
            Request request = chain.request();
            return chain.proceed(request);
        }
        Request request = chain.request();
        RealInterceptorChain chainImpl = (RealInterceptorChain) chain;
        // The counter restarts at zero for each intercepted request; when maxRetry is zero or
        // less, the loop never runs and a synthetic response is returned.
        retryNum = 0;
        Response response = null;
        boolean socketTimeout;
        while (retryNum < maxRetry) {
            try {
                response = chainImpl.proceed(request);
                int httpStatus = response.code();
                if (httpStatus == 500 || httpStatus == 502) {
                    retryNum++;
                    // Earlier 5xx responses are closed before the next try; on the last attempt
                    // the response stays open because it becomes the return value.
                    if (retryNum < maxRetry) response.close();
                    sleep();
                    continue;
                }
                break;
            } catch (StreamResetException e) {
                retryNum++;
                sleep();
                response = createResponse(request, -102, e.getMessage());
            } catch (SocketTimeoutException e) {
                retryNum++;
                sleep();
                String errorMsg = e.getMessage();
                socketTimeout = errorMsg != null && (TextUtils.equals(errorMsg, "timeout")
                        || errorMsg.equalsIgnoreCase("connect timed out"));
                if (socketTimeout) {
                    chainImpl = (RealInterceptorChain) chainImpl.withConnectTimeout(chainImpl.connectTimeoutMillis(), TimeUnit.MILLISECONDS);
                }
                response = createResponse(request, -103, errorMsg);
            }
        }
        return response == null ? createResponse(request, -99, null) : response;
    }

    /**
     * Negative internal codes are reported as HTTP code 99, so -99, -102 and -103 all surface as
     * 99 and differ only in their message. An empty message is replaced with the application's
     * network-unavailable text.
     */
    private Response createResponse(Request request, int code, String msg) {
        String message = TextUtils.isEmpty(msg) ? VshowApplication.getInstance().getNetworkUnavailableMessage() : msg;
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(code < 0 ? 99 : code)
                .body(new NoneResponse())
                .message(message)
                .build();
    }

    private void sleep() {
        try {
            Thread.sleep(SLEEP_TIME_MILLIS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
