/*
 * Singleton that keeps the device in step with the server. It registers the push token and topic
 * subscriptions, fetches the remote function config, the pinned permanent notification, operation
 * messages, notices, unread counts, official news and tutorials, and drives the daily corner
 * notification and launcher badge. Requests are throttled by a per-key timestamp persisted in
 * UserPreferences: isIntervalElapsed reads it, markRequestTime writes it and resetRequestTime
 * zeroes it. Several requests also take an in-memory lock from checkRequestDuplicate, which each
 * response handler releases with clearRequestTime. doSync and syncOnStart run the regular pass,
 * and syncAll, scheduled through scheduleAwakeMsg, forces a pass by zeroing timestamps first.
 * Response callbacks update shared state such as configGroup, permanentNotifyPending, pushConfig
 * and the topic counters.
 */
package com.talriza.chat.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivio.sdk.core.AliveLog;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.network.callback.AfHttpResultListener;
import com.melvirex.sdk.model.StatusViewModel;
import com.melvirex.sdk.notification.UnopenIncentiveHelper;
import com.lannetro.common.create.mv.service.IMvService;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.prefs.PrefsProvider;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.net.ConnectivitySniffer;
import com.talriza.chat.base.net.NetworkResultListener;
import com.talriza.chat.base.util.BadgeManager;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.NoticeFcmConfig;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.data.bean.TutorialInfo;
import com.talriza.chat.message.PushMessageScheduler;
import com.talriza.chat.net.NoticeService;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.FunctionConfigData;
import com.talriza.chat.net.response.NoticeFcmConfigResponse;
import com.talriza.chat.net.response.PostVideoNoticeResponse;
import com.talriza.chat.net.response.UnreadNoticeCount;
import com.talriza.chat.request.Spare;
import com.talriza.chat.room.message.OperationMsgManager;
import com.talriza.chat.ui.activity.UnseeVideoCache;
import com.talriza.chat.ui.activity.home.bean.AfUserPortrait;
import com.talriza.chat.ui.activity.home.bean.FunctionConfigGroupInfo;
import com.talriza.chat.ui.activity.home.bean.FunctionConfigSettings;
import com.talriza.chat.ui.activity.home.bean.OperationMessage;
import com.talriza.chat.ui.activity.home.bean.OperationMessageV2;
import com.talriza.chat.ui.activity.home.bean.PermanentNotification;
import com.talriza.chat.ui.activity.home.bean.PermanentNotificationV2;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.ui.notification.PermanentNotifier;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.DateUtil;
import com.talriza.chat.util2.OnlineStatistics;
import com.talriza.chat.util2.UserPreferences;

import com.talriza.chat.executor.ExecutorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observables.GroupedObservable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements AfHttpResultListener so reportFbToken can pass this instance as its listener;
 * AfOnResult then dispatches on the request code, and it also handles a latest-notice response.
 */
public class SyncManager implements AfHttpResultListener {

    /**
     * Remote function config from the last successful getFunctionConfig response. It is null until
     * then, so isPermanentNotificationEnabled returns false and getNotificationLimit falls back to
     * the stored limit. Volatile so a replacement made in a response callback is visible to other
     * threads.
     */
    private volatile FunctionConfigGroupInfo configGroup;
    /**
     * Filled asynchronously by loadFunctionSettings on the default executor; while it is still
     * null, getSyncInterval uses the 15-minute default.
     */
    private volatile FunctionConfigSettings functionSettings;

    private UseOkHttp httpApi;
    private NoticeService noticeService;
    /**
     * Created lazily by the first scheduleAwakeMsg call and reused afterwards; its looper thread
     * runs the delayed syncAll.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * Last push token seen, from the Firebase callback, from syncFcmTokenWith, or restored from
     * UserPreferences by restoreFcmToken.
     */
    private String fcmToken;
    /**
     * Number of subscribe calls in the current batch that have not completed; set by
     * subscribeTopics and retryFailedTopics and decremented by handleTopicResult.
     * retryFailedTopics does nothing while it is above zero.
     */
    private AtomicInteger pendingTopicCount = new AtomicInteger();
    /**
     * Topics whose first subscribe attempt failed. retryFailedTopics resubscribes them,
     * handleTopicResult removes each one that then succeeds, and subscribeTopics empties the list
     * at the start of every new batch.
     */
    private List<String> failedTopics = new ArrayList<>();
    /**
     * 上次相同时间的再请求
     */
    private Map<String, Long> requestTimes = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * True while a retry pass over failedTopics runs. retryFailedTopics sets it, and
     * handleTopicResult clears it when a successful retry brings pendingTopicCount to zero;
     * subscribeTopics also resets it.
     */
    private boolean topicsSyncing = false;
    /**
     * Cached notification limit; -1 means it has not yet been read from UserPreferences.
     */
    private volatile int notificationLimit = -1;
    /**
     * Set when the remote switch turns the permanent notification on, and kept until a show
     * succeeds on an enabled channel. While it is set, syncPermanentNotificationWithCallback skips
     * its 15-minute interval and onPermanentError falls back to the offline queue.
     */
    private volatile boolean permanentNotifyPending = false;
    /**
     * Volatile so the double-checked locking in getInstance cannot publish a partly constructed
     * instance.
     */
    private static volatile SyncManager instance;
    /**
     * Set by pushFcmToken. Until then onFcmTokenResult keeps the new token in fcmToken but neither
     * updates pushConfig nor reports it.
     */
    AtomicBoolean fcmRequested = new AtomicBoolean(false);
    /**
     * True while updateNoticePushSettings is uploading local switches; onNoticeSettings drops
     * server values during that time.
     */
    private final AtomicBoolean noticeSettingsSyncing = new AtomicBoolean(false);
    /**
     * Current push registration, keyed "language", "firebase_token" and "user_id" and filled by
     * updatePushConfig. Its JSON is the report body, and after a successful report that JSON is
     * saved as "push_config".
     */
    private volatile Map<String, String> pushConfig = new HashMap<>();

    /**
     * Preference keys whose presence marks local notification switches that have not been
     * uploaded; hasNoticeSettingsChanged checks them and onUpdateSettingsResult removes them.
     */
    private static final String[] notificationKeys = {
            "notificationlike",  // 点赞
            "notificationcomments",  // 评论
            "notificationfollower",  // 关注
            "notificationatme",  // @me
    };

    /**
     * Built once in the constructor with the application context and exposed through getPushModel.
     */
    private StatusViewModel pushModel;

    /**
     * Private constructor, reached only through getInstance. It starts loading the cached function
     * settings, initializes Firebase where the condition below allows, registers onNetworkChanged
     * for connectivity changes and then creates the view model.
     */
    @SuppressLint("CheckResult")
    private SyncManager() {
        httpApi = new UseOkHttp();
        noticeService = new NoticeService();
        initFunctionSettings();

        // Firebase is initialized only in the main process, or in any process on API 23 (M) and
        // below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || VshowApplication.isMainProcess) {
            FirebaseApp.initializeApp(VshowApplication.getInstance());
        }
        new ConnectivitySniffer().registerListener(VshowApplication.getInstance(), false, this::onNetworkChanged, null);
        pushModel = new StatusViewModel(VshowApplication.getInstance());
    }

    /**
     * Receives connectivity changes. The main process returns right after logging, so the recovery
     * work below runs only in other processes.
     */
    private void onNetworkChanged(Boolean connected) {
        Log.e("SyncManager", "network connection changed, isDaemon:" + VshowApplication.isMainProcess + " process id:" + android.os.Process.myPid());
        if (VshowApplication.isMainProcess) {
            return;
        }
        // On reconnect, failed uploads are resumed and queued events are flushed at once, and the
        // function config is fetched 3 seconds later. Without an explicit scheduler, RxJava's
        // delay runs that fetch on its computation scheduler.
        if (connected) {
            UploadVideoManager.getInstance().resumeFailedUpload();
            EventReporter.getInstance().flushEvents();

            Observable.just(1).delay(3000L, TimeUnit.MILLISECONDS).subscribe(integer -> syncFunctionConfigDelayed(integer));
        }
        // Runs for both connect and disconnect, so the message loop follows the network state
        // either way.
        PushMessageScheduler.INSTANCE.updateLoopState(connected);
    }

    /**
     * Adapter that ignores its argument and lets the delayed Observable call syncFunctionConfig.
     */
    private void syncFunctionConfigDelayed(Integer integer) throws Exception {
        syncFunctionConfig();
    }

    /**
     * Lazy singleton with double-checked locking. The first call runs the constructor, which
     * registers listeners and initializes Firebase, so the first caller pays that cost.
     */
    public static SyncManager getInstance(){
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    public StatusViewModel getPushModel() {
        return pushModel;
    }

    /**
     * Asks Firebase for the current token at most once per 24 hours (86,400,000 ms), measured by
     * the persisted "fcm_id_time" stamp. The stamp is written when a report is sent in
     * reportPushConfig or when a reqCode 52 result arrives. It is zeroed after a report finally
     * fails, so a failed round does not block the next attempt.
     */
    public void syncFcmToken() {
        LannetroLog.logDebugWithPrefix("SyncManager", "FCM 开始 begin");
        if (!isIntervalElapsed("fcm_id_time", 86400000L)) {
            LannetroLog.logErrorWithPrefix("SyncManager", "FCM 冷却中 register token in time cool");
            return;
        }
        // Exceptions thrown synchronously by FirebaseMessaging are logged and reported instead of
        // propagating to the caller.
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onFcmTokenResult);
        } catch (Exception e) {
            LannetroLog.logErrorWithThrowable("SyncManager", "FCM getToken error:", e);
            LannetroLog.logException(e);
        }
    }

    private void onFcmTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            LannetroLog.logErrorWithPrefix("SyncManager", "FCM getToken failed " + task.getException());
            return;
        }
        // The cooldown is checked again because the token arrives asynchronously, and a report may
        // have stamped "fcm_id_time" in the meantime.
        if (!isIntervalElapsed("fcm_id_time", 86400000L)) {
            LannetroLog.logErrorWithPrefix("SyncManager", "FCM 冷却中 register token in time cool 2 part");
            return;
        }
        if (task.getResult() == null) {
            return;
        }
        fcmToken = task.getResult();
        LannetroLog.logDebugWithPrefix("SyncManager", "FCM register token 获取成功 return " + fcmToken);
        // The token is reported only after pushFcmToken has been called. The upload is skipped
        // when the token equals the one the server last accepted, which reportPushConfig saves on
        // success.
        if (fcmRequested.get()) {
            updatePushConfig(fcmToken);
            if (!TextUtils.equals(fcmToken, UserPreferences.getInstance().getServerFirebaseToken())) {
                LannetroLog.logDebugWithPrefix("SyncManager", "FCM register token 开始上报 ");
                syncFcmTokenWith(fcmToken);
            }
        }
    }

    /**
     * Re-sends the registration. It prefers the token already in pushConfig, then the in-memory
     * fcmToken, then the token stored in UserPreferences, and does nothing if all of them are
     * empty.
     */
    public void restoreFcmToken() {
        String token = pushConfig.get("firebase_token");
        if (TextUtils.isEmpty(fcmToken)) {
            fcmToken = UserPreferences.getInstance().getFirebaseToken();
        }
        if (TextUtils.isEmpty(token)) {
            token = fcmToken;
        }
        if (!TextUtils.isEmpty(token)) {
            syncFcmTokenWith(token);
        }
    }

    /**
     * 推送fcm token
     * @return 是否需要触发上报
     */
    public boolean pushFcmToken() {
        // Setting fcmRequested first lets a token that arrives later be reported by
        // onFcmTokenResult. The method returns true only when a token is known and at least one of
        // language, token or user id differs from pushConfig; the map is updated as a side effect.
        fcmRequested.set(true);
        if (TextUtils.isEmpty(fcmToken)) {
            return false;
        }
        return updatePushConfig(fcmToken);
    }

    /**
     * Brings pushConfig up to date and reports whether anything changed. Example: with
     * {language=en, firebase_token=T, user_id=42} and the device language now "fr", only
     * "language" is replaced and the result is true. A second call with the same values returns
     * false.
     */
    private boolean updatePushConfig(String token) {
        String locale = Locale.getDefault().getLanguage();
        boolean required = false;
        if (!TextUtils.equals(pushConfig.get("language"), locale)) {
            pushConfig.put("language", locale);
            required = true;
        }
        if (!TextUtils.equals(pushConfig.get("firebase_token"), token)) {
            pushConfig.put("firebase_token", token);
            required = true;
        }
        String userId = UserPreferences.getInstance().getMyUserId();
        if (!TextUtils.equals(pushConfig.get("user_id"), userId)) {
            pushConfig.put("user_id", userId);
            required = true;
        }
        return required;
    }

    /**
     * Reports the given token with up to three retries, four attempts in all.
     */
    public void syncFcmTokenWith(String token) {
        fcmToken = token;
        reportPushConfig(fcmToken, 3);
    }

    /**
     * Sends pushConfig to the server and recurses with times-1 on failure. The two comparisons at
     * the top only log; the request is sent either way. "fcm_id_time" is stamped before sending,
     * so syncFcmToken stays in its cooldown while the request is in flight.
     */
    private void reportPushConfig(final String token, final int times) {
        if (!updatePushConfig(token)) {
            LannetroLog.logInfoWithTag("SyncManager", "1. does not need update fcm push config");
        }
        final UserPreferences preferences = UserPreferences.getInstance();
        final String configJson = JsonUtils.toJson(pushConfig);
        if (TextUtils.equals(preferences.getString("push_config", ""), configJson)) {
            LannetroLog.logInfoWithTag("SyncManager", "2. does not need update fcm push config => " + configJson);
        }
        LannetroLog.logInfoWithTag("SyncManager", "Report " + configJson);
        markRequestTime("fcm_id_time");

        httpApi.reportFcmToken(configJson, (requestCode, code, message, result, data) -> {
            // Success starts a topic sync that is not forced, so it still honors the 24-hour topic
            // stamp, and records the sent JSON and token as the server's current state.
            if (code == 0) {
                syncTopics(3, false);
                preferences.putString2("push_config", configJson);
                preferences.setServerFirebaseToken(token);
                LannetroLog.logInfoWithTag("SyncManager", "FCM reportFcmToken 上报成功 ");
            } else {
                LannetroLog.logDebugWithPrefix("SyncManager", "FCM reportFcmToken 上报失败 code=" + code + " msg=" + message + " result=" + result + " data=" + data);
                // Example: starting from times=3, three failures recurse with 2, 1 and 0. A fourth
                // failure zeroes "fcm_id_time", so the next syncFcmToken is not held back by the
                // stamp written above.
                if (times > 0) {
                    reportPushConfig(token, times - 1);
                } else {
                    resetRequestTime("fcm_id_time");
                    LannetroLog.logInfoWithTag("SyncManager", "reportFcmToken resetTs ");
                }
            }
        });
    }

    /**
     * Applies the topic list from the server. Topics from the previously stored list that are
     * absent now are unsubscribed, the new list is stored, and each topic is subscribed with its
     * completion routed to handleTopicResult.
     */
    private void subscribeTopics(List<String> topics) {
        // Stamped before the null check, so even a null list starts the 24-hour topic interval.
        markRequestTime("fcm_topics_time");
        if (topics == null) {
            LannetroLog.logErrorWithPrefix("SyncManager", "Topics list is empty.");
            return;
        }
        final UserPreferences preferences = UserPreferences.getInstance();
        // Example: stored [a, b, c] and new [b, d]. removeAll leaves [a, c], which are
        // unsubscribed, and b and d are then both subscribed.
        List<String> oldTopics = JsonUtils.fromJsonList(preferences.getString("push_topics", ""), String.class);
        // The counter and failure list are reset before any subscribe call is made, so this
        // batch's completions count down from the full list size.
        pendingTopicCount.set(topics.size());
        failedTopics.clear();
        topicsSyncing = false;
        if (oldTopics != null) {
            oldTopics.removeAll(topics);
            for (String tp : oldTopics) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(tp);
            }
        }
        // The new list is written on the network executor; the unsubscribe step above uses the
        // list that was read before this write.
        ExecutorManager.getInstance().getNetworkExecutor().submit(() -> {
            preferences.putString2("push_topics", JsonUtils.toJson(topics));
        });
        for (String topic : topics) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> onTopicSubscribed(topic, task));
        }
    }

    private void onTopicSubscribed(String topic, Task<Void> task) {
        handleTopicResult(task, topic, false);
    }

    /**
     * Synchronized on the instance so concurrent Task completions update the counter and
     * failedTopics one at a time. First-pass failures are queued for retry. On a retry pass,
     * successes are removed from the queue and the pass ends when the count reaches zero. A topic
     * whose retry fails stays in failedTopics.
     */
    private synchronized void handleTopicResult(Task<Void> task, String topic, boolean resubscribe) {
        int count = pendingTopicCount.decrementAndGet();
        if (!task.isSuccessful()) {
            LannetroLog.logWarn("SyncManager", "failed to subscribe " + topic);
            if (!resubscribe) {
                failedTopics.add(topic);
            }
        } else if (resubscribe) {
            failedTopics.remove(topic);
            if (count == 0) {
                topicsSyncing = false;
            }
        }
    }

    /**
     * Resubscribes every queued failure once. It is skipped while a retry pass is running or while
     * a first pass still has completions outstanding. It is called only from syncTopics, for a
     * forced call made while the 24-hour topic stamp has not elapsed.
     */
    private void retryFailedTopics() {
        if (topicsSyncing) {
            // 正在重试进行中
            return;
        }
        if (pendingTopicCount.get() > 0) {
            // 正在初始化话题进行中
            return;
        }
        topicsSyncing = true;
        for (String topic : failedTopics) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> onTopicRetry(topic, task));
        }
        pendingTopicCount.set(failedTopics.size());
    }

    private void onTopicRetry(String topic, Task<Void> task) {
        handleTopicResult(task, topic, true);
    }


    /**
     * Fetches topics for the device language, the time zone and the cached user's gender (empty
     * when there is no user), then hands them to subscribeTopics. Within 24 hours of the last
     * "fcm_topics_time" stamp nothing is fetched, and a call with isSync true retries failed
     * subscriptions instead. A failed fetch recurses up to times more, then zeroes the stamp.
     */
    private void syncTopics(final int times, boolean isSync) {
        if (!isIntervalElapsed("fcm_topics_time", 86400000L)) {
            if (isSync) {
                retryFailedTopics();
            }
            return;
        }
        String timeZone = TimeZone.getDefault().getID();
        String locale = Locale.getDefault().getLanguage();
        AfUserInfo user = CacheManager.getInstance().getUserInfo();
        String gender = user != null ? user.getGender() : "";
        httpApi.getFcmTopics(locale, timeZone, gender,
                this::subscribeTopics, (reqId, reason) -> {
                    if (times > 0) {
                        syncTopics(times - 1, false);
                    } else {
                        resetRequestTime("fcm_topics_time");
                    }
                });
    }

    /**
     * Forces the next topic fetch by zeroing its stamp, then runs the regular pass and a token
     * refresh. syncOnStart inside doSync already calls syncFcmToken once, so the token request can
     * be issued twice.
     */
    public void resyncAll() {
        resetRequestTime("fcm_topics_time");
        doSync();
        syncFcmToken();
    }

    /**
     * Regular sync pass: syncOnStart handles settings, token, config and topics, then operation
     * messages, the post-video notice, latest notices and the badge follow. The incentive check
     * runs only when OnlineStatistics reports the app in the background, and its failure is logged
     * rather than propagated. Always returns an empty string.
     */
    public String doSync() {
        syncOnStart();
        syncOperationMessages();
        syncPostVideoNotice();
        syncLatestNotice();
        updateCornerBadge();
        if (!OnlineStatistics.getInstance().isForeground()) {
            try {
                UnopenIncentiveHelper
                        .checkAndShowIncentive(VshowApplication.getInstance());
            } catch (Exception e) {
                AliveLog.logException("TAG", "doSync showDoudiNotification", e);
            }
        }
        // 依赖 syncUnreadCount，syncTutorial 不需要单独调用
        syncAllWithCallback(true);
        return "";
    }

    /**
     * Schedules a forced syncAll after delay ms on a dedicated looper thread.
     * removeCallbacksAndMessages(null) drops anything still pending, so only the latest request
     * runs: a call with 60000 followed by a call with 1000 yields a single sync after about one
     * second.
     */
    public void scheduleAwakeMsg(final long delay) {
        if (handler == null) {
            handlerThread = new HandlerThread("awakeMsgLoop");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            syncAll();
        }, delay);
    }

    /**
     * Zeroes each persisted stamp before its sync so the interval checks pass. The in-memory lock
     * of checkRequestDuplicate is not cleared, so a request of the same kind accepted less than 10
     * minutes earlier still blocks operation messages, unread count, news and tutorials.
     * "fcm_token_time" is the stamp that syncPostVideoNotice checks.
     */
    private void syncAll() {
        resetRequestTime("operation_msg_time");
        syncOperationMessages();
        resetRequestTime("fcm_token_time");
        syncPostVideoNotice();
        resetRequestTime("notification_time");
        syncLatestNotice();

        resetRequestTime("tutorial_msg_time");
        resetRequestTime("official_news_time");
        resetRequestTime("unread_count_time");
        // 依次同步未读数、官方消息和教程
        syncAllWithCallback(true);
        updateCornerBadge();
    }

    /**
     * Reports the Facebook user id and access token at most once per 24 hours. The stamp is
     * written in AfOnResult when reqCode 40 comes back, whatever the result code.
     */
    private void reportFbToken() {
        if (!isIntervalElapsed("fb_token_report_time", 86400000L)) {
            return;
        }
        String userId = CommonUtils.getFacebookUserId();
        String token = CommonUtils.getFacebookAccessToken();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            // 未登录，或token未获取
            return;
        }
        httpApi.reporttoken(token, userId, this);
    }

    /**
     * Start-up order: pending local notification switches are uploaded first, then the token,
     * function config, Facebook token and topics are synced. syncTopics gets isSync true, so
     * inside the topic interval failed subscriptions are retried.
     */
    public void syncOnStart() {
        updateNoticePushSettings();
        syncFcmToken();
        syncFunctionConfig();
        reportFbToken();
        syncTopics(3, true);
    }

    /**
     * 检查是否重复请求
     * @param requestKey 时间锁
     * @param interval 冷却间期
     * @return 是否需要拦截，true: 需要拦截
     */
    private boolean checkRequestDuplicate(String requestKey, long interval) {
        // Two gates. First, an in-memory requestTimes entry blocks a repeat within 10 minutes
        // (600,000 ms) of the last accepted call, unless clearRequestTime removed the entry when
        // the response came. Second, the persisted stamp must be older than interval. Example: a
        // call accepted at 12:00 with no response yet blocks a call at 12:05, and a call at 12:11
        // passes the first gate. Only a call that passes both gates records now.
        Long lastRequestTime = requestTimes.get(requestKey);
        long now = System.currentTimeMillis();
        if (lastRequestTime != null && now - lastRequestTime <= 600000L) {
            // 防抖，如果距上次请求时间差不足 10 分钟不予处理
            LannetroLog.logErrorWithPrefix("SyncManager", requestKey + " duplicated request, ignored.");
            return true;
        }
        if (!isIntervalElapsed(requestKey, interval)) {
            LannetroLog.logErrorWithPrefix("SyncManager", requestKey + " ignore for request interval check.");
            return true;
        }
        requestTimes.put(requestKey, now);
        return false;
    }

    /**
     * Releases the in-memory lock; response and error handlers call it so the next request is not
     * held for 10 minutes.
     */
    private void clearRequestTime(String requestKey) {
        requestTimes.remove(requestKey);
    }

    /**
     * Function config interval in ms: the foreground or background value from functionSettings, or
     * 900,000 ms (15 minutes) when the settings are not loaded yet or give zero or less.
     */
    private long getSyncInterval() {
        long interval = 900000L;
        if (functionSettings != null) {
            interval = functionSettings.getSyncInterval(OnlineStatistics.getInstance().isForeground());
        }
        return interval > 0 ? interval : 900000L;
    }

    /**
     * Fetches the function config when the sync interval has elapsed or no config has been
     * received yet. Passing 0 to checkRequestDuplicate makes its persisted check always pass, so
     * only the in-flight lock applies. When it is too early, the existing config is used to
     * refresh the permanent notification instead.
     */
    private void syncFunctionConfig() {
        if (isIntervalElapsed("function_config_sync_time", getSyncInterval()) ||
                configGroup == null) {
            if (checkRequestDuplicate("function_config_sync_time", 0L)) {
                LannetroLog.logErrorWithPrefix("SyncManager", " return at check request queue");
                return;
            }
        } else {
            LannetroLog.logErrorWithPrefix("SyncManager", "function_config_sync_time return at check request interval");
            syncPermanentNotification(false);
            return;
        }
        httpApi.getFunctionConfig(this::onFunctionConfig,
                (s, s1) -> onFunctionConfigError(s, s1));
    }

    /**
     * Handles the config response. A null body releases the lock but writes no stamp, so the next
     * call fetches again. The permanent-notification switch is read before configGroup is
     * replaced, so a change between on and off can be detected.
     */
    private void onFunctionConfig(FunctionConfigData data) {
        clearRequestTime("function_config_sync_time");
        if (data == null) {
            LannetroLog.logDebugWithPrefix("SyncManager", "function_config_sync_time return none data");
            return;
        }
        boolean enablePermanentNotify = isPermanentNotificationEnabled();
        markRequestTime("function_config_sync_time");
        configGroup = data.getConfigGroup();
        saveNotificationLimit();
        // Example: the switch was false and the new config says true, so pending is set and the
        // next permanent sync skips its 15-minute interval. True to false cancels the shown
        // notification, and an unchanged switch just refreshes it within the normal interval.
        if (enablePermanentNotify == isPermanentNotificationEnabled()) {
            syncPermanentNotification(false);
        } else {
            if (enablePermanentNotify) {
                // 由打开变为关闭
                Context context = VshowApplication.getInstance();
                new PermanentNotifier(context).cancel();
            } else {
                // 由关闭变为打开
                permanentNotifyPending = true;
                syncPermanentNotification(false);
            }
        }
    }

    /**
     * Releases the lock without stamping, so the next call may retry at once.
     */
    private void onFunctionConfigError(int errorNum, String errorMsg){
        clearRequestTime("function_config_sync_time");
        LannetroLog.logDebugWithPrefix("SyncManager", "function_config_sync_time request message error " + errorMsg);
    }

    /**
     * Returns false while no config has arrived.
     */
    private boolean isPermanentNotificationEnabled() {
        if (configGroup == null) {
            return false;
        }
        return configGroup.isPermanentNotificationEnabled();
    }

    /**
     * 获取消息列表显示消息条数
     * 默认5条
     */
    public int getNotificationLimit() {
        // The remote value wins when the config has a notification section. Otherwise the value
        // last saved by saveNotificationLimit is read once and cached, with 5 as the default.
        if (configGroup != null) {
            FunctionConfigGroupInfo.NotificationConfigInfo notification = configGroup.getNotification();
            if (notification != null) {
                return notification.getMaxDisplayNum();
            }
        }
        if (notificationLimit < 0) {
            notificationLimit = UserPreferences.getInstance().getVshowInt("key_notification_limit", 5);
        }
        return notificationLimit;
    }

    /**
     * Persists the remote limit so getNotificationLimit can return it before any config has
     * arrived in a later process.
     */
    private void saveNotificationLimit() {
        if (configGroup != null) {
            FunctionConfigGroupInfo.NotificationConfigInfo notification = configGroup.getNotification();
            if (notification != null) {
                UserPreferences.getInstance().setVshowInt("key_notification_limit", notification.getMaxDisplayNum());
            }
        }
    }

    /**
     * Convenience form that passes no callback.
     */
    @SuppressLint("CheckResult")
    public void syncPermanentNotification(final boolean userRequest) {
        syncPermanentNotificationWithCallback(userRequest, null);
    }

    /**
     * 同步固定通知
     * @param userRequest 是否用户请求点击固定通知工具条
     */
    @SuppressLint("CheckResult")
    public void syncPermanentNotificationWithCallback(boolean userRequest, Consumer<Boolean> callback) {
        // Everything below runs inside one try block whose catch ignores exceptions, so failures
        // in the checks or in the callback never reach the caller.
        try {
            if (!isPermanentNotificationEnabled()) {
                LannetroLog.logErrorWithPrefix("SyncManager", "permanent_notification_time permanent function disabled by remote config.");
                callback.accept(false);
                return;
            }
            // 用户请求，或上次显示失败，不走时间控制逻辑
            long interval = userRequest || permanentNotifyPending ? 0L : 900000L;
            // interval is 0 for a user request or while a show is pending, which leaves only the
            // 10-minute in-flight lock. Otherwise 900,000 ms (15 minutes) must have passed since
            // showPermanentNotificationV2 last stamped "permanent_notification_time".
            if (checkRequestDuplicate("permanent_notification_time", interval)) {
                LannetroLog.logErrorWithPrefix("SyncManager", " return at check point 2");
                callback.accept(false);
                return;
            }
            // Reads the last shown notification from preferences; empty or unparsable JSON gives
            // an empty list. observeOn(Schedulers.io()) is the last scheduler switch, so onSuccess
            // runs on an io thread.
            Observable.just("last_permanent_notification")
                    .map(SyncManager::readLastPermanentNotification)
                    // 判断本地是否有数据，来决定是否请求，否则立刻显示一次
                    .flatMap(SyncManager::parsePermanentNotification)
                    // 将最新的通知转发给下游
                    .toList()
                    // 判断下游是否有数据，列表有一条数据，来决定是否请求，否则做一次请求
                    .observeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleObserver<List<PermanentNotification>>() {
                        @Override
                        public void onSuccess(List<PermanentNotification> list) {
                            showPermanentList(list);
                        }

                        // Chooses between re-showing the stored notification and fetching. When an
                        // item is stored, its version becomes the lastId sent to the server; when
                        // none is stored, the fetch sends 0.
                        public void showPermanentList(List<PermanentNotification> lst) {
                            PermanentNotifier notifier = new PermanentNotifier(VshowApplication.getInstance());
                            long id = 0;
                            if (lst != null && !lst.isEmpty()) {
                                PermanentNotification permanent = lst.get(0);
                                id = permanent.getVersion();
                                // While a show is pending and the last successful fetch was less
                                // than 60,000 ms ago, the stored notification is shown again
                                // instead of fetching. permanentNotifyPending is not cleared on
                                // this path.
                                if (permanentNotifyPending && !isIntervalElapsed("permanent_notification_time", 60000L)) {
                                    /*
                                     * push 通知显示操作需自己处理异常，不捕获处理会导致栈销毁
                                     * 出现"app被移除之后通知无法被cancel"问题！！！
                                     */
                                    try {
                                        notifier.show(permanent, null);
                                    } catch (Exception e) {
                                    }
                                    LannetroLog.logDebugWithPrefix("SyncManager", "permanent_notification_time use stored " + permanent);
                                    try {
                                        callback.accept(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                                LannetroLog.logDebugWithPrefix("SyncManager", "permanent_notification_time lastId:" + id);
                            }
                            fetchPermanentNotification(notifier, userRequest, id);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onError(Throwable t) {
                        }
                    });
            // Runs as soon as subscribe returns. The list is handled on an io thread, so this call
            // can come before the fetch, and the stored-notification branch above calls the
            // callback as well.
            callback.accept(true);
        } catch (Exception e) {

        }
    }

    /**
     * Asks the server for permanent notifications newer than lastId; success goes to
     * showPermanentNotificationV2 and failure to onPermanentError.
     */
    private void fetchPermanentNotification(final PermanentNotifier notifier, final boolean userRequest, final long lastId) {
        httpApi.getPermanentNotification(lastId, b -> showPermanentNotificationV2(notifier, b), (i, s) -> onPermanentError(userRequest, notifier, i, s));
    }

    private void showPermanentNotificationV2(final PermanentNotifier notifier, String body) {
        // The lock is released and the stamp written before parsing, so even a response with no
        // usable data counts as a fetch for the 15-minute and 60-second checks.
        clearRequestTime("permanent_notification_time");
        markRequestTime("permanent_notification_time");
        // Parsing runs on an io thread. Items are split by network_status: items with key 1 are
        // shown on the main thread one by one, and items with any other key are collected and
        // saved as the offline queue that onPermanentError draws from.
        Observable.just(body).subscribeOn(Schedulers.io())
                .map(SyncManager::parsePermanentNotificationV2)
                // 根据返回值是为空或状态码来决定是否转发给下游
                .flatMap(SyncManager::toPermanentObservable)
                // 分组处理，网络通行和网络不通行的
                .groupBy(SyncManager::getNetworkStatus)
                .subscribe(new Observer<GroupedObservable<Integer, PermanentNotification>>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @SuppressLint("CheckResult")
                    @Override
                    public void onNext(GroupedObservable<Integer, PermanentNotification> group) {
                        if (group.getKey() == 1) {
                            group
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(notification -> notifyPermanent(notifier, notification));
                        } else {
                            group
                                    .toList()
                                    .observeOn(Schedulers.io())
                                    .subscribe(this::saveOfflineList);
                        }
                    }

                    // After showing, the item is recorded as today's corner receipt time, which
                    // updateCornerBadge reads, and as the last notification, whose version the
                    // next fetch sends as lastId. The pending flag is cleared only when the
                    // notifier reports its channel enabled, so with a disabled channel later syncs
                    // keep bypassing the interval.
                    private void notifyPermanent(PermanentNotifier notifier, PermanentNotification notification) throws Exception {
                        /*
                         * push 通知显示操作需自己处理异常，不捕获处理会导致栈销毁
                         * 出现"app被移除之后通知无法被cancel"问题！！！
                         */
                        try {
                            notifier.show(notification, null);
                        } catch (Exception e) {
                        }
                        EventReporter.reportPermanentNotification(100125, notification, null);
                        long millis = System.currentTimeMillis();
                        UserPreferences.getInstance().setCornerReceived(DateUtil.formatDate(Long.valueOf(millis)), Long.valueOf(millis));
                        UserPreferences.getInstance().putString2("last_permanent_notification", JsonUtils.toJson(notification));
                        if (notifier.isChannelEnabled()) {
                            permanentNotifyPending = false;
                        }
                    }

                    // An empty group leaves the stored queue unchanged.
                    private void saveOfflineList(List<PermanentNotification> lst) throws Exception {
                        if (!lst.isEmpty()) {
                            saveOfflineNotifications(lst);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {}

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * The parameter carries the key emitted upstream, but the key is read by its literal name and
     * the parameter is not used.
     */
    private static String readLastPermanentNotification(String vid) throws Exception {
        return UserPreferences.getInstance().getString("last_permanent_notification", "");
    }

    /**
     * Turns the stored JSON into zero or one item, so an empty or unparsable value yields an empty
     * list downstream.
     */
    private static ObservableSource<PermanentNotification> parsePermanentNotification(String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            return Observable.empty();
        }
        PermanentNotification notification = (PermanentNotification) JsonUtils.fromJson(json, (Type) PermanentNotification.class);
        if (notification == null) {
            return Observable.empty();
        }
        return Observable.just(notification);
    }

    private static PermanentNotificationV2 parsePermanentNotificationV2(final String body) throws Exception {
        return (PermanentNotificationV2) JsonUtils.fromJson(body, (Type) PermanentNotificationV2.class);
    }

    /**
     * Emits each data item only when code is absent or 0 and data is present. A null bean, any
     * other code, or missing data emits nothing, so nothing is shown or saved.
     */
    private static ObservableSource<PermanentNotification> toPermanentObservable(PermanentNotificationV2 bean) throws Exception {
        if (bean == null) {
            LannetroLog.logDebugWithPrefix("SyncManager", "permanent_notification_time return none data");
            return Observable.empty();
        }
        Integer code = bean.getCode();
        if (code == null || code == 0){
            if (bean.getData() != null) {
                return Observable.fromIterable(bean.getData());
            }
        }
        return Observable.empty();
    }

    /**
     * Grouping key; showPermanentNotificationV2 shows items with network_status 1 right away and
     * queues the rest.
     */
    private static Integer getNetworkStatus(PermanentNotification permanentNotification) throws Exception {
        return permanentNotification.network_status;
    }

    /**
     * Handles a failed fetch. With reqId -99 on a user request, or with a show pending, the head
     * of the offline queue is shown if there is one. The stamp is then zeroed so the next sync is
     * not held by the interval, and the pending flag is cleared only when the channel is enabled.
     */
    private void onPermanentError(boolean userRequest, PermanentNotifier notifier, int reqId, String reason) {
        clearRequestTime("permanent_notification_time");
        if ((reqId == -99 && userRequest) || permanentNotifyPending) {
            PermanentNotification offline = popOfflineNotification();
            if (offline != null) {
                /*
                 * push 通知显示操作需自己处理异常，不捕获处理会导致栈销毁
                 * 出现"app被移除之后通知无法被cancel"问题！！！
                 */
                try {
                    notifier.show(offline, null);
                } catch (Exception e) {
                }
            }
            resetRequestTime("permanent_notification_time");
            if (notifier.isChannelEnabled()) {
                permanentNotifyPending = false;
            }
        }
        LannetroLog.logDebugWithPrefix("SyncManager", "permanent_notification_time request message error " + reason);
    }

    /**
     * Removes and returns the first queued offline notification and writes the remainder back.
     * Example: queue [A, B, C] returns A and stores [B, C]. An empty or unparsable queue returns
     * null and writes nothing.
     */
    private PermanentNotification popOfflineNotification() {
        UserPreferences preferences = UserPreferences.getInstance();
        String offlineJson = preferences.getString("offlineNotiSp", "offline", "");
        if (!TextUtils.isEmpty(offlineJson)) {
            List<PermanentNotification> list = JsonUtils.fromJsonList(offlineJson, PermanentNotification.class);
            if (list != null && list.size() > 0) {
                PermanentNotification head = list.remove(0);
                saveOfflineNotifications(list);
                return head;
            }
        }
        return null;
    }

    /**
     * Replaces the stored queue. null clears it synchronously; a list is serialized and written on
     * an io thread, so that write can complete after this method returns.
     */
    private void saveOfflineNotifications(List<PermanentNotification> list) {
        if (list == null) {
            UserPreferences.getInstance().putString("offlineNotiSp", "offline", "");
        } else {
            Observable.just(list).map(JsonUtils::toJson)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onNext(String json) {
                            saveOfflineString(json);
                        }

                        public void saveOfflineString(String json) {
                            UserPreferences.getInstance().putString("offlineNotiSp", "offline", json);
                        }

                        @Override
                        public void onError(Throwable t) {}

                        @Override
                        public void onComplete() {}
                    });
        }
    }

    /**
     * Fetches operation messages at most every 15 minutes, sending as cursor the highest
     * online-message version saved so far (0 at first).
     */
    public void syncOperationMessages() {
        if (checkRequestDuplicate("operation_msg_time", 900000L)) {
            return;
        }
        UserPreferences preferences = UserPreferences.getInstance();
        long lastVersion = preferences.getVshowLong("operation_msg_last_id", 0L);
        noticeService.getOperationMessage(lastVersion, list -> onOperationMessages(list),
                (i, s) -> onOperationError(i, s));
    }

    /**
     * Stamps the time before checking the result, so even an empty response waits the full
     * interval.
     */
    private void onOperationMessages(OperationMessageV2 result) {
        clearRequestTime("operation_msg_time");
        markRequestTime("operation_msg_time");
        if (result == null) {
            return;
        }
        List<OperationMessage> list = result.getData();
        if (list == null) {
            return;
        }
        // When the batch is not empty, the DAO's updateShowStatus(3, 1) runs before the new rows
        // are saved.
        if (list.size() > 0) {
            OperationMsgManager.instance.getMsgDao().updateShowStatus(3, 1);
        }
        OperationMessage online = null;
        OperationMessage offline = null;
        long version = 0;
        boolean hasOfflineTask = false;
        String configId = result.getConfigId();
        // Every message is saved to the database. Among online messages, the first whose id does
        // not start with "rec_" is kept for display. A "rec_" message is kept as a fallback only
        // if no message has been kept before it, and any "rec_" message starts the loop. Example:
        // [rec_1, m2, rec_3] keeps rec_1 as fallback and m2 for display, shows m2 and starts the
        // loop.
        for (OperationMessage msg : list) {
            if (!TextUtils.isEmpty(configId)) {
                msg.configId = configId;
            }
            if (msg.isOnlineMsg()) {
                if (msg.getVersion() > version) {
                    version = msg.ver;
                }
            }
            OperationMsgManager.instance.save(msg.toDbInfo());
            if (msg.isOnlineMsg()) {
                String msgId = msg.getId();
                if (msgId != null) {
                    if (msgId.startsWith("rec_")) {
                        // streaming 头插数据，仅保留一条
                        if (offline == null && online == null) {
                            offline = msg;
                        }
                        hasOfflineTask = true;
                    } else if (online == null) {
                        // 保留一条字段
                        online = msg;
                    }
                }
            } else {
                // 按需要预加载推荐视频的封面图片
                if (PushMessageScheduler.INSTANCE.isOfflineVideo(msg.getType())) {
                    // Only offline video and offline function messages preload their images; other
                    // non-online types are only saved.
                    PushMessageScheduler.INSTANCE.preloadImage(msg);
                // 按需要预加载功能推广的图片
                } else if (PushMessageScheduler.INSTANCE.isOfflineFunction(msg.getType())) {
                    PushMessageScheduler.INSTANCE.preloadImage(msg);
                }
            }
        }
        // At most one message is shown per batch, preferring one whose id does not start with
        // "rec_".
        if (online != null) {
            showOperationMessage(online);
        } else if (offline != null) {
            showOperationMessage(offline);
        }
        // Loop state follows this batch alone: a batch without any "rec_" online message stops the
        // loop.
        if (hasOfflineTask) {
            PushMessageScheduler.INSTANCE.startMsgLoop(true);
        } else {
            PushMessageScheduler.INSTANCE.stopMsgLoop();
        }
        // The highest version of any online message is stored. If the batch has no online
        // messages, the stored cursor is kept.
        if (version > 0) {
            UserPreferences.getInstance().setVshowLong("operation_msg_last_id", version);
        }
    }

    /**
     * Unlike the function config, unread count, news and tutorial error handlers, this one stamps
     * the time, so a failed fetch also waits 15 minutes.
     */
    private void onOperationError(int errorNum, String errorMsg) {
        clearRequestTime("operation_msg_time");
        markRequestTime("operation_msg_time");
        LannetroLog.logDebugWithPrefix("SyncManager", "operation_msg_time request message error " + errorMsg);
    }

    private void showOperationMessage(OperationMessage msg) {
        PushMessageScheduler.INSTANCE.showOperation(msg, "");
    }

    /**
     * Fetches the post-video notice for a logged-in user at most every 2 hours (7,200,000 ms),
     * using the "fcm_token_time" stamp.
     */
    private void syncPostVideoNotice() {
        UserPreferences preferences = UserPreferences.getInstance();
        if (!preferences.hasUserInfo()) {
            return;
        }

        if (!isIntervalElapsed("fcm_token_time", 7200000L)) {
            return;
        }

        noticeService.getPostVideoNotice(this::onPostVideoNotice,
                SyncManager::onPostVideoError);
    }

    /**
     * Stamps before checking the data, so a response without a video still waits the full
     * interval. show_cover becomes "1" when the video has an image URL, and statistic 100059 is
     * reported before the notification is shown.
     */
    private void onPostVideoNotice(String body) {
        PostVideoNoticeResponse post = PostVideoNoticeResponse.fromJson(body);
        markRequestTime("fcm_token_time");
        AfVideoInfo msg = post.getData();
        if (msg == null) {
            return;
        }
        // 推送点击统计
        String show_cover = "0";
        if (!TextUtils.isEmpty(msg.img_url)) {
            show_cover = "1";
        }
        NotificationStat stat = new NotificationStat("web_video_post", "0", msg.messageId, show_cover, null, null, "2");
        stat.video_id = msg.vid;
        EventReporter.reportNotification(100059, stat);
        NotificationUtil.showVideoPostNotification(
                VshowApplication.getInstance(), msg, "0", msg.messageId, stat, post.isLargeImage(), false, null);
    }

    private static void onPostVideoError(int errorNum, String errorMsg) {
        LannetroLog.logDebugWithPrefix("SyncManager", " request message error " + errorMsg);
    }

    /**
     * Without a logged-in user, the callback gets false and nothing is fetched. Otherwise
     * checkRequestInterval applies a 2-hour interval when isSync is true and 30 seconds when it is
     * false.
     */
    public void syncUnreadCount(boolean isSync, NetworkResultListener callback) {
        UserPreferences preferences = UserPreferences.getInstance();
        if (!preferences.hasUserInfo()) {
            if (callback != null) { callback.onResult(false); }
            return;
        }
        if (checkRequestInterval("unread_count_time", isSync, callback)) {
            return;
        }
        noticeService.getUnreadNoticeCount(count -> onUnreadCount(callback, count),
                (i, s) -> onUnreadError(callback, i, s));
    }

    /**
     * A null count is treated as failure: the stored unread counts are kept and no stamp is
     * written.
     */
    private void onUnreadCount(NetworkResultListener callback, UnreadNoticeCount count) {
        boolean success = count != null;
        if (success) {
            NoticesManager.getInstance().updateUnreadCounts(count);
        }
        finishRequest("unread_count_time", success, callback);
    }

    private void onUnreadError(NetworkResultListener callback, int errorNum, String errorMsg) {
        LannetroLog.logErrorWithPrefix("SyncManager", errorMsg);
        finishRequest("unread_count_time", false, callback);
    }

    /**
     * Raises the daily corner notification and launcher badge. unseen counts cached videos whose
     * presetType is 0 or less or that are not yet seen, and unreadTotal is the notice total for a
     * logged-in user. The first block handles a day with a recorded receipt time and the second a
     * day without one; each pushes only while the day's push type is 0.
     */
    public void updateCornerBadge() {
        int unseen = 0;
        // Example: videos with (presetType, seen) of (0, true), (2, false) and (2, true) give
        // unseen 2.
        if (UnseeVideoCache.unseeVideos != null && UnseeVideoCache.unseeVideos.size() > 0) {
            for (int i = 0; i < UnseeVideoCache.unseeVideos.size(); i++) {
                if (UnseeVideoCache.unseeVideos.get(i).presetType <= 0 || !UnseeVideoCache.unseeVideos.get(i).iSsee) {
                    unseen += 1;
                }
            }
        }

        // Day key from DateUtil.formatDate; every per-day preference below is read and written
        // under this same key.
        String day = DateUtil.formatDate(Long.valueOf(System.currentTimeMillis()));
        int unreadTotal = 0;
        if (UserPreferences.getInstance().hasUserInfo()) {
            unreadTotal = (int) NoticesManager.getInstance().getTotalUnreadCount();
        }
        if (UserPreferences.getInstance().isCornerReceivedToday(day)) {
            int hour = 0;
            long cornerReceivedTime = UserPreferences.getInstance().getCornerReceivedTime(day);
            if (cornerReceivedTime > 0) {
                // Parses the two characters at offsets 11–12 of the formatted receipt time as its
                // hour; with no receipt time, the hour stays 0.
                hour = Integer.parseInt(DateUtil.formatDateTime(Long.valueOf(cornerReceivedTime)).substring(11, 13));
            }

            long cornerClickTime = UserPreferences.getInstance().getCornerClickTime(day);
            if (cornerReceivedTime > 0 && cornerClickTime > 0) {
                // 推送后 30 分钟内已点击，且推送早于 20 点，不再推送
                if ((cornerClickTime - cornerReceivedTime <= 30 * 60 * 1000) && hour < 20) {
                    return;
                }
            }
            // Pushes only for a receipt before hour 20 that is at least 30 minutes old. With no
            // receipt time (0), the age check passes at once.
            if (hour < 20 && System.currentTimeMillis() - cornerReceivedTime >= 30 * 60 * 1000) {
                // Requires type 0; every branch below that pushes calls setCornerPush for the day
                // with 1, 2 or 3.
                if (Integer.parseInt(UserPreferences.getInstance().getCornerPushType(day)) == 0) {
                    int cornerTotalCount = UserPreferences.getInstance().getCornerTotalCount();
                    /** 消息id 用于统计 */
                    String pushId = "cmr_" + NotificationUtil.nextNotificationId();
                    // Four cases. In the foreground with no unseen video, 5 is added and the push
                    // uses id 112; with unseen videos, the server is asked first through
                    // onCornerResult. In the background with unseen videos, that count is added
                    // under 113; without them, 1 is added under 114 when the MV service reports
                    // items, else 3 under 115.
                    if (CommonUtils.isAppForeground(VshowApplication.getInstance())) {
                        if (unseen == 0) {
                            NotificationStat notificationStat1 = new NotificationStat("", "2", pushId, "", "", "", "8");
                            // Example: a stored total of 4 with unreadTotal 2 becomes a total of 9
                            // and a badge of 11.
                            cornerTotalCount = cornerTotalCount + 5;
                            UserPreferences.getInstance().setCornerTotalCount(cornerTotalCount);
                            PrefsProvider.edit().putInt("corner_total_count", cornerTotalCount);
                            UserPreferences.getInstance().setCornerPush(day, 1);
                            NotificationUtil.showCornerPushNotification(
                                    VshowApplication.getInstance(), 5, 112, pushId, null, notificationStat1);
                            UserPreferences.getInstance().setCornerToastShown(false);
                            PrefsProvider.edit().putBoolean("is_show_corner_taost",false);
                            BadgeManager.setBadgeCount(VshowApplication.getInstance(), cornerTotalCount+unreadTotal);
                        } else {
                            // Copied into final locals so the response lambda can capture them.
                            final int cornerCount = cornerTotalCount;
                            final int tmpUnseen = unseen;
                            final int tmpUnreadTotal = unreadTotal;
                            noticeService.getCornerMessage(2, b -> onCornerResult(pushId, cornerCount, tmpUnseen, day, tmpUnreadTotal, b)
                                    , SyncManager::onCornerError);
                        }
                    } else {
                        if (unseen > 0) {
                            NotificationStat notificationStat = new NotificationStat("", "2", pushId, "", "", "", "9");
                            UserPreferences.getInstance().setCornerPush(day, 2);
                            // PrefsProvider gets the badge number, which includes unreadTotal,
                            // while UserPreferences keeps only the corner and unseen counts.
                            // Example: total 4, unseen 3, unread 2 gives badge 9, PrefsProvider 9
                            // and UserPreferences 7.
                            BadgeManager.setBadgeCount(VshowApplication.getInstance(), unseen + cornerTotalCount+unreadTotal);
                            PrefsProvider.edit().putInt("corner_total_count",cornerTotalCount + unseen + unreadTotal);
                            UserPreferences.getInstance().setCornerTotalCount(cornerTotalCount + unseen);
                            NotificationUtil.showCornerPushNotification(
                                    VshowApplication.getInstance(), unseen, 113, pushId, null, notificationStat);
                        } else {
                            // The MV service is looked up by its ARouter path; if no IMvService
                            // comes back, the count stays 0 and the 3-item branch runs.
                            final Object mvService = ARouter.getInstance()
                                    .build("/create/mv/service")
                                    .navigation();
                            int totalCount = 0;
                            if (mvService instanceof IMvService) {
                                totalCount = ((IMvService) mvService).getMvCount();
                            }
                            if (totalCount > 0) {
                                NotificationStat notificationStat2 = new NotificationStat("", "2", pushId, "", "", "", "10");
                                UserPreferences.getInstance().setCornerPush(day, 3);
                                BadgeManager.setBadgeCount(VshowApplication.getInstance(), cornerTotalCount + 1+unreadTotal);
                                PrefsProvider.edit().putInt("corner_total_count",cornerTotalCount + 1 + unreadTotal);
                                UserPreferences.getInstance().setCornerTotalCount(cornerTotalCount + 1);
                                NotificationUtil.showCornerPushNotification(
                                        VshowApplication.getInstance(), 1, 114, pushId, null, notificationStat2);
                            } else {
                                // Example: total 0 and unread 1 give badge 4, PrefsProvider 4 and
                                // UserPreferences 3.
                                NotificationStat notificationStat3 = new NotificationStat("", "2", pushId, "", "", "", "10");
                                UserPreferences.getInstance().setCornerPush(day, 3);
                                BadgeManager.setBadgeCount(VshowApplication.getInstance(), cornerTotalCount + 3+unreadTotal);
                                PrefsProvider.edit().putInt("corner_total_count",cornerTotalCount + 3 + unreadTotal);
                                UserPreferences.getInstance().setCornerTotalCount(cornerTotalCount + 3);
                                NotificationUtil.showCornerPushNotification(
                                        VshowApplication.getInstance(), 3, 115, pushId, null, notificationStat3);
                            }
                        }
                        // After either background branch, the corner toast flag is reset in both
                        // stores.
                        PrefsProvider.edit().putBoolean("is_show_corner_taost",false);
                        UserPreferences.getInstance().setCornerToastShown(false);
                    }
                }
            }
        }
        // Second block, for a day with no recorded receipt. It pushes only while the local hour is
        // 20 (20:00 to 20:59) and the day's type is 0, with the same four cases as above; the
        // foreground server check uses type 1 and onCornerResultV2.
        if (!UserPreferences.getInstance().isCornerReceivedToday(day) ) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour == 20 && Integer.parseInt(UserPreferences.getInstance().getCornerPushType(day)) == 0) {
                int cornerTotalCount = UserPreferences.getInstance().getCornerTotalCount();
                /** 消息id 用于统计 */
                String pushId = "cmr_" + NotificationUtil.nextNotificationId();
                if (CommonUtils.isAppForeground(VshowApplication.getInstance())) {
                    if (unseen == 0) {
                        NotificationStat notificationStat1 = new NotificationStat("", "2", pushId, "", "", "", "8");
                        cornerTotalCount = cornerTotalCount + 5;
                        UserPreferences.getInstance().setCornerTotalCount(cornerTotalCount);
                        PrefsProvider.edit().putInt("corner_total_count",cornerTotalCount);
                        UserPreferences.getInstance().setCornerPush(day, 1);
                        NotificationUtil.showCornerPushNotification(
                                VshowApplication.getInstance(), 5, 112, pushId, null, notificationStat1);
                        UserPreferences.getInstance().setCornerToastShown(false);
                        BadgeManager.setBadgeCount(VshowApplication.getInstance(), cornerTotalCount+unreadTotal);
                        PrefsProvider.edit().putBoolean("is_show_corner_taost",false);
                    } else {
                        final int cornerCount = cornerTotalCount;
                        final int tmpUnseen = unseen;
                        final int tmpUnreadTotal = unreadTotal;

                        noticeService.getCornerMessage(1, s -> {
                            onCornerResultV2(cornerCount, tmpUnseen, tmpUnreadTotal, pushId, day, s);
                        }, SyncManager::onCornerErrorV2);
                    }
                } else {
                    if (unseen > 0) {
                        NotificationStat notificationStat = new NotificationStat("", "2", pushId, "", "", "", "9");
                        int cornerUnseenTotalCount = cornerTotalCount + unseen + unreadTotal;
                        BadgeManager.setBadgeCount(VshowApplication.getInstance(), cornerUnseenTotalCount);
                        PrefsProvider.edit().putInt("corner_total_count", cornerUnseenTotalCount);
                        UserPreferences.getInstance().setCornerTotalCount(cornerTotalCount + unseen);
                        UserPreferences.getInstance().setCornerPush(day, 2);
                        NotificationUtil.showCornerPushNotification(
                                VshowApplication.getInstance(), unseen, 113, pushId, null, notificationStat);
                    } else {
                        final Object mvService = ARouter.getInstance()
                                .build("/create/mv/service")
                                .navigation();
                        int totalCount = 0;
                        if (mvService instanceof IMvService) {
                            totalCount = ((IMvService) mvService).getMvCount();
                        }
                        if (totalCount > 0) {
                            NotificationStat notificationStat2 = new NotificationStat("", "2", pushId, "", "", "", "10");
                            UserPreferences.getInstance().setCornerPush(day, 3);
                            int cornerUnseenTotalCount = cornerTotalCount + 1 + unreadTotal;
                            BadgeManager.setBadgeCount(VshowApplication.getInstance(), cornerUnseenTotalCount);
                            PrefsProvider.edit().putInt("corner_total_count", cornerUnseenTotalCount);
                            UserPreferences.getInstance().setCornerTotalCount(cornerTotalCount + 1);
                            NotificationUtil.showCornerPushNotification(
                                    VshowApplication.getInstance(), 1, 114, pushId, null, notificationStat2);
                        } else {
                            NotificationStat notificationStat3 = new NotificationStat("", "2", pushId, "", "", "", "10");
                            UserPreferences.getInstance().setCornerPush(day, 3);
                            int cornerUnseenTotalCount = cornerTotalCount + 3 + unreadTotal;
                            BadgeManager.setBadgeCount(VshowApplication.getInstance(), cornerUnseenTotalCount);
                            PrefsProvider.edit().putInt("corner_total_count", cornerUnseenTotalCount);
                            UserPreferences.getInstance().setCornerTotalCount(cornerTotalCount + 3);
                            NotificationUtil.showCornerPushNotification(
                                    VshowApplication.getInstance(), 3, 115, pushId, null, notificationStat3);
                        }

                    }
                    PrefsProvider.edit().putBoolean("is_show_corner_taost",false);
                    UserPreferences.getInstance().setCornerToastShown(false);
                }
            }
        }
    }

    /**
     * Errors are ignored, so nothing is pushed and the day's type stays as it was.
     */
    private static void onCornerError(int reqId, String result) { }

    /**
     * Handles the first block's foreground server check. It acts only when the body is a JSON
     * object with an object "data"; it then reports statistic 100059, adds unseen to the stored
     * total, sets today's type to 1 and pushes the unseen count under id 112. Example: total 4,
     * unseen 3, unread 2 stores 7 and sets the badge to 9.
     */
    static void onCornerResult(String pushId, int cornerTotalCount, int unseen, String day, int unreadTotal, String body) {
        if (body == null) {
            return;
        }
        JsonObject data = JsonUtils.parseObject(body);
        if (data == null || !data.has("data") || !data.get("data").isJsonObject()) {
            return;
        }
        // The resulting model is not used afterwards.
        PermanentNotification model = (PermanentNotification) JsonUtils.fromJson(data.get("data").toString(), (Type) PermanentNotification.class);
        JsonObject rItem = data.getAsJsonObject("data");
        if (rItem != null) {
            NotificationStat notificationStat1 = new NotificationStat("", "0", pushId, "", "", "", "8");
            EventReporter.reportNotification(100059, notificationStat1);
            UserPreferences.getInstance().setCornerTotalCount(cornerTotalCount + unseen);
            PrefsProvider.edit().putInt("corner_total_count",cornerTotalCount + unseen);
            UserPreferences.getInstance().setCornerPush(day, 1);
            NotificationUtil.showCornerPushNotification(
                    VshowApplication.getInstance(), unseen, 112, pushId, null, notificationStat1);
            UserPreferences.getInstance().setCornerToastShown(false);
            PrefsProvider.edit().putBoolean("is_show_corner_taost",false);
            BadgeManager.setBadgeCount(VshowApplication.getInstance(), cornerTotalCount + unseen+unreadTotal);
        }
    }

    private static void onCornerErrorV2(int reqId, String result) { }

    /**
     * Same steps as onCornerResult for the 20:00 push, except that the badge is set before the
     * statistic is reported and no model is parsed.
     */
    private static void onCornerResultV2(int cornerTotalCount, int unseen, int unreadTotal, String pushId, String day, String body) {
        if (body == null) {
            return;
        }
        JsonObject data = JsonUtils.parseObject(body);
        if (data == null || !data.has("data") || !data.get("data").isJsonObject()) {
            return;
        }
        JsonObject rItem = data.getAsJsonObject("data");
        if (rItem != null) {
            BadgeManager.setBadgeCount(VshowApplication.getInstance(), cornerTotalCount + unseen + unreadTotal);
            NotificationStat notificationStat1 = new NotificationStat("", "0", pushId, "", "", "", "8");
            EventReporter.reportNotification(100059, notificationStat1);
            UserPreferences.getInstance().setCornerTotalCount(cornerTotalCount + unseen);
            PrefsProvider.edit().putInt("corner_total_count",cornerTotalCount + unseen);
            UserPreferences.getInstance().setCornerPush(day, 1);
            NotificationUtil.showCornerPushNotification(
                    VshowApplication.getInstance(), unseen, 112, pushId, null, notificationStat1);
            UserPreferences.getInstance().setCornerToastShown(false);
            PrefsProvider.edit().putBoolean("is_show_corner_taost",false);
        }
    }

    /**
     * Fetches the latest notices for a logged-in user at most once per 24 hours, using the
     * "notification_time" stamp.
     */
    private void syncLatestNotice() {
        UserPreferences preferences = UserPreferences.getInstance();
        if (!preferences.hasUserInfo()) {
            return;
        }
        if (!isIntervalElapsed("notification_time", 86400000L)) {
            return;
        }
        noticeService.getLatestNotice(list -> onLatestNotices(list), (i, s) -> onLatestNoticeError(i, s));
    }

    /**
     * Stamps first. Each notice is reported with statistic 100059 and shown as its own
     * notification, with show_cover_hot set to "1" only when it has a video cover.
     */
    private void onLatestNotices(List<NoticeInfo> noticeList) {
        markRequestTime("notification_time");
        if (noticeList.size() > 0) {
            NotificationStat notificationStat = null;
            for (NoticeInfo item : noticeList) {
                // 推送点击统计
                String show_cover_hot = "0";
                if (TextUtils.isEmpty(item.getVideoCover())) {
                    show_cover_hot = "0";
                } else {
                    show_cover_hot = "1";
                }
                notificationStat = new NotificationStat(getNoticeStatName(item), "0", String.valueOf(item.getMessageId()), show_cover_hot, null, null, "2");
                notificationStat.video_id = item.getVideoId();
                EventReporter.reportNotification(100059, notificationStat);
                NotificationUtil.showNoticeNotification(VshowApplication.getInstance(), item, "0", String.valueOf(item.getMessageId()), item.isLargeImage(), false, notificationStat, null);
            }
        }
    }

    private static void onLatestNoticeError(int errorNum, String errorMsg) {
        LannetroLog.logErrorWithPrefix("SyncManager", errorMsg);
    }

    /**
     * Maps the notice type to its statistic name; any type other than the five listed gets an
     * empty name.
     */
    private String getNoticeStatName(NoticeInfo item) {
        String statName = "";
        NoticeInfo.NoticeType msgType = item.getType();
        if (msgType == NoticeInfo.NoticeType.LIKE) {
            statName = "web_like_msg";
        } else if (msgType == NoticeInfo.NoticeType.COMMENT_LIKE) {
            statName = "web_comment_like_msg";
        } else if (msgType == NoticeInfo.NoticeType.COMMENTS) {
            statName = "web_comment_msg";
        } else if (msgType == NoticeInfo.NoticeType.FOLLOWER) {
            statName = "web_follow_msg";
        } else if (msgType == NoticeInfo.NoticeType.DUET) {
            statName = "web_duet_msg";
        }
        return statName;
    }

    /**
     * Chains unread count, official news and tutorial, each step starting from the previous step's
     * callback whatever its result. Because checkRequestInterval and the no-user case still call
     * back with false, a throttled step does not stop the chain.
     */
    public void syncAllWithCallback(boolean asap) {
        syncUnreadCount(asap, res -> onSyncDone(asap, res));
    }

    private void onSyncDone(boolean asap, Boolean result) {
        syncOfficialNews(asap, res -> onSyncAfter(asap, res));
    }

    /**
     * Tutorial is the last step and gets no callback.
     */
    private void onSyncAfter(boolean asap, Boolean result) {
        syncTutorial(asap, null);
    }

    /**
     * asap true uses a 2-hour (7,200,000 ms) interval and false uses 30 seconds. A blocked call
     * reports false to the callback at once, and the true return value tells the caller to stop.
     */
    private boolean checkRequestInterval(String timestamp, boolean asap, NetworkResultListener callback) {
        boolean blocked = checkRequestDuplicate(timestamp, asap ? 7200000L : 30000L);
        if (blocked && callback != null) {
            callback.onResult(false);
        }
        return blocked;
    }

    /**
     * Releases the lock and reports the result. On success it also stamps the time and posts a
     * Spare event on the default EventBus. A failure writes no stamp, so the next call may try
     * again at once.
     */
    private void finishRequest(String timestamp, boolean result, NetworkResultListener callback) {
        clearRequestTime(timestamp);
        if (callback != null) {
            callback.onResult(result);
        }
        if (result) {
            markRequestTime(timestamp);
            de.greenrobot.event.EventBus.getDefault().post(new Spare());
        }
    }

    /**
     * Fetches official news after the cursor that NoticesManager returns for a null item, subject
     * to checkRequestInterval.
     */
    public void syncOfficialNews(boolean isSync, NetworkResultListener callback) {
        if (checkRequestInterval("official_news_time", isSync, callback)) {
             return;
        }
        long cursor = NoticesManager.getInstance().getNewsCursor((NewsInfo) null);
        noticeService.getOfficialNews(cursor,
                list -> onOfficialNews(callback, list),
                (i, s) -> onOfficialNewsError(callback, i, s));
    }

    /**
     * The received list is not inspected; any success response counts as success.
     */
    private void onOfficialNews(NetworkResultListener callback, Collection<NewsInfo> list) {
        finishRequest("official_news_time", true, callback);
    }

    private void onOfficialNewsError(NetworkResultListener callback, int errorNum, String errorMsg) {
        finishRequest("official_news_time", false, callback);
        LannetroLog.logDebugWithPrefix("SyncManager", "official_news_time request message error " + errorMsg);
    }

    /**
     * Same pattern as syncOfficialNews, using the tutorial cursor and the "tutorial_msg_time"
     * stamp.
     */
    public void syncTutorial(boolean isSync, NetworkResultListener callback) {
        if (checkRequestInterval("tutorial_msg_time", isSync, callback)) {
            return;
        }
        long cursor = NoticesManager.getInstance().getTutorialCursor((TutorialInfo) null);
        noticeService.getTutorial(cursor,
                list -> onTutorial(callback, list),
                (i, s) -> onTutorialError(callback, i, s));
    }

    private void onTutorial(NetworkResultListener callback, Collection<TutorialInfo> list) {
        finishRequest("tutorial_msg_time", true, callback);
    }

    private void onTutorialError(NetworkResultListener callback, int errorNum, String errorMsg) {
        finishRequest("tutorial_msg_time", false, callback);
        LannetroLog.logDebugWithPrefix("SyncManager", "tutorial_msg_time request message error " + errorMsg);
    }

    /**
     * Local switches need uploading when NoticesManager's sync flag is set or any of the four
     * legacy keys still exists in preferences.
     */
    private boolean hasNoticeSettingsChanged() {
        if (NoticesManager.getInstance().hasConfigSyncFlag()) {
            return true;
        }
        UserPreferences preferences = UserPreferences.getInstance();
        for (String key : notificationKeys) {
            if (preferences.hasVshowKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the server's per-type push switches and stores each through setServePush2. The
     * callback gets true once all are applied, or false on a request error.
     */
    public void syncNoticePushSettings(NetworkResultListener callback) {
        noticeService.getNoticePushSettings(list -> onNoticeSettings(callback, list),
                (i, s) -> onNoticeSettingsError(callback, i, s));
    }

    private void onNoticeSettings(NetworkResultListener callback, NoticeFcmConfigResponse list) {
        if (list == null) {
            return;
        }
        // While an upload from updateNoticePushSettings is in flight, the server values are
        // dropped so they cannot overwrite the switches being sent; the callback is not invoked in
        // that case.
        if (noticeSettingsSyncing.get()) {
            return;
        }
        List<NoticeFcmConfig> configList = list.getData();
        if (configList == null) {
            return;
        }
        for (NoticeFcmConfig config : configList) {
            NoticesManager.getInstance().setServePush2(config.getType(), config.getStatus());
        }
        if (callback != null) {
            callback.onResult(true);
        }
    }

    private static void onNoticeSettingsError(NetworkResultListener callback, int errorNum, String errorMsg) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Uploads the switch map only when hasNoticeSettingsChanged reports pending changes.
     * noticeSettingsSyncing is set before the request and cleared by both result handlers.
     */
    public void updateNoticePushSettings() {
        if (!hasNoticeSettingsChanged()) {
            return;
        }
        noticeSettingsSyncing.set(true);
        noticeService.updateNoticePushSettings(NoticesManager.getInstance().getServePushMap(),
                this::onUpdateSettingsResult,
                (i, s) -> onUpdateSettingsError(i, s));
    }

    /**
     * On success, the sync flag and the four keys are removed, so the next call has nothing to
     * upload.
     */
    private void onUpdateSettingsResult(BaseResponse result) {
        NoticesManager.getInstance().clearConfigSyncFlag();
        UserPreferences preferences = UserPreferences.getInstance();
        for (String key : SyncManager.notificationKeys) {
            preferences.removeVshowKey(key);
        }
        noticeSettingsSyncing.set(false);
    }

    /**
     * On error, the flag and keys are kept, so the next call uploads again.
     */
    private void onUpdateSettingsError(int errorNum, String errorMsg) {
        noticeSettingsSyncing.set(false);
    }

    /**
     * Fetches a deferred app link through the Facebook SDK, only when UserPreferences.isActive()
     * is true. The SDK is initialized here, with automatic event logging turned off, before the
     * fetch.
     */
    public void fetchDeferredAppLink(final Context context) {
        if (!UserPreferences.getInstance().isActive()) {
            LannetroLog.logWarn("SyncManager", "fetchDeferredAppLinkData skip, not the first launch");
            return;
        }
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        LannetroLog.logInfoWithTag("SyncManager", "fetchDeferredAppLinkData");

        AppLinkData.fetchDeferredAppLinkData(context,
                appLinkData -> {
                    if (appLinkData != null) {
                        LannetroLog.logWarn("SyncManager", "appLinkData PromotionCode:" + appLinkData.getPromotionCode());
                        LannetroLog.logWarn("SyncManager", "appLinkData target uri:" + appLinkData.getTargetUri());
                        LannetroLog.logWarn("SyncManager", "appLinkData argument:" + appLinkData.getArgumentBundle());
                        Uri target = appLinkData.getTargetUri();
                        if (target != null) {
                            try {
                                // A failure to open the target is ignored; the reporting and
                                // portrait steps below still run.
                                CommonUtils.openH5Uri(context, target, "fb_deferred_link");
                            } catch (Exception e){
                                // 跳转失败时忽略，继续后续处理
                            }

                                // The target is logged to Firebase Analytics and to the event
                                // reporter, and stored as the popular DDL value.
                                Bundle params = new Bundle();
                                params.putString("target_url", target.toString());
                                FirebaseAnalytics.getInstance(context).logEvent("fb_deferred_link", params);
                                EventReporter.reportEventWithItem(100254, target.toString(), "facebook");
                                UserPreferences.getInstance().setPopularDdl(target.toString());

                                // Every query parameter with a non-null value becomes an entry of
                                // the portrait map; example: a query of "src=ad&id=7" gives
                                // {src=ad, id=7}. The promotion code is stored with it.
                                AfUserPortrait portrait = new AfUserPortrait();
                                Map<String, String> res = new HashMap<>();
                                Set<String> queries = target.getQueryParameterNames();
                                for (String q : queries) {
                                    String qv = target.getQueryParameter(q);
                                    if (qv != null) {
                                        res.put(q, qv);
                                    }
                                }
                                portrait.setPortrait(res);
                                portrait.setPromotionCode(appLinkData.getPromotionCode());
                                CacheManager.getInstance().setUserPortrait(portrait);
                        }
                    } else {
                        LannetroLog.logWarn("SyncManager", "appLinkData is null");
                    }
                }
        );
    }

    /**
     * Result listener for requests that pass this object. Codes 40 and 52 stamp the Facebook token
     * report time and the token time, whatever the result code.
     */
    @Override
    public void AfOnResult(int reqCode, int code, String message, Object result, Object data) {
        switch (reqCode) {
            case 40:
                markRequestTime("fb_token_report_time");
                break;
            case 52:
                markRequestTime("fcm_id_time");
                break;
            // Parses the latest-notice response by hand. A null parsed element ends the handling
            // at once, without showing anything or stamping. Otherwise the highest message id is
            // stored, each notice is reported and shown as in onLatestNotices, and
            // "notification_time" is stamped. Any exception is caught and logged, and then no
            // stamp is written.
            case 35: //获取最新消息请求返回
                if (code == 0) {
                    try {
                        JsonObject jObj = JsonUtils.parseObject((String) result);
                        if(jObj==null) return;
                        List<NoticeInfo> noticeList = new ArrayList<>();
                        JsonArray array = jObj.getAsJsonArray("data");
                        long latest_notice_id = 0;
                        for(JsonElement json:array){
                                NoticeInfo model = (NoticeInfo) JsonUtils.fromJson((json.toString()), (Type) NoticeInfo.class);
                                if(model == null){
                                    return;
                                }
                                // Each notice's body is parsed again into its VideoInfo.
                                model.setVideoInfo((NoticeInfo.VideoInfo) JsonUtils.fromJson(model.getBody(), (Type) NoticeInfo.VideoInfo.class));
                                // Example: ids 15, 42 and 30 store 42 as the latest.
                                if(model.getMessageId()>latest_notice_id){
                                    latest_notice_id = model.getMessageId();
                                }
                                noticeList.add(model);
                        }
                        if (noticeList.size() > 0) {
                            UserPreferences.getInstance().updateLatestNotificationMessageId(latest_notice_id);
                            NotificationStat notificationStat = null;
                            for (NoticeInfo item : noticeList) {
                                // 推送点击统计
                                String show_cover_hot = "0";
                                if (TextUtils.isEmpty(item.getVideoCover())) {
                                    show_cover_hot = "0";
                                } else {
                                    show_cover_hot = "1";
                                }
                                notificationStat = new NotificationStat(getNoticeStatName(item), "0", String.valueOf(item.getMessageId()), show_cover_hot, null, null, "2");
                                notificationStat.video_id = item.getVideoId();
                                EventReporter.reportNotification(100059, notificationStat);
                                NotificationUtil.showNoticeNotification(VshowApplication.getInstance(), item, "0", String.valueOf(item.getMessageId()), item.isLargeImage(), false, notificationStat, null);
                            }
                        }
                        markRequestTime("notification_time");
                    } catch (Exception e) {
                        Log.e("getlatestnotification",e.toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the interval is 0 or less, when no stamp exists (0, as after
     * resetRequestTime), or when now has reached stamp + interval. Example: a stamp of 1,000,000
     * with 86,400,000 ms stays false until now reaches 87,400,000. Synchronized on the instance,
     * like markRequestTime and resetRequestTime.
     */
    public synchronized boolean isIntervalElapsed(String key, long internalInMills) {
        if (internalInMills <= 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        UserPreferences preferences = UserPreferences.getInstance();
        long ts = preferences.getVshowLong(key, 0L);

        if (ts != 0 && now < ts + internalInMills) {
            return false;
        }
        return true;
    }

    /**
     * Writes the current time for the key to UserPreferences; this starts the interval that
     * isIntervalElapsed measures.
     */
    public synchronized void markRequestTime(String key) {
        UserPreferences preferences = UserPreferences.getInstance();
        preferences.setVshowLong(key, System.currentTimeMillis());
    }

    /**
     * Zeroes the stamp, which isIntervalElapsed treats as never run, so the next check for the key
     * passes.
     */
    public synchronized void resetRequestTime(String key) {
        UserPreferences preferences = UserPreferences.getInstance();
        preferences.setVshowLong(key, 0L);
    }

    /**
     * Loads the settings off the calling thread when none are loaded; calls made before it
     * finishes still see functionSettings null.
     */
    public void initFunctionSettings() {
        if (functionSettings == null) {
            ExecutorManager.getInstance().getDefaultExecutor().submit(() -> loadFunctionSettings());
        }
    }

    /**
     * Reads both stored intervals, 0 when absent; getSyncInterval replaces a non-positive result
     * with 15 minutes.
     */
    private void loadFunctionSettings() {
        final UserPreferences preferences = UserPreferences.getInstance();
        long backgroundRequestTime = preferences.getVshowLong("key_pull_background_interval", 0L);
        long foregroundRequestTime = preferences.getVshowLong("key_pull_foreground_interval", 0L);
        functionSettings = new FunctionConfigSettings(backgroundRequestTime, foregroundRequestTime);
    }
}
