package com.talriza.chat.http.retrofit

import com.alibaba.android.arouter.launcher.ARouter
import com.lannetro.common.main.service.IMainHttpService
import com.lannetro.net.RetrofitHost
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Holds one Retrofit instance, built when the object is first used, from a fixed base URL and the
 * OkHttpClient of the HTTP service found through ARouter. The okHttpClient getter repeats that
 * lookup on every read, but it is read only once, here.
 */
object RetrofitProvider : RetrofitHost {
    private val okHttpClient: OkHttpClient
        get() {
            val http = ARouter.getInstance()
                    .build("/main/service_http")
                    .navigation() as IMainHttpService

            return http.okHttpClient
        }

    private val mRetrofit = createBuilder(okHttpClient, "https://api.service.example/").build()

    override val retrofit: Retrofit
        get() = mRetrofit
}
