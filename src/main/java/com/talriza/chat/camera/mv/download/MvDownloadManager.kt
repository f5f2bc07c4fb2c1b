/*
 * Queues downloads of an MV item's UI zip and its material through one lazily built download
 * manager, and loads an unpacked MVSources.json into an MvConfig. The download config is fetched
 * from the HTTP service through ARouter on first use and then shared with the manager. Both
 * download methods skip a URL that is already queued. Otherwise they enqueue a resumable,
 * MD5-checked, unzipping task and call scheduleNext. loadConfig chains a file reader and a JSON
 * parser on an Observable, so nothing is read until it is subscribed.
 */
package com.talriza.chat.camera.mv.download

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.lannetro.common.main.service.IMainHttpService
import com.lannetro.common.me.bean.MvDetailInfo
import com.lannetro.download.bean.DownloadConfig
import com.lannetro.download.manager.DownloadManager2
import com.lannetro.download.manager.impl.DownloadManagerImpl
import com.lannetro.downloadstatus.simple.download.StatusDownloadTask
import com.talriza.chat.base.util.JsonUtils
import com.talriza.chat.camera.mv.bean.MvConfig
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader

/**
 * 特效下载
 */
class MvDownloadManager(private var context: Context) {

    private val logTag = "MvDownloadService"

    /**
     * Built on the first access of lannetroDownload, and that access in turn triggers downloader2.
     */
    private val mILannetroDownload: DownloadManager2 by lazy {
        DownloadManagerImpl(context, downloader2)
    }

    val lannetroDownload: DownloadManager2
        get() = mILannetroDownload

    private var downloader: DownloadConfig? = null

    /**
     * The config is created on first access and then reused; mILannetroDownload is built from it the
     * first time it is needed.
     */
    val downloader2: DownloadConfig
        get() {
            if (downloader == null) {
                val http = ARouter.getInstance()
                        .build("/main/service_http")
                        .navigation() as IMainHttpService
                downloader = DownloadConfig(http.okHttpClient, 1, "mvres")
            }
            return downloader!!
        }


    /**
     * 下载ui资源
     */
    fun downloadUiResources(mvDetail: MvDetailInfo) {
        // A null uiZipUrl makes the whole call a no-op.
        mvDetail.uiZipUrl?.let {
            if (isDownloading(it)) {
                Log.i(logTag, "MvConfig is downloading")
                return
            }
            val task = StatusDownloadTask(it)
            // This is 1 here and 2 in downloadMaterial. Apart from the URL and MD5, that is the
            // only difference between the two tasks.
            task.downloaded = 1L
            task.retryCount = 999
            task.isNeedCheckMd5 = true
            task.isNeedRange = true
            task.isNeedCheck = true
            task.md5 = mvDetail.uiZipMd5
            task.isUnzip = true
            lannetroDownload.enqueue(task)
            lannetroDownload.scheduleNext()
        }
    }

    /**
     * 下载原素材
     */
    fun downloadMaterial(mvDetail: MvDetailInfo) {
        mvDetail.material_url?.let { mvSource ->
            if (isDownloading(mvSource)) {
                Log.i(logTag, "MvSource is downloading")
                return
            }
            val task = StatusDownloadTask(mvSource)
            task.downloaded = 2L
            task.retryCount = 999
            task.isNeedCheckMd5 = true
            task.isNeedRange = true
            task.isNeedCheck = true
            task.md5 = mvDetail.md5
            task.isUnzip = true
            lannetroDownload.enqueue(task)
            lannetroDownload.scheduleNext()
        }
    }

    /**
     * 配置文件加载
     */
    fun loadConfig(path: String): Observable<MvConfig> {
        // Work runs on whatever scheduler the subscriber uses. If reading fails, the parser
        // receives an empty string.
        return Observable.just(path).map(MvSourcesReader).map(MvConfigParser)
    }

    /**
     * 配置文件加载
     */
    private object MvSourcesReader : Function<String, String> {
        override fun apply(localPath: String): String {
            val builder = StringBuilder()
            var inputStream: InputStream? = null
            var bufferedReader: BufferedReader? = null
            try {
                val file = File(localPath)
                // listFiles returns null when the path is not a readable directory, which leaves
                // the builder empty. Only direct children are searched, not subfolders.
                file.listFiles()?.forEach {
                    if ("MVSources.json" == it.name) {
                        inputStream = FileInputStream(it)
                        bufferedReader = BufferedReader(InputStreamReader(inputStream))
                        var line = bufferedReader?.readLine()
                        while (line != null) {
                            // readLine strips line terminators, so the JSON text is joined without
                            // line breaks.
                            builder.append(line)
                            line = bufferedReader?.readLine()
                        }
                    }
                }
            } catch (e: Exception) {
                // The error is printed and swallowed, and whatever was read before the failure is
                // still returned.
                e.printStackTrace()
            } finally {
                inputStream?.close()
                bufferedReader?.close()
            }
            return builder.toString()
        }
    }

    /**
     * 配置文件数据转换
     */
    private object MvConfigParser : Function<String, MvConfig> {
        override fun apply(s: String): MvConfig {
            return JsonUtils.fromJson(s, MvConfig::class.java)
        }
    }

    /**
     * Exact, case-sensitive match against the sourcePath of each queued task. A null queue counts
     * as not downloading.
     */
    fun isDownloading(path: String): Boolean {
        val tasks = lannetroDownload.queuedTasks
        tasks?.forEach {
            if (TextUtils.equals(path, it.sourcePath)) {
                return true
            }
        }
        return false
    }
}
