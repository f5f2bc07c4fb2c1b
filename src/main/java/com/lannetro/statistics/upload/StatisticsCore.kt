/*
 * Stores analytics records in a local database and asks a StatisticsUploader to send pending rows,
 * passing a number that names which kind of record changed. The record kinds are app, device, SIM
 * operator, account, key-value item, event and event head. init must run first: it derives
 * deviceId, then on the cache pool writes the app, device and SIM snapshots and releases the
 * setupDone latch, which buildEventRecord waits on before reading those snapshots. Writes go
 * through two lazily created pools: a single-thread io pool for account, item and ordinary event
 * writes, and a cache pool for setup, refreshes and page-type-4 events, which are reported at
 * once. The event number and the log time offset live in the log_statistics_sdk preferences, and
 * event-number writes are debounced through a LogTimeHandler thread.
 */
package com.lannetro.statistics.upload

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.lannetro.prefs.PrefsProvider
import com.lannetro.statistics.db.entity.AccountRecord
import com.lannetro.statistics.db.entity.AppInfo
import com.lannetro.statistics.db.entity.DeviceInfo
import com.lannetro.statistics.db.entity.DeviceInfo2
import com.lannetro.statistics.db.entity.EventRecord
import com.lannetro.statistics.db.entity.EventRecord2
import com.lannetro.statistics.db.entity.NetworkInfo2
import com.lannetro.statistics.db.helper.LogDatabaseManager
import com.lannetro.statistics.network.JsonSerializer
import com.lannetro.statistics.network.NetworkChangeListener
import com.lannetro.statistics.network.ReportRunnable
import com.lannetro.statistics.open.PageTrackable
import com.lannetro.statistics.open.StatisticsEvent
import com.lannetro.statistics.open.StatisticsSdk
import org.peldelin.channel.ChannelReader
import java.io.File
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * StatisticsSdk 的核心实现，负责初始化与会话/设备信息维护。
 */
internal class StatisticsCore {

    /**
     * KEY_EVENT_ID has to match the literal that LogTimeHandler writes, or loadEventId would read
     * a value that is never stored.
     */
    companion object {
        private const val KEY_EVENT_ID = "log_event_id"
        private const val KEY_LOG_TIME_DIFF = "log_time_diff"
    }

    /**
     * Assigned only inside init, so reading it before the first init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceId: String
    /**
     * Null until getSessionId or newSession runs. clearSession sets it to an empty string rather
     * than null, so getSessionId then returns that empty string and starts no new session.
     */
    private var sessionId: String? = null
    /**
     * Set by refreshDeviceInfo on a cache-pool thread and read by buildDeviceInfo on other
     * threads, which is why it is volatile; readers must come after setupDone.await().
     */
    @Volatile
    private lateinit var device: DeviceInfo
    /**
     * Set by saveAppInfo during setup, either to a new record or to the stored one, and read by
     * buildDeviceInfo and refreshApp.
     */
    @Volatile
    private lateinit var app: AppInfo
    /**
     * Counted down exactly once, in a finally block, so a setup step that throws still releases
     * threads blocked in buildDeviceInfo; a latch cannot be reset, so a later init does not arm it
     * again.
     */
    private val setupDone = CountDownLatch(1)
    /**
     * The value "none" is the one case in which onNetTypeChanged skips its session refresh and
     * report.
     */
    private var netType: String = ""
    /**
     * Created by the first setEventId and dropped by release; the next setEventId then starts a
     * fresh HandlerThread.
     */
    private var ioHandler: Handler? = null

    /**
     * Runs the periodic ReportRunnable scheduled in init on one background thread.
     */
    private val timerService by lazy { Executors.newSingleThreadScheduledExecutor() }
    /**
     * Makes init run its body once; release sets it back to false so init can run again.
     */
    private val started = AtomicBoolean(false)
    private val dbObserver by lazy { StatisticsUploader() }
    private var cacheExecutor: ThreadPoolExecutor? = null
    private var ioExecutor: ThreadPoolExecutor? = null
    @Volatile
    private var simInfo: NetworkInfo2? = null
    private val pageCacheUtil by lazy { PageTracker() }

    private var networkMonitor: NetworkChangeListener? = null
    /**
     * Loaded lazily by eventIdCounter from preferences. setEventId persists values but does not
     * update this in-memory counter.
     */
    private var logEventId: AtomicLong? = null
    /**
     * Filled by buildDeviceInfo from the first stored account and not reassigned anywhere else in
     * this class; refreshUserInfo re-sends only this account.
     */
    private var currentUser: AccountRecord? = null

    /**
     * With 42 stored under log_event_id, the first access creates an AtomicLong at 42 and every
     * later access returns that same instance.
     */
    val eventIdCounter: AtomicLong
        get() {
            if (logEventId == null) {
                logEventId = AtomicLong(loadEventId())
            }
            return logEventId!!
        }

    /**
     * The first call creates the id and records a local_session_start event. That event has
     * pageType 4, so it is built on the cache pool and reported immediately.
     */
    fun getSessionId(): String? {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString()
            startSession()
        }
        return sessionId
    }

    /**
     * Two core threads, at most five, 20 s keep-alive, daemon threads. Because the
     * LinkedBlockingQueue is unbounded, ThreadPoolExecutor only adds threads beyond the core when
     * the queue rejects a task, so no more than two threads actually run.
     */
    private fun getCacheExecutor(): ThreadPoolExecutor? {
        if (cacheExecutor == null) {
            cacheExecutor = ThreadPoolExecutor(2, 5, 20, TimeUnit.SECONDS, LinkedBlockingQueue(), ThreadFactory { r -> Thread(r, "StatisticsSdk-cache").apply { isDaemon = true } })
        }
        return cacheExecutor
    }

    /**
     * One core thread with an unbounded queue, so tasks submitted here run one at a time in
     * submission order; for example, a saveUser followed by a deleteUser for the same id always
     * executes in that order.
     */
    private fun getIoExecutor(): ThreadPoolExecutor? {
        if (ioExecutor == null) {
            ioExecutor = ThreadPoolExecutor(1, 2, 10, TimeUnit.SECONDS, LinkedBlockingQueue(), ThreadFactory { r -> Thread(r, "StatisticsSdk-io").apply { isDaemon = true } })
        }
        return ioExecutor
    }

    fun getNetType(): String = netType

    /**
     * 初始化上下文、数据库及周期性上报任务。
     */
    fun init(context: Context, currentVersionName: String) {
        // compareAndSet lets only the first caller through until release resets started; repeated
        // calls return without doing anything.
        if (started.compareAndSet(false, true)) {
            val applicationContext = context.applicationContext
            // A null or empty result makes getDeviceIdOrRandom hash a random UUID instead, so
            // deviceId then differs on every init.
            val androidId = Settings.System.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            deviceId = getDeviceIdOrRandom(androidId)
            // The database must be initialised before any DAO access, including the setup task
            // submitted below.
            LogDatabaseManager.getInstance().init(context)
            val packageName = context.packageName
            netType = InetUtil.getNetworkType(context)
            // The database reads and writes run on the cache pool so init never blocks the caller;
            // app, device and simInfo stay unset until this task finishes, and buildEventRecord
            // waits for it before reading them.
            getCacheExecutor()?.execute {
                try {
                    saveAppInfo(packageName, context, currentVersionName)
                    refreshDeviceInfo(context)
                    refreshSimInfo(context)
                } finally {
                    setupDone.countDown()
                }
                val pid = Process.myPid()
                // Stamps stored events with the pid of this process, the same value
                // buildEventRecord puts in pid for new events.
                LogDatabaseManager.getInstance().getDatabase().eventDao().updateProcessId(pid)
                // Runs after the latch is released and after the pid update, so the uploader is
                // asked to handle the app, device, network, item and user kinds only once the
                // setup rows exist.
                refreshSession()
            }
            val observer = networkMonitor
            // Registration happens only when no listener is held and on API 21 or later. release
            // unregisters the listener but keeps the reference, so a later init finds it non-null
            // and does not register again.
            if (observer == null && Build.VERSION.SDK_INT >= 21) {
                networkMonitor = NetworkChangeListener()
                networkMonitor?.register(context)
            }
            // The first report runs at once (delay 0). Each later report starts 60 s after the
            // previous run finishes, because this is a fixed delay rather than a fixed rate.
            timerService.scheduleWithFixedDelay(ReportRunnable(0, true), 0, 60, TimeUnit.SECONDS)
        }
    }

    fun release() {
        if (Build.VERSION.SDK_INT >= 21) {
            networkMonitor?.unregister()
        }
        val handler = ioHandler
        // Looper.quit discards messages still in the queue, so an event-number write from
        // setEventId that is still waiting out its 500 ms delay is not persisted.
        handler?.looper?.quit()
        handler?.removeCallbacksAndMessages(null)
        ioHandler = null
        // After this, init can run again, and it recomputes deviceId and re-runs the setup task.
        started.compareAndSet(true, false)
    }

    /**
     * 保存用户信息。
     */
    fun saveUser(userInfo: AccountRecord) {
        // A missing eventNum is assigned when the task runs, not when it is submitted. uploadState
        // 0 marks the row as pending, and 64 is the value every account write passes to the
        // uploader.
        getIoExecutor()?.submit {
            if (userInfo.eventNum == null) {
                userInfo.eventNum = StatisticsSdk.INSTANCE.nextEventNum()
            }
            userInfo.setUploadState(0)
            val userAccountDao = LogDatabaseManager.getInstance().getDatabase().recordDao()
            userAccountDao.insertAll(listOf(userInfo))
            dbObserver.uploadPending(64)
        }
    }

    /**
     * 删除用户信息。
     */
    fun deleteUser(userId: String) {
        // Deletion goes through the same single io thread as the account writes, so it cannot
        // overtake a save submitted earlier.
        getIoExecutor()?.submit {
            LogDatabaseManager.getInstance().getDatabase().recordDao().deleteByKey(userId)
            dbObserver.uploadPending(64)
        }
    }

    /**
     * 根据用户标识查询用户信息。
     */
    fun findUser(userId: String): AccountRecord? {
        // Runs on the caller's thread, unlike the writes, so it may not yet see a save that is
        // still queued on the io pool.
        val userAccountDao = LogDatabaseManager.getInstance().getDatabase().recordDao()
        return userAccountDao?.findByKey(userId)
    }

    /**
     * 查询所有用户信息。
     */
    fun queryAllUsers(): List<AccountRecord>? {
        // Also called from buildDeviceInfo on pool threads to pick the cached current user.
        val userAccountDao = LogDatabaseManager.getInstance().getDatabase().recordDao()
        return userAccountDao?.findAll()
    }

    /**
     * 保存自定义键值对数据。
     */
    fun saveItem(itemInfo: EventRecord2) {
        // Inserted exactly as given: unlike updateItem, no eventNum or uploadState is set here. 32
        // is the value item writes pass to the uploader.
        getIoExecutor()?.submit {
            LogDatabaseManager.getInstance().getDatabase().itemDao().insertAll(listOf(itemInfo))
            dbObserver.uploadPending(32)
        }
    }

    /**
     * 查询自定义键值对数据。
     */
    fun queryItems(key: String): List<EventRecord2> {
        // Synchronous read on the caller's thread; item writes queued on the io pool may not be
        // visible yet.
        return LogDatabaseManager.getInstance().getDatabase().itemDao().findByKey(key)
    }

    /**
     * 保存埋点事件。
     */
    fun saveEvent(eventInfo: StatisticsEvent) {
        // pageType 4 events go to the cache pool and are reported immediately, using the row's
        // uploadState (4, set in buildEventRecord). Every other event goes to the single io thread
        // and only notifies the uploader with 4.
        if (eventInfo.pageType == 4) {
            getCacheExecutor()?.submit {
                val recordEvent = buildEventRecord(eventInfo)
                LogDatabaseManager.getInstance().getDatabase().eventDao().insertEvents(listOf(recordEvent))
                ReportRunnable(recordEvent.uploadState).run()
            }
        } else {
            getIoExecutor()?.submit {
                val recordEvent = buildEventRecord(eventInfo)
                LogDatabaseManager.getInstance().getDatabase().eventDao().insertEvents(listOf(recordEvent))
                dbObserver.uploadPending(4)
            }
        }
    }

    /**
     * 更新用户信息。
     */
    fun updateUser(userInfo: AccountRecord) {
        // Does the same as saveUser, step for step.
        getIoExecutor()?.submit {
            if (userInfo.eventNum == null) {
                userInfo.eventNum = StatisticsSdk.INSTANCE.nextEventNum()
            }
            userInfo.setUploadState(0)
            val userAccountDao = LogDatabaseManager.getInstance().getDatabase().recordDao()
            userAccountDao.insertAll(listOf(userInfo))
            dbObserver.uploadPending(64)
        }
    }

    /**
     * 更新自定义键值对数据。
     */
    fun updateItem(itemInfo: EventRecord2) {
        getIoExecutor()?.submit {
            if (itemInfo.eventNum == null) {
                itemInfo.eventNum = StatisticsSdk.INSTANCE.nextEventNum()
            }
            itemInfo.setUploadState(0)
            val itemDao = LogDatabaseManager.getInstance().getDatabase().itemDao()
            itemDao.insertAll(listOf(itemInfo))
            dbObserver.uploadPending(32)
        }
    }

    /**
     * 保存或更新用户信息。
     */
    fun saveUserInfo(userId: String, accountType: String?, registrationType: String?, visitorAssociation: String?) {
        // A new AccountRecord is written on each call, with null optional fields stored as empty
        // strings. No eventNum is assigned here, unlike saveUser.
        getIoExecutor()?.submit {
            val userInfo = AccountRecord(true)
            userInfo.accountId = userId
            userInfo.accountType = accountType ?: ""
            userInfo.registrationType = registrationType ?: ""
            userInfo.visitorAssociation = visitorAssociation ?: ""
            userInfo.setUploadState(0)
            val userAccountDao = LogDatabaseManager.getInstance().getDatabase().recordDao()
            userAccountDao.insertAll(listOf(userInfo))
            dbObserver.uploadPending(64)
        }
    }

    /**
     * 绑定访客。
     */
    fun bindVisitor(userId: String, visitorAccountAssociation: String) {
        // Keeps the account and registration types of the stored record for userId, or empty
        // strings when none exists, and replaces only the visitor association.
        getIoExecutor()?.submit {
            val userAccountDao = LogDatabaseManager.getInstance().getDatabase().recordDao()
            val userInfo = userAccountDao.findByKey(userId)
            val newUserInfo = AccountRecord(true)
            newUserInfo.accountId = userId
            newUserInfo.accountType = userInfo?.accountType ?: ""
            newUserInfo.registrationType = userInfo?.registrationType ?: ""
            newUserInfo.visitorAssociation = visitorAccountAssociation
            newUserInfo.setUploadState(0)
            LogDatabaseManager.getInstance().getDatabase().recordDao().insertAll(listOf(newUserInfo))
            dbObserver.uploadPending(64)
        }
    }

    /**
     * 清空用户信息。
     */
    fun clearUser() {
        // Writes a record whose fields are all empty instead of deleting rows, so the cleared
        // state is itself queued for upload.
        getIoExecutor()?.submit {
            val newUserInfo = AccountRecord(true)
            newUserInfo.accountId = ""
            newUserInfo.accountType = ""
            newUserInfo.registrationType = ""
            newUserInfo.visitorAssociation = ""
            newUserInfo.setUploadState(0)
            val userAccountDao = LogDatabaseManager.getInstance().getDatabase().recordDao()
            userAccountDao.insertAll(listOf(newUserInfo))
            dbObserver.uploadPending(64)
        }
    }

    /**
     * 刷新缓存。
     */
    fun flushCache() {
        // Runs ReportRunnable on a pool thread rather than the caller's, so this call returns at
        // once.
        getCacheExecutor()?.submit { ReportRunnable(0).run() }
    }

    /**
     * 网络状态变化回调。
     */
    fun onNetTypeChanged(netType: String) {
        // The change is computed on the caller's thread before the task is queued. For example,
        // going from wifi to none updates netType but skips the refresh; going from none to wifi
        // refreshes the session kinds and reports.
        val change = this.netType != netType
        if (change) {
            this.netType = netType
        }
        getCacheExecutor()?.submit {
            if (change && netType != "none") {
                refreshSession()
                ReportRunnable(0).run()
            }
        }
    }

    /**
     * 设置日志时间差。
     */
    fun setLogTimeDiff(l: Long) {
        // With 0 stored and l = 1500, the difference is above 1000, so the offset is saved and
        // every kind is re-queued. With l = 800, the difference is not above 1000 and nothing
        // changes.
        val diff = getDeviceIdAndLogTime()
        if (diff != l && kotlin.math.abs(diff - l) > 1000) {
            val sp = PrefsProvider.getPreferences("log_statistics_sdk")
            sp.edit().putLong(KEY_LOG_TIME_DIFF, l).apply()
            refreshAll()
        }
    }

    /**
     * Each refresh re-inserts a copy of the latest row of its kind with uploadState 0, so that
     * kind is sent again. Each one catches its own exceptions, so a failure in one kind does not
     * stop the rest.
     */
    private fun refreshAll() {
        getCacheExecutor()?.execute {
            refreshApp()
            refreshDevice()
            refreshSim()
            refreshUserInfo()
            refreshItems()
        }
    }

    /**
     * Copies the key and value of the latest item for each key into new records and notifies the
     * uploader once, and only when at least one item was copied.
     */
    private fun refreshItems() {
        try {
            val mItemDao = LogDatabaseManager.getInstance().getDatabase().itemDao()
            val items = mItemDao.findLatestPerKey()
            val newItems: MutableList<EventRecord2> = ArrayList()
            if (items != null) {
                for (mItemInfo in items) {
                    if (mItemInfo == null) {
                        continue
                    }
                    val newMItem = EventRecord2(true)
                    newMItem.key = mItemInfo.key
                    newMItem.value = mItemInfo.value
                    newMItem.setUploadState(0)
                    newItems.add(newMItem)
                }
            }
            if (newItems.isNotEmpty()) {
                mItemDao.insertAll(newItems)
                dbObserver.uploadPending(32)
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Does nothing until buildDeviceInfo has cached a current user with a non-null accountId.
     */
    private fun refreshUserInfo() {
        try {
            val user = currentUser
            if (user != null) {
                val accountId = user.accountId ?: return
                val userAccountDao = LogDatabaseManager.getInstance().getDatabase().recordDao()
                val accountRecord = userAccountDao.findByKey(accountId)
                if (accountRecord != null) {
                    val newAccountRecord = AccountRecord(true)
                    newAccountRecord.accountId = accountRecord.accountId
                    newAccountRecord.accountType = accountRecord.accountType
                    newAccountRecord.registrationType = accountRecord.registrationType
                    newAccountRecord.visitorAssociation = accountRecord.visitorAssociation
                    newAccountRecord.setUploadState(0)
                    userAccountDao.insertAll(listOf(newAccountRecord))
                    dbObserver.uploadPending(64)
                }
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Only ispCode is carried over into the new network row.
     */
    private fun refreshSim() {
        try {
            val notworkDao = LogDatabaseManager.getInstance().getDatabase().geoDao()
            val mNetworkInfo = notworkDao.getLatestGeo()
            if (mNetworkInfo != null) {
                val newNetworkInfo = NetworkInfo2(true)
                newNetworkInfo.ispCode = mNetworkInfo.ispCode
                newNetworkInfo.uploadState = 0
                notworkDao.insertGeos(listOf(newNetworkInfo))
                dbObserver.uploadPending(8)
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Re-inserts the latest device row's fields as a new row with uploadState 0 and notifies the
     * uploader with 2.
     */
    private fun refreshDevice() {
        try {
            val deviceDao = LogDatabaseManager.getInstance().getDatabase().sessionDao()
            val mDeviceInfo = deviceDao.findLatest()
            if (mDeviceInfo != null) {
                val newDeviceInfo = DeviceInfo(true)
                newDeviceInfo.deviceId = mDeviceInfo.deviceId
                newDeviceInfo.category = mDeviceInfo.category
                newDeviceInfo.mobileBrandName = mDeviceInfo.mobileBrandName
                newDeviceInfo.mobileModelName = mDeviceInfo.mobileModelName
                newDeviceInfo.operatingSystem = mDeviceInfo.operatingSystem
                newDeviceInfo.operatingSystemVersion = mDeviceInfo.operatingSystemVersion
                newDeviceInfo.advertisingId = mDeviceInfo.advertisingId
                newDeviceInfo.language = mDeviceInfo.language
                newDeviceInfo.isLimitedAdTracking = mDeviceInfo.isLimitedAdTracking
                newDeviceInfo.isLimitedNotifications = mDeviceInfo.isLimitedNotifications
                newDeviceInfo.isLimitedDropzone = mDeviceInfo.isLimitedDropzone
                newDeviceInfo.uploadState = 0
                deviceDao.insert(listOf(newDeviceInfo))
                dbObserver.uploadPending(2)
            }
        } catch (ignore: Exception) {
        }
    }

    private fun refreshApp() {
        try {
            val appDao = LogDatabaseManager.getInstance().getDatabase().appDao()
            // If app has not been assigned yet, reading it throws; the catch below swallows that,
            // so the refresh is skipped.
            val mAppInfo = appDao.findLatestByAppId(app.uniqueId)
            if (mAppInfo != null) {
                val newMAppInfo = AppInfo(true)
                newMAppInfo.uniqueId = mAppInfo.uniqueId
                newMAppInfo.currentVersionName = mAppInfo.currentVersionName
                newMAppInfo.firstVersionName = mAppInfo.firstVersionName
                newMAppInfo.previousVersionName = mAppInfo.previousVersionName
                newMAppInfo.currentInstallSource = mAppInfo.currentInstallSource
                newMAppInfo.firstInstallSource = mAppInfo.firstInstallSource
                newMAppInfo.previousInstallSource = mAppInfo.previousInstallSource
                newMAppInfo.platform = mAppInfo.platform
                newMAppInfo.uploadState = 0
                appDao.insert(listOf(newMAppInfo))
                dbObserver.uploadPending(1)
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * 开启新的会话。
     */
    fun newSession() {
        // Unlike getSessionId, this always replaces the id and records a new session-start event.
        sessionId = UUID.randomUUID().toString()
        startSession()
    }

    /**
     * 清空当前会话标识。
     */
    fun clearSession() {
        // Sets the id to an empty string rather than null, so getSessionId does not create a new
        // session afterwards.
        sessionId = ""
    }

    /**
     * 异步刷新设备信息。
     */
    fun refreshDeviceInfoAsync(context: Context) {
        getCacheExecutor()?.execute { refreshDeviceInfo(context) }
    }

    /**
     * Runs on pool threads. Through buildDeviceInfo it can block on setupDone until init's setup
     * task has finished.
     */
    private fun buildEventRecord(event: StatisticsEvent): EventRecord {
        val recordEvent = EventRecord()
        recordEvent.deviceId = event.deviceId
        recordEvent.sessionId = event.sessionId
        recordEvent.eventNum = event.eventNum
        recordEvent.eventDate = event.eventDate?.toLong()
        recordEvent.eventTimestamp = event.eventTimestamp
        recordEvent.eventPreviousTimestamp = event.previousTimestamp?.toLong()
        recordEvent.eventName = event.eventName
        recordEvent.eventSource = event.eventSource
        // Missing page anchors are filled from the SDK at the moment the record is built, and the
        // caller's event object is mutated by this.
        if (event.eventAnchors == null) {
            event.eventAnchors = HashMap()
        }
        event.eventAnchors?.let { anchors ->
            if (!anchors.containsKey("page_id")) {
                anchors["page_id"] = StatisticsSdk.INSTANCE.getCurrentPageId()
            }
            if (!anchors.containsKey("previous_page_id")) {
                anchors["previous_page_id"] = StatisticsSdk.INSTANCE.getStoredValue(null)
            }
        }
        recordEvent.eventAnchors = LogEncoder.JsonUtils.toJson(event.eventAnchors)
        recordEvent.eventObjectId = LogEncoder.JsonUtils.toJson(event.eventObjectId)
        recordEvent.eventParams = LogEncoder.JsonUtils.toJson(event.eventParams)
        recordEvent.eventResultSet = LogEncoder.JsonUtils.toJson(event.eventResultSet)
        recordEvent.eventReferrer = LogEncoder.JsonUtils.toJson(event.eventRecommender)
        recordEvent.netType = event.netType
        // pageType 4 and 5 keep matching upload states; every other page type gets 0.
        when (event.pageType) {
            4 -> recordEvent.uploadState = 4
            5 -> recordEvent.uploadState = 5
            else -> recordEvent.uploadState = 0
        }
        val pid = Process.myPid()
        recordEvent.pid = pid
        // size holds the encoded length of this record, which the uploader adds up per batch.
        val encodeId = encodeRecord(recordEvent)
        recordEvent.size = encodeId
        // Heads are deduplicated by the md5 of their JSON, so events with the same device, user,
        // app and SIM values share one head row. Only a new head is inserted, and it notifies the
        // uploader with 16.
        val head = buildDeviceInfo()
        val sessionDao = LogDatabaseManager.getInstance().getDatabase().headDao()
        val headByKey = sessionDao.getHeadByKey(head.md5 ?: "")
        if (headByKey != null) {
            recordEvent.headId = headByKey.id
        } else {
            recordEvent.headId = LogDatabaseManager.getInstance().getDatabase().headDao().insertHead(head)
            dbObserver.uploadPending(16)
        }
        return recordEvent
    }

    private fun encodeRecord(record: EventRecord): Long {
        // Returns the serialized length of the record's encoded form, widened to Long.
        return LogEncoder.JsonUtils.encode(record).serializedSize.toLong()
    }

    private fun buildDeviceInfo(): DeviceInfo2 {
        val head = DeviceInfo2()
        // The current user is looked up before the latch wait, so the database query does not
        // depend on setup having finished.
        if (currentUser == null) {
            val users = queryAllUsers()
            if (users != null && users.isNotEmpty()) {
                currentUser = users[0]
            }
        }
        // Blocks until init's setup task has counted down, because device and app are lateinit and
        // are assigned only by that task.
        setupDone.await()
        head.deviceId = device.deviceId
        head.userId = currentUser?.accountId
        head.brand = device.mobileBrandName
        head.model = device.mobileModelName
        head.osVersion = device.operatingSystemVersion
        head.systemLanguage = device.language
        head.platform = app.platform
        head.appVersion = app.currentVersionName
        head.channel = app.currentInstallSource
        head.spcode = simInfo?.ispCode
        head.gaid = device.advertisingId
        // If the serializer returns null, the md5 of an empty string becomes the dedup key.
        val json = JsonSerializer.instance.toJson(head) ?: ""
        head.md5 = md5(json)
        return head
    }

    /**
     * pageType 4 sends the event through the cache pool and an immediate report rather than
     * through the io queue.
     */
    private fun startSession() {
        val event = StatisticsEvent()
        event.eventName = "local_session_start"
        val anchors = HashMap<String, String?>()
        anchors["page_id"] = StatisticsSdk.INSTANCE.getCurrentPageId()
        anchors["previous_page_id"] = StatisticsSdk.INSTANCE.getStoredValue(null)
        event.eventAnchors = anchors
        event.pageType = 4
        saveEvent(event)
    }

    /**
     * 页面启动回调。
     */
    fun onPageStart(pageTrackable: PageTrackable) {
        pageCacheUtil.onPageStart(pageTrackable)
    }

    /**
     * 页面停止回调。
     */
    fun onPageEnd(pageTrackable: PageTrackable) {
        pageCacheUtil.onPageStop(pageTrackable)
    }

    /**
     * Returns the 32-character lowercase hex form of the digest, or the input itself if hashing
     * throws.
     */
    private fun md5(s: String): String {
        return try {
            val algorithm = MessageDigest.getInstance("MD5")
            algorithm.update(s.toByteArray(Charset.forName("UTF-8")))
            val messageDigest = algorithm.digest()
            // BigInteger drops leading zero digits. A digest whose first byte is 0x0a gives 31 hex
            // characters, so the loop below prepends one "0" to restore 32.
            val hex = BigInteger(1, messageDigest).toString(16)
            val formatted = if (hex.length < 32) {
                var stringBuilder = ""
                for (i in 0 until 32 - hex.length) {
                    stringBuilder = "0$stringBuilder"
                }
                stringBuilder + hex
            } else {
                hex
            }
            formatted
        } catch (e: Exception) {
            e.printStackTrace()
            s
        }
    }

    private fun isTablet(context: Context): Boolean {
        // Counts as a tablet when the screen size class is large or extra large.
        return (context.resources.configuration.screenLayout and android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Writes a new device row only when there is none, or when the notification, overlay, storage
     * or language values differ from the latest row; otherwise the latest row is reused as is.
     * Example: when the language changes from en to fr, a row is written with the same brand,
     * model and category but language fr.
     */
    private fun refreshDeviceInfo(context: Context) {
        val existed = LogDatabaseManager.getInstance().getDatabase().sessionDao().findLatest()
        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        val notificationsValue = if (notificationsEnabled) 1L else 0L
        // Below API 23 the overlay permission is treated as granted, because
        // Settings.canDrawOverlays exists only from API 23.
        val dropzoneValue = if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context)) 1L else 0L
        val locale = if (Build.VERSION.SDK_INT >= 24) {
            context.resources.configuration.locales.get(0)
        } else {
            context.resources.configuration.locale
        }
        val language = locale.language
        val storageValue = if (ContextCompat.checkSelfPermission(context, (Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED) 1L else 0L
        if (existed == null || existed.isLimitedNotifications == null || notificationsValue != existed.isLimitedNotifications || existed.isLimitedDropzone == null || dropzoneValue != existed.isLimitedDropzone || existed.language != language || existed.isLimitedStorage == null || storageValue != existed.isLimitedStorage) {
            val deviceInfo = DeviceInfo(true)
            deviceInfo.deviceId = deviceId
            deviceInfo.category = existed?.category ?: if (isTablet(context)) "T" else "M"
            deviceInfo.mobileBrandName = existed?.mobileBrandName ?: Build.BRAND
            deviceInfo.mobileModelName = existed?.mobileModelName ?: Build.MODEL
            deviceInfo.operatingSystem = existed?.operatingSystem ?: "Android"
            deviceInfo.operatingSystemVersion = existed?.operatingSystemVersion ?: Build.VERSION.RELEASE
            deviceInfo.language = language
            deviceInfo.isLimitedNotifications = notificationsValue
            deviceInfo.isLimitedDropzone = dropzoneValue
            deviceInfo.isLimitedStorage = storageValue
            deviceInfo.uploadState = 0
            // device is assigned before the advertising id lookup, so a waiter released by the
            // latch would still see the later-filled advertisingId only on the second assignment;
            // both assignments happen before countDown.
            device = deviceInfo
            LogDatabaseManager.getInstance().getDatabase().sessionDao().insert(listOf(deviceInfo))
            dbObserver.uploadPending(2)
            val androidId = Settings.System.getString(context.applicationContext.contentResolver, "android_id")
            // The AdvertisingIdClient lookup blocks, which is one reason this runs on a pool
            // thread rather than the caller's.
            val advertisingId = getAdvertisingId(context.applicationContext, androidId)
            LogDatabaseManager.getInstance().getDatabase().sessionDao().updateAdvertisingId(advertisingId)
            dbObserver.uploadPending(2)
            deviceInfo.advertisingId = advertisingId
            device = deviceInfo
        } else {
            device = existed
            return
        }
    }

    /**
     * Any failure of the advertising id lookup falls back to the android id passed in.
     */
    private fun getAdvertisingId(context: Context, androidId: String): String {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            return info.id
        } catch (e: Exception) {
        }
        return androidId
    }

    private fun getDeviceIdOrRandom(androidId: String?): String {
        // A null or empty id, or one equal to the listed constant, is replaced by the hash of a
        // random UUID.
        return if (!TextUtils.isEmpty(androidId) && androidId != "9774d56d682e549c") {
            md5(androidId!!)
        } else {
            md5(UUID.randomUUID().toString())
        }
    }

    /**
     * Handles three cases: first run (a new record with first equal to current), a version change,
     * and an unchanged version (the stored record is reused and nothing is written). Example:
     * stored current 1.0 and now 1.1 gives first kept, previous 1.0 and current 1.1.
     */
    private fun saveAppInfo(packageName: String, context: Context, currentVersionName: String) {
        var channel: String? = null
        val local = LogDatabaseManager.getInstance().getDatabase().appDao().findLatestByAppId(packageName)
        val applicationContext: Context
        if (local == null) {
            applicationContext = context.applicationContext
            val packageCodePath = applicationContext.packageCodePath
            // The channel is read from the installed package file, and the SDK's configured
            // channel is used when that returns null.
            channel = ChannelReader.readValue(File(packageCodePath), "channel")
            if (channel == null) {
                channel = StatisticsSdk.INSTANCE.getChannel()
            }
            app = AppInfo(true)
            app!!.uniqueId = packageName
            app!!.firstVersionName = currentVersionName
            app!!.currentVersionName = currentVersionName
            app!!.firstInstallSource = channel
            app!!.currentInstallSource = channel
            app!!.platform = "Android"
            app!!.previousVersionName = null
            app!!.previousInstallSource = null
            app!!.uploadState = 0
            LogDatabaseManager.getInstance().getDatabase().appDao().insert(listOf(app!!))
            dbObserver.uploadPending(1)
        } else if (local.currentVersionName != currentVersionName) {
            applicationContext = context.applicationContext
            val packageCodePath = applicationContext.packageCodePath
            channel = ChannelReader.readValue(File(packageCodePath), "channel")
            if (channel == null) {
                channel = StatisticsSdk.INSTANCE.getChannel()
            }
            app = AppInfo(true)
            app!!.uniqueId = packageName
            app!!.firstVersionName = local.firstVersionName
            app!!.currentVersionName = currentVersionName
            app!!.firstInstallSource = local.firstInstallSource
            app!!.currentInstallSource = channel
            app!!.platform = local.platform
            app!!.previousVersionName = local.currentVersionName
            app!!.previousInstallSource = local.currentInstallSource
            app!!.uploadState = 0
            LogDatabaseManager.getInstance().getDatabase().appDao().insert(listOf(app!!))
            dbObserver.uploadPending(1)
        } else {
            app = local
        }
    }

    /**
     * spcode stays empty when there is no context, no TelephonyManager or no SIM operator. A new
     * network row is written only when the operator differs from the latest stored one.
     */
    private fun refreshSimInfo(context: Context?) {
        var spcode = ""
        val manager = context?.getSystemService(Context.TELEPHONY_SERVICE)
        if (manager is TelephonyManager) {
            val simOperator = manager.simOperator
            if (!TextUtils.isEmpty(simOperator)) {
                spcode = simOperator
            }
        }
        val mNetworkInfo = LogDatabaseManager.getInstance().getDatabase().geoDao().getLatestGeo()
        if (mNetworkInfo != null && mNetworkInfo.ispCode == spcode) {
            simInfo = mNetworkInfo
        } else {
            val newNetworkInfo = NetworkInfo2(true)
            newNetworkInfo.ispCode = spcode
            simInfo = newNetworkInfo
            newNetworkInfo.uploadState = 0
            LogDatabaseManager.getInstance().getDatabase().geoDao().insertGeos(listOf(newNetworkInfo))
            dbObserver.uploadPending(8)
        }
    }

    /**
     * Returns the stored log time offset, or 0 when it was never set.
     */
    fun getDeviceIdAndLogTime(): Long {
        val sp = PrefsProvider.getPreferences("log_statistics_sdk")
        return sp.getLong(KEY_LOG_TIME_DIFF, 0)
    }

    private fun loadEventId(): Long {
        val sp = PrefsProvider.getPreferences("log_statistics_sdk")
        return sp.getLong(KEY_EVENT_ID, 0)
    }

    /**
     * 事件编号更新。
     */
    fun setEventId(l: Long) {
        // Debounces writes: pending messages are removed and the new one is delayed 500 ms. Calls
        // with 5, 6 and 7 within 100 ms therefore persist only 7.
        if (ioHandler == null) {
            val ht = HandlerThread("StatisticsSdk-io-sp")
            ht.start()
            ioHandler = LogTimeHandler(ht, ht.looper)
        }
        val handler = ioHandler
        if (handler != null) {
            handler.removeMessages(10)
            val message = handler.obtainMessage(10, l)
            handler.sendMessageDelayed(message, 500)
        }
    }

    /**
     * 通知观察者处理应用、设备、网络、自定义数据与用户信息的待上报数据。
     */
    fun refreshSession() {
        // 107 equals 1 + 2 + 8 + 32 + 64, the values passed separately by the app, device,
        // network, item and account writes. The event (4) and head (16) values are not included.
        dbObserver.uploadPending(107)
    }

    val currentPageId: String?
        get() = pageCacheUtil.getCurrentPageId()

    fun getPreviousPageId(pageId: String?): String? {
        return pageCacheUtil.getPreviousPageId(pageId)
    }
}
