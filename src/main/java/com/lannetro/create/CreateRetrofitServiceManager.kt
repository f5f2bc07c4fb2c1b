/*
 * Supplies one lazily created, synchronized Retrofit instance for the create module, built from
 * the OkHttpClient that IMainHttpService exposes, found through ARouter at "/main/service_http".
 */
package com.lannetro.create

import com.alibaba.android.arouter.launcher.ARouter
import com.lannetro.common.main.service.IMainHttpService
import com.lannetro.net.RetrofitHost
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class CreateRetrofitServiceManager : RetrofitHost {

    companion object {
        val instance: CreateRetrofitServiceManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CreateRetrofitServiceManager() }
    }

    /**
     * Runs once per instance, so the ARouter lookup happens on first access to instance; a failing
     * cast then throws from that access.
     */
    private val mRetrofit = createBuilder(fetchOkHttpClient(), "https://api.example/").build()

    override val retrofit: Retrofit
        get() = mRetrofit

    private fun fetchOkHttpClient(): OkHttpClient {
        return (ARouter.getInstance().build("/main/service_http").navigation() as IMainHttpService).okHttpClient
    }

}
