/*
 * Supplies one shared Retrofit instance for a fixed base URL, built over the OkHttpClient taken
 * from the service routed at "/main/service_http". INSTANCE creates it lazily under a lock on
 * first access, and the client is fetched once, during construction.
 */
package com.talriza.chat.service

import com.alibaba.android.arouter.launcher.ARouter
import com.lannetro.common.main.service.IMainHttpService
import com.lannetro.net.RetrofitHost
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class LaunchRetrofitService : RetrofitHost {
    private val mRetrofit = createBuilder(
            createOkHttpClient(),
        "https://api.video-app.example/"
    ).build()

    override val retrofit: Retrofit
        get() = mRetrofit

    private fun createOkHttpClient(): OkHttpClient {
        // The routed object must implement IMainHttpService, or this cast throws while INSTANCE is
        // being built.
        return (ARouter.getInstance().build("/main/service_http").navigation() as IMainHttpService).okHttpClient
    }

    companion object {
        @JvmStatic
        val INSTANCE: LaunchRetrofitService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LaunchRetrofitService() }
    }
}
