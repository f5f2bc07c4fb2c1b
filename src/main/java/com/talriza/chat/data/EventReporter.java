/*
 * Builds analytics records for app, playback, notification, network and download activity, and
 * routes them to several sinks. Event1Min records go to EventUploader through dispatchEvent, or to
 * sendEvent when a caller asks for immediate sending. The For-you and notification paths build
 * StatisticsEvent maps for StatisticsSdk, and some playback paths also log Firebase and AppsFlyer
 * events. Download speed samples collect in the shared static speedQueue; view reports read them
 * back for averages and CDN IPs, and flush() drains them, groups them by network type and
 * summarises them as event 100134. A lazily built singleton owns a 60-second periodic
 * LogUploadTask, a main-thread Handler that debounces extra upload runs, and a session id whose
 * counters are reset under stateLock.
 */
package com.talriza.chat.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.common.utils.CommonUtil;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.base.log.Logger2;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.data.bean.SpeedInfo;
import com.talriza.chat.data.cdnstats.CdnEventListener;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.data.count.FirebaseReportHelper;
import com.talriza.chat.data.count.LogUploadTask;
import com.talriza.chat.events.UserIdRefreshEvent;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.cache.CacheFiles;
import com.talriza.chat.cache.CacheManager;
import com.talriza.chat.cache.CacheRequest;
import com.talriza.chat.message.UploadTracker;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.room.event.EventUploader;
import com.talriza.chat.ui.activity.home.bean.PermanentNotification;
import com.talriza.chat.utils.AdIdHelper;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.util2.DateUtil;

import java.io.File;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import okhttp3.Headers;
import okhttp3.Response;

/**
 * 数据上报
 */
public class EventReporter implements Logger2 {
    /**
     * Guards session reset so that the session id and both counters change together.
     */
    private static final Object stateLock = new Object();
    /**
     * Serialises refreshNetworkState runs, which clear() submits to a cached executor and which
     * may therefore overlap.
     */
    private static final Object refreshLock = new Object();
    public static String reportTag;
    /**
     * Page id that updateState compares against; it is read from any thread through
     * getCurrentPageId, hence volatile.
     */
    private static volatile int currentPageId = 0;
    private static volatile int previousPageId = 0;
    /**
     * Periodic upload job; it is null under monkey runs, and both flushEvents and runUpload check
     * for that before using it.
     */
    private final LogUploadTask countTask;
    /**
     * Download speed samples shared by every static report path. The queue is created on the first
     * addSpeedSample, so readers treat null as empty. Being a ConcurrentLinkedQueue, it lets
     * readers iterate while download threads add.
     */
    private static AbstractQueue<SpeedInfo> speedQueue;
    /**
     * Key that, together with currentPageId, decides whether updateState keeps the incoming
     * PageLogData.
     */
    private static String expectedKey;
    /**
     * Last PageLogData accepted by updateState, which may be null.
     */
    private static PageLogData lastEvent = null;
    /**
     * Most recent accepted data whose pageId is 29, and below the one whose pageId is 49; unlike
     * lastEvent, these survive later data for other pages.
     */
    private static PageLogData page29Event = null;
    private static PageLogData page49Event = null;
    private static long lastSampleTime = 0;
    private static long sampleStartTime = 0;
    private static long sampleDuration = 0;
    /**
     * True when the last reportPlayWithUri channel was anything other than "4", including null.
     */
    private static boolean isNonFourSource;
    /**
     * Future of the last tracked upload submission; runUpload checks it so that tracked runs do
     * not pile up.
     */
    private static Future<?> uploadFuture;
    private static volatile LinkedList<Integer> pendingIds;

    /**
     * Under monkey runs no scheduler is started and countTask stays null. Otherwise the
     * constructor records the starting network type for refreshNetworkState and starts a dedicated
     * single thread. That thread runs countTask first after 60 seconds and then 60 seconds after
     * each run ends; because the delay is fixed, a slow upload pushes the next one back.
     */
    private EventReporter() {
        if (MonkeyUtils.isMonkey()) {
            countTask = null;
            return;
        }

        networkType = NetworkUtils.getNetworkType(VshowApplication.getInstance());
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        countTask = new LogUploadTask("");
        scheduledExecutorService.scheduleWithFixedDelay(countTask, 60, 60, TimeUnit.SECONDS);
    }

    /**
     * Marks the task with source type 3 before the debounced run, so the next upload it performs
     * carries that source. Nothing happens under monkey or when countTask was never created.
     */
    public void flushEvents() {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        if (countTask != null) {
            countTask.setSourceType(3);
            scheduleFlush();
        }
    }

    /**
     * Returns the instance from the holder class, which the JVM initialises once on first access;
     * the constructor therefore runs on whichever thread calls this first.
     */
    public static EventReporter getInstance() {
        return EventReporter.SingletonHolder.instance;
    }

    public static int getCurrentPageId() {
        return currentPageId;
    }

    public static int getPreviousPageId() {
        return previousPageId;
    }

    public static LinkedList<Integer> getPendingIds() {
        return pendingIds;
    }

    public static void reportEvent(int action) {
        reportEventWithType(action, null);
    }

    public static void reportEventWithType(int action, String key) {
        setState(action, key, null);
    }

    public static void setState(int action, String key, PageLogData data) {
    }

    /**
     * Keeps data only when action matches currentPageId and key matches expectedKey;
     * TextUtils.equals treats two nulls as equal. Data for page 29 or 49 is also kept in its own
     * slot. lastEvent is overwritten on every matching call, so a matching call with null data
     * clears lastEvent but leaves the page slots.
     */
    public static void updateState(int action, String key, PageLogData data) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }

        if ((action == currentPageId) && TextUtils.equals(key, expectedKey)) {
            // The pageId is compared as its string form, so any value that prints as "29" matches.
            if (data != null && "29".equals(String.valueOf(data.pageId))) {
                page29Event = data;
            } else if (data != null && "49".equals(String.valueOf(data.pageId))) {
                page49Event = data;
            }

            lastEvent = data;
        }
    }

    public static void reportEventDefault(int event) {
        reportEventWithPage(event, null);
    }

    /**
     * Event 100041 is tagged "first" only on the first call of the day. The flag is cleared right
     * here, so later 100041 events, and fillPlayFields, which reads the same flag, no longer see
     * it.
     */
    public static void reportEventWithPage(int event, StatPage page) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEventWithPage(event, false, page);
        if (event == 100041 && AppPreferences.getInstance().isFirstLaunchToday()) {
            report.item_type = "first";
            AppPreferences.getInstance().clearFirstLaunchToday();
        }
        dispatchEvent(report);
    }

    public static void reportEventWithItem(int event, String item_type, String item_id) {
        reportEventFull(event, item_type, item_id, null, false, null, null, null, null, null);
    }

    public static void reportEventWithExtra(int event, String item_type, String item_id, String extra1, boolean needImmediateSend) {
        reportEventFull(event, item_type, item_id, extra1, needImmediateSend, null, null, null, null, null);
    }

    public static void reportEventWithVideo(int event, String item_type, String item_id, String extra1, boolean needImmediateSend, String data) {
        reportEventFull(event, item_type, item_id, extra1, needImmediateSend, data, null, null, null, null);
    }

    public static void reportEventDetailed(int event, String item_type, String item_id, String extra1, boolean needImmediateSend, String video_id, String activity_id, String duet_id, String music_id) {
        reportEventFull(event, item_type, item_id, extra1, needImmediateSend, video_id, activity_id, duet_id, music_id, null);
    }

    /**
     * Central builder for the item and video overloads above. Each string argument overwrites its
     * field only when non-empty, so null and "" leave the field as Event1Min created it.
     * needImmediateSend routes the report to sendEvent instead of the queued dispatchEvent path.
     */
    public static void reportEventFull(int event, String item_type, String item_id, String extra1, boolean needImmediateSend, String video_id, String activity_id, String duet_id, String music_id, StatPage page) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEventWithPage(event, false, page);

        if (!TextUtils.isEmpty(item_type)) {
            report.item_type = item_type;
        }
        if (!TextUtils.isEmpty(item_id)) {
            report.item_id = item_id;
        }
        if (!TextUtils.isEmpty(video_id)) {
            report.video_id = video_id;
        }
        if (!TextUtils.isEmpty(extra1)) {
            report.extra_1 = extra1;
        }
        if (!TextUtils.isEmpty(activity_id)) {
            report.activity_id = activity_id;
        }
        if (!TextUtils.isEmpty(music_id)) {
            report.music_id = music_id;
        }
        if (!TextUtils.isEmpty(duet_id)) {
            report.duet_id = duet_id;
        }

        if (needImmediateSend) {
            EventReporter.getInstance().sendEvent(report);
        } else {
            dispatchEvent(report);
        }
    }

    /**
     * Follows the same empty-string rule as reportEventFull, but without a page, an extra or an
     * immediate-send option.
     */
    public static void reportEventIds(int event, String video_id, String activity_id, String music_id, String duet_id, String item_id) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, false);

        if (!TextUtils.isEmpty(video_id)) {
            report.video_id = video_id;
        }
        if (!TextUtils.isEmpty(activity_id)) {
            report.activity_id = activity_id;
        }
        if (!TextUtils.isEmpty(music_id)) {
            report.music_id = music_id;
        }
        if (!TextUtils.isEmpty(duet_id)) {
            report.duet_id = duet_id;
        }
        if (!TextUtils.isEmpty(item_id)) {
            report.item_id = item_id;
        }

        dispatchEvent(report);
    }

    /**
     * A null videoInfo still produces an event carrying only the event code and any item_id.
     */
    public static void reportVideoEvent(int event, AfVideoInfo videoInfo, String item_id) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }

        Event1Min report = newEvent(event, false);

        if (videoInfo != null) {
            report.video_id = videoInfo.vid;
            report.alg = videoInfo.getRecommendAlgorithm();
            report.rec_id = videoInfo.getRecommendId();
            report.scene = videoInfo.scene;
        }
        if (!TextUtils.isEmpty(item_id)) {
            report.item_id = item_id;
        }

        dispatchEvent(report);
    }

    /**
     * notificationStat must be non-null, because both reportNotificationCore and the code below
     * dereference it. The StatisticsSdk record is produced before the monkey check, so monkey runs
     * still record it. The Event1Min always goes to sendEvent, never to dispatchEvent.
     */
    public static void reportNotification(int event, NotificationStat notificationStat) {

        reportNotificationCore(event, notificationStat);

        if (MonkeyUtils.isMonkey()) {
            return;
        }

        Event1Min report = newEvent(event, false);

        String notify_msg_type = notificationStat.notify_msg_type;
        if (!TextUtils.isEmpty(notify_msg_type)) {
            report.notify_msg_type = notify_msg_type;
        }
        String item_type = notificationStat.item_type;
        if (!TextUtils.isEmpty(item_type)) {
            report.item_type = item_type;
        }
        String item_id = notificationStat.item_id;
        if (!TextUtils.isEmpty(item_id)) {
            report.item_id = item_id;
        }

        String activity_id = notificationStat.activity_id;
        if (!TextUtils.isEmpty(activity_id)) {
            report.activity_id = activity_id;
        }

        String recId = notificationStat.recId;
        if (!TextUtils.isEmpty(recId)) {
            report.rec_id = recId;
        }

        String alg = notificationStat.alg;
        if (!TextUtils.isEmpty(alg)) {
            report.alg = alg;
        }
        String data = notificationStat.data;
        if (!TextUtils.isEmpty(data)) {
            report.data = data;
            // When DeviceUtils.containsString matches data against "8", "9" or "10", the
            // notify_msg_type copied above is replaced with web_icon_badges.
            if (DeviceUtils.containsString(data,
                    new String[]{"8", "9", "10"})) {
                report.notify_msg_type = "web_icon_badges";
            }
        }

        // For event 100059, scene records whether the app may post notifications: "0" when
        // enabled, "1" when disabled.
        if (event == 100059) {
            report.scene = VshowApplication.getInstance().areNotificationsEnabled() ? "0" : "1";
        }
        String video_id = notificationStat.video_id;
        if (!TextUtils.isEmpty(video_id)) {
            report.video_id = video_id;
        }

        // These three fields are copied even when null, so a null in the stat clears whatever the
        // new event held.
        report.banner_id = notificationStat.banner_id;
        report.extra_2 = notificationStat.extra_2;
        report.extra_1 = notificationStat.extra_1;
        EventReporter.getInstance().sendEvent(report);
    }

    /**
     * Rejects an empty messageId but only a null messageSource, so an empty source string is still
     * reported.
     */
    public static void reportClickNotification(String messageId,String messageSource) {

        if (TextUtils.isEmpty(messageId) || messageSource == null) {
            return;
        }
        reportNotificationMessage(messageId, messageSource, "click_notification");
    }
    public static void reportImpressionNotification(String messageId, String messageSource) {

        if (TextUtils.isEmpty(messageId) || messageSource == null) {
            return;
        }
        reportNotificationMessage(messageId,messageSource,"impression_notification");
    }

    /**
     * Builds a page-type 4 StatisticsSdk event, with the source in the event params and the id in
     * the object-id map. No monkey check is made on this path.
     */
    public static void reportNotificationMessage(String messageId,String messageSource,String eventName) {

        StatisticsEvent data = new StatisticsEvent();
        data.setPageType(4);
        data.setEventName(eventName);

        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("message_source",messageSource);
        data.setEventParams(eventParams);


        HashMap<String, String> eventObjectId = new HashMap<>();
        eventObjectId.put("message_id", messageId);
        data.setEventObjectId(eventObjectId);

        StatisticsSdk.INSTANCE.add(data);
    }



    /**
     * Maps three notification codes to StatisticsSdk names: 100059 to received, 100003 to click
     * and 100002 to impression. Any other code leaves the name unset, yet the event is still
     * added. The stat's item_id is reported as message_source and its activity_id as message_id.
     */
    protected static void reportNotificationCore(int event, NotificationStat notificationStat) {
        StatisticsEvent data = new StatisticsEvent();
        data.setPageType(4);
        if (event == 100059) {
            data.setEventName("local_notification_received");
        } else if (event == 100003) {
            data.setEventName("click_notification");
        } else if (event == 100002) {
            data.setEventName("impression_notification");
        }

        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("message_source",notificationStat.item_id);
        data.setEventParams(eventParams);


        HashMap<String, String> eventObjectId = new HashMap<>();
        eventObjectId.put("message_id", notificationStat.activity_id);
        data.setEventObjectId(eventObjectId);

        StatisticsSdk.INSTANCE.add(data);

    }

    /**
     * A null notification is replaced by an empty one whose type is defaultType, so the getters
     * below still run and the type is still reported.
     */
    public static void reportPermanentNotification(int code, PermanentNotification notification, String defaultType) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(code, false);
        PermanentNotification v = notification;
        if (v == null) {
            v = new PermanentNotification();
            v.type = defaultType;
        }
        LannetroLog.logDebugWithPrefix("permanent", "stat " + code + " " + v);
        report.notify_msg_type = v.getType();
        report.item_id = v.getId();
        report.rec_id = v.getRecId();
        report.alg = v.getRecAlg();
        report.video_id = v.getVideoId();
        report.activity_id = v.getActivityId();
        report.music_id = v.getMusicId();
        report.duet_id = v.getDuetId();
        report.data = v.getDataId();

        // extra_1 is "0" for a permanent notification and "1" otherwise.
        report.extra_1 = v.permanent ? "0" : "1";

        // Event 100125 records notification permission the same way as 100059: "0" when enabled,
        // "1" when disabled.
        if (code == 100125) {
            report.scene = VshowApplication.getInstance().areNotificationsEnabled() ? "0" : "1";
        }

        EventReporter.getInstance().sendEvent(report);
    }

    public void reportPlay(int eventCode, String videoFrom, String vid, String date) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        reportPlayWithUri(eventCode, videoFrom, vid, date, null);
    }

    public void reportPlayStub(int eventCode, String videoFrom, String vid, String date) {

    }

    /**
     * Stops AppStatisticsHelper tracking, stores the channel on the application object and builds
     * the event on the calling thread. The event is then filled on the default executor, so the
     * preference and unread-count reads in fillPlayFields happen off the caller's thread. After
     * the handoff this method does not touch the report again.
     */
    public void reportPlayWithUri(int eventCode, String channel, String videoFrom, String vid, Uri uri) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        onPlayStop();
        VshowApplication.getInstance().channel = channel;
        isNonFourSource = !"4".equals(channel);
        Event1Min report = newEvent(eventCode, false);
        ExecutorManager.getInstance().getDefaultExecutor().submit(() -> {
            EventReporter.this.fillPlayFields(channel, report, videoFrom, vid, uri);
        });

    }

    /**
     * The channel decides where ids land. With channel "1", vid becomes item_id and the uri is not
     * used. With any other channel, vid becomes activity_id, and item_id takes the deep-link
     * target of the uri for channel "2" or the uri text cut to 255 characters for "3" and "11".
     */
    private void fillPlayFields(String channel, Event1Min reportEntity, String videoFrom, String vid, Uri uri) {
        if (!TextUtils.isEmpty(channel)) {
            reportEntity.item_type = channel;
        }
        if (!TextUtils.isEmpty(videoFrom)) {
            reportEntity.notify_msg_type = videoFrom;
        }
        if (!TextUtils.isEmpty(vid)) {
            if (!TextUtils.isEmpty(channel) && "1".equals(channel)) {
                reportEntity.item_id = vid;
            } else {
                reportEntity.activity_id = vid;
            }
        }
        String vidTmp = uri == null? "" : uri.toString();
        if (!TextUtils.isEmpty(vidTmp)) {
            if ("2".equals(channel)) {
                reportEntity.item_id = DeviceUtils.getDeepLinkTarget(vidTmp);
            } else if ("3".equals(channel) || "11".equals(channel)) {
                // Example: a 300-character uri is stored as its first 255 characters, while one of
                // 200 characters is stored whole.
                reportEntity.item_id = vidTmp.length() > 255 ? vidTmp.substring(0, 255) : vidTmp;
            }
        }

        if (AppPreferences.getInstance().isFirstLaunchToday()) {
            reportEntity.data = "first";
        }
        long updateTime = AppPreferences.getInstance().getUpdateTime();
        long viewTime = AppPreferences.getInstance().getViewTime();
        // counter is the stored view time only when it is non-negative and older than the update
        // time. For example, update 200 with view 150 gives 150, while view 250 or view -5 gives
        // -1.
        if (updateTime > viewTime && viewTime >= 0) {
            reportEntity.counter = viewTime;
        } else {
            reportEntity.counter = -1L;
        }
        // extra_1 is the sum of the notice unread count and the preference unread count as text;
        // for example, 3 + 2 gives "5".
        reportEntity.extra_1 = String.valueOf(NoticesManager.getInstance().getTotalUnreadCount() + AppPreferences.getInstance().getUnreadCount());
        String currentDay = DateUtil.formatDate(System.currentTimeMillis());
        // extra_2 is the preference value stored under today's formatted date key.
        reportEntity.extra_2 = AppPreferences.getInstance().getDailyValue(currentDay);


        sendEvent(reportEntity);
    }

    /**
     * Only positive durations are reported. The event goes through the queued dispatch path, and
     * then AppStatisticsHelper tracking is restarted, pairing with the stop in reportPlayWithUri.
     */
    public void reportPageDuration(int event, String item_type, long page_duration) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        if (page_duration > 0 && !MonkeyUtils.isMonkey()) {
            Event1Min report = newEvent(event, false);
            if (!TextUtils.isEmpty(item_type)) {
                report.item_type = item_type;
            }
            report.page_duration = page_duration;
            onEventStub(report);
            onPlayStart();
        }
    }

    /**
     * Returns a fresh Event1Min for the caller to fill; the caller must route it itself, for
     * example through onEventStubFlag.
     */
    public Event1Min createEvent(int event) {
        return createEventWithPage(event, null);
    }

    public Event1Min createEventWithPage(int event, StatPage page) {
        return getInstance().createEventInternal(event, true, page);
    }

    /**
     * Queued path used by most reports: it hands the record to EventUploader and then to
     * dispatchEventDirect. The whole path is skipped under monkey, which covers callers that make
     * no check of their own, such as reportBufferEvent and reportPlayStats.
     */
    private static void dispatchEvent(Event1Min report) {
        if (!MonkeyUtils.isMonkey()) {
            EventUploader.getInstance().report(report);
            dispatchEventDirect(report);
        }
    }

    private static void dispatchEventDirect(Event1Min report) {
    }

    public static void reportTimedEvent(int event, String item_id, String item_type) {
        reportDuetEvent(event, item_id, item_type, null);
    }

    /**
     * Parameters land by position: duet_id goes to duet_id, item_id to video_id and item_type to
     * item_id. reportTimedEvent passes its item_id here as duet_id and its item_type as the video
     * id.
     */
    public static void reportDuetEvent(int event, String duet_id, String item_id, String item_type) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, false);

        if (!TextUtils.isEmpty(duet_id)) {
            report.duet_id = duet_id;
        }
        if (!TextUtils.isEmpty(item_id)) {
            report.video_id = item_id;
        }
        if (!TextUtils.isEmpty(item_type)) {
            report.item_id = item_type;
        }

        dispatchEvent(report);
    }

    /**
     * music_id and item_type are set even when null, while item_id follows the rule of overwriting
     * only when non-empty.
     */
    public static void reportMusicEvent(String music_id, int event, String item_id, String item_type) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, false);
        if (!TextUtils.isEmpty(item_id)) {
            report.item_id = item_id;
        }
        report.music_id = music_id;
        report.item_type = item_type;
        dispatchEvent(report);
    }

    public static void reportItemEvent(int event, String item_id) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, false);

        if (!TextUtils.isEmpty(item_id)) {
            report.item_id = item_id;
        }
        dispatchEvent(report);
    }

    public static void reportTypedEvent(int event, String item_type) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, false);

        if (!TextUtils.isEmpty(item_type)) {
            report.item_type = item_type;
        }
        dispatchEvent(report);
    }

    /**
     * The extra text is kept only for outlying counts, 1000 or more or 10 or less; for example,
     * 500 drops it, while 5 or 1500 keep it. netType is always set, and reportSpeedGroup uses it
     * to tag the network type.
     */
    public static void reportCounterEvent(int event, long buffering_count, String extra, String netType) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, false);
        report.counter = buffering_count;
        if ((buffering_count >= 1000 || buffering_count <= 10) && !TextUtils.isEmpty(extra)) {
            report.extra = extra;
        }
        report.netType = netType;
        dispatchEvent(report);
    }

    /**
     * Non-positive counts are dropped. videoFrom is stored as decimal text in item_type.
     * reportResponseTiming calls this with the status code as videoFrom, the status message as
     * duetListId and the headers as videoId.
     */
    public void reportCountedEvent(int event, long buffering_count, int videoFrom, String duetListId, String videoId) {
        if (MonkeyUtils.isMonkey() || buffering_count <= 0) {
            return;
        }
        Event1Min report = newEvent(event, false);
        report.counter = buffering_count;
        report.item_type = Integer.toString(videoFrom);

        report.item_id = duetListId;
        if (!TextUtils.isEmpty(videoId)) {
            report.extra_1 = videoId;
        }
        sendEvent(report);
    }

    /**
     * A null music_detail or mDuetViedoinfo leaves the matching id null instead of failing.
     */
    public static void reportRecommendEvent(int event, AfVideoInfo videoInfo) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, true);

        if (videoInfo != null) {
            report.alg = videoInfo.getRecommendAlgorithm();
            report.rec_id = videoInfo.getRecommendId();
            report.scene = videoInfo.scene;
            report.video_id = videoInfo.vid;
            report.activity_id = videoInfo.invest_id;
            report.music_id = videoInfo.music_detail == null ? null : videoInfo.music_detail.music_id;
            report.duet_id = videoInfo.mDuetViedoinfo == null ? null : videoInfo.mDuetViedoinfo.vid;
        }
        dispatchEvent(report);
    }

    public static void reportTypedEventSimple(int event, String item_id, String item_type, String item_part) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        reportVideoPlayPartial(event, item_id, item_type, item_part, null);
    }

    public static void reportVideoPlayPartial(int event, String item_id, String item_type, String activity_id, String duet_id) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        reportVideoPlay(event, item_id, item_type, activity_id, duet_id, null);
    }

    /**
     * alg and rec_id come from the global device info, not from the arguments. The other
     * parameters land by position rather than by name, each only when non-empty: item_id to
     * video_id, item_type to activity_id, activity_id to music_id, music_id to item_type and
     * duet_id to duet_id.
     */
    public static void reportVideoPlay(int event, String item_id, String item_type, String activity_id, String music_id, String duet_id) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, true);

        report.alg = VshowApplication.deviceInfo.getAlg();
        report.rec_id = VshowApplication.deviceInfo.getRecId();

        if (!TextUtils.isEmpty(item_id)) {
            report.video_id = item_id;
        }
        if (!TextUtils.isEmpty(item_type)) {
            report.activity_id = item_type;
        }
        if (!TextUtils.isEmpty(activity_id)) {
            report.music_id = activity_id;
        }
        if (!TextUtils.isEmpty(music_id)) {
            report.item_type = music_id;
        }
        if (!TextUtils.isEmpty(duet_id)) {
            report.duet_id = duet_id;
        }
        dispatchEvent(report);
    }

    /**
     * Parameters again land by position: item_id to video_id, item_type to alg, activity_id to
     * rec_id, music_id to scene and duet_id to item_id.
     */
    public static void reportVideoRecommend(int event, String item_id, String item_type, String activity_id, String music_id, String duet_id) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, true);

        if (!TextUtils.isEmpty(item_id)) {
            report.video_id = item_id;
        }
        if (!TextUtils.isEmpty(item_type)) {
            report.alg = item_type;
        }
        if (!TextUtils.isEmpty(activity_id)) {
            report.rec_id = activity_id;
        }
        if (!TextUtils.isEmpty(music_id)) {
            report.scene = music_id;
        }
        if (!TextUtils.isEmpty(duet_id)) {
            report.item_id = duet_id;
        }

        dispatchEvent(report);
    }


    /**
     * Only the banner id is attached to the event.
     */
    public static void reportBannerEvent(int event, String item_id, int bannerType) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, true);
        if (report == null) {
            return;
        }
        report.banner_id = item_id;
        dispatchEvent(report);


    }

    /**
     * Reports a finished or paused view three ways: a StatisticsSdk view record, an Event1Min
     * 100051 sent through sendEvent, and a Firebase Video_View event that mirrors its fields. The
     * For-you record is built before the all-zero check, so it is produced even when the Event1Min
     * is skipped; it still ignores non-positive durations itself.
     */
    public void reportVideoView(AfVideoInfo videoInfo, long playDuration, int playProgress, long playRatio, long speed, long realTime,
                                int radio, boolean isPause, long pageDuration, String gaid, String sessionId, StatPage page) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        reportForYouPlayView(videoInfo, playDuration, realTime, radio, sessionId, null);
        // Nothing else is reported when duration, progress and speed are all zero and playback was
        // not paused.
        if (playDuration == 0 && playProgress == 0 && speed == 0 && !isPause) return;

        Event1Min report = newEventWithPage(100051, true, page);
        if (report == null) {
            return;
        }

        if (isPause) {
            report.item_id = "pause";
        } else {
            report.item_id = "finish";
        }
        report.play_duration = playDuration;
        report.play_complete = playProgress;
        report.counter = playRatio;
        report.delay_time = speed;
        report.buffer_time = realTime;
        report.buffer_count = radio;
        if (videoInfo != null) {
            report.item_type = videoInfo.videoFrom;
            report.video_id = videoInfo.vid;
            report.cdn_host = getHostKey(videoInfo.getUrl());
            // Sources "0", "1" and "2" carry recommendation data in alg, rec_id and scene. Sources
            // "3", "4", "5", "7" and "first" carry the same algorithm and id in extra_1 and
            // extra_2 instead. Other sources carry neither.
            if (DeviceUtils.containsString(report.item_type, new String[]{"0", "1", "2"})) {
                report.alg = videoInfo.recommendAlgorithm;
                report.rec_id = videoInfo.recommendId;
                if (!TextUtils.isEmpty(videoInfo.scene)) {
                    report.scene = videoInfo.scene;
                }
            } else if (DeviceUtils.containsString(report.item_type, new String[]{"3", "4", "5", "7", "first"})) {
                if (!TextUtils.isEmpty(videoInfo.recommendAlgorithm)) {
                    report.extra_1 = videoInfo.recommendAlgorithm;
                }
                if (!TextUtils.isEmpty(videoInfo.recommendId)) {
                    report.extra_2 = videoInfo.recommendId;
                }
            }

            if (videoInfo.adStreamInfo != null) {
                report.user_status = "Ads";
                // Valid play seconds become milliseconds as text; for example, 15 becomes "15000".
                report.data = videoInfo.adStreamInfo.getValidPlaySeconds() + "000";
                report.activity_id = videoInfo.adStreamInfo.getBidId();
            } else {
                report.user_status = "normal";
            }

            // exposure_tag is carried in music_id and defaults to "1" when empty.
            if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
                report.music_id = videoInfo.exposure_tag;
            } else {
                report.music_id = "1";
            }

            report.page_duration = pageDuration;
            report.google_id = gaid;

            report.duet_id = videoInfo.logExtra1;

            String log_data = videoInfo.logData;
            // logData is used only when it splits into exactly three dash-separated parts. For
            // example, "a-b-c" sets banner_id "b" and notify_msg_type "c", while two or four parts
            // are ignored.
            if(!TextUtils.isEmpty(log_data) && log_data.contains("-")) {
                String[] logs = log_data.split("-");
                if(logs.length == 3) {
                    report.banner_id = logs[1];
                    report.notify_msg_type = logs[2];
                }
            }
            // Also posts the creation view to the server through reportViewCreation.
            reportViewCreation(videoInfo.vid);
        }
        report.curvid = sessionId;
        sendEvent(report);

        Bundle bundle = new Bundle();
        bundle.putString("client_time",report.client_time);
        bundle.putString("vi_id",report.curvid);
        // Boxed Event1Min fields are unboxed with 0 for null, so Bundle.putLong and putInt never
        // receive null.
        bundle.putLong("delay_time", report.delay_time == null ? 0 : report.delay_time);
        bundle.putLong("delay_time_change", report.page_duration == null ? 0 : report.page_duration);
        bundle.putString("vv_change", report.google_id);

        bundle.putLong("play_duration", report.play_duration == null ? 0 :report.play_duration);
        bundle.putLong("buffer_time", report.buffer_time == null ? 0 :report.buffer_time);
        bundle.putInt("buffer_count", report.buffer_count == null ? 0 :report.buffer_count);
        bundle.putInt("play_complete", report.play_complete == null ? 0 :report.play_complete);
        bundle.putLong("play_ratio", report.counter == null ? 0 :report.counter);

        // The load size and speed are added only when videoInfo is set, like the block above.
        if (videoInfo != null) {
            String url = videoInfo.getUrl();
            bundle.putLong("load_size", getFileLength(url));
            bundle.putInt("load_speed", getAverageSpeed(url));
        }

        bundle.putString("finish_type", report.item_id);
        bundle.putString("event_id",report.event_id);

        FirebaseAnalytics.getInstance(VshowApplication.getInstance().getApplicationContext()).logEvent("Video_View", bundle);
    }

    /**
     * Posts {"creation_id": vid} as JSON through HttpUtils. The callback only logs, so a failed
     * post is neither retried nor reported further. A null vid sends nothing.
     */
    public void reportViewCreation(String vid) {
        if (vid != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("creation_id", vid);
            HttpUtils.getInstance().postJson("https://api.app.example/play/creation/view?", jsonObject.toString(), 0, 2, new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("TAG_TYPE_2", "view report success: " + result);
                }

                @Override
                public void onError(int statusCode, String exception) {
                    Log.d("TAG_TYPE_2", "view report onDownError: " + statusCode + exception);
                }
            });
        }
    }

    /**
     * Builds event 100055 for a view abandoned before playback and mirrors it into a Firebase
     * Skip_View event. The StatisticsSdk first-frame record is emitted as a failure before the
     * monkey check. The Event1Min is returned only when needImmediateSend is true, so the caller
     * can route it; otherwise null is returned.
     */
    public static Event1Min reportSkipView(AfVideoInfo videoInfo, long speed, boolean isPause, long buffer_count, long page_duration, String gaid, String sessionId, boolean needImmediateSend, StatPage page) {
        reportForYouFirstFrame(videoInfo, speed, sessionId, false, "2");
        if (MonkeyUtils.isMonkey()) {
            return null;
        }
        Event1Min report = newEventWithPage(100055, true, page);
        if (report == null) {
            return null;
        }
        report.delay_time = speed;
        report.counter = buffer_count;
        // data records whether the view was paused: "1" when paused, "0" when not.
        report.data = isPause ? "1" : "0";

        report.curvid = sessionId;
        if (videoInfo != null) {
            report.item_type = videoInfo.videoFrom;
            report.video_id = videoInfo.vid;
            report.cdn_host = getHostKey(videoInfo.getUrl());
            if (DeviceUtils.containsString(report.item_type, new String[]{"0", "1", "2"})) {
                report.alg = videoInfo.recommendAlgorithm;
                report.rec_id = videoInfo.recommendId;
                if (!TextUtils.isEmpty(videoInfo.scene)) {
                    report.scene = videoInfo.scene;
                }
            } else if (DeviceUtils.containsString(report.item_type, new String[]{"3", "4", "5", "7", "first"})) {
                if (!TextUtils.isEmpty(videoInfo.recommendAlgorithm)) {
                    report.extra_1 = videoInfo.recommendAlgorithm;
                }
                if (!TextUtils.isEmpty(videoInfo.recommendId)) {
                    report.extra_2 = videoInfo.recommendId;
                }
            }
            if (videoInfo.adStreamInfo != null) {
                report.user_status = "Ads";
                report.activity_id = videoInfo.adStreamInfo.getBidId();
            } else {
                report.user_status = "normal";
            }
            if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
                report.music_id = videoInfo.exposure_tag;
            } else {
                report.music_id = "1";
            }
            // When video info is present, counter is replaced by the cached file length,
            // play_complete holds the average sampled speed, and item_id holds the CDN IP of the
            // first sample for this url.
            String url = videoInfo.getUrl();
            report.play_complete = getAverageSpeed(url);
            report.counter = getFileLength(url);
            report.item_id = getIpForUrl(url);

            report.page_duration = page_duration;
            report.google_id = gaid;
            report.duet_id = videoInfo.logExtra1;
        }
        getInstance().reportSpeedSamples(report, true);

        Bundle bundle = new Bundle();
        bundle.putString("client_time", report.client_time);
        bundle.putString("vi_id",report.curvid);
        if (report.delay_time != null) {
            bundle.putLong("delay_time", report.delay_time);
        }
        if (report.page_duration != null) {
            bundle.putLong("delay_time_change", report.page_duration);
        }
        bundle.putString("vv_change", report.google_id);

        if (report.counter != null) {
            bundle.putLong("load_size", report.counter);
        }
        if (report.play_complete != null) {
            bundle.putInt("load_speed", report.play_complete);
        }
        bundle.putString("load_cover", report.data);
        bundle.putString("event_id",report.event_id);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance().getApplicationContext()).logEvent("Skip_View", bundle);
        if (needImmediateSend) {
            return report;
        }
        return null;
    }

    /**
     * Null video info returns null before anything is reported, so no StatisticsSdk start record
     * is made in that case. Once built, the report is mirrored into a Firebase View_Initialization
     * bundle and always returned.
     */
    public static Event1Min reportViewInitialization(AfVideoInfo videoInfo, String fromPage, String sessionId, StatPage page) {
        if (videoInfo == null)
            return null;
        reportForYouPageStart(videoInfo, sessionId, "2");
        if (MonkeyUtils.isMonkey()) {
            return null;
        }
        Event1Min report = newEventWithPage(100223, true, page);
        if (report == null) {
            return null;
        }

        if (videoInfo != null) {
            report.item_type = videoInfo.videoFrom;
            report.video_id = videoInfo.vid;
            report.cdn_host = getHostKey(videoInfo.getUrl());

            if (DeviceUtils.containsString(report.item_type, new String[]{"0", "1", "2"})) {
                report.alg = videoInfo.recommendAlgorithm;
                report.rec_id = videoInfo.recommendId;
                if (!TextUtils.isEmpty(videoInfo.scene)) {
                    report.scene = videoInfo.scene;
                }
            } else if (DeviceUtils.containsString(report.item_type, new String[]{"3", "4", "5", "7", "first"})) {
                if (!TextUtils.isEmpty(videoInfo.recommendAlgorithm)) {
                    report.extra_1 = videoInfo.recommendAlgorithm;
                }
                if (!TextUtils.isEmpty(videoInfo.recommendId)) {
                    report.extra_2 = videoInfo.recommendId;
                }
            }

            if (videoInfo.adStreamInfo != null) {
                report.user_status = "Ads";
                report.data = videoInfo.adStreamInfo.getValidPlaySeconds() + "000";
                report.activity_id = videoInfo.adStreamInfo.getBidId();
            } else {
                report.user_status = "normal";
            }

            if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
                report.music_id = videoInfo.exposure_tag;
            } else {
                report.music_id = "1";
            }

            report.duet_id = videoInfo.logExtra1;

            String log_data = videoInfo.logData;
            if(!TextUtils.isEmpty(log_data) && log_data.contains("-")) {
                String[] logs = log_data.split("-");
                if(logs.length == 3) {
                    // Here the first dash part also fills data, overriding the ad milliseconds set
                    // above for ad videos.
                    report.data = logs[0];
                    report.banner_id = logs[1];
                    report.notify_msg_type = logs[2];
                }
            }

            String url = videoInfo.getUrl();
            report.play_complete = getAverageSpeed(url);
            report.counter = getFileLength(url);
            report.item_id = getIpForUrl(url);
        }
        // previd carries the page the view started from; Firebase receives it as
        // initialization_source.
        report.previd = fromPage;
        report.curvid = sessionId;
        getInstance().reportSpeedSamples(report, true);

        Bundle bundle = new Bundle();
        bundle.putString("client_time", report.client_time);
        bundle.putInt("page_id", report.page_id);
        bundle.putInt("pre_page_id", report.pre_page_id);
        bundle.putString("rec_id", report.rec_id);
        bundle.putString("rec_scene", report.scene);
        bundle.putString("rec_alg", report.alg);
        bundle.putString("video_id", report.video_id);
        bundle.putString("exposure_stamp", report.music_id);
        bundle.putString("resolution_sys", report.data);
        bundle.putString("resolution_video", report.notify_msg_type);
        bundle.putString("resolution_net", report.banner_id);
        bundle.putString("ads_id", report.activity_id);
        bundle.putString("vv_source", report.item_type);
        bundle.putString("vv_source_type", report.extra_1);
        bundle.putString("vv_source_link", report.extra_2);
        bundle.putString("load_type", report.duet_id);
        bundle.putString("cdn_host", report.cdn_host);
        bundle.putString("cdn_ip", report.item_id);
        bundle.putString("initialization_source", report.previd);
        bundle.putString("vi_id",report.curvid);
        bundle.putString("event_id",report.event_id);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance().getApplicationContext()).logEvent("View_Initialization", bundle);
        return report;
    }

    /**
     * Returns the ip of the first queued sample whose url equals the given one, or null when none
     * matches or no sample was ever recorded.
     */
    private static String getIpForUrl(String url) {
        if (speedQueue != null) {
            for (SpeedInfo info : speedQueue) {
                if (TextUtils.equals(url, info.url)) {
                    return info.ip;
                }
            }
        }
        return null;
    }

    /**
     * Size in bytes of the cached file for url; File.length gives 0 when the file does not exist.
     */
    public static Long getFileLength(String url) {
        File file = CacheFiles.getFile(url);
        return file.length();
    }

    /**
     * Sums the speeds of the queued samples for url into an accumulator and divides by their
     * count; returns 0 when no sample matches.
     */
    public static Integer getAverageSpeed(String url) {
        int count = 0;
        int speed = -1;
        if (speedQueue != null) {
            for (SpeedInfo info : speedQueue) {
                if (TextUtils.equals(url, info.url)) {
                    speed += info.speed;
                    count++;
                }
            }
        }
        int avgSpeed = 0;
        if (count > 0) {
            avgSpeed = speed / count;
        }
        return avgSpeed;
    }

    /**
     * Turns a finished range download into a speed sample in KB/s and queues it. No event is
     * reported here; the sample waits for a flush or a view report. Non-positive byte counts or
     * elapsed times are dropped.
     */
    public static void reportDownloadSpeed(String vid, String url, String ip, long download_bytes_count, long download_timeoffset, long time_first_connected, long start_download_time, String httpFrom, String CDNHost, int threadCount) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        // Example: 2,048,000 bytes done from offset 0 over 2000 ms gives 2000 KB in 2.0 s, which
        // is 1000 KB/s.
        long delaybuffertime = download_bytes_count - download_timeoffset;
        long delaytime = time_first_connected - start_download_time;
        if (delaybuffertime <= 0 || delaytime <= 0) {
            return;
        }
        float seconds = delaytime * 1.0f / 1000;
        if (seconds <= 0) {
            return;
        }
        // KB per second
        float speed = (delaybuffertime * 1.0f / 1024) / seconds;
        SpeedInfo info = new SpeedInfo(url, ip, (long) speed, delaybuffertime, delaytime, CDNHost);
        info.vid = vid;
        // Outlying speeds, 1000 KB/s or more or 10 or less, keep the raw sizes, times and header
        // text for later diagnosis. The 1000 KB/s example above keeps them, while 500 KB/s would
        // not.
        if (speed >= 1000 || speed <= 10) {
            info.doneFileSize = download_bytes_count;
            info.startFileSize = download_timeoffset;
            info.downDoneTime = time_first_connected;
            info.downStartTime = start_download_time;
            info.headers = httpFrom;
        }
        addSpeedSample(info);
    }

    /**
     * cacheState compares the cached length with doneFileSize: 1 when equal, 2 when the download
     * ran past the cache, 0 when the cache holds more. Event 200056 then receives the elapsed
     * milliseconds as item_id, the cache url's last path segment as item_type, the url as video
     * id, the downloaded byte count as activity_id, the cache state as buffer_count and the thread
     * count as play_complete. For example, start 1000 and done 1500 give item_id "500".
     */
    public static void reportDownload(String url, String cacheUrl, String proxyUrl, long doneFileSize, long startFileSize, long downDoneTime, long downStartTime, String headers, String CDNHost, int threadCount) {
        long count = CacheManager.getInstance().getCachedLength(cacheUrl);
        int cacheState = 0;
        if (count == doneFileSize) {
            cacheState = 1;
        } else if (doneFileSize > count) {
            cacheState = 2;
        }
        reportBufferEvent(200056,
                String.valueOf(downDoneTime - downStartTime),
                Uri.parse(cacheUrl).getLastPathSegment(),
                url,
                String.valueOf(doneFileSize - startFileSize),
                cacheState, threadCount);

    }

    public static void reportBufferEvent(int event, String item_id, String item_type, String vid, String activity_id, int buffer_count, int complete) {
        Event1Min report = newEvent(event, false);
        report.item_id = item_id;
        report.item_type = item_type;
        report.video_id = vid;
        report.activity_id = activity_id;
        report.buffer_count = buffer_count;
        report.play_complete = complete;
        dispatchEvent(report);
    }

    /**
     * radio lands in buffer_count, processType in play_complete and buffer_count in counter. The
     * optional strings overwrite only when non-empty.
     */
    public static void reportPlayStats(int event, int radio, int processType, long buffer_count, String item_type, String extra1, String item_id, boolean needImmediateSend) {
        Event1Min report = newEvent(event, false);
        report.buffer_count = radio;
        report.play_complete = processType;
        report.counter = buffer_count;
        if (!TextUtils.isEmpty(item_type)) {
            report.item_type = item_type;
        }

        if (!TextUtils.isEmpty(extra1)) {
            report.extra_1 = extra1;
        }

        if (!TextUtils.isEmpty(item_id)) {
            report.item_id = item_id;
        }

        if (needImmediateSend) {
            EventReporter.getInstance().sendEvent(report);
        } else {
            dispatchEvent(report);
        }
    }

    /**
     * Reports playback start three ways: a successful StatisticsSdk first-frame record made before
     * the monkey check, event 100053 through sendEvent, and a Firebase Start_View event.
     * delay_time is unboxed directly into the bundle, which relies on speed having just been
     * assigned to it.
     */
    public void reportForYouPlayViewStart(AfVideoInfo videoInfo, long play_duration, long speed, long page_duration, String gaid, String sessionId, StatPage page) {
        reportForYouFirstFrame(videoInfo, speed, sessionId, true, "2");
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEventWithPage(100053, true, page);
        if (report == null) {
            return;
        }
        report.play_duration = play_duration;
        report.delay_time = speed;
        if (videoInfo != null) {
            report.item_type = videoInfo.videoFrom;
            report.video_id = videoInfo.vid;
            report.cdn_host = getHostKey(videoInfo.getUrl());
            if (DeviceUtils.containsString(report.item_type, new String[]{"0", "1", "2"})) {
                report.alg = videoInfo.recommendAlgorithm;
                report.rec_id = videoInfo.recommendId;
                if (!TextUtils.isEmpty(videoInfo.scene)) {
                    report.scene = videoInfo.scene;
                }
            } else if (DeviceUtils.containsString(report.item_type, new String[]{"3", "4", "5", "7", "first"})) {
                if (!TextUtils.isEmpty(videoInfo.recommendAlgorithm)) {
                    report.extra_1 = videoInfo.recommendAlgorithm;
                }
                if (!TextUtils.isEmpty(videoInfo.recommendId)) {
                    report.extra_2 = videoInfo.recommendId;
                }
            }

            if (videoInfo.adStreamInfo != null) {
                report.user_status = "Ads";
                report.activity_id = videoInfo.adStreamInfo.getBidId();
            } else {
                report.user_status = "normal";
            }

            if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
                report.music_id = videoInfo.exposure_tag;
            } else {
                report.music_id = "1";
            }

            String log_data = videoInfo.logData;
            if(!TextUtils.isEmpty(log_data) && log_data.contains("-")) {
                String[] logs = log_data.split("-");
                if(logs.length == 3) {
                    report.data = logs[0];
                    report.banner_id = logs[1];
                    report.notify_msg_type = logs[2];
                }
            }

            report.page_duration = page_duration;
            report.google_id = gaid;
            report.duet_id = videoInfo.logExtra1;
        }
        report.curvid = sessionId;
        sendEvent(report);

        Bundle bundle = new Bundle();
        bundle.putString("client_time", report.client_time);
        bundle.putString("vi_id", report.curvid);
        bundle.putLong("delay_time", report.delay_time);
        bundle.putLong("delay_time_change", report.page_duration == null ? 0 : report.page_duration);
        bundle.putString("vv_change", report.google_id);
        bundle.putString("event_id",report.event_id);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance().getApplicationContext()).logEvent("Start_View", bundle);
    }

////////////////////////////////////////////////////For you page state////////////////////////////////////////////////////////////

    public static void reportForYouPageStart(AfVideoInfo videoInfo, String event_id, String creation_type) {
        // Builds the view_start_foryouplayer_page record. Each video field is added only when
        // present, so an absent value appears as a missing key rather than an empty string.
        if (videoInfo == null) {
            return;
        }
        StatisticsEvent data = new StatisticsEvent();
        data.setEventName("view_start_foryouplayer_page");
        data.setPageType(4);

        HashMap<String, String> eventParams = new HashMap<>();
        if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
            eventParams.put("impression_stamp", videoInfo.exposure_tag);
        }
        data.setEventParams(eventParams);


        HashMap<String, String> eventObjectId = new HashMap<>();
        if (!TextUtils.isEmpty(event_id)) {
            eventObjectId.put("view_start_id", event_id);
        }
        if (!TextUtils.isEmpty(videoInfo.vid)) {
            eventObjectId.put("creation_id", videoInfo.vid);
        }
        eventObjectId.put("creation_type", creation_type);
        if (videoInfo.picList != null && !videoInfo.picList.isEmpty()) {
            eventObjectId.put("pic_nums", videoInfo.picList.size() + "");
        }
        if (!TextUtils.isEmpty(videoInfo.getUrl())) {
            eventObjectId.put("video_url", videoInfo.getUrl());
        }
        if (videoInfo.duration > 0) {
            eventObjectId.put("video_duration", videoInfo.duration + "");
        }
        if (!TextUtils.isEmpty(videoInfo.logSourceApp)) {
            eventObjectId.put("source_app", videoInfo.logSourceApp);
        }
        if (!TextUtils.isEmpty(videoInfo.logSourceUrl)) {
            eventObjectId.put("source_url", videoInfo.logSourceUrl);
        }
        if (!TextUtils.isEmpty(videoInfo.logSourceMsgId)) {
            eventObjectId.put("source_message_id", videoInfo.logSourceMsgId);
        }
        if (videoInfo.logTabId >= 0) {
            // request_tab_id offsets the tab index by 100, so tab 0 gives "100" and tab 3 gives
            // "103"; negative tabs are omitted.
            eventObjectId.put("request_tab_id", (100 + videoInfo.logTabId) + "");
        }

        data.setEventObjectId(eventObjectId);

        HashMap<String, String> eventAnchors = new HashMap<>();
        eventAnchors.put("page_id", "10");
        // The previous page comes from StatisticsSdk's value stored under "10", the same key this
        // record uses as its page id.
        eventAnchors.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue("10"));
        data.setEventAnchors(eventAnchors);

        if (videoInfo.rec != null) {
            HashMap<String, String> eventRecommender = new HashMap<>();
            if (!TextUtils.isEmpty(videoInfo.rec.getAlg())) {
                eventRecommender.put("alg",videoInfo.rec.getAlg());
            }
            if (!TextUtils.isEmpty(videoInfo.rec.getRecId())) {
                eventRecommender.put("rec_id",videoInfo.rec.getRecId());
            }
            if (!TextUtils.isEmpty(videoInfo.rec.getWeight())) {
                eventRecommender.put("weight",videoInfo.rec.getWeight());
            }
            data.setEventRecommender(eventRecommender);
        }

        StatisticsSdk.INSTANCE.add(data);
    }

    /**
     * Delegates unchanged to reportForYouFirstFrameAlt.
     */
    public static void reportForYouFirstFrame(AfVideoInfo videoInfo, long loading_time, String event_id, boolean isSuccess, String creation_type) {
        reportForYouFirstFrameAlt(videoInfo, loading_time, event_id, isSuccess, creation_type);
    }

    public static void reportForYouFirstFrameAlt(AfVideoInfo videoInfo, long loading_time, String event_id, boolean isSuccess, String creation_type) {
        if (videoInfo == null) {
            return;
        }
        StatisticsEvent data = new StatisticsEvent();
        data.setEventName("view_first_frame_foryouplayer_page");
        data.setPageType(4);

        HashMap<String, String> eventParams = new HashMap<>();
        if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
            eventParams.put("impression_stamp", videoInfo.exposure_tag);
        }
        // A loading time of 0 is still reported; only negative values are left out.
        if (loading_time >= 0) {
            eventParams.put("loading_time", loading_time + "");
        }
        data.setEventParams(eventParams);

        HashMap<String, String> eventObjectId = new HashMap<>();
        if (!TextUtils.isEmpty(event_id)) {
            eventObjectId.put("view_start_id", event_id);
        }
        eventObjectId.put("creation_type", creation_type);
        if (videoInfo.picList != null && !videoInfo.picList.isEmpty()) {
            eventObjectId.put("pic_nums", videoInfo.picList.size() + "");
        }
        if (!TextUtils.isEmpty(videoInfo.vid)) {
            eventObjectId.put("creation_id", videoInfo.vid);
        }
        if (!TextUtils.isEmpty(videoInfo.getUrl())) {
            eventObjectId.put("video_url", videoInfo.getUrl());
        }
        if (videoInfo.duration > 0) {
            eventObjectId.put("video_duration", videoInfo.duration + "");
        }
        if (!TextUtils.isEmpty(videoInfo.logSourceApp)) {
            eventObjectId.put("source_app", videoInfo.logSourceApp);
        }
        if (!TextUtils.isEmpty(videoInfo.logSourceUrl)) {
            eventObjectId.put("source_url", videoInfo.logSourceUrl);
        }
        if (!TextUtils.isEmpty(videoInfo.logSourceMsgId)) {
            eventObjectId.put("source_message_id", videoInfo.logSourceMsgId);
        }
        if (videoInfo.logTabId >= 0) {
            eventObjectId.put("request_tab_id", (100 + videoInfo.logTabId) + "");
        }
        data.setEventObjectId(eventObjectId);

        HashMap<String, String> eventResultSet = new HashMap<>();
        // first_frame_result is "1" for success and "0" for failure. reportSkipView passes
        // failure, and reportForYouPlayViewStart passes success.
        eventResultSet.put("first_frame_result",isSuccess?"1":"0");
        data.setEventResultSet(eventResultSet);

        HashMap<String, String> eventAnchors = new HashMap<>();
        eventAnchors.put("page_id", "10");
        eventAnchors.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue("10"));
        data.setEventAnchors(eventAnchors);

        if (videoInfo.rec != null) {
            HashMap<String, String> eventRecommender = new HashMap<>();
            if (!TextUtils.isEmpty(videoInfo.rec.getAlg())) {
                eventRecommender.put("alg",videoInfo.rec.getAlg());
            }
            if (!TextUtils.isEmpty(videoInfo.rec.getRecId())) {
                eventRecommender.put("rec_id",videoInfo.rec.getRecId());
            }
            if (!TextUtils.isEmpty(videoInfo.rec.getWeight())) {
                eventRecommender.put("weight",videoInfo.rec.getWeight());
            }
            data.setEventRecommender(eventRecommender);
        }

        StatisticsSdk.INSTANCE.add(data);
    }

    public static void reportForYouPlayView(AfVideoInfo videoInfo, long play_duration, long BufferingDuration, int bufferCount, String event_id, String progressLog) {
        // Null video info or a non-positive play duration produces no record and no AppsFlyer or
        // Firebase event.
        if (videoInfo == null || play_duration <= 0) {
            return;
        }
        StatisticsEvent data = new StatisticsEvent();
        data.setEventName("view_view_foryouplayer_page");
        data.setPageType(4);

        HashMap<String, String> eventParams = new HashMap<>();
        if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
            eventParams.put("impression_stamp", videoInfo.exposure_tag);
        }
        eventParams.put("buffer_time", BufferingDuration + "");
        eventParams.put("buffer_count", bufferCount + "");
        eventParams.put("play_duration", play_duration + "");
        if (!TextUtils.isEmpty(progressLog)) {
            eventParams.put("pic_progress", progressLog + "");
        }
        data.setEventParams(eventParams);

        int creationType = videoInfo.creationType;//1，图集，2，视频
        HashMap<String, String> eventObjectId = new HashMap<>();
        if (!TextUtils.isEmpty(event_id)) {
            eventObjectId.put("view_start_id", event_id);
        }
        // Only creation type 1 is reported as "1"; every other type, including unknown ones, is
        // reported as "2".
        eventObjectId.put("creation_type", creationType == 1 ? "1" : "2");
        if (videoInfo.picList != null && !videoInfo.picList.isEmpty()) {
            eventObjectId.put("pic_nums", videoInfo.picList.size() + "");
        }
        if (!TextUtils.isEmpty(videoInfo.vid)) {
            eventObjectId.put("creation_id", videoInfo.vid);
        }
        if (!TextUtils.isEmpty(videoInfo.getUrl())) {
            eventObjectId.put("video_url", videoInfo.getUrl());
        }
        if (videoInfo.duration > 0) {
            eventObjectId.put("video_duration", videoInfo.duration + "");
        }
        if (!TextUtils.isEmpty(videoInfo.logSourceApp)) {
            eventObjectId.put("source_app", videoInfo.logSourceApp);
        }
        if (!TextUtils.isEmpty(videoInfo.logSourceUrl)) {
            eventObjectId.put("source_url", videoInfo.logSourceUrl);
        }
        if (!TextUtils.isEmpty(videoInfo.logSourceMsgId)) {
            eventObjectId.put("source_message_id", videoInfo.logSourceMsgId);
        }
        // hot_tab is computed for any tab index, because the event-name choice below needs it even
        // when request_tab_id is omitted.
        int hot_tab = 100 + videoInfo.logTabId;
        if (videoInfo.logTabId >= 0) {
            eventObjectId.put("request_tab_id", (hot_tab) + "");
        }
        data.setEventObjectId(eventObjectId);

        HashMap<String, String> eventAnchors = new HashMap<>();
        eventAnchors.put("page_id", "10");
        eventAnchors.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue("10"));
        data.setEventAnchors(eventAnchors);

        if (videoInfo.rec != null) {
            HashMap<String, String> eventRecommender = new HashMap<>();
            if (!TextUtils.isEmpty(videoInfo.rec.getAlg())) {
                eventRecommender.put("alg",videoInfo.rec.getAlg());
            }
            if (!TextUtils.isEmpty(videoInfo.rec.getRecId())) {
                eventRecommender.put("rec_id",videoInfo.rec.getRecId());
            }
            if (!TextUtils.isEmpty(videoInfo.rec.getWeight())) {
                eventRecommender.put("weight",videoInfo.rec.getWeight());
            }
            data.setEventRecommender(eventRecommender);
        }

        StatisticsSdk.INSTANCE.add(data);

        String eventName = "";
        // Tab index 0, which gives hot_tab 100, is the hot tab. For example, type 1 on tab 0 gives
        // foryou_hot_tab_picture_view, type 1 on tab 2 gives the other-tab picture name, and type
        // 2 on tab 0 gives the hot video name. Every other case, including types other than 1 and
        // 2, falls to foryou_other_tab_video_view.
        if (creationType == 1 && hot_tab == 100) {//图集热门
            eventName = "foryou_hot_tab_picture_view";
        } else if (creationType == 1 && hot_tab != 100) {//图集其它
            eventName = "foryou_other_tab_picture_view";
        } else if (creationType == 2 && hot_tab == 100) {//视频热门
            eventName = "foryou_hot_tab_video_view";
        } else {//视频其它
            eventName = "foryou_other_tab_video_view";
        }
        // The same name is logged to AppsFlyer and to Firebase, without parameters.
        AppsFlyerLib.getInstance().logEvent(VshowApplication.getInstance(), eventName, null);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance()).logEvent(eventName, null);
    }

////////////////////////////////////////////////////For you page state////////////////////////////////////////////////////////////

    public static void reportSimpleEvent(int event, String action, long url_dl_size, String url_name, String prog_bar, String download_size) {
        // Short form with no content link, zero counters and slowpage true, so it always goes
        // through sendEvent.
        reportSimpleEventFull(event, action, url_dl_size, url_name, prog_bar, download_size, null, 0, 0, 0, true);
    }

    /**
     * Fields are reused for unrelated values: prog_bar goes to activity_id, equalslow to
     * play_duration, unloaded to counter, playCount to delay_time, url_dl_size to page_duration,
     * url_name to extra, download_size to data, content_link to video_id and action to curvid.
     * Zero or non-positive numbers are left unset, except url_dl_size, which is always stored.
     */
    public static void reportSimpleEventFull(int event, String action, long url_dl_size, String url_name, String prog_bar, String download_size, String content_link, long unloaded, long playCount, long equalslow, boolean slowpage) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, false);

        if (report == null) {
            return;
        }

        if (!TextUtils.isEmpty(prog_bar)) {
            report.activity_id = prog_bar;
        }
        if (equalslow != 0) {
            report.play_duration = equalslow;
        }
        // item_type is forced to null for every event built here.
        report.item_type = null;

        // Event 100113 also records the host that HttpUtils picks for the API base url.
        if (event == 100113) {
            report.cdn_host = HttpUtils.getInstance().getRightHost("https://api.app.example/", 1);
        }
        if (unloaded > 0) {
            report.counter = unloaded;
        }
        if (playCount > 0) {
            report.delay_time = playCount;
        }
        report.page_duration = url_dl_size;

        if (!TextUtils.isEmpty(url_name)) {
            report.extra = url_name;
        }
        if (!TextUtils.isEmpty(download_size)) {
            report.data = download_size;
        }

        if (!TextUtils.isEmpty(content_link)) {
            report.video_id = content_link;
        }
        if (!TextUtils.isEmpty(action)) {
            report.curvid = action;
        }

        // For 100113 the failure-log bookkeeping is keyed by download_size. buffer_count gets the
        // stored failure count, play_complete gets the incremented failure count plus one, and
        // extra gets the collected failure logs merged with url_name. The count is read before the
        // increment, so the two values differ.
        if (event == 100113) {
            report.buffer_count = UploadTracker.INSTANCE.getFailedLogCount(download_size);
            report.play_complete = UploadTracker.INSTANCE.incrementFailedTimes(download_size) + 1;
            report.extra = UploadTracker.INSTANCE.collectFailedLogs(download_size, report.extra);
        }

        // slowpage selects sendEvent over the queued dispatch path.
        if (slowpage) {
            EventReporter.getInstance().sendEvent(report);
        } else {
            dispatchEvent(report);
        }
    }

    public void reportTypedEventInstance(int event, String data) {
        reportExtraEventInstance(event, data, (String) null);
    }

    /**
     * extra is set only when non-empty, while extra_1 is set for any non-null value, so an empty
     * extra_1 string is kept.
     */
    public void reportExtraEventInstance(int event, String extra, String extra_1) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, false);

        if (report == null) {
            return;
        }

        if (!TextUtils.isEmpty(extra)) {
            report.extra = extra;
        }
        if (extra_1 != null) {
            report.extra_1 = extra_1;
        }

        sendEvent(report);
    }

    public static void reportDetailedEventSimple(int eventCode, String data1, String data2, String data3, String data4) {
        reportDetailedEvent(eventCode, data1, data2, data3, data4, null);
    }

    /**
     * Parameters land by position, each only when non-empty: data1 to activity_id, data2 to
     * music_id, data3 to duet_id, data4 to video_id and extra to extra.
     */
    public static void reportDetailedEvent(int eventCode, String data1, String data2, String data3, String data4, String extra) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(eventCode, true);
        if (report == null) {
            return;
        }
        if (!TextUtils.isEmpty(data4)) {
            report.video_id = data4;
        }
        if (!TextUtils.isEmpty(data1)) {
            report.activity_id = data1;
        }
        if (!TextUtils.isEmpty(data2)) {
            report.music_id = data2;
        }
        if (!TextUtils.isEmpty(data3)) {
            report.duet_id = data3;
        }
        if (!TextUtils.isEmpty(extra)) {
            report.extra = extra;
        }
        dispatchEvent(report);
    }

    public static void reportRecommendVideo(int eventCode, AfVideoInfo videoInfo) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEventWithPage(eventCode, true, null);
        if (report == null) {
            return;
        }
        if (videoInfo != null) {
            report.video_id = videoInfo.vid;
            report.alg = videoInfo.getRecommendAlgorithm();
            report.rec_id = videoInfo.getRecommendId();
            report.scene = videoInfo.scene;
        }
        dispatchEvent(report);
    }

    /**
     * Same as reportRecommendVideo, plus data written into item_type when non-empty.
     */
    public static void reportRecommendTyped(int eventCode, AfVideoInfo videoInfo, String data) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEventWithPage(eventCode, true, null);
        if (report == null) {
            return;
        }
        if (videoInfo != null) {
            report.video_id = videoInfo.vid;
            report.alg = videoInfo.getRecommendAlgorithm();
            report.rec_id = videoInfo.getRecommendId();
            report.scene = videoInfo.scene;
        }
        if (!TextUtils.isEmpty(data)) {
            report.item_type = data;
        }
        dispatchEvent(report);
    }

    private static Event1Min newEvent(int event, boolean needCache) {
        return newEventWithPage(event, needCache, null);
    }

    private static Event1Min newEventWithPage(int event, boolean needCache, StatPage page) {
        return getInstance().createEventInternal(event, needCache, page);
    }

    /**
     * Every report builder above funnels through here to create its Event1Min from the event code.
     */
    private Event1Min createEventInternal(int event, boolean needCache, StatPage page) {
        final Event1Min result = new Event1Min(event);
        return result;
    }

    /**
     * Appends a sample to the shared queue, creating the queue on first use. Samples stay there
     * until reportSpeedBatch drains them.
     */
    private static void addSpeedSample(SpeedInfo info) {
        if (speedQueue == null) {
            speedQueue = new ConcurrentLinkedQueue<>();
        }
        speedQueue.add(info);
    }

    /**
     * Records a failed range read as event 200000: the video id goes to activity_id, the file name
     * to alg, the network count to buffer_count, size to downBytes, interval to delay_time and
     * diff to buffer_time. request and file must be non-null.
     */
    public static void reportRangeError(CacheRequest request, File file, int networkCount, long size, long interval, long diff) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min event = newEvent(200000, false);

        event.activity_id = request.videoId;
        event.alg = file.getName();
        event.buffer_count = networkCount;
        event.downBytes = size;
        event.delay_time = interval;
        event.buffer_time = diff;

        dispatchEvent(event);
    }

    /**
     * Removes exactly count samples from the head of the queue, using the size snapshot taken by
     * reportSpeedSamples, so samples added meanwhile wait for the next flush. The removed samples
     * are grouped by netType, and each group becomes one 100134 report.
     */
    private void reportSpeedBatch(int count) {
        if (count > 0) {
            Map<String, List<SpeedInfo>> map = null;
            for (int i = 0; i < count; i++) {
                SpeedInfo info = speedQueue.remove();
                if (info != null) {
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    // The get-then-put keeps one list per network type; samples with a null
                    // netType form their own group under the null key.
                    List<SpeedInfo> list = map.get(info.netType);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(info);
                    map.put(info.netType, list);
                }
            }
            if (map == null || map.isEmpty()) {
                return;
            }

            Set<Map.Entry<String, List<SpeedInfo>>> entries = map.entrySet();
            for (Map.Entry<String, List<SpeedInfo>> entry : entries) {
                if (entry == null) continue;
                reportSpeedGroup(entry.getKey(), entry.getValue());
            }
        }
    }

    public void reportSpeedSamples(Event1Min report, boolean batch) {
    }

    /**
     * Drains whatever was queued at the moment of the call; flush() calls this.
     */
    public void reportSpeedSamples() {
        int speedSize = speedQueue == null ? 0 : speedQueue.size();
        reportSpeedBatch(speedSize);
    }

    /**
     * Builds a compact, unquoted list such as [{s:120,b:4096,t:34}] together with the integer mean
     * speed. A positive mean is stored per network type with a server-adjusted timestamp for
     * getAverageSpeedFallback, and is reported as 100134. For example, speeds 100 and 300 give
     * 200, and because 200 lies between 10 and 1000, reportCounterEvent drops the list text.
     */
    private void reportSpeedGroup(String type, List<SpeedInfo> list) {
        if (list != null && !list.isEmpty()) {
            StringBuilder json = null;

            int speed = 0;
            int count = 0;
            for (SpeedInfo info : list) {
                if (info == null) continue;
                count++;
                speed += info.speed;
                if (json == null) {
                    json = new StringBuilder("[");
                } else {
                    json.append(",");
                }
                json.append("{s:").append(info.speed)
                        .append(",b:").append(info.downBytes)
                        .append(",t:").append(info.timeInMs);
                // Raw fields appear only for samples that reportDownloadSpeed marked as outliers.
                if (info.headers != null) {
                    json.append(",h:").append(info.headers);
                }
                if (info.doneFileSize > 0) {
                    json.append(",df:").append(info.doneFileSize)
                            .append(",sf:").append(info.startFileSize);
                }
                if (info.downDoneTime > 0) {
                    json.append(",dt:").append(info.downDoneTime)
                            .append(",st:").append(info.downStartTime);
                }

                json.append("}");
            }
            if (json != null) {
                json.append("]");
            }

            int deviceSpeed = speed / count;
            if(deviceSpeed > 0) {
                ExecutorManager.getInstance().getDefaultExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The writes happen on the default executor, so a fallback read right
                        // after a flush may still see the previous value.
                        AppPreferences.getInstance().putInt("T_100134_" + type, deviceSpeed);
                        long nowtime = System.currentTimeMillis() + AppPreferences.getInstance().getServerTimeOffset();
                        AppPreferences.getInstance().putLong("T_100134_TIME_" + type, nowtime);
                    }
                });
                reportCounterEvent(100134,
                        deviceSpeed, json == null ? null : json.toString(), type);
            }
        }
    }

    /**
     * Prefers the newest queued samples: leading samples are skipped while more than latestBytes
     * remain after them, and the loop stops once latestBytes samples are counted. With no usable
     * sample, it falls back to the speed stored by reportSpeedGroup for the current network type.
     * It returns -1 when no speed is stored or the stored one is a day old or more.
     */
    public long getAverageSpeedFallback(int latestBytes) {
        int count = 0;
        int speed = -1;
        int queueSize = speedQueue == null ? 0 : speedQueue.size();
        if (queueSize > 0) {
            int latest = 0;
            for (SpeedInfo info : speedQueue) {
                latest++;
                if ((queueSize - latest) > latestBytes || info == null) {
                    continue;
                }
                speed += info.speed;
                count++;
                if (count >= latestBytes) {
                    break;
                }
            }

            if (count > 0) {
                return speed / count;
            }
        }

        // fall back to the speed stored for this network type within the last day
        String type = NetworkUtils.getNetworkType(VshowApplication.getInstance().getApplicationContext());
        int localSpeed = AppPreferences.getInstance().getInt("T_100134_" + type, -1);

        long lastTime = System.currentTimeMillis() + AppPreferences.getInstance().getServerTimeOffset();
        long currentTime = AppPreferences.getInstance().getLong("T_100134_TIME_" + type, 0);

        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. Both times include the server offset in
        // the same way.
        return (localSpeed > 0 && (lastTime - currentTime) < (24 * 60 * 60 * 1000)) ? localSpeed : -1;
    }

    private void onEventStub(Event1Min report) {
        dispatchEvent(report);
    }

    /**
     * Lets callers route a report obtained from createEvent, either as an immediate send or
     * through the queued path.
     */
    public void onEventStubFlag(Event1Min report, boolean needImmediateSend) {
        if (needImmediateSend) {
            sendEvent(report);
        } else {
            dispatchEvent(report);
        }
    }

    /**
     * Debounces flush requests: any pending message 10 is removed and a new one is posted 200 ms
     * later, so a burst of calls yields a single upload run on the main looper.
     */
    public void scheduleFlush() {
        mHandler.removeMessages(10);
        mHandler.sendEmptyMessageDelayed(10, 200);
    }

    /**
     * If the tracked run is still pending or running, this run is queued with execute and not
     * tracked. Otherwise its future becomes the tracked one.
     */
    private void runUpload() {
        if (countTask == null) return;
        ExecutorService app = ExecutorManager.getInstance().getAppExecutor();
        if (uploadFuture == null || uploadFuture.isDone()) {
            uploadFuture = app.submit(countTask);
        } else {
            app.execute(countTask);
        }
    }

    public void onFlushStub() {
    }

    /**
     * Main-looper handler; every message it receives, whatever its what value, starts an upload
     * run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventReporter.this.runUpload();
        }
    };


    /**
     * Holder idiom: the instance is built on the first getInstance() call, under
     * class-initialisation locking.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        static final EventReporter instance = new EventReporter();
    }

    /**
     * Absolute log path under the cache directory, ending in a separator. initLogging sets it; it
     * is null before that.
     */
    private String logDir;
    private AtomicInteger eventCounter = null;
    private AtomicInteger pageCounter = null;
    private String sessionId = null;
    private String networkType = null;

    public String getLogDir() {
        return this.logDir;
    }

    /**
     * Returns "0" before any session exists.
     */
    public String getEventCounterText() {
        int number = eventCounter == null ? 0 : eventCounter.get();
        return "" + number;
    }

    /**
     * Creates a session on first use, so the id is never empty afterwards.
     */
    public String getSessionId() {
        resetSession(false);
        return sessionId;
    }

    /**
     * force replaces an existing session; without it, only an empty id triggers a new one.
     * Existing counters are zeroed in place, so anyone holding those AtomicIntegers sees the
     * reset.
     */
    private void resetSession(boolean force) {
        if (TextUtils.isEmpty(sessionId) || force) {
            synchronized (stateLock) {
                if (eventCounter != null) {
                    eventCounter.set(0);
                } else {
                    eventCounter = new AtomicInteger(0);
                }
                if (pageCounter != null) {
                    pageCounter.set(0);
                } else {
                    pageCounter = new AtomicInteger(0);
                }
                sessionId = UUID.randomUUID().toString();
            }
        }
    }

    /**
     * getLogDir returns null until this has run. With an empty tag, the advertising id lookup runs
     * on the default executor. Finally, EventUploader is touched so that it exists before the
     * first dispatch.
     */
    public void initLogging(final Context context, String tag) {
        logDir = context.getCacheDir().getAbsolutePath() + File.separator + "log" + File.separator;
        FileUtils2.makeDirs(logDir);
        resetSession(false);
        if (TextUtils.isEmpty(tag)) {
            ExecutorManager.getInstance().getDefaultExecutor().submit(() -> {
                this.initUserIdentity(context);
            });
        }
        EventUploader.getInstance();
    }

    private void initUserIdentity(Context context) {
        updateUserIdentity(context);
    }

    /**
     * The order of steps matters. The daily 100041 event runs first. The background duration is
     * read for 100061 before resetBackgroundTime clears it. StatisticsSdk is told to report only
     * after the last records are added.
     */
    @Override
    public void release() {
        reportEventDefault(100041);
        CdnEventListener.INSTANCE.uploadReports();
        getInstance().reportPageDuration(100061, "1", VshowApplication.getInstance().getBackgroundDuration());
        VshowApplication.getInstance().resetBackgroundTime();
        reportEvent(0);
        StatisticsSdk.INSTANCE.reportEvent();
        getInstance().onFlushStub();
    }

    /**
     * Publishes the advertising id to preferences, to device info (whose JSON text is rebuilt), to
     * EventBus listeners, to the crash reporter (only when it has no user id yet) and to Firebase.
     * Any exception is logged and stops the remaining steps.
     */
    private void updateUserIdentity(Context context) {
        try {
            String gaid = AdIdHelper.getInstance(context).getAdId();
            AppPreferences.getInstance().setGaid(gaid);
            VshowApplication.deviceInfo.setgaid(gaid);
            VshowApplication.deviceInfo.updateJsonText();

            EventBus.getDefault().post(new UserIdRefreshEvent());

            if (TextUtils.isEmpty(CrashReport.getUserId())) {
                CrashReport.setUserId(gaid);
            }

            FirebaseAnalytics.getInstance(VshowApplication.getInstance()).setUserId(gaid);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    @Override
    public void flush() {
        getInstance().reportSpeedSamples();
    }

    @Override
    public void log(int action, String key, PageLogData data) {

        setState(action, key, data);
    }

    @Override
    public void report(int action, String key, PageLogData data) {
        updateState(action, key, data);
    }

    /**
     * Runs the network check off the caller's thread, on the cached executor.
     */
    @Override
    public void clear() {
        ExecutorManager.getInstance().getCachedExecutor().submit(EventReporter.this::refreshNetworkState);
    }

    /**
     * When no type has been recorded yet (the constructor normally records one), this records the
     * current type and notifies FirebaseReportHelper through onExit. An unchanged type returns
     * early.
     */
    private void refreshNetworkState() {
        synchronized (refreshLock) {
            String netType = NetworkUtils.getNetworkType(VshowApplication.getInstance());
            if (TextUtils.isEmpty(networkType)) {
                networkType = netType;
                FirebaseReportHelper.getInstance().onExit();
                return;
            }

            if (TextUtils.equals(networkType, netType)) {
                return;
            }
        }
    }

    /**
     * extra is "Y" or "N" depending on isFreeSpace. Event 200004 with zero buffer_count also
     * records free SD space in buffer_time.
     */
    public static void reportItemBufferEvent(int event, String item_id, String video_id, String item_type, int buffer_count, boolean isFreeSpace) {
        if (MonkeyUtils.isMonkey()) {
            return;
        }
        Event1Min report = newEvent(event, false);

        report.video_id = video_id;
        report.item_type = item_type;
        report.buffer_count = buffer_count;

        report.item_id = item_id;
        report.extra = isFreeSpace ? "Y" : "N";
        if(event == 200004 && buffer_count == 0) {
            report.buffer_time = CommonUtil.SDFreeSize();
        }
        dispatchEvent(report);
    }

    /**
     * An empty errInfo is dropped. Otherwise extra becomes "extra:errInfo"; for example, "db" and
     * "locked" give "db:locked", and a null extra gives "null:locked".
     */
    public static void reportExtraEvent(String extra, String errInfo) {
        if (MonkeyUtils.isMonkey() || TextUtils.isEmpty(errInfo)) {
            return;
        }
        Event1Min report = newEvent(200001, false);

        report.extra = extra + ":" + errInfo;

        dispatchEvent(report);
    }

    private void onPlayStart() {
        AppStatisticsHelper.INSTANCE.startTracking();
    }

    private void onPlayStop() {
        AppStatisticsHelper.INSTANCE.stopTracking();
    }

    /**
     * Derives request latency, preferring server headers. X-Trassnet-Time is read as an
     * elapsedRealtime value. X-Trassnet-Time2 is read as wall-clock milliseconds when the first is
     * missing or not a number; Long.parseLong throws NumberFormatException for null as well. A
     * null response gives status -3.
     */
    public void reportResponseTiming(int type, long requestTimestamp, Response response) {
        long time = 0;
        int statusCode;
        String statusMessage;
        String headers;
        if (response != null) {
            statusCode = response.code();
            statusMessage = response.message();
            Headers responseHeaders = response.headers();
            // 时间戳有可能是当前Uptime或当前日期，时间差有可能为负数
            String timestamp1 = responseHeaders.get("X-Trassnet-Time");
            String timestamp2 = responseHeaders.get("X-Trassnet-Time2");
            Object object = responseHeaders.toMultimap();
            headers = object == null ? "" : object.toString();
            try {
                long requestUptime = Long.parseLong(timestamp1);
                time = SystemClock.elapsedRealtime() - requestUptime;
            } catch (NumberFormatException e) {
                try {
                    long requestDate = Long.parseLong(timestamp2);
                    time = System.currentTimeMillis() - requestDate;
                } catch (NumberFormatException e1) {
                    // ignore
                }
            }
        } else {
            statusCode = -3;
            statusMessage = "errorResponseIsNull";
            headers = null;
        }
        // When neither header yields a positive gap, the local time since requestTimestamp is
        // used, so requestTimestamp must come from SystemClock.elapsedRealtime(). For example, a
        // request sent at 5000 and answered at 5350 gives 350. A result still 0 or less is dropped
        // by reportCountedEvent.
        if (time <= 0) {
            time = SystemClock.elapsedRealtime() - requestTimestamp;
        }
        reportCountedEvent(type, time, statusCode, statusMessage, headers);
    }

    /**
     * Host key that HttpUtils.getRightHost picks for the video url in mode 4.
     */
    private static String getHostKey(String url) {
        return HttpUtils.getInstance().getRightHost(url, 4);
    }

    public static void reportEmptyStub(int event, String item_type, String extra, String activity_id, String video_id, PageLogData data) {
    }

    private void sendEvent(Event1Min report) {
    }
}
