/*
 * Gives app code one shared access point to five cross-module services, each fetched from ARouter
 * by its route path. Nothing is looked up until a property is first read, and ARouter must be
 * initialized before that read.
 */
package com.lannetro.downloadstatus.simple.download

import com.alibaba.android.arouter.launcher.ARouter
import com.lannetro.common.main.service.IMainCommonService
import com.lannetro.downloadstatus.simple.download.protocol.IStatusDownloadService
import com.lannetro.downloadstatus.simple.download.protocol.IStatusInsService
import com.lannetro.downloadstatus.simple.download.protocol.IStatusWhatsAppService

object StatusServiceLocator {

    /**
     * Each property uses Kotlin's default synchronized lazy, so the route is looked up once on the
     * first read from any thread, and the same instance is returned afterwards. If resolution
     * throws, the next read tries again.
     */
    val statusDownloadService: IStatusDownloadService by lazy {
        resolveStatusDownloadService()
    }

    val statusWhatsAppService: IStatusWhatsAppService by lazy {
        resolveStatusWhatsAppService()
    }

    val statusInsService: IStatusInsService by lazy {
        resolveStatusInsService()
    }

    val statusService: IStatusService by lazy {
        resolveStatusService()
    }

    val mainCommonService: IMainCommonService by lazy {
        resolveMainCommonService()
    }

    // ************************************************************************************ //
    // *                             【辅助函数】（懒加载）                                  *       //
    // ************************************************************************************ //
    private fun resolveStatusDownloadService(): IStatusDownloadService {
        // The cast fails on first access if the route yields null or an object not implementing
        // the interface, so each path must match the route the service registers.
        return ARouter.getInstance().build("/status/download_service").navigation() as IStatusDownloadService
    }

    private fun resolveStatusWhatsAppService(): IStatusWhatsAppService {
        return ARouter.getInstance().build("/status/whatsapp_service").navigation() as IStatusWhatsAppService
    }

    private fun resolveStatusInsService(): IStatusInsService {
        return ARouter.getInstance().build("/status/ins_service").navigation() as IStatusInsService
    }

    private fun resolveStatusService(): IStatusService {
        return ARouter.getInstance().build("/status/status_service").navigation() as IStatusService
    }

    private fun resolveMainCommonService(): IMainCommonService {
        return ARouter.getInstance().build("/main/common_service").navigation() as IMainCommonService
    }
}
