/*
 * Re-shows stored notification records from the OperationMsgManager database when the network
 * changes, and fires timed "rec_" records at their valid start time. updateLoopState hands work to
 * a background executor, where runLoopCheck moves syncState (0 not set, 1 online, 2 offline) under
 * a lock. It starts the timer loop on the first call, then cancels the notifications of the other
 * network mode and re-shows at most one matching record. The timer loop schedules java.util.Timer
 * tasks that post handleRecord onto a HandlerThread. dispatchRecord picks a JSON parser and a
 * display call by msgType and moves the display onto the main thread.
 */
package com.talriza.chat.message

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.webkit.URLUtil
import com.google.gson.reflect.TypeToken
import com.melvirex.sdk.model.NewStylePushMessage
import com.melvirex.sdk.notification.NewStyleNotificationUtil
import com.lannetro.common.me.bean.AfVideoInfo
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.log.LannetroLog
import com.talriza.chat.base.util.JsonUtils
import com.talriza.chat.data.EventReporter
import com.talriza.chat.data.SyncManager
import com.talriza.chat.data.bean.NoticeInfo
import com.talriza.chat.data.bean.NotificationStat
import com.talriza.chat.executor.ExecutorManager
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.room.message.NewStylePushMsgInfo
import com.talriza.chat.room.message.NoticeMsgInfo
import com.talriza.chat.room.message.OperationMsgInfo
import com.talriza.chat.room.message.OperationMsgManager
import com.talriza.chat.room.message.OperationPushMsgInfo
import com.talriza.chat.room.message.PostVideoMsgInfo
import com.talriza.chat.ui.activity.home.bean.OperationMessage
import com.talriza.chat.ui.notification.NotificationMessageHelper
import com.talriza.chat.ui.notification.NotificationUtil
import com.talriza.chat.util2.CommonUtils
import java.lang.reflect.Type
import java.util.Calendar
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger

/**
 * State is touched from the executor, the msgLoopTask thread, Timer threads and the main thread;
 * lock only guards the syncState changes inside runLoopCheck.
 */
@SuppressLint("StaticFieldLeak")
object PushMessageScheduler {

    // 定时器相关
    private var timer: Timer? = null
    /**
     * Created by startMsgLoop and quit by stopMsgLoop; its looper runs every handleRecord call.
     */
    private var handlerThread: HandlerThread? = null
    private var loopHandler: Handler? = null
    /**
     * Counts Timer tasks that are scheduled but have not yet run; the run that brings it to zero
     * stops the loop, and stopMsgLoop resets it.
     */
    private val pendingCount = AtomicInteger(0)
    private val lock = Any()
    // 0：未初始化，1：有网，2：无网
    private var syncState = 0
    /**
     * Lazy main-looper handler used to move display and cancel calls onto the main thread.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Finds this process's name by matching its own pid in the running-process list; returns null
     * if the list is null or holds no match.
     */
    private fun getCurrentProcessName(context: Context): String? {
        val pid = Process.myPid()
        val manager = context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses ?: return null) {
            if (process.pid == pid) {
                return process.processName
            }
        }
        return null
    }

    // ==================== 对外入口 ====================

    /**
     * 网络状态变化时调用，在后台线程中切换同步状态
     * @param networkStatus 当前是否有网
     */
    fun updateLoopState(networkStatus: Boolean) {
        // Runs on a background executor because runLoopCheck sleeps and queries the database.
        ExecutorManager.getInstance().getCachedExecutor().submit(Runnable { runLoopCheck(networkStatus) })
    }

    private fun runLoopCheck(networkStatus: Boolean) {
        val processName = getCurrentProcessName(VshowApplication.getVshowApplication().applicationContext)
        // Only the process whose name equals the package name continues; a null name also returns
        // here.
        if (!TextUtils.equals(processName, VshowApplication.getVshowApplication().applicationContext.packageName)) return
        synchronized(lock) {
            val targetState = if (networkStatus) 1 else 2
            // A repeated report of the same state does nothing, e.g. a second "online" call finds
            // syncState already 1.
            if (syncState == targetState) return
            // Waits 500 ms while holding the lock, so concurrent reports are handled one at a time
            // and the network check below sees the settled state.
            Thread.sleep(500)
            // An "offline" report is dropped if the network is available again after the wait.
            if (!networkStatus && CommonUtils.isNetworkAvailable(VshowApplication.getVshowApplication(), 0)) return
            // First report ever: records the state and starts the timer loop without forcing a
            // restart; a first "online" returns with no dispatch, while a first "offline" falls
            // through to dispatchWifiTasks.
            if (syncState == 0) {
                syncState = if (networkStatus) 1 else 2
                startMsgLoop(false)
                if (syncState == 1) return
            }
            syncState = if (networkStatus) 1 else 2
        }
        // Dispatch runs after the lock is released.
        if (networkStatus) {
            dispatchPendingNetworkTasks()
        } else {
            dispatchWifiTasks()
        }
    }

    /**
     * 网络恢复时调用：取消离线任务的通知，并补发当天的有网任务。
     */
    private fun dispatchPendingNetworkTasks() {
        // Status 3 records with a notifyId count as currently shown here.
        var hasNetworkNotify = false
        val pushList = OperationMsgManager.getDao2().queryByStatus(3)
        if (pushList != null) {
            for (item in pushList) {
                // 取消离线任务的通知并更新状态
                if (item.networkStatus == 0 && item.notifyId != null) {
                    // An offline-mode notification is cancelled and its record set back to status
                    // 1, so a later offline switch can show it again.
                    val savedMsgId = item.notifyId
                    savedMsgId?.let { cancelNotificationOnMain(it) }
                    NotificationMessageHelper.INSTANCE.updateMessageStatus(item.msgId, 1, null, true)
                    continue
                }
                // A deliverable online record that still has a notification blocks the re-show
                // below.
                if (item.networkStatus == 1 && item.notifyId != null && isDeliverable(item)) {
                    hasNetworkNotify = true
                }
            }
        }
        // 已有有网任务的通知在展示，跳过补发
        if (!hasNetworkNotify) {
            // Only the first suitable record in DAO order is dispatched, because of the breaks.
            val localList = OperationMsgManager.getDao2().queryByStatusForReshow(1)
            if (localList != null) {
                for (item in localList) {
                    // Only records whose showData falls on today's calendar date qualify.
                    if (isSameDay(item.showData, System.currentTimeMillis())) {
                        // Per record, an autoHide online record qualifies right away; otherwise it
                        // needs no notifyId and a current valid window. Example: item A, not
                        // autoHide and with a notifyId, is skipped, and item B, autoHide, is
                        // dispatched.
                        if (item.networkStatus == 1 && item.autoHide) {
                            dispatchRecord(item, "network_change")
                            break
                        }
                        if (item.networkStatus == 1 && item.notifyId == null &&
                            isWithinValidWindow(item.validStartTime, item.validEndTime, System.currentTimeMillis())) {
                            dispatchRecord(item, "network_change")
                            break
                        }
                    }
                }
            }
        }

    }

    /**
     * Mirror of dispatchPendingNetworkTasks for the offline switch: it cancels online
     * notifications and shows one offline record.
     */
    private fun dispatchWifiTasks() {
        var hasOfflineNotify = false
        val pushList = OperationMsgManager.getDao2().queryByStatus(3)
        if (pushList != null) {
            for (item in pushList) {
                // Shown online notifications are cancelled and reset to status 1, so a later
                // online switch can re-show them.
                if (item.networkStatus == 1 && item.notifyId != null && isDeliverable(item)) {
                    // 取消有网任务的通知并更新状态
                    val savedMsgId = item.notifyId
                    savedMsgId?.let { cancelNotificationOnMain(it) }
                    NotificationMessageHelper.INSTANCE.updateMessageStatus(item.msgId, 1, null, true)
                    continue
                }
                // An offline notification that is still shown blocks a new offline dispatch.
                if (item.networkStatus == 0 && item.notifyId != null && isDeliverable(item)) {
                    hasOfflineNotify = true
                    continue
                }
            }
        }
        if (!hasOfflineNotify) {
            // Keeps the highest-priority record of each offline kind; ties keep the first one seen
            // because the test is strictly greater.
            var tavItem: OperationMsgInfo? = null
            var videoItem: OperationMsgInfo? = null
            val localList = OperationMsgManager.getDao2().queryByStatus(1)
            if (localList != null) {
                for (item in localList) {
                    // isDeliverable leaves out msgType 4 and 5, so SDK and custom records are
                    // never picked here.
                    if (item.networkStatus == 0 && item.notifyId == null && isDeliverable(item)) {
                        if (isOfflineFunction(item.type)) {
                            if (tavItem == null || item.priority > tavItem.priority) {
                                tavItem = item
                            }
                        } else if (isOfflineVideo(item.type)) {
                            if (videoItem == null || item.priority > videoItem.priority) {
                                videoItem = item
                            }
                        }
                    }
                }
            }
            // offline_function wins over offline_video whatever the priorities; e.g. function
            // priority 2 against video priority 9 still dispatches the function record.
            if (tavItem != null) {
                dispatchRecord(tavItem, "network_change")
            } else if (videoItem != null) {
                dispatchRecord(videoItem, "network_change")
            }
        }
    }

    /**
     * A null or non-positive start or end means no window, so the result is true; otherwise both
     * bounds are inclusive, e.g. start 100, end 200, now 200 gives true.
     */
    private fun isWithinValidWindow(validStartTime: Long?, validEndTime: Long?, now: Long): Boolean {
        val start = validStartTime ?: 0L
        val end = validEndTime ?: 0L
        if (start <= 0 || end <= 0) return true
        return start <= now && end >= now
    }

    /**
     * Compares year, month and day in the default time zone; a null first time gives false.
     */
    private fun isSameDay(timeA: Long?, timeB: Long): Boolean {
        if (timeA == null) return false
        val calA = Calendar.getInstance()
        calA.timeInMillis = timeB
        val yearB = calA.get(Calendar.YEAR)
        val monthB = calA.get(Calendar.MONTH) + 1
        val dayB = calA.get(Calendar.DAY_OF_MONTH)
        calA.timeInMillis = timeA
        return yearB == calA.get(Calendar.YEAR) &&
               monthB == calA.get(Calendar.MONTH) + 1 &&
               dayB == calA.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * msgType 4 (SDK) and 5 (custom) records are not deliverable in the network-switch paths.
     */
    private fun isDeliverable(info: OperationMsgInfo): Boolean {
        return info.msgType != 4 && info.msgType != 5
    }

    /**
     * Type 1 is rebuilt as an OperationMessage and goes through showOperation, which moves to the
     * main thread itself. Types 2 to 5 parse their extra JSON on the calling thread, then display
     * on the main thread, directly if already there. Any other msgType does nothing.
     */
    private fun dispatchRecord(info: OperationMsgInfo, extra: String?) {
        when (info.msgType) {
            1 -> {
                val msg = OperationMessage().fromDbInfo(info)
                showOperation(msg, extra)
            }
            2 -> {
                // A null parse result reaches the display function, which then skips showing.
                val notice = parseNoticeRecord(info.extra)
                if (Looper.getMainLooper().thread == Thread.currentThread()) {
                    showNoticeNotification(notice, info.autoHide, info.showData)
                } else {
                    handler.post { showNoticeNotification(notice, info.autoHide, info.showData) }
                }
            }
            3 -> {
                val post = parsePushRecord(info.extra)
                if (Looper.getMainLooper().thread == Thread.currentThread()) {
                    showPushNotification(post, info.autoHide, info.showData)
                } else {
                    handler.post { showPushNotification(post, info.autoHide, info.showData) }
                }
            }
            4 -> {
                val pushInfo = parseSdkRecord(info.extra)
                if (Looper.getMainLooper().thread == Thread.currentThread()) {
                    pushSdkMessage(pushInfo, info)
                } else {
                    handler.post { pushSdkMessage(pushInfo, info) }
                }
            }
            5 -> {
                val customInfo = parseCustomRecord(info.extra)
                if (Looper.getMainLooper().thread == Thread.currentThread()) {
                    pushCustomMessage(customInfo, info)
                } else {
                    handler.post { pushCustomMessage(customInfo, info) }
                }
            }
        }
    }

    /** msgType=4：直接调用 NewStyleNotificationUtil 显示 */
    private fun pushSdkMessage(pushInfo: OperationPushMsgInfo?, info: OperationMsgInfo) {
        if (pushInfo != null) {
            // 从数据库 body 字段恢复 dataBody
            val dataBodyMap = if (!TextUtils.isEmpty(info.body)) {
                try {
                    JsonUtils.fromJson<Map<String, String>>(info.body, object : TypeToken<Map<String, String>>() {}.type)
                } catch (e: Exception) { null }
            } else null
            // Text, title, image and id come from the database record, while source, stat and
            // origin flag come from the parsed payload.
            NewStyleNotificationUtil.sendCmsNotification(
                VshowApplication.getVshowApplication(),
                info.description,
                info.title,
                info.image,
                dataBodyMap,
                pushInfo.source,
                info.msgId,
                pushInfo.info,
                pushInfo.fromPushSdk,
                info.autoHide,
                info.showData
            )
        }
    }

    /** msgType=5：直接调用 NewStyleNotificationUtil 显示 */
    private fun pushCustomMessage(customInfo: NewStylePushMsgInfo?, info: OperationMsgInfo) {
        if (customInfo != null) {
            // Exceptions from handleStationPush are swallowed, so a failed custom push leaves no
            // trace here.
            try {
                NewStyleNotificationUtil.handleStationPush(
                    VshowApplication.getVshowApplication(),
                    customInfo.newStyleMessage,
                    customInfo.source,
                    customInfo.messageId,
                    customInfo.fromPushSdk,
                    customInfo.info,
                    info.showData
                )
            } catch (e: Exception) {
            }
        }
    }

    /** msgType=3：构建视频通知并显示 */
    private fun showPushNotification(postInfo: PostVideoMsgInfo?, hide: Boolean, showData: Long?) {
        if (postInfo != null) {
            // The stat's extra_2 is set to "network_change" on this path; the extra argument given
            // to dispatchRecord does not reach it.
            postInfo.info.extra_2 = "network_change"
            NotificationUtil.showVideoPostNotificationDetailed(
                VshowApplication.getVshowApplication(),
                postInfo.videoInfo,
                postInfo.source,
                postInfo.messageId,
                postInfo.info,
                postInfo.fromPushSdk,
                postInfo.largeStyle,
                hide,
                showData
            )
        }
    }

    /** msgType=2：构建通知公告并显示 */
    private fun showNoticeNotification(noticeInfo: NoticeMsgInfo?, hide: Boolean, showData: Long?) {
        if (noticeInfo != null) {
            // The tag is skipped when showInfo is null.
            noticeInfo.showInfo?.extra_2 = "network_change"
            NotificationUtil.showNoticeNotificationDetailed(
                VshowApplication.getVshowApplication(),
                noticeInfo.noticeInfo,
                noticeInfo.source,
                noticeInfo.messageId,
                noticeInfo.largeStyle,
                noticeInfo.fromPushSdk,
                noticeInfo.showInfo,
                hide,
                showData
            )
        }
    }

    /**
     * Cancels at once on the main thread, otherwise posts the cancel to the main-looper handler.
     */
    private fun cancelNotificationOnMain(id: Int) {
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            cancelNotification(id)
        } else {
            handler.post { cancelNotification(id) }
        }
    }

    /** 在主线程显示运营消息通知 */
    fun showOperation(message: OperationMessage?, extra: String?) {
        if (message == null) return
        // 已展示过且有通知时，取消旧通知并设为自动隐藏
        val dbInfo = OperationMsgManager.getDao2().findById(message.getId())
        // A record already at status 3 with a notification has that notification cancelled on the
        // calling thread and is re-shown as auto-hide, which also stops the display event from
        // being reported.
        if (dbInfo != null && dbInfo.showStatus == 3 && dbInfo.notifyId != null) {
            message.isAutoHide = true
            dbInfo.notifyId?.let { cancelNotification(it) }
        }
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            showOperationNotification(message, extra)
        } else {
            handler.post { showOperationNotification(message, extra) }
        }
    }

    private fun cancelNotification(id: Int) {
        // The cancel is skipped if the notification service lookup returns null.
        val notificationManager = VshowApplication.getVshowApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancel(id)
    }

    private fun showOperationNotification(message: OperationMessage, extra: String?) {
        // 有效期校验：start ≤ now && end ≥ now
        if (!isWithinValidWindow(
                message.msgValidStartTime,
                message.msgValidEndTime,
                System.currentTimeMillis()
            )) {
            // Messages outside their valid window are dropped without any report.
            return
        }
        // The stat records "1" when an image is set, else "0".
        val largeImage = if (!TextUtils.isEmpty(message.image)) "1" else "0"
        // Data-body entries go in first, so the type, recAlg and recId set below overwrite any
        // body keys with the same names.
        val resKey = HashMap<String, String>()
        if (message.getDataBody() != null) {
            resKey.putAll(message.getDataBody())
        }
        if (message.getType() != null) {
            resKey["type"] = message.getType()
        }
        if (message.getRecAlg() != null) {
            resKey["recAlg"] = message.getRecAlg()
        }
        if (message.getRecId() != null) {
            resKey["recId"] = message.getRecId()
        }
        if (!TextUtils.isEmpty(message.id)) {
            // Ids with the "rec_" prefix get "false", all other non-empty ids get "true".
            resKey["msg_cms_type_hand"] =
                if (message.id.startsWith("rec_")) "false"
                else "true"
        }
        // An empty recId is stored as "" in the stat.
        val stat = NotificationStat(
            message.getType(),
            "0",
            message.getId(),
            largeImage,
            if (!TextUtils.isEmpty(message.getRecId())) message.getRecId() else "",
            message.getRecAlg(),
            resolveStatType(message)
        )
        // video_id comes from the "source" entry of the data body and is null when that key is
        // absent.
        stat.video_id = resKey["source"]
        stat.extra_1 = message.configId
        stat.extra_2 = extra
        stat.displayMode = message.displayMode
        // 自动隐藏的通知不上报展示事件
        if (!message.isAutoHide) {
            // Display event 100059 is reported only for notifications that are not auto-hide.
            EventReporter.reportNotification(100059, stat)
        }

        NotificationUtil.sendNotificationDetailed(
            VshowApplication.getVshowApplication(),
            message.getContent(),
            message.getTitle(),
            message.getImageUrl(),
            resKey,
            "0",
            message.getId(),
            message.isLargeImage(),
            stat,
            false,
            message.isAutoHide, null, 0, message.showDate
        )

    }

    /** 根据 message 字段判断 statType */
    private fun resolveStatType(message: OperationMessage): String {
        // The order of checks decides the result: the type checks run before the "rec_" prefix
        // check, so a "rec_" id with type offline_video gives "7", not "1".
        return when {
            isOfflineFunction(message.getType()) -> "6"
            isOfflineVideo(message.getType()) -> "7"
            message.id != null && message.id.startsWith("rec_") -> "1"
            else -> "3"
        }
    }

    /** 图片预加载 */
    fun preloadImage(item: OperationMessage) {
        // Only URLs that URLUtil accepts as valid are preloaded into Glide.
        if (URLUtil.isValidUrl(item.image)) {
            preloadGlideImage(item.image)
        }
    }

    /**
     * Case-insensitive match; a null type gives false.
     */
    fun isOfflineVideo(type: String?): Boolean {
        return "offline_video".equals(type, ignoreCase = true)
    }

    fun isOfflineFunction(type: String?): Boolean {
        return "offline_function".equals(type, ignoreCase = true)
    }

    private fun preloadGlideImage(url: String?) {
        url?.let {
            val context = VshowApplication.getVshowApplication().applicationContext
            GlideUtil.preload(context, it)
        }
    }

    // ==================== HandlerThread 定时器 ====================

    fun startMsgLoop(forceRestart: Boolean) {
        // Skips the restart only if a Timer exists and the thread is alive. The Timer is created
        // only when a future task is scheduled, so after a scan with nothing in the future a
        // second call rebuilds the thread.
        if (!forceRestart && timer != null && handlerThread?.isAlive == true) {
            return
        }
        // Clears any earlier Timer and thread before a new one is built.
        stopMsgLoop()
        handlerThread = HandlerThread("msgLoopTask").also {
            it.start()
            loopHandler = Handler(it.looper)
        }
        // The first scan runs on the loop thread 500 ms after start.
        loopHandler?.postDelayed({
            scheduleRecommendTimers()
        }, 500)
    }

    fun stopMsgLoop() {
        // Cancelling drops every Timer task not yet run, and pendingCount goes back to 0 to match.
        timer?.cancel()
        timer?.purge()
        timer = null
        // Quitting the looper also discards handleRecord posts still queued on it.
        handlerThread?.quit()
        loopHandler?.removeCallbacksAndMessages(null)
        handlerThread = null
        loopHandler = null
        pendingCount.set(0)
    }

    /** 后台线程扫描 validStartTime，安排定时器 */
    private fun scheduleRecommendTimers() {
        // Scans status 1 records whose id starts with "rec_" and that have a start time.
        val list = OperationMsgManager.getDao2().queryByStatus(1)
        if (list != null) {
            for (info in list) {
                val msgId = info.msgId ?: continue
                if (msgId.startsWith("rec_") && info.validStartTime != null) {
                    // The delay is negative when the start time has passed, e.g. a start 5 s ago
                    // gives -5000.
                    val delay = info.validStartTime!! - System.currentTimeMillis()
                    scheduleTimerTask(msgId, delay)
                }
            }
        }
    }

    private fun scheduleTimerTask(msgId: String, delay: Long) {
        // Past start times are handled at once on the loop thread and are not counted in
        // pendingCount.
        if (delay < 0) {
            loopHandler?.post { handleRecord(msgId) }
            return
        }
        if (timer == null) {
            // Daemon Timer, so its thread does not keep the process alive.
            timer = Timer(true)
        }
        pendingCount.incrementAndGet()
        // Timer.schedule throws IllegalStateException once the Timer is cancelled; such failures
        // are only logged.
        try {
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // The task runs on the Timer thread but posts its work to the loop thread;
                    // once the loop is stopped, loopHandler is null and nothing runs.
                    loopHandler?.post {
                        handleRecord(msgId)
                        pendingCount.decrementAndGet()
                        // The run that brings the count to zero stops the loop, e.g. with three
                        // tasks scheduled, the loop stops after the third one runs.
                        if (pendingCount.get() <= 0) {
                            stopMsgLoop()
                        }
                    }
                }
            }, delay)
        } catch (e: IllegalArgumentException) {
            LannetroLog.logException(e)
        } catch (e: IllegalStateException) {
            LannetroLog.logException(e)
        }
    }

    /**
     * Re-reads the record at fire time, because its status or window may have changed since
     * scheduling; a missing record, a non-"rec_" id, a status other than 1 or a closed window all
     * stop here.
     */
    private fun handleRecord(msgId: String) {
        val info = OperationMsgManager.getDao2().findById(msgId) ?: return
        val recordId = info.msgId
        if (recordId == null || !recordId.startsWith("rec_")) return
        if (info.showStatus != 1) return
        if (!isWithinValidWindow(info.validStartTime, info.validEndTime, System.currentTimeMillis())) return
        // Online records are shown at once, tagged "timer". Offline or unset records instead get
        // showTimes raised and autoHide set, which makes dispatchPendingNetworkTasks prefer them
        // if their networkStatus is 1 and their showData is today.
        if (syncState == 1) {
            dispatchRecord(info, "timer")
        } else {
            // 离线：showTimes+1，设为自动隐藏
            info.showTimes += 1
            info.autoHide = true
            OperationMsgManager.instance.save(info)
        }
    }


    // ==================== 序列化 ====================

    fun toPushRecordJson(notificationInfo: AfVideoInfo, source: String, messageId: String, info: NotificationStat, fromPushSdk: Boolean, largeStyle: Boolean): String =
        JsonUtils.toJson(PostVideoMsgInfo(notificationInfo, source, messageId, info, fromPushSdk, largeStyle))
    /**
     * Each to* function writes the payload that its matching parse* function reads in
     * dispatchRecord; this pair is for msgType 3, and a null json gives null.
     */
    fun parsePushRecord(json: String?): PostVideoMsgInfo? =
        if (json == null) null else JsonUtils.fromJson(json, PostVideoMsgInfo::class.java as Type)


    /**
     * Payload pair for msgType 2 notice records.
     */
    fun toNoticeJson(notificationInfo: NoticeInfo, source: String, messageId: String, largeStyle: Boolean, fromPushSdk: Boolean, showInfo: NotificationStat?): String =
        JsonUtils.toJson(NoticeMsgInfo(notificationInfo, source, messageId, largeStyle, fromPushSdk, showInfo))
    fun parseNoticeRecord(json: String?): NoticeMsgInfo? =
        if (json == null) null else JsonUtils.fromJson(json, NoticeMsgInfo::class.java as Type)


    /**
     * Payload pair for msgType 5 custom records.
     */
    fun toPushJson(newStylePushMessage: NewStylePushMessage, source: String?, messageId: String, fromPushSdk: Boolean, info: NotificationStat?): String =
        JsonUtils.toJson(NewStylePushMsgInfo(newStylePushMessage, source, messageId, fromPushSdk, info))
    fun parseCustomRecord(json: String?): NewStylePushMsgInfo? =
        if (json == null) null else JsonUtils.fromJson(json, NewStylePushMsgInfo::class.java as Type)


    /**
     * Payload pair for msgType 4 SDK records.
     */
    fun toSdkJson(source: String, info: NotificationStat, fromPushSdk: Boolean): String =
        JsonUtils.toJson(OperationPushMsgInfo(source, info, fromPushSdk))
    fun parseSdkRecord(json: String?): OperationPushMsgInfo? =
        if (json == null) null else JsonUtils.fromJson(json, OperationPushMsgInfo::class.java as Type)

    // ==================== 缓存超限裁剪 ====================

    fun trimOverflowAsync(source: String?, largeStyle: Int?) {
        // Trimming runs on the executor only when both arguments are non-null.
        if (source != null && largeStyle != null) {
            ExecutorManager.getInstance().getCachedExecutor().submit(Runnable { trimOverflowRecords(source, largeStyle) })
        }
    }

    private fun trimOverflowRecords(source: String?, someKey: Int?) {
        if (source == null || someKey == null) return
        // Works on status 3 records in the order the DAO returns them.
        val list = OperationMsgManager.getDao2().queryByStatusForTrim(3)
        if (list == null) return
        val count = list.size
        // Trims only when the count has reached the limit, then cancels records and marks them
        // status 6 until fewer than the limit remain. Example: limit 5 and 7 records trims 3,
        // leaving 4.
        if (count < getSyncLimit()) return
        var cancelCount = 0
        for (item in list) {
            item.notifyId?.let { cancelNotificationOnMain(it) }
            item.showStatus = 6
            OperationMsgManager.getDao2().update(item)
            cancelCount++
            if (count - cancelCount < getSyncLimit()) return
        }
    }

    private fun getSyncLimit(): Int {
        // The limit is read from SyncManager on every check, so it can change between iterations.
        return SyncManager.getInstance().getNotificationLimit()
    }

}
