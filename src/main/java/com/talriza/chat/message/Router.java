/*
 * Turns incoming push payloads into navigation to the app's screens: the user page, activity page,
 * music page, duet, video player, web view, external browser, store and notice list. The payload
 * can be a JSON message, a deep-link URI string or a wrapped push intent. Before most jumps it
 * records a push flag on the PushIntentParser singleton. routeIntentWithStat handles notification
 * taps: it dispatches by type through handleIntentType, offers an upgrade dialog when no case
 * matches, then reports click statistics. Recorder routes fetch activity or music details over a
 * lazily built UseOkHttp client, download the music file when one is named, and pass the assembled
 * AfUploadVideoInfo to startUpload. uploadLogs zips and uploads the local HTTP log on a background
 * HandlerThread that is created on first use.
 */
package com.talriza.chat.message;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.camera.publish.UploadListenerAdapter;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.TransferCallback;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.PermanentNotification;
import com.talriza.chat.ui.activity.notice.NoticeActivity;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.DateUtil;
import com.talriza.chat.util2.UpgradeDownloader;
import com.talriza.chat.util2.UserPreferences;
import org.peldelin.version.UpdateManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps per-instance state: the source label, the pending permission data and the lazy HTTP client
 * are read across calls. The log upload thread is also kept here. onPermissionResult therefore
 * only sees the pending fields if it is called on the same instance.
 */
public class Router {

    @Keep
    public enum RouterType {
        @SerializedName(value = "user_homepage", alternate = "user") USER_HOMEPAGE,
        @SerializedName(value = "activity_homepage", alternate = "activity") ACTIVITY_HOMEPAGE,
        @SerializedName(value = "music_homepage", alternate = "music") MUSIC_HOMEPAGE,
        @SerializedName(value = "duet_homepage", alternate = "duet") DUET_HOMEPAGE,
        @SerializedName(value = "video_player", alternate = "player") VIDEO_PLAYER,
        @SerializedName(value = "video_recorder", alternate = "recorder") VIDEO_RECORDER,
        /**
         * NONE has no serialized name of its own. In routeJson it reaches the default branch and
         * only logs a warning.
         */
        NONE
    }

    /**
     * Flat holder for the ids carried by a JSON push message; which ones matter depends on type.
     * Each id accepts several key spellings, and the first alternate that matches fills the field.
     */
    @Keep
    class RouterProperty {

        @SerializedName(value = "activityId", alternate = {"activity_id", "activityid"})
        private String activityId = "";

        @SerializedName(value = "userId", alternate = {"user_id", "userid"})
        private String userId = "";

        /**
         * Besides its own spellings, videoId is also filled from a key named "source".
         */
        @SerializedName(value = "videoId", alternate = {"video_id", "source"})
        private String videoId = "";

        /**
         * The alternate "muiscid" is matched exactly as written, alongside "music_id".
         */
        @SerializedName(value = "musicId", alternate = {"music_id", "muiscid"})
        private String musicId = "";

        @SerializedName(value = "stickerId", alternate = {"sticker_id"})
        private String stickerId = "";

        @SerializedName(value = "duetId", alternate = {"duet_id"})
        private String duetId = "";

        /**
         * Without a SerializedName, this is read from the plain JSON key "type".
         */
        private RouterType type = RouterType.NONE;

        public String getActivityId() {
            return activityId;
        }

        public String getUserId() {
            return userId;
        }

        public String getVideoId() {
            return videoId;
        }

        String getMusicId() {
            return musicId;
        }

        String getStickerId() {
            return stickerId;
        }

        String getDuetId() {
            return duetId;
        }

        public RouterType getType() {
            return type;
        }

    }

    /**
     * Label handed to UploadListenerAdapter.onUploadResult. The constructor guarantees it is never
     * null or empty.
     */
    @NonNull
    private String source;
    /**
     * Read by onPermissionResult, together with pendingMusicId, when permission request 1001
     * returns.
     */
    private AfUploadVideoInfo uploadVideoInfo = null;
    /**
     * Created together on the first uploadLogs call and then reused, so every log upload runs in
     * order on a single thread.
     */
    private Handler uploadHandler;
    private HandlerThread uploadThread;

    private String pendingMusicId = null;
    /**
     * onPermissionResult ignores request 1001 unless this is true.
     */
    private boolean pendingPermission = false;
    /**
     * Built lazily by getHttpClient and shared by the detail loads and the log uploads.
     */
    private UseOkHttp httpClient;

    public Router(@NonNull String source) {
        // TextUtils.isEmpty is true for both null and "", so either one becomes "mainTab".
        this.source = TextUtils.isEmpty(source) ? "mainTab" : source;
    }

    /**
     * Parses the message and dispatches on its type. For example, {"type":"music","muiscid":"m1"}
     * gives MUSIC_HOMEPAGE and calls openMusicCollect with "m1" plus whatever videoId and userId
     * were parsed. Unlike routeUri and handleIntentType, this path sets no push flag.
     */
    public void routeJson(@NonNull FragmentActivity activity, String message) {
        RouterProperty pushJsonMsg = (RouterProperty) JsonUtils.fromJson(message, (Type) RouterProperty.class);
        // A null result or a null type is rejected here. Switching on a null enum would throw
        // NullPointerException.
        if (pushJsonMsg == null || pushJsonMsg.getType() == null) {
            LannetroLog.logErrorWithPrefix("Router", "not invalid json");
            return;
        }

        switch (pushJsonMsg.getType()) {
            case USER_HOMEPAGE:
                openPerson(activity, pushJsonMsg.getUserId());
                break;
            case ACTIVITY_HOMEPAGE:
                openInvest(activity, pushJsonMsg.getActivityId(), pushJsonMsg.getVideoId(), pushJsonMsg.getUserId());
                break;
            case MUSIC_HOMEPAGE:
                openMusicCollect(activity, pushJsonMsg.getMusicId(), pushJsonMsg.getVideoId(), pushJsonMsg.getUserId());
                break;
            case DUET_HOMEPAGE:
                openDuet(activity, pushJsonMsg.getDuetId());
                break;
            case VIDEO_PLAYER:
                openVideoPlayer(activity, pushJsonMsg.getVideoId(), null);
                break;
            case VIDEO_RECORDER:
                // Priority runs activity id, then music id, then sticker id. If none is present
                // nothing opens. The first two fetch details over the network before the recorder
                // is reached.
                if (!TextUtils.isEmpty(pushJsonMsg.getActivityId())) {
                    loadInvestDetail(activity, pushJsonMsg.getActivityId());
                } else if (!TextUtils.isEmpty(pushJsonMsg.getMusicId())) {
                    loadMusicCollectDetail(activity, pushJsonMsg.getMusicId());
                } else if (!TextUtils.isEmpty(pushJsonMsg.getStickerId())) {
                    openStickerRecorder(activity, pushJsonMsg.getStickerId());
                }
                break;
            default:
                LannetroLog.logWarn("Router", "illegal router type");
                break;
        }
    }

    public void routeUri(@NonNull FragmentActivity activity, String message, int from) {
        // @NonNull is not enforced at runtime, so both arguments are still checked here.
        if (message == null || activity == null) {
            LannetroLog.logErrorWithPrefix("Router", "parameter is null");
            return;
        }

        Uri uri = Uri.parse(message);
        // Only userId has a fallback spelling. The lowercase "userid" is tried first, then
        // "userId".
        String userId = uri.getQueryParameter("userid");
        if (userId == null) {
            userId = uri.getQueryParameter("userId");
        }
        String activityId = uri.getQueryParameter("activityid");
        String musicId = uri.getQueryParameter("musicid");
        String duetId = uri.getQueryParameter("duetVideoId");
        String videoId = uri.getQueryParameter("videoid");

        // getLastPathSegment returns null when the URI has no path. equalsIgnoreCase(null) is
        // false, so such links fall through to the id-based branch at the end.
        String path = uri.getLastPathSegment();
        if ("player".equalsIgnoreCase(path)) {
            // The isDoubleType setting picks the handling. When true, the player opens inside the
            // app and the whole URI is wrapped as a PushIntentWrapper so its extras are forwarded.
            // Otherwise the URI goes to openUri.
            if(HttpTimeOutConfig.getInstance().isDoubleType()) {
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(10);
                openVideoPlayerWithData(activity, videoId, null,new PushIntentWrapper(uri));
            }else {
                openUri(activity,uri);
            }
        } else if ("recorder".equalsIgnoreCase(path)) {
            // The same priority as VIDEO_RECORDER in routeJson applies, and all three choices set
            // flag 4.
            String stickerId = uri.getQueryParameter("stickerid");
            if (!TextUtils.isEmpty(activityId)) {
                PushIntentParser.getInstance().setPushFlag(4);
                loadInvestDetail(activity, activityId);
            } else if (!TextUtils.isEmpty(musicId)) {
                PushIntentParser.getInstance().setPushFlag(4);
                loadMusicCollectDetail(activity, musicId);
            } else if (!TextUtils.isEmpty(stickerId)) {
                PushIntentParser.getInstance().setPushFlag(4);
                openStickerRecorder(activity, stickerId);
            }
        } else if ("user".equalsIgnoreCase(path)) {
            PushIntentParser.getInstance().setPushFlag(16);
            openPerson(activity, userId);
        } else if ("music".equalsIgnoreCase(path)) {
            PushIntentParser.getInstance().setPushFlag(31);
            openMusicCollect(activity, musicId, videoId, null);
        } else if ("activity".equalsIgnoreCase(path)) {
            PushIntentParser.getInstance().setPushFlag(6);
            openInvest(activity, activityId, videoId, null);
        } else if ("duet".equalsIgnoreCase(path)) {
            PushIntentParser.getInstance().setPushFlag(48);
            openDuet(activity, duetId);
        } else if ("web_page".equalsIgnoreCase(path)) {
            PushIntentParser.getInstance().setPushFlag(9);
            String htmlUrl = uri.getQueryParameter("html_url");
            openWebView(activity, htmlUrl);
        } else if ("browser".equalsIgnoreCase(path)) {
            // The browser and upgrade_app paths set no push flag.
            String htmlUrl = uri.getQueryParameter("html_url");
            openBrowser(activity, htmlUrl);
        } else if ("upgrade_app".equalsIgnoreCase(path)) {
            String htmlUrl = uri.getQueryParameter("html_url");
            UpdateManager.getInstance().openStore(activity, htmlUrl);
        } else {
            // For an unknown or missing path, the first id present picks the target: activity,
            // then music, then duet, then video. userId is not consulted here, and with no ids
            // nothing happens.
            if (!TextUtils.isEmpty(activityId)) {
                PushIntentParser.getInstance().setPushFlag(6);
                openInvest(activity, activityId, videoId, null);
            } else if (!TextUtils.isEmpty(musicId)) {
                PushIntentParser.getInstance().setPushFlag(31);
                openMusicCollect(activity, musicId, videoId, null);
            } else if (!TextUtils.isEmpty(duetId)) {
                PushIntentParser.getInstance().setPushFlag(48);
                openDuet(activity, duetId);
            } else if (!TextUtils.isEmpty(videoId)) {
                PushIntentParser.getInstance().setPushFlag(10);
                openVideoPlayer(activity, videoId, null);
            }
        }
    }

    /**
     * Normal entry for a tapped push: it always navigates, because statisic is passed as false.
     */
    public void routeIntent(@NonNull FragmentActivity activity, @NonNull PushIntentWrapper intent, int from, String historyMessageId) {
       routeIntentWithStat(activity, intent, from, historyMessageId, false);
    }

    /**
     * When statisic is true, navigation and the upgrade dialog are skipped. Either way, the type
     * is cleared and, for a real notification, the click is reported.
     */
    public void routeIntentWithStat(@NonNull FragmentActivity activity, @NonNull PushIntentWrapper intent, int from, String historyMessageId, boolean statisic) {

        // This local copy of the type is the value reported below; it stays available after
        // removeType clears it from the wrapper.
        String type = intent.getType();
        if (TextUtils.isEmpty(type)) {
            LannetroLog.logInfoWithTag("Router", "can not find type from intent");
            return;
        }

        boolean handle = false;
        if (!statisic) {
            handle = handleIntentType(activity, intent, from);
            // When handleIntentType recognises no type, the user is prompted to upgrade. The
            // prompt is skipped during monkey test runs and when there is no activity to show it
            // in.
            if (!handle && !MonkeyUtils.isMonkey() && activity != null) {

                showUpgradeDialog(activity, R.string.upgrade_popup_notify_msg);
            }
        }


        // Cleared after dispatch and before reporting; the stats below use the local copy taken
        // above.
        intent.removeType();

        // A notification id of -1 means the intent did not come from a notification, so nothing is
        // reported.
        if (intent.getNotificationId() != -1) {

            boolean isPermanentNotification = intent.isPermanentNotification();

            // The sync runs in both branches and only differs by the permanent flag.
            SyncManager.getInstance().syncPermanentNotification(isPermanentNotification);
            if (isPermanentNotification) {

                // The permanent-notification branch sends its own event with the notification
                // object. The click time is then stored both as a formatted date and as raw
                // milliseconds.
                EventReporter.reportPermanentNotification(100123, intent.getPermanentNotification(), type);

                long curTime = System.currentTimeMillis();
                UserPreferences.getInstance().setCornerClickTime(DateUtil.formatDate(curTime), curTime);

            } else {

                String manual = intent.getSourceExtra();

                // "1" when the wrapper says it carries a bitmap, otherwise "0".
                String isHand;
                if (intent.isBitmap()) {
                    isHand = "1";
                } else {
                    isHand = "0";
                }
                // An empty rec id is sent as null rather than "".
                String recId = null;
                if (!TextUtils.isEmpty(intent.getRecId())) {
                    recId = intent.getRecId();
                }
                String recAlg = intent.getRecAlg();

                // The final constructor argument is the source category from resolveStatSource,
                // which depends on the push origin and the message id prefix.
                NotificationStat stat = new NotificationStat(
                        type, manual, historyMessageId, isHand, recId, recAlg, resolveStatSource(intent, historyMessageId)
                );
                stat.video_id = intent.getSource();
                stat.extra_1 = intent.getStringParam("extra_1");
                stat.extra_2 = intent.getStringParam("extra_2");
                stat.banner_id = intent.getStringParam("logBanner_id");

                EventReporter.reportNotification(100003, stat);
                long curTime = System.currentTimeMillis();
                UserPreferences.getInstance().setCornerClickTime(DateUtil.formatDate(curTime), curTime);
            }
        }
    }

    /**
     * Returns true whenever the type matches a case, even if the ids it needs are empty. For
     * example, "web" with neither userid nor source returns true without opening anything. It
     * returns false for a null activity, an empty type or an unknown type, and routeIntentWithStat
     * uses false to decide on the upgrade dialog.
     */
    public boolean handleIntentType(@NonNull FragmentActivity activity, @NonNull PushIntentWrapper intent, int from) {
        if (activity == null) {
            return false;
        }

        String type = intent.getStringParam("type");
        if (TextUtils.isEmpty(type)) {
            LannetroLog.logInfoWithTag("Router", "can not find type from intent");
            return false;// type can not be empty
        }

        String msgId = intent.getStringParam("extra_message_id");
        String userid = intent.getStringParam("userid");
        String source = intent.getSource();
        switch (type) {
            case "web"://视频详情页 和个人详情页
                // userid wins over source. A source alone opens the video, either in the app
                // player or through the deep link or page, depending on isDoubleType.
                if (!TextUtils.isEmpty(userid)) {
                    //设置pushFlag
                    PushIntentParser.getInstance().setPushFlag(16);
                    openPerson(activity, userid);
                } else if (!TextUtils.isEmpty(source)) {
                    if(HttpTimeOutConfig.getInstance().isDoubleType()) {
                        //设置pushFlag
                        PushIntentParser.getInstance().setPushFlag(10);
                        openVideoPlayerWithData(activity, source, intent.getPermanentNotification(),intent);
                    }else {
                        // Any non-null URI on the wrapper marks a deep link and takes precedence
                        // over openPage.
                        if (intent.getUri()!=null){ //深度链接标识（只要存在，就是深度链接），走深度链接拉起
                            openUri(activity,intent.getUri());
                        }else {
                            openPage(activity, intent);
                        }
                    }
                }

                return true;
            case "web_view_msg"://跳转视频详情
            case "web_video_post":
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(10);
                openVideoPlayer(activity, source, null);
                return true;

            case "web_activity"://活动详情
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(6);
                String activityId = intent.getStringParam("activityid");
                // The source value is passed as the video id of the activity page.
                openInvest(activity, activityId, source, userid);
                return true;

            case "web_music"://音乐详情
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(31);
                String muiscid = intent.getStringParam("muiscid");
                // The odd spelling "muiscid" is tried first, with "musicid" as the fallback.
                if (TextUtils.isEmpty(muiscid)) {
                    muiscid = intent.getStringParam("musicid");
                }
                openMusicCollect(activity, muiscid, source, userid);
                return true;

            case "web_comment_like_msg"://评论点赞
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(22);
                // Each notice type maps to a fixed pushType for showNoticePush: comment like 7,
                // like 1, duet 8, comment 2, follow 3. The statistics flag is false on this path.
                showNoticePush(activity, 7, from, msgId, false, intent);
                return true;
            case "web_like_msg"://点赞消息
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(22);
                showNoticePush(activity, 1, from, msgId, false, intent);
                return true;
            case "web_duet_msg"://二创消息
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(50);
                showNoticePush(activity, 8, from, msgId, false, intent);
                return true;
            case "web_comment_msg"://评论消息
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(23);
                showNoticePush(activity, 2, from, msgId, false, intent);
                return true;
            case "web_follow_msg"://关注
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(24);
                showNoticePush(activity, 3, from, msgId, false, intent);
                return true;
            case "web_html"://跳转web页面
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(9);
                String htmlUrl = intent.getStringParam("html_url");
                openWebView(activity, htmlUrl);
                return true;
            // The upgrade and browser types set no push flag.
            case "web_app_download"://升级app
                String upgradeUrl = intent.getStringParam("html_url");
                UpdateManager.getInstance().openStore(activity, upgradeUrl);
                return true;
            case "web_other_app"://跳转其他app或者网页
            case "web_browser":
                String browserUrl = intent.getStringParam("html_url");
                openBrowser(activity, browserUrl);
                return true;
            case "web_shoot"://客户端收集到表情 跳转到拍摄页面
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(77);
                String sticker = intent.getStringParam("chartletid");
                openStickerRecorder(activity, sticker);
                return true;

            case "web_duet":
                String duetId = intent.getStringParam("duet_video_id");
                // Falls back to the general source value when no duet_video_id is given.
                if (TextUtils.isEmpty(duetId)) {
                    duetId = source;
                }
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(48);
                openDuet(activity, duetId);
                return true;

            case "web_page":
                if(intent.isWebPage()) {
                    // If shouldInterceptPush returns true, the push counts as handled and nothing
                    // more is opened here.
                    if(intent.shouldInterceptPush(null,activity, VshowApplication.getInstance().getApplicationContext())) {
                        return true;
                    }
                    openPageFromIntent(activity, intent);
                    return true;
                }
                // not a web page: handled like a corner message below
            case "web_corner":
                //设置pushFlag
                PushIntentParser.getInstance().setPushFlag(4);
                String cornerSticker = intent.getStringParam("chartletid");
                openStickerRecorder(activity, cornerSticker);
                return true;

            default:
                return false;
        }
    }


    /**
     * Opens the notice list on the page chosen by pushType. A pushType of -1 or less, or a user
     * who is not logged in, returns false without opening it. With statisic true, it also reports
     * the click under the notify_msg_type matching pushType and stores the click time.
     */
    public boolean showNoticePush(Activity activity, int pushType, int from, String messageid, boolean statisic, PushIntentWrapper intent) {
        if (pushType <= -1) {
            // The play event is skipped when the previous page id equals 999.
            if (EventReporter.getPreviousPageId() != 999) {
                EventReporter.getInstance().reportPlay(100012, "2", "", "");
            }

            LannetroLog.logInfoWithTag("Router", "is not notice push type: " + pushType);
            return false;
        }

        boolean isLogin = UserPreferences.getInstance().hasUserInfo();
        if (!isLogin) {
            // Sends the user to login tagged "notice_push". The notice screen is not opened, and
            // the caller gets false.
            LoginLauncher.requireLogin(activity, "notice_push");
            return false;
        }

        if (statisic) {
            String isHand = "1";
            String recId = null;
            String recAlg = null;

            String source = resolveStatSource(intent, messageid);

            if (!TextUtils.isEmpty(intent.getRecId())) {
                recId = intent.getRecId();
            }
            recAlg = intent.getRecAlg();
            NotificationStat stat = new NotificationStat("web_comment_like_msg",
                    "1", messageid, isHand, recId, recAlg, source);

            stat.video_id = intent.getSource();
            stat.extra_1 = intent.getStringParam("extra_1");
            stat.extra_2 = intent.getStringParam("extra_2");
            stat.banner_id = intent.getStringParam("logBanner_id");
            // For example, pushType 1 gives notify_msg_type "web_like_msg" and one notification
            // event plus one play event. A pushType outside 7, 1, 2, 3 and 8 sends no events but
            // still stores the click time and opens the notice screen.
            if (pushType == 7) {
                stat.notify_msg_type = "web_comment_like_msg";
                EventReporter.reportNotification(100003, stat);
                EventReporter.getInstance().reportPlay(100012, "1", "web_comment_like_msg", messageid);
            } else if (pushType == 1) {
                stat.notify_msg_type = "web_like_msg";
                EventReporter.reportNotification(100003, stat);
                EventReporter.getInstance().reportPlay(100012, "1", "web_like_msg", messageid);
            } else if (pushType == 2) {
                stat.notify_msg_type = "web_comment_msg";
                EventReporter.reportNotification(100003, stat);
                EventReporter.getInstance().reportPlay(100012, "1", "web_comment_msg", messageid);
            } else if (pushType == 3) {
                stat.notify_msg_type = "web_follow_msg";
                EventReporter.reportNotification(100003, stat);
                EventReporter.getInstance().reportPlay(100012, "1", "web_follow_msg", messageid);
            } else if (pushType == 8) {
                stat.notify_msg_type = "web_duet_msg";
                EventReporter.reportNotification(100003, stat);
                EventReporter.getInstance().reportPlay(100012, "1", "web_duet_msg", messageid);
            }

            long curTime = System.currentTimeMillis();
            UserPreferences.getInstance().setCornerClickTime(DateUtil.formatDate(curTime), curTime);
        }

        NoticeActivity.startNoticeActivityForResult(activity, pushType, from);
        return true;
    }

    /**
     * Order matters: a push SDK origin gives "4" before the permanent check ("1") and the CMS hand
     * flag ("3") are tried. Otherwise a message id starting with "rec_" gives "1" and any other,
     * including null, gives "2". For example, "rec_55" on an ordinary push gives "1". A null
     * intent gives "".
     */
    private String resolveStatSource(PushIntentWrapper intent, String messgaeid) {
        String source = "";
        if (intent != null) {
            if (intent.isFromPushSdk()) {
                source = "4";
            } else if (intent.isPermanentNotification()) {
                source = "1";
            } else if ("true".equals(intent.getCmsTypeHand())) {
                source = "3";
            } else {
                if (messgaeid != null && messgaeid.startsWith("rec_")) {
                    source = "1";
                } else {
                    source = "2";
                }
            }
        }
        return source;
    }

    /**
     * userInfo is always created, but its userid is set only for a non-null argument. Video and
     * user extras are sent as "" instead of null or empty strings.
     */
    private void openMusicCollect(Context context, String music_id, String videoID, String useridParam) {
        AfMusicColletInfo musicCollectInfo = new AfMusicColletInfo();

        musicCollectInfo.music_id = music_id;
        musicCollectInfo.userInfo = new AfUserInfo();
        if (useridParam != null) {
            musicCollectInfo.userInfo.userid = useridParam;
        }

        Intent musicCollect = new Intent(context, MusicCollectActivity.class);
        musicCollect.putExtra("musiccollectinfo", musicCollectInfo);
        musicCollect.putExtra("musiccollectvideo", TextUtils.isEmpty(videoID) ? "" : videoID);
        musicCollect.putExtra("musiccollectuser", TextUtils.isEmpty(useridParam) ? "" : useridParam);

        startIntent(context, musicCollect);

    }

    private void openDuet(Context context, String videoId) {
        AfDuetInfo duet = new AfDuetInfo();

        // The id is passed through unchanged, even when null or empty.
        duet.duetVideoid = videoId;

        InvestDetailActivity.startFromDuet(context, duet);
    }

    /**
     * invest_type is always 0 here, and each empty or null id becomes "" in the extras.
     */
    private void openInvest(Context context, String activity_id, String videoID, String userid) {
        Intent invest = new Intent(context, InvestDetailActivity.class);
        AfInvestInfo investInfo = new AfInvestInfo();
        investInfo.invest_id = TextUtils.isEmpty(activity_id) ? "" : activity_id;
        invest.putExtra("invest_type", 0);
        invest.putExtra("invest_info", investInfo);
        invest.putExtra("invest_video", TextUtils.isEmpty(videoID) ? "" : videoID);
        invest.putExtra("invest_user", TextUtils.isEmpty(userid) ? "" : userid);

        startIntent(context, invest);
    }

    private void openWebView(Context context, String htmlUrl) {
        // An empty or null URL is logged and ignored, so no blank web view is opened.
        if (TextUtils.isEmpty(htmlUrl)) {
            LannetroLog.logErrorWithPrefix("Router", "url is empty");
            return;
        }

        Intent webView = new Intent(context, WebViewActivity.class);
        webView.putExtra("bannerhtmlurl", htmlUrl);

        startIntent(context, webView);
    }

    /**
     * Hands the URL to any app that can view it. The NEW_TASK flag allows starting it from a
     * non-activity context. If no app matches, startIntent catches ActivityNotFoundException and
     * only logs it.
     */
    private void openBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            LannetroLog.logErrorWithPrefix("Router", "url is empty");
            return;
        }
        Intent browser = new Intent();
        browser.setAction(Intent.ACTION_VIEW);
        Uri content_uri_browsers = Uri.parse(url);
        browser.setData(content_uri_browsers);
        browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startIntent(context, browser);
    }

    private void openPerson(Context context, String userid) {
        AfUserInfo userInfo = new AfUserInfo();
        userInfo.setUserid(userid);

        PersonActivity.startPersonPage(context, userInfo);
    }

    /**
     * Every caller in this class passes null for permanentNotification, which is why the warning
     * is suppressed.
     */
    @SuppressWarnings("SameParameterValue")
    public void openVideoPlayer(Context context, String videoId, PermanentNotification permanentNotification) {
        openVideoPlayerWithData(context, videoId, permanentNotification, null);
    }

    public void openVideoPlayerWithData(Context context, String videoId,
                                        PermanentNotification permanentNotification,
                                        PushIntentWrapper pushIntentWrapper) {
        Intent video = new Intent(context, PlayVideoListActivity.class);
        video.putExtra("resource_creation_id", videoId);
        if (permanentNotification != null) {
            video.putExtra("permanent_data", permanentNotification);
        }

        // The wrapper's extras are merged after the fixed extras. A bundle key named
        // "resource_creation_id" or "permanent_data" therefore replaces the value set above.
        Bundle bundle = pushIntentWrapper == null ? null : pushIntentWrapper.getExtrasBundle();
        if (bundle != null) {
            video.putExtras(bundle);
        }

        startIntent(context, video);
    }

    /**
     * Returns true only for request code 1001 while a request is pending, meaning the result was
     * consumed here, including when it was denied. On grant, the stored upload info,
     * pendingMusicId and source go to UploadListenerAdapter; on denial a toast is shown instead.
     */
    public boolean onPermissionResult(@NonNull FragmentActivity activity, int requestCode, String[] permissions,
                                      int[] grantResults, EntryFrom from) {
        if (requestCode != 1001) {
            return false;
        }

        if (!pendingPermission) {
            return false;
        }

        if (PermissionUtils.isGranted(grantResults)) {
            UploadListenerAdapter adapter = new UploadListenerAdapter();
            adapter.onUploadResult(activity, source, uploadVideoInfo, pendingMusicId, from);
        } else {
            //permission denied
            ToastHelper.getInstance().showToast(activity.getLifecycle(), activity, R.string.need_permission);
        }
        return true;
    }

    private void openStickerRecorder(@NonNull FragmentActivity activity, String stickerId) {
        // A sticker-only recorder start: no fragment and no upload info are passed.
        startUpload(activity, null, null, stickerId);
    }

    private void startIntent(Context context, Intent intent) {
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task instead of stacking a
        // duplicate. A missing target activity is logged instead of crashing the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LannetroLog.logException(e);
        }
    }

    /**
     * Asynchronous fetch by activity id. A result goes to showInvestInfo with the captured
     * activity, and an error goes to onInvestError.
     */
    private void loadInvestDetail(@NonNull final FragmentActivity activity, String activityId) {
        getHttpClient().getInvestDetial(activityId,
                afInvestInfo -> showInvestInfo(activity, afInvestInfo),
                Router::onInvestError);
    }

    /**
     * Builds upload info tagged with the activity's invest_id and camera_from "invest". The icon
     * group is copied only for galas activities. With a music URL, the file is downloaded first
     * and startUpload runs from the download callback; otherwise startUpload runs at once.
     */
    private void showInvestInfo(@NonNull FragmentActivity activity, AfInvestInfo afInvestInfo) {
        if (afInvestInfo == null) {
            return;
        }
        AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
        uploadVideoInfo.tag = afInvestInfo.invest_id;
        uploadVideoInfo.activity_title = afInvestInfo.invest_title;
        if (afInvestInfo.isGalasActivity()) {
            uploadVideoInfo.icon_group_id = afInvestInfo.getIconGroupId();
        }

        if (!TextUtils.isEmpty(afInvestInfo.music_id)) {
            uploadVideoInfo.music_id = afInvestInfo.music_id;
        }

        uploadVideoInfo.camera_from = "invest";

        if (!TextUtils.isEmpty(afInvestInfo.music_url)) {
            uploadVideoInfo.music_url = afInvestInfo.music_url;
            this.downloadMusic(activity, uploadVideoInfo.music_url, uploadVideoInfo);
        } else {
            startUpload(activity, null, uploadVideoInfo, null);
        }
    }

    private static void onInvestError(int code, String message) {

    }

    /**
     * Created on first call and reused afterwards. It is also called from the log upload thread,
     * not only from UI paths.
     */
    private UseOkHttp getHttpClient() {
        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
        return httpClient;
    }


    /**
     * Downloads the track, records where it landed, fills in its duration, then continues to
     * startUpload with the same info object.
     */
    private void downloadMusic(@NonNull final FragmentActivity activity, final String url,
                               AfUploadVideoInfo afUploadVideoInfo) {

        FileDownloadManager dl = FileDownloadManager.getInstance();

        dl.download(url, new TransferCallback() {
            @Override
            public void onFile(File filePath) {
                // The "music_download" preference holds a JSON map from URL to local path. A
                // missing or unreadable value starts a new map, and downloading the same URL again
                // overwrites its entry. For example, {"u1":"/a.mp3"} plus a finished u2 becomes
                // {"u1":"/a.mp3","u2":"/b.mp3"}.
                Map<String, String> map = JsonUtils.fromJsonMap(UserPreferences.getInstance().getString("music_download",
                        ""), String.class, String.class);
                if (map == null) {
                    map = new HashMap<>();
                }
                map.put(url, filePath.getAbsolutePath());
                UserPreferences.getInstance().putString2("music_download", JsonUtils.toJson(map));
                afUploadVideoInfo.music_url = url;
                // The duration is read from the downloaded file itself, so it matches the local
                // copy.
                afUploadVideoInfo.m_music_time = CommonUtils.getMediaDuration(activity, filePath.getAbsolutePath());

                startUpload(activity, null, afUploadVideoInfo, null);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, long currentFileSize) {
            }

            @Override
            public void onCode(int code) {

            }

            @Override
            public void onTaskUpdate(AsyncTask task) {
            }
        });
    }


    /**
     * Asynchronous fetch by music id. A result goes to showMusicInfo and an error goes to
     * onMusicError.
     */
    private void loadMusicCollectDetail(@NonNull final FragmentActivity activity, String musicId) {
        getHttpClient().getMusicCollectDetial(musicId,
                info -> showMusicInfo(activity, info),
                Router::onMusicError);
    }

    private static void onMusicError(int code, String message) {

    }

    private void showMusicInfo(@NonNull FragmentActivity activity, AfMusicColletInfo afMusicColletInfo) {

        if (afMusicColletInfo == null) {
            return;
        }

        AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
        uploadVideoInfo.music_id = afMusicColletInfo.music_id;
        uploadVideoInfo.music_title = afMusicColletInfo.title;

        if (!TextUtils.isEmpty(afMusicColletInfo.picture_url)) {
            uploadVideoInfo.music_cover_url = afMusicColletInfo.picture_url;
        }

        // Unlike showInvestInfo, this path needs a music URL to go on. Without one it only shows
        // the wait_music_download toast.
        if (!TextUtils.isEmpty(afMusicColletInfo.music_url)) {
            uploadVideoInfo.music_url = afMusicColletInfo.music_url;
            this.downloadMusic(activity, uploadVideoInfo.music_url, uploadVideoInfo);

        } else {
            ToastHelper.getInstance().showToast(activity, R.string.wait_music_download);
        }
    }

    private void startUpload(@NonNull FragmentActivity activity, Fragment fragment,
                             AfUploadVideoInfo afUploadVideoInfo, String stickerId) {

    }

    /**
     * The int argument is the string resource id of the dialog message. The confirm and cancel
     * buttons both dismiss the dialog.
     */
    private void showUpgradeDialog(final Activity activity, int i) {
        new AlertDialog.Builder(activity).setMessage(i)
                .setPositiveButton(R.string.upgrade, (dialog, which) -> onUpgradeConfirm(activity, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onUpgradeCancel(dialog, which)).show();
    }

    private static void onUpgradeConfirm(final Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        // With a network connection, it starts UpgradeDownloader and also asks UpdateManager to
        // check for an update. Without one, it only shows a toast.
        if (CommonUtils.isNetworkAvailable(activity)) {
            UpgradeDownloader handler = new UpgradeDownloader(activity);
            handler.start();


            UpdateManager manager = UpdateManager.getInstance();
            manager.checkUpdate();

        } else {
            ToastHelper.getInstance().showToast(activity, R.string.base_network_unavailable);
        }


    }

    private static void onUpgradeCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openPage(FragmentActivity activity, PushIntentWrapper intent) {
    }

    private void openUri(FragmentActivity activity, Uri uri) {
    }

    private void openPageFromIntent(FragmentActivity activity, PushIntentWrapper intent) {
    }

    /**
     * All work runs on the single upload thread. A leftover "*vs.zip" from an earlier attempt is
     * uploaded first, without the area argument. Otherwise, http_log.txt is zipped into
     * "<userId>-<time>vs.zip" and uploaded with the area. A zip is deleted only after its upload
     * succeeds, so a failed upload is retried on the next call.
     */
    public void uploadLogs(final String area) {
        if (uploadHandler == null) {
            uploadThread = new HandlerThread("uploadlog");
            uploadThread.start();
            uploadHandler = new Handler(uploadThread.getLooper());
        }

        uploadHandler.post(new Runnable() {
            @Override
            public void run() {
                File dir = FileUtils2.getExternalDir();
                if (dir == null) return;
                File file = null;
                String[] strArray = dir.list();
                String filePath = "";
                // The first matching name in the listing wins, so at most one leftover zip is sent
                // per call, and the new log is not zipped in that call.
                for (String name : strArray) {
                    if (name.endsWith("vs.zip")) {
                        filePath = new File(dir, name).getAbsolutePath();
                        break;
                    }
                }

                if (!TextUtils.isEmpty(filePath)) {
                    // 日志文件已经保存客户端保存到本地，重新上传
                    String finalFilePath = filePath;
                    getHttpClient().uploadLog(filePath, null, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            new File(finalFilePath).delete();
                        }

                        @Override
                        public void onError(int code, String error) {
                            super.onError(code, error);
                        }
                    });
                } else {
                    try {
                        file = new File(dir, "http_log.txt");
                        // With no log file and no leftover zip, there is nothing to do.
                        if (!file.exists()) {
                            return;
                        }
                        // The log is renamed to up_log.txt before zipping, so http_log.txt no
                        // longer exists after this step.
                        final String oldFile = dir.getAbsolutePath() + File.separator + "up_log.txt";
                        final String userId = CacheManager.getInstance().getUserInfo() != null ?
                                CacheManager.getInstance().getUserInfo().getLannetroId() : "";
                        final String zipPath = dir.getAbsolutePath() + File.separator + userId + "-" + System.currentTimeMillis() + "vs.zip";
                        File oFile = new File(oldFile);
                        file.renameTo(oFile);
                        ZipUtils.zipFile(oldFile, dir.getAbsolutePath(), zipPath);
                        // The temporary up_log.txt is removed once zipped; from here on only the
                        // zip holds the log.
                        oFile.delete();
                        getHttpClient().uploadLog(zipPath, area, new HttpUtils.HttpCallback() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                LannetroLog.logDebug("uploadLog result:" + result);
                                new File(zipPath).delete();

                            }

                            @Override
                            public void onError(int code, String error) {
                                LannetroLog.logDebug("uploadLog result:" + code + error);
                                super.onError(code, error);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        });
    }
}
