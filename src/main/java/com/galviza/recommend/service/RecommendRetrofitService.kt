/*
 * Lazily builds one shared Retrofit host for REQUEST_PATH. Its OkHttpClient is borrowed from the
 * main HTTP service, which is looked up through ARouter.
 */
package com.galviza.recommend.service

import com.alibaba.android.arouter.launcher.ARouter
import com.lannetro.common.main.service.IMainHttpService
import com.lannetro.net.RetrofitHost
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RecommendRetrofitService : RetrofitHost {

    companion object {

        @JvmStatic
        val instance: RecommendRetrofitService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { RecommendRetrofitService() }

        const val REQUEST_PATH = "https://api.service-host.example/"
    }

    /**
     * Built when the singleton is first constructed. The "/main/service_http" route must resolve
     * to an IMainHttpService by then, or the cast fails.
     */
    private val mRetrofit: Retrofit = createBuilder(getOkHttpClient(), REQUEST_PATH).build()

    private fun getOkHttpClient(): OkHttpClient {
        return (ARouter.getInstance().build("/main/service_http").navigation() as IMainHttpService).okHttpClient
    }

    override val retrofit: Retrofit
        get() = mRetrofit
}
