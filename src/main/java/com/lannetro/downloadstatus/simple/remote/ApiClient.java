/*
 * Provides one shared Retrofit client for the social-site requests, built lazily on the first
 * getInstance call through a static holder class. Its OkHttp client uses 20-second connect, read
 * and write timeouts and three interceptors in this order: one that rebuilds the JSON-object
 * bodies of 200 responses, a basic request logger, and the one from SocialHostSetting. Retrofit
 * decodes bodies with Gson and wraps calls in RxJava 2 types. getService hands out
 * SocialApiService proxies backed by this client.
 */
package com.lannetro.downloadstatus.simple.remote;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class ApiClient {

    private retrofit2.Retrofit retrofit;

    /**
     * The holder class is first loaded here, so the client is built on first use, and JVM class
     * initialisation makes that happen only once.
     */
    public static ApiClient getInstance() {
        return ApiClientHolder.instance;
    }

    private ApiClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    // Added first, so this is the outermost application interceptor: the response
                    // it inspects has already passed through the logging and SocialHostSetting
                    // interceptors.
                    @Override
                    public final Response intercept(Interceptor.Chain chain) throws IOException {
                        Response response = null;
                        try {
                            // A SocketTimeoutException is passed on to the caller.
                            response = chain.proceed(chain.request());
                            if (response.code() == 200) {
                                try {
                                    // Non-200 responses are returned untouched. A 200 body that is
                                    // not a JSON object is also returned as is, its body unread:
                                    // it is only peeked at here.
                                    JSONObject jsonObject = new JSONObject(response.peekBody(Long.MAX_VALUE).string());
                                    // A JSON object body is rebuilt around a new body with the same
                                    // content type.
                                    return response.newBuilder().body(ResponseBody.create(response.body().contentType(), jsonObject.toString())).build();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return response;
                                }
                            }
                        } catch (SocketTimeoutException e) {
                            e.printStackTrace();
                            throw e;
                        }
                        // Reached only for non-200 codes, since both 200 branches return inside
                        // the try.
                        return response;
                    }
                })
                .addInterceptor(logging)
                .addInterceptor(SocialHostSetting.interceptor())
                .build();
        // Every SocialApiService method takes its address through @Url, and an absolute URL there
        // replaces this base.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://www.instagram.com/")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }

    /**
     * Retrofit builds a new proxy on each call; all of them share this client and its
     * interceptors.
     */
    public SocialApiService getService() {
        return retrofit.create(SocialApiService.class);
    }

    private static class ApiClientHolder {
        private static final ApiClient instance = new ApiClient();
    }
}
