/*
 * Keeps per-upload progress in UserPreferences as one JSON map stored under the upload id. The map
 * holds a result-bytes entry per file, keyed by an MD5 of session id and name, and counters keyed
 * "logFailed_<name>_<chunkIndex>". recordChunkCount increments a counter and recordChunkBytes
 * stores bytes while keeping the counter; both first hand matching stored events to
 * removeUploadEvents. getFailedLogCount sums the counters, and collectFailedLogs turns them into a
 * JSON list, clearing the records when a T_POST_RESULTS item has id "0". Separately, upload events
 * (type 100113, state 5) are tagged with the process id so abortStaleUploads can report uploads
 * left by another process as failures.
 */
package com.talriza.chat.message

import android.os.Process
import com.google.gson.reflect.TypeToken
import com.lannetro.common.video.AfUploadVideoInfo
import com.lannetro.common.video.CameraEffectTypeId
import com.talriza.chat.base.app.ParamKey
import com.talriza.chat.base.util.DeviceUtils
import com.talriza.chat.base.util.JsonUtils
import com.talriza.chat.data.EventReporter
import com.talriza.chat.data.UploadVideoManager
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.executor.ExecutorManager
import com.talriza.chat.net.UseOkHttp
import com.talriza.chat.room.event.EventUploader
import com.talriza.chat.util2.UserPreferences

/**
 * 上传跟踪器,保存上传时的各种记录
 */
object UploadTracker {

    /**
     * Marks counter keys; getFailedLogCount and collectFailedLogs select entries by this prefix.
     */
    private const val PREFIX_FAILED_LOG = "logFailed_"
    /**
     * Reads back the value recordChunkBytes stored for this file; returns 0 when either argument
     * or the upload id is null, nothing is stored, or the key is absent.
     */
    fun getUploadedBytes(uploadVideoInfo: AfUploadVideoInfo?, info: AfUploadVideoInfo.FileUploadInfo?): Long {
        if (info == null || uploadVideoInfo == null) return 0

        var jsonObject: HashMap<String, Long>?
        val valueString = uploadVideoInfo.uploadId?.let { UserPreferences.getInstance().getString(it, null) }

        jsonObject = if (valueString.isNullOrEmpty()) {
            hashMapOf()
        }else{
            JsonUtils.fromJson(valueString, object : TypeToken<HashMap<String?, Long?>?>(){}.type)
        }

        return jsonObject?.get(uploadBytesResultKey(info)) ?: 0

    }

    /**
     * Sums end minus start over comma-separated parts as parsed by DeviceUtils.parseRangeValues;
     * if two parts parse to [0,100] and [200,300], the total is 200.
     */
    private fun parseRangeLength(range: String?): Long {
        var totalBytes: Long = 0
        if (range != null) {
            if (range.contains(",")) {
                val parts = range.split(",").toTypedArray()
                for (part in parts) {
                    val startAndEnd = DeviceUtils.parseRangeValues(part)
                    // Parts whose start is not below their end, or whose end is not positive, add
                    // nothing.
                    if (startAndEnd[0] < startAndEnd[1] && startAndEnd[1] > 0) {
                        totalBytes += (startAndEnd[1] - startAndEnd[0])
                    }
                }
            } else {
                val startAndEnd = DeviceUtils.parseRangeValues(range)
                // A single range gets none of those checks, so the result is exactly end minus
                // start as parsed.
                totalBytes = (startAndEnd[1] - startAndEnd[0])
            }
        }
        return totalBytes
    }


    /**
     * Stores resultBytes under the file's MD5-based key and rewrites the chunk counter with its
     * current value (0 if absent), so the counter key exists without being incremented.
     */
    fun recordChunkBytes(uploadVideoInfo: AfUploadVideoInfo?, info: AfUploadVideoInfo.FileUploadInfo?, resultBytes:Long){
        // Runs before the null check; it does nothing itself when either argument is null.
        removeUploadEvents(uploadVideoInfo,info)
        if (info == null) return
        var index: Long = 0

        uploadVideoInfo?.uploadId?.let { uploadId ->
            if (info.range.isNullOrEmpty()) {
                index = 0
            } else {
                val totalBytes = parseRangeLength(info.range)
                // 计算 chunks 数量
                index = totalBytes / 524288 + if (totalBytes % 524288 > 0) 1 else 0
            }
            var jsonObject: HashMap<String, Long>?
            val valueString = UserPreferences.getInstance().getString(uploadId, null)

            jsonObject = if (valueString.isNullOrEmpty()) {
                hashMapOf()
            }else{
                JsonUtils.fromJson(valueString, object : TypeToken<HashMap<String?, Long?>?>(){}.type)
            }

            // If the stored string fails to parse into a map, nothing is written back.
            jsonObject?.apply {
                // Counter keys use the plain file name, unlike the result key, which hashes
                // session id and name.
                val count = this[logFailedKeyByName(info,index)] ?: 0
                this.put(uploadBytesResultKey(info),resultBytes)
                this.put(logFailedKeyByName(info,index),count)
                // The whole map is rewritten under the upload id, so entries for other files are
                // kept.
                UserPreferences.getInstance().putString2(uploadId, JsonUtils.toJson(this))
            }
        }

    }

    /**
     * Same index and map handling as recordChunkBytes, but adds one to the counter; the first call
     * for an index stores 1.
     */
    fun recordChunkCount(uploadVideoInfo: AfUploadVideoInfo?, info: AfUploadVideoInfo.FileUploadInfo?) {
        removeUploadEvents(uploadVideoInfo,info)
        if (info == null) return

        var index: Long = 0

        uploadVideoInfo?.uploadId?.let { uploadId ->
            if (info.range.isNullOrEmpty()) {
                index = 0
            } else {
                val totalBytes = parseRangeLength(info.range)
                // 计算 chunks 数量
                index = totalBytes / 524288 + if (totalBytes % 524288 > 0) 1 else 0
            }
            var jsonObject: HashMap<String, Long>?
            val valueString = UserPreferences.getInstance().getString(uploadId, null)
            jsonObject = if (valueString.isNullOrEmpty()) {
                hashMapOf()
            }else{
                JsonUtils.fromJson(valueString, object : TypeToken<HashMap<String?, Long?>?>(){}.type)
            }
            jsonObject?.apply {
                val count = this[logFailedKeyByName(info,index)] ?: 0
                this.put(logFailedKeyByName(info,index),count+1)
                UserPreferences.getInstance().putString2(uploadId, JsonUtils.toJson(this))
            }
        }
    }

    /**
     * Entries are typed Int because the readers parse the map with Int values.
     */
    private fun isFailedLogEntry(entry: MutableMap.MutableEntry<String, Int>): Boolean {
        return entry.key.startsWith(PREFIX_FAILED_LOG)
    }

    private fun uploadBytesResultKey(fileUploadInfo: AfUploadVideoInfo.FileUploadInfo):String{
        return "resultBytes_${uploadFileKey(fileUploadInfo)}"
    }

    private fun key(fileUploadInfo: AfUploadVideoInfo.FileUploadInfo,chunks: Long):String{
        return PREFIX_FAILED_LOG + uploadFileKey(fileUploadInfo)+"_$chunks"
    }
    private fun logFailedKeyByName(fileUploadInfo: AfUploadVideoInfo.FileUploadInfo,chunks: Long):String{
        return PREFIX_FAILED_LOG + fileUploadInfo.name +"_$chunks"
    }
    /**
     * Hashes "sessionId_name" with UseOkHttp.getStringMD5, so the same name in different sessions
     * gets different keys.
     */
    private fun uploadFileKey(fileUploadInfo: AfUploadVideoInfo.FileUploadInfo):String{
        return UseOkHttp.getStringMD5("${fileUploadInfo.sessionId}_${fileUploadInfo.name}")
    }

    /**
     * Adds up every counter in the map under id, skipping result-bytes entries by prefix; counters
     * 1 and 3 give 4. Returns 0 for a null id or no stored map.
     */
    fun getFailedLogCount(id: String?): Int {
        if (id == null) return 0
        var jsonObject: HashMap<String, Int>?
        val valueString = UserPreferences.getInstance().getString(id, null)
        jsonObject = if (valueString.isNullOrEmpty()) {
            hashMapOf()
        }else{
            // The map written with Long values is read back here with Int values.
            JsonUtils.fromJson(valueString, object : TypeToken<HashMap<String?, Int?>?>(){}.type)
        }
        var failedCount = 0
        jsonObject?.apply {
            for (entry in entries) {
                // 选择以 PREFIX_FAILED_LOG 开头的键
                if (isFailedLogEntry(entry)) {
                    failedCount += entry.value
                }
            }
        }
        return failedCount
    }

    /**
     * Starts from the itemTypes JSON list (empty when null or empty) and appends one
     * CameraEffectTypeId per counter, then returns the whole list as JSON. A key
     * "logFailed_a.mp4_3" with value 2 becomes item_type "a.mp4_3" and item_id "2".
     */
    fun collectFailedLogs(id: String?, itemTypes: String?): String  {
        if (id == null) return ""
        val mapEffect: ArrayList<CameraEffectTypeId> = if (itemTypes.isNullOrEmpty()) {
            arrayListOf()
        }else{
            JsonUtils.fromJson(itemTypes, object : TypeToken<ArrayList<CameraEffectTypeId>?>(){}.type)
        }

        // 获取保存的 JSON 字符串
        val valueString = UserPreferences.getInstance().getString(id, null)
        val jsonObject: HashMap<String, Int>? = if (valueString.isNullOrEmpty()) {
            hashMapOf()
        }else{
            JsonUtils.fromJson(valueString, object : TypeToken<HashMap<String?, Int?>?>(){}.type)
        }
        jsonObject?.apply {
            for (entry in entries) {
                // 选择以 PREFIX_FAILED_LOG 开头的键
                if (isFailedLogEntry(entry)) {
                    val partsCoun = CameraEffectTypeId().apply {
                        item_type = entry.key.replace(PREFIX_FAILED_LOG,"")
                        item_id = entry.value.toString()
                    }
                    mapEffect.add(partsCoun)
                }
            }
        }

        // The scan covers items from itemTypes as well as counters; on a match the stored records
        // are cleared, but the returned JSON still contains everything collected.
        var rangeZero = false
        for (item in mapEffect){
            if (item.item_type == ParamKey.T_POST_RESULTS.name &&
                item.item_id == "0"){
                rangeZero = true
                break
            }
        }
        if (rangeZero){
            clearUploadRecords(id)
        }

        return JsonUtils.toJson(mapEffect)
    }

    /**
     * Removes both the progress map and the separate failed-times counter for this id.
     */
    private fun clearUploadRecords(id: String){
        UserPreferences.getInstance().removeVshowKey(id)
        UserPreferences.getInstance().removeVshowKey("failed_times_$id")
    }

    /**
     * Returns the count from before the increment: the first call returns 0 and stores 1.
     */
    fun incrementFailedTimes(id: String?): Int {
        if (id == null) return 0
        val failedTimes = UserPreferences.getInstance().getVshowInt("failed_times_$id", 0)
        UserPreferences.getInstance().setVshowInt("failed_times_$id", failedTimes + 1)
        return failedTimes
    }

    /**
     * Does nothing when the info or its upload id is null.
     */
    fun clearUpload(uploadVideoInfo: AfUploadVideoInfo?) {
        uploadVideoInfo?.uploadId?.apply {
            clearUploadRecords(this)
        }
    }


    /**
     * The database query and write run on the cached executor, off the calling thread; null
     * arguments are ignored.
     */
    fun reportUploadEventAsync(
        uploadVideoInfo: AfUploadVideoInfo?,
        fileUploadInfo: AfUploadVideoInfo.FileUploadInfo?
    ) {
        if (uploadVideoInfo != null && fileUploadInfo != null) {
            ExecutorManager.getInstance().cachedExecutor.submit(
                DeferredReportTask(uploadVideoInfo, fileUploadInfo)
            )
        }
    }

    private class DeferredReportTask(
        private val uploadInfo: AfUploadVideoInfo,
        private val fileUploadInfo: AfUploadVideoInfo.FileUploadInfo
    ) : Runnable {
        override fun run() {
            reportUploadEvent(uploadInfo, fileUploadInfo)
        }
    }

    /**
     * 将上传事件写入数据库，方便上报
     */
    private fun reportUploadEvent(
        uploadVideoInfo: AfUploadVideoInfo?,
        fileUploadInfo: AfUploadVideoInfo.FileUploadInfo?
    ) {
        // Finds events with the same upload id, md5 and path; those tagged with this process id
        // get buffer_count raised by one and are saved through insertList. When none match, a
        // fresh event is reported with both counts set to 1.
        if (uploadVideoInfo != null && fileUploadInfo != null) {
            // 5 为上传状态，100113 为上传事件
            val filter = EventUploader.getInstance().queryByFilter(
                5,
                100113,
                uploadVideoInfo.uploadId,
                fileUploadInfo.md5,
                fileUploadInfo.path
            )
            val needUpdate: MutableList<Event1Min> = mutableListOf()
            filter?.let {
                for (event in filter) {
                    // The process id tag separates this run's events from ones left behind by an
                    // earlier process.
                    if (event.video_id == Process.myPid().toString()) {
                        event.buffer_count++
                        needUpdate.add(event)
                    }
                }
            }
            if (needUpdate.isEmpty()) {
                val eventPost = EventReporter.getInstance().createEvent(100113)
                eventPost.apply {
                    uploadState = 5
                    data = uploadVideoInfo.uploadId
                    activity_id = fileUploadInfo.md5
                    music_id = fileUploadInfo.path
                    counter = 1
                    buffer_count = 1
                    video_id = Process.myPid().toString()
                    extra = EventReporter.getInstance().sessionId
                    // The full upload info is serialized here so that abortStaleUploads can
                    // rebuild it later.
                    extra_2 = JsonUtils.toJson(uploadVideoInfo)
                }
                EventUploader.getInstance().report(eventPost)
            }else{
                EventUploader.getInstance().insertList(needUpdate)
            }
        }
    }


    /**
     * Uses the same filter as reportUploadEvent and passes every matching event to
     * EventUploader.updateList.
     */
    private fun removeUploadEvents(
        uploadVideoInfo: AfUploadVideoInfo?,
        fileUploadInfo: AfUploadVideoInfo.FileUploadInfo?
    ) {
        if (uploadVideoInfo != null && fileUploadInfo != null) {
            val filter = EventUploader.getInstance().queryByFilter(
                5,
                100113,
                uploadVideoInfo.uploadId,
                fileUploadInfo.md5,
                fileUploadInfo.path
            )
            filter?.let {
                EventUploader.getInstance().updateList(it)
            }
        }
    }

    /**
     * For each state-5 upload event tagged with another process id, deletes the event and, if its
     * extra_2 parses, records an upload failure whose message carries both ids, such as "abort
     * PID:1234:5678".
     */
    fun abortStaleUploads() {
        val filter = EventUploader.getInstance().queryRange(
            5,
            100113
        )
        filter?.let {
            for (event in filter) {
                if (event.video_id != Process.myPid().toString()) {
                    val uploadVideoInfo: AfUploadVideoInfo? = JsonUtils.fromJson(
                        event.extra_2,
                        AfUploadVideoInfo::class.java
                    )
                    // Deletion happens before parsing is checked, so an event whose extra_2 does
                    // not parse is still removed.
                    EventUploader.getInstance().deleteEvent(event)
                    if (uploadVideoInfo != null) {
                        UploadVideoManager.getInstance().recordUploadFailure(
                            uploadVideoInfo,
                            5,
                            "abort PID:${event.video_id}:${Process.myPid()}"
                        )
                    }
                }
            }
        }
    }

}
