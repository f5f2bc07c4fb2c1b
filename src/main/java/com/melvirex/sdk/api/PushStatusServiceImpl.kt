/*
 * Routes push-status queries to WhatsApp and Ins status services and to a Retrofit API, all wired
 * up in init, which must run before any other call. Local getters return cached or service-held
 * counts directly, while remote getters return Observables. The MV template path throttles network
 * requests by the time stored in PushSharePreferences. MvNewestResponseMapper and
 * LocalCountFallback decide which count that Observable emits.
 */
package com.melvirex.sdk.api

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.melvirex.sdk.model.PushSharePreferences
import com.lannetro.create.CreateRetrofitServiceManager
import com.lannetro.downloadstatus.simple.dao.FriendEntity
import com.lannetro.downloadstatus.simple.download.protocol.IStatusInsService
import com.lannetro.downloadstatus.simple.download.protocol.IStatusWhatsAppService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

@Route(path = "/main/push_status_service")
class PushStatusServiceImpl : IPushStatusService {
    private lateinit var context: Context
    private lateinit var statusWhatsAppService: IStatusWhatsAppService
    private lateinit var statusInsService: IStatusInsService
    private lateinit var createApi: ICreateApi

    override fun init(context: Context) {
        this.context = context
        this.statusWhatsAppService = ARouter.getInstance().build("/status/whatsapp_service").navigation() as IStatusWhatsAppService
        this.statusInsService = ARouter.getInstance().build("/status/ins_service").navigation() as IStatusInsService
        createApi = CreateRetrofitServiceManager.instance.retrofit.create(ICreateApi::class.java)
    }

    override fun loadRandom5FriendsWithStatus(): Observable<List<FriendEntity>> {
        return statusInsService.loadIns5FriendsWithStatus()
    }

    override fun getWhatsappScannedCountLocal(): Int {
        return statusWhatsAppService.fetchFileCount()
    }

    override fun getMvTemplateCountLocal(): Int {
        return PushSharePreferences.getInstance().newestMv.count
    }

    override fun scanWhatsappDirsRemote(): Observable<Int> {
        return statusWhatsAppService.scanFileCountObservable()
    }

    // Requests at most once per 24 hours; on failure falls back to the locally stored count.
    override fun loadMvTemplateRemote(): Observable<Int> {
        // This stored time is both the throttle check and the value passed to fetchMvNewest.
        val lastRequestTime = PushSharePreferences.getInstance().mvNewestRequestTime
        if (!isOlderThanDay(lastRequestTime)) {
            // Inside the window the stream errors instead of emitting, so the fallback below does
            // not apply here.
            return Observable.error(RuntimeException("in24Hour"))
        }

        return createApi.fetchMvNewest(lastRequestTime)
                .map(MvNewestResponseMapper())
                .onErrorReturn(LocalCountFallback())
                .observeOn(Schedulers.io())
    }

    private fun isOlderThanDay(timestamp: Long): Boolean {
        // 24*60*60*1000 is 86,400,000 ms. A request made 25 hours ago passes, while one made 23
        // hours ago or a future timestamp gives false.
        return System.currentTimeMillis() - timestamp > 24*60*60*1000
    }


}
