package com.lannetro.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * A holder of one Retrofit instance; the defaults build it with Gson and RxJava 2 adapters.
 * Java implementers reach the defaults through [RetrofitDefaults].
 */
interface RetrofitHost {

    val retrofit: Retrofit

    fun createBuilder(okHttpClient: OkHttpClient, host: String): Retrofit.Builder =
        RetrofitDefaults.createBuilder(this, okHttpClient, host)

    fun <T> createService(service: Class<T>): T = RetrofitDefaults.createService(this, service)

    fun createClientBuilder(): OkHttpClient.Builder = RetrofitDefaults.createClientBuilder(this)

    object RetrofitDefaults {
        @JvmStatic
        fun createBuilder(host: RetrofitHost, okHttpClient: OkHttpClient, baseUrl: String): Retrofit.Builder =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

        @JvmStatic
        fun <T> createService(host: RetrofitHost, service: Class<T>): T = host.retrofit.create(service)

        @JvmStatic
        fun createClientBuilder(host: RetrofitHost): OkHttpClient.Builder =
            OkHttpClient.Builder()
                .addInterceptor(com.talriza.chat.net.BackendSetting.interceptor())
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
    }
}
