/*
 * Builds and shows local "doudi" status notifications. showDoudiNotification allows at most one
 * show per 24 hours, picks an app type from usage records, and sends a JSON push payload to
 * PushMessageHandler; showCmsNotification builds the same kind of payload from a CMS page id.
 * showPushMessage is the display side: it switches on the payload's style key and either builds
 * the notification right away or first loads friends through RxJava and avatar images. markShown
 * stores the show time that the 24-hour check reads, reports an impression and unregisters screen
 * receiver 5.
 */
package com.melvirex.sdk.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivio.sdk.core.AliveLog;
import com.drarivio.sdk.core.ScreenReceiverManager;
import com.google.android.exoplayer2.util.Log;
import com.google.common.base.Joiner;
import com.melvirex.sdk.image.ImageLoader;
import com.melvirex.sdk.model.BadgeNotificationModel;
import com.melvirex.sdk.model.NewStylePushMessage;
import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.model.PushSharePreferences;
import com.melvirex.sdk.model.PushStyle;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadgeList;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;
import com.lannetro.downloadstatus.simple.dao.StatusDoudi;
import com.lannetro.downloadstatus.simple.dao.StatusUsed;
import com.lannetro.downloadstatus.simple.download.IStatusService;
import com.lannetro.downloadstatus.simple.download.protocol.IStatusInsService;
import com.lannetro.downloadstatus.simple.download.protocol.friends.FakeFriendGenerator;
import com.lannetro.home.prefs.StatusPrefs;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.message.PushMessageHandler;
import com.talriza.chat.net.interceptor.JsonBodyToMapHelper;
import com.talriza.chat.room.message.OperationMsgManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DoudiNotificationHelper {

    /**
     * Preference key for the epoch-millis time of the last shown notification; markShown writes it
     * and showDoudiNotification reads it.
     */
    private static final String STATUS_DOUDI_PUSH_SHOW_TIME = "status_doudi_push_show_time";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long INTERVAL_24_HOUR = 24 * 60 * 60 * 1000L;

    public static void showDoudiNotification(Context context) {
        long lastTime = PushSharePreferences.getInstance().getPreferences().getLong(STATUS_DOUDI_PUSH_SHOW_TIME, 0L);
        long currentTime = System.currentTimeMillis();
        // A missing key reads as 0, so the first call always passes. A show 10 hours ago gives a
        // difference of about 36,000,000, which is below the interval, so the call returns and
        // only unregisters screen receiver 5, as markShown would after a show.
        if (currentTime - lastTime < INTERVAL_24_HOUR) {
            ScreenReceiverManager.getInstance().unregisterScreenReceiver(BaseApplication.getInstance(), 5);
            AliveLog.d("NotificationStatus", "showDoudiNotification Time < INTERVAL_24_HOUR");
            return;
        }
        // The service is looked up by route path; if the result is not an IStatusService, nothing
        // is sent and nothing is recorded.
        Object service = ARouter.getInstance().build("/status/status_service").navigation();
        if (!(service instanceof IStatusService)) {
            return;
        }
        IStatusService statusAPI = (IStatusService) service;

        int appType = pickAppType(statusAPI);

        AliveLog.d("NotificationStatus", "showDoudiNotification appType" + appType);

        int pageId;

        // Each app type picks a style, a page id sent as pageId, and a deep link that differs only
        // in third_type. Unknown types, including the -1 from pickAppType, use STYLE_24 and page
        // 30 with the type 1 link. The message id is null, so sendPushMessage derives one from the
        // style.
        switch (appType) {
            case 1:
                pageId = 31;
                sendPushMessage(context, PushStyle.StyleConstants.STYLE_28, pageId,
                        "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=1", null, "local");
                break;
            case 2:

                //没登录的话，推还没登录的文案，点击还是跳ins的推荐tab
                if (statusAPI.hasLoginIns()) {
                    // Both branches use page 32 and the same link, so only the style (STYLE_25 or
                    // STYLE_29) tells the two login states apart.
                    pageId = 32;
                    sendPushMessage(context, PushStyle.StyleConstants.STYLE_25, pageId,
                            "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=2", null, "local");
                } else {
                    pageId = 32;
                    sendPushMessage(context, PushStyle.StyleConstants.STYLE_29, pageId,
                            "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=2", null, "local");
                }
                break;
            case 3:
                pageId = 33;
                sendPushMessage(context, PushStyle.StyleConstants.STYLE_26, pageId,
                        "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=3", null, "local");
                break;
            case 4:
                pageId = 34;
                sendPushMessage(context, PushStyle.StyleConstants.STYLE_27, pageId,
                        "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=4", null, "local");
                break;
            default:
                pageId = 30;
                sendPushMessage(context, PushStyle.StyleConstants.STYLE_24, pageId,
                        "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=1", null, "local");
                break;
        }

        // Runs after the payload has been handed to PushMessageHandler, and also runs with -1 when
        // no type was picked.
        statusAPI.recordDoudiShown(appType);
    }

    /**
     * Walks the used records in their stored order and returns the first type whose record was
     * clicked and shown after its last use date. Failing that, it returns the first type that has
     * no record (the shared EMPTY instance, compared by reference). Otherwise it returns -1, which
     * selects the default style.
     */
    private static int pickAppType(IStatusService mStatusAPI) {
        List<StatusUsed> usedList = mStatusAPI.getUsedListByOrder();
        if (usedList.isEmpty()) {
            return -1;
        }

        List<StatusDoudi> filteredList = new ArrayList<>();

        int count = usedList.size();
        for (int i = 0; i < count; i++) {
            StatusUsed status = usedList.get(i);
            StatusDoudi doudi = mStatusAPI.getDoudiNotifyByType(status.getAppType());
            // Example: lastUseDate 1000 and showDate 2000 with a click recorded means the app was
            // not used after the clicked push, so that type is pushed again.
            if (doudi.hasClicked() && status.getLastUseDate() < doudi.getShowDate()) {
                return doudi.getAppType();
            }
            if (doudi == StatusDoudi.Companion.getEMPTY()) {
                return status.getAppType();
            }

            filteredList.add(doudi);
        }

        //全部推送过，则清空重置
        int filteredSize = filteredList.size();
        // This line is reached only when no record returned early, so every record was added and
        // filteredSize equals count. All records are then deleted so the next call can pick types
        // again, but this call still returns -1.
        boolean isAllShown = filteredSize > 0 && filteredSize == count;
        if (isAllShown) {
            for (int i = 0; i < filteredSize; i++) {
                mStatusAPI.deleteDoudi(filteredList.get(i).getAppType());
            }

            filteredList.clear();
        }


        return -1;
    }


    /**
     * Page ids 41–44 map to the four tab links; 42–44 append content as status_url. Any other id
     * uses content itself as the deep link. Every case sends STYLE_30 with the fixed message id
     * "fmi_100" and from_type "cms".
     */
    public static void showCmsNotification(int pageId, String content) {
        String data;
        switch (pageId) {
            case 41:
                data = "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=1";
                break;
            case 42:
                // content is URL encoded and appended as the status_url value.
                data = "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=2&status_url=" + Uri.encode(content);
                break;
            case 43:
                // Example: content "a b&c" is encoded as "a%20b%26c", so its '&' cannot start a
                // new query parameter.
                data = "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=3&status_url=" + Uri.encode(content);
                break;
            case 44:
                data = "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=4&status_url=" + Uri.encode(content);
                break;
            default:
                data = content;
                break;
        }


        sendPushMessage(BaseApplication.getInstance(), PushStyle.StyleConstants.STYLE_30, pageId, data, "fmi_100", "cms");
    }

    /**
     * With a null or empty messageId, STYLE_MINUS_1 gets "dmi_10_1" and other styles get "dmi_10"
     * plus the style key, so key "28" gives "dmi_1028". The same style therefore always gives the
     * same id.
     */
    private static void sendPushMessage(Context context, PushStyle pushType, int pageLog, String extra, String messageId, String fromType) {
        if (TextUtils.isEmpty(messageId)) {
            if (pushType == PushStyle.StyleConstants.STYLE_MINUS_1) {
                messageId = "dmi_10_1";
            } else {
                messageId = "dmi_10" + pushType.getKey();
            }
        }
        int id = Math.abs(messageId.hashCode());
        // Any stored operation message under this id is removed before the payload is handled
        // again.
        OperationMsgManager.instance.deleteById(id);
        String data = buildPayloadJson(pushType, messageId, pageLog, extra, fromType);


        // The JSON is turned into a flat string map, the form that handlePush takes.
        Map<String, String> map = JsonBodyToMapHelper.getInstance().toMap(data);
        PushMessageHandler.getInstance().handlePush(context, null, map, false);
    }

    /**
     * Values are placed between quotes without escaping, so extra, messageId and fromType must not
     * contain quotes or backslashes, or the JSON breaks. type is always "status_doudi",
     * extra_source is "2", title and desc are empty, and pageId is written as a string.
     */
    private static String buildPayloadJson(PushStyle pushType, String messageId, int pageLog, String extra, String fromType) {
        String data = "{\n" +
                "        \"deeplink\": \"" + extra + "\",\n" +
                "        \"desc\": \"\",\n" +
                "        \"from_type\": \"" + fromType + "\",\n" +
                "        \"message_id\": \"" + messageId + "\",\n" +
                "        \"extra_message_id\": \"" + messageId + "\",\n" +
                "        \"extra_source\": \"2\",\n" +
                "        \"style\": \"" + pushType.getKey() + "\",\n" +
                "        \"title\": \"\",\n" +
                "        \"type\": \"status_doudi\",\n" +
                "        \"pageId\": \"" + pageLog + "\"\n" +
                "}";
        return data;
    }

    /**
     * Fills in the stat before dispatching on the style key. Keys 24, 28, 29 and 30 are built at
     * once. Key 25 loads friends from the ins service when the network is available and fake
     * friends otherwise. Keys 26 and 27 always use fake friends. Any other key shows nothing and
     * records no impression.
     */
    public static void showPushMessage(Context context, NewStylePushMessage message, NotificationStat stat) {
        BadgeNotificationModel pushMsg = new BadgeNotificationModel(message, stat, "2");
        stat.notify_msg_type = pushMsg.getType();
        stat.isFromPushSdk = false;
        String key = pushMsg.getPushStyle().getKey();
        switch (key) {
            case "24":
            case "29":
                NewStyleNotificationUtil.buildStationNotification(context, pushMsg);

                markShown(pushMsg.getMessageId());
                break;
            case "28": {
                int badgeCount = StatusPrefs.INSTANCE.getScanFileCount();
                // The first badge slot carries the scan file count and the other three get -2.
                pushMsg.setBadgeList(new AppBadgeList(badgeCount, -2, -2, -2));
                NewStyleNotificationUtil.buildStationNotification(context, pushMsg);
                markShown(pushMsg.getMessageId());
                break;
            }
            case "25": {
                FriendObserver observer = new FriendObserver(context, pushMsg);
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Both the online and offline paths load on the io scheduler and deliver to
                    // the same observer on the main thread, which builds the notification.
                    IStatusInsService statusInsAPI = (IStatusInsService) ARouter.getInstance().build("/status/ins_service").navigation();
                    statusInsAPI.loadIns5FriendsWithStatus()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(observer);
                } else {
                    IStatusService statusAPI = (IStatusService) ARouter.getInstance().build("/status/status_service").navigation();
                    statusAPI.loadFake5FriendsWithStatus()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(observer);
                }

                break;
            }
            case "30": {
                NewStyleNotificationUtil.showPushSdkNotification(context, pushMsg);
                markShown(pushMsg.getMessageId());
                break;
            }

            case "26":
            case "27": {
                IStatusService statusAPI = (IStatusService) ARouter.getInstance().build("/status/status_service").navigation();
                FriendObserver observer = new FriendObserver(context, pushMsg);

                statusAPI.loadFake5FriendsWithStatus()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
                break;
            }

            default:
                break;

        }

    }

    /**
     * Holds the context weakly so a pending load does not keep it alive. Errors are only logged,
     * so a failed load shows nothing and never calls markShown.
     */
    private static class FriendObserver implements Observer<List<FriendEntity>> {
        private WeakReference<Context> contextRef;
        private BadgeNotificationModel doudiMessage;

        FriendObserver(Context context, BadgeNotificationModel message) {
            contextRef = new WeakReference<>(context);
            doudiMessage = message;
        }

        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(List<FriendEntity> entities) {
            onFriendsLoaded(entities);
        }

        @Override
        public void onError(Throwable e) {
            Log.e("NotificationStatus", "FriendObserver", e);
        }

        @Override
        public void onComplete() {

        }


        /**
         * Scans friends until five avatars are counted. Each scanned friend adds its status count;
         * a friend with a local avatar id (not -1) counts as an avatar, and otherwise a non-empty
         * avatar URL counts and is queued for loading. Example: A(id 3, 2 statuses), B(id -1, url
         * "u", 1), C(id -1, no url, 4) give statusCount 7, avatarCount 2 and the list ["u"].
         */
        public void onFriendsLoaded(List<FriendEntity> friends) {
            Context context = contextRef.get();
            if (context == null) {
                // If the context has been collected, the message is dropped without recording a
                // show.
                return;
            }

            doudiMessage.setFriends(friends);

            int count = friends.size();
            int statusCount = 0;
            int avatarCount = 0;
            List<String> loadImageList = new ArrayList<>();
            for (int i = 0; i < count && avatarCount < 5; i++) {
                FriendEntity friend = friends.get(i);

                statusCount += friend.getStatusCount();
                if (friend.getAvatarId() != -1) {
                    ++avatarCount;
                } else {
                    String avatarUrl = friend.getAvatarUrl();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        ++avatarCount;
                        loadImageList.add(avatarUrl);
                    }
                }
            }
            // All four badge slots get the same total status count.
            AppBadgeList tempCustomList = new AppBadgeList(statusCount,
                    statusCount,
                    statusCount,
                    statusCount);
            doudiMessage.setBadgeList(tempCustomList);//status count
            // With no URLs to fetch, the notification is built at once on this thread.
            if (loadImageList.isEmpty()) {
                NewStyleNotificationUtil.buildStationNotification(context, doudiMessage);
                markShown(doudiMessage.getMessageId());
            } else {
                // The queued URLs are stored comma-joined as the message's image_list before image
                // loading starts.
                doudiMessage.getMessage().setImage_list(Joiner.on(',').join(loadImageList));
                doudiMessage.clearImageUrls();

                List<Bitmap> bitmaps = new ArrayList<>();
                Set<Integer> tempSet = new HashSet<>();
                // One random avatar resource is drawn per URL, and the set skips repeated ids, so
                // there can be fewer bitmaps than URLs: 3 URLs drawing 7, 7, 9 give 2 bitmaps.
                for (int i = 0; i < loadImageList.size(); i++) {
                    int avatarId = FakeFriendGenerator.INSTANCE.randomAvatarId();
                    boolean success = tempSet.add(avatarId);
                    if (success) {
                        bitmaps.add(BitmapFactory.decodeResource(context.getResources(), avatarId));
                    }
                }

                // Building the notification and markShown happen in the task's run, which is
                // handed to ImageLoader with the bitmaps.
                BuildNotificationTask task = new BuildNotificationTask(context, doudiMessage);
                ImageLoader.getInstance().loadImages(context, doudiMessage, task, bitmaps);
            }
        }
    }

    /**
     * Holds the context weakly. If it is gone, nothing is built; an exception while building is
     * logged and skips markShown, so the 24-hour window does not start.
     */
    private static class BuildNotificationTask implements Runnable {
        protected WeakReference<Context> contextRef;
        protected NotificationModel pushMessage;

        public BuildNotificationTask(Context context, NotificationModel msg) {
            contextRef = new WeakReference<>(context);
            pushMessage = msg;
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            try {
                NewStyleNotificationUtil.buildStationNotification(context, pushMessage);
                markShown(pushMessage.getMessageId());
            } catch (Exception e) {
                Log.e("NotificationStatus", "buildStationNotification", e);
            }

        }
    }

    /**
     * Starts the 24-hour window checked by showDoudiNotification, reports the impression with
     * source "2", and unregisters screen receiver 5.
     */
    private static void markShown(String messageId) {
        PushSharePreferences.getInstance().getPreferences().putLong(STATUS_DOUDI_PUSH_SHOW_TIME, System.currentTimeMillis());
        EventReporter.reportImpressionNotification(messageId, "2");

        ScreenReceiverManager.getInstance().unregisterScreenReceiver(BaseApplication.getInstance(), 5);

    }


}
