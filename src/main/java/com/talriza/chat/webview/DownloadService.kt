/*
 * Downloads URLs through the system DownloadManager and reports each result to a single registered
 * callback. Callers first call register to store the callback and a broadcast receiver, then call
 * download, which starts this IntentService. Its worker thread enqueues the request and records
 * the URL and task id in the companion map. When DownloadManager broadcasts completion, the
 * receiver queries that task's status and finds the URL by id. It then calls onSuccess with the
 * local URI or onFailure, which also removes the map entry. unregister drops the callback,
 * receiver and map, so downloads finishing afterwards are not reported.
 */
package com.talriza.chat.webview

import android.app.DownloadManager
import android.app.IntentService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import java.util.concurrent.ConcurrentHashMap

class DownloadService : IntentService("DownloadService") {

    /**
     * Fetched lazily on the first startDownload and kept for this service instance.
     */
    private var downloadManager: DownloadManager? = null

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_FOO -> {
                val param1 = intent.getStringExtra(EXTRA_PARAM1)
                startDownload(param1)
            }
        }
    }

    private fun startDownload(url: String?) {
        // A null URL is ignored without any callback.
        if (url == null) return
        try {
            // A URL still in the pending map is not enqueued again until its success or failure
            // has been reported.
            if (isDownloading(url)) return
            if (downloadManager == null) {
                downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
            }
            val fileName = url.extractFileName()
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setTitle(fileName)
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            }
            // enqueue returns the DownloadManager task id; the safe call yields null only if the
            // system service was unavailable.
            val taskId = downloadManager?.enqueue(request)
            trackDownload(url, taskId)
        } catch (e: Exception) {
            notifyFailure(url)
        }
    }

    private fun isDownloading(url: String): Boolean {
        return pendingDownloads?.containsKey(url) == true
    }

    private fun trackDownload(url: String, taskId: Long?) {
        // Without a task id nothing can be matched later, so the failure is reported at once.
        if (taskId == null) {
            notifyFailure(url)
            return
        }
        // The map is created on demand, so downloads work before register or after unregister has
        // set it to null.
        if (pendingDownloads == null) {
            pendingDownloads = ConcurrentHashMap()
        }
        pendingDownloads?.put(url, taskId)
    }

    companion object {

        /**
         * These fields are static and shared between the service's worker thread and the broadcast
         * receiver.
         */
        private var callback: DownloadCallback? = null
        private var receiver: BroadcastReceiver? = null
        private var registered: Boolean? = null

        private const val ACTION_FOO = "com.talriza.chat.action.FOO"

        private const val EXTRA_PARAM1 = "com.talriza.chat.extra.PARAM1"

        // download URL -> DownloadManager task id
        private var pendingDownloads: ConcurrentHashMap<String, Long>? = null

        private fun String.extractFileName(): String {
            val uri = Uri.parse(this)
            // Path separators are replaced so the name stays inside Downloads; a decoded segment
            // "a/b" becomes "a_b".
            val name = (uri.lastPathSegment ?: this).replace('/', '_').replace('\\', '_')
            // Names that are blank, "." or ".." fall back to "download".
            return if (name.isBlank() || name == "." || name == "..") "download" else name
        }

        @JvmStatic
        fun download(context: Context, url: String) {
            val intent = Intent(context, DownloadService::class.java).apply {
                action = ACTION_FOO
                putExtra(EXTRA_PARAM1, url)
            }
            context.startService(intent)
        }

        /**
         * Finds the URL by scanning the map for the first entry whose task id matches.
         */
        private fun onDownloadResult(taskId: Long, path: String) {
            var resultUrl = ""
            pendingDownloads?.let {
                for ((key, value) in it) {
                    if (taskId == value) {
                        resultUrl = key
                        break
                    }
                }
            }
            if (taskId == -1L) {
                notifyFailure(resultUrl)
            } else if (resultUrl != "" && path.isNotEmpty()) {
                notifySuccess(resultUrl, path)
            }
        }

        private fun notifySuccess(url: String, path: String) {
            pendingDownloads?.remove(url)
            callback?.onSuccess(url, path)
        }

        private fun notifyFailure(url: String) {
            pendingDownloads?.remove(url)
            callback?.onFailure(url)
        }

        @JvmStatic
        fun unregister(context: Context?) {
            // Clearing the flag lets a later register call take effect again.
            if (registered != null) registered = null
            if (DownloadService.callback != null) DownloadService.callback = null
            // The receiver must be unregistered with the same context that registered it.
            receiver?.let { context?.unregisterReceiver(it) }
            receiver = null
            // Clearing the map means results for downloads still running are never delivered.
            if (pendingDownloads != null) {
                pendingDownloads?.clear()
                pendingDownloads = null
            }
        }

        @JvmStatic
        fun register(
            context: Context?,
            callback: DownloadCallback?
        ) {
            // While registered, later calls are ignored, even if they pass a different callback.
            if (registered == true) return

            registered = true
            DownloadService.callback = callback
            if (receiver == null) {
                receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        handleIntent(context, intent)
                    }
                }
            }
            // Only ACTION_DOWNLOAD_COMPLETE produces a result; the other two actions reach empty
            // branches in handleIntent.
            val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE).apply {
                addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                addAction(DownloadManager.ACTION_VIEW_DOWNLOADS)
            }
            // With a null context the callback is stored and registered becomes true, but no
            // receiver is registered.
            context?.registerReceiver(receiver, filter)
        }

        private fun handleIntent(context: Context?, intent: Intent?) {
            when (intent?.action) {
                DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                    try {
                        // A null context makes this cast throw, and the empty catch drops the
                        // broadcast without any callback.
                        val manager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        val downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                        // Only a successful task yields a path here. Failed, unfinished or unknown
                        // tasks yield null.
                        val path = queryStatus(manager, downloadID)
                        if (!TextUtils.isEmpty(path)) {
                            onDownloadResult(downloadID, path ?: "")
                        } else {
                            // An id with no local file is reported as a failure if its URL is
                            // still tracked.
                            removeById(downloadID)
                        }
                    } catch (e: Exception) {

                    }
                }
                DownloadManager.ACTION_NOTIFICATION_CLICKED -> {

                }
                DownloadManager.ACTION_VIEW_DOWNLOADS -> {

                }
            }
        }

        private fun removeById(taskId: Long) {
            var resultUrl = ""
            pendingDownloads?.let {
                for ((key, value) in it) {
                    if (taskId == value) {
                        resultUrl = key
                        break
                    }
                }
            }
            if (resultUrl != "") {
                notifyFailure(resultUrl)
            }
        }

        /**
         * Returns the COLUMN_LOCAL_URI string for a successful task, or null if the status is
         * different or there is no row.
         */
        private fun queryStatus(downloadManager: DownloadManager, downloadId: Long): String? {
            Log.d("DownloadService", "Checking download status for id: $downloadId")

            val query = DownloadManager.Query().setFilterById(downloadId)

            var cursor: Cursor? = null
            var localFile: String? = null

            try {
                cursor = downloadManager.query(query)
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS))
                    // 1.setp 检查下载状态
                    // 2.setp 检查下载是否发生错误
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        localFile=cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        Log.d("DownloadService", "File was downloading properly., localFile is $localFile")
                    } else if (status == DownloadManager.STATUS_FAILED) {

                        Log.d("DownloadService", "Download not correct, status [" + status + "] "
                                + "reason [" + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)) + "]")

                        // A failed task is also deleted from DownloadManager's own list.
                        downloadManager.remove(downloadId)
                    } else {
                        Log.d("DownloadService", "Download not correct, status [" + status + "] reason [" + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)) + "]")
                    }
                }
            }
            finally{
                // The cursor is closed even if reading a column throws.
                cursor?.close()
            }

            return localFile
        }
    }

}
