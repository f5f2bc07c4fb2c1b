/*
 * Turns an incoming Intent into a page launch. handleIntent tries three steps in order. First, an
 * http(s) "/r/" link with no query is requested without following redirects, and its Location
 * header is routed. Second, handleUri routes by query parameter. Last, dispatchMessage either
 * posts a Router call one second later, opens the video cropper for a shared video, or shows a
 * notice. Every open* helper uses the FragmentActivity when one is held and otherwise falls back
 * to the plain Context with FLAG_ACTIVITY_NEW_TASK. scheduleRelease runs after routing and keeps
 * the activity for five seconds when a handler exists, so the delayed route still sees it.
 */
package com.talriza.chat.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.transsion.push.PushManager;
import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.fragment.PageLogDelegate;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.camera.recorder.activity.crop.SpeedVideoCropActivity;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 消息处理逻辑。
 * Intent数据处理，处理分为两类， 1：根据不同push type来处理，2：直接根据URL的来导航处理
 * 其他消息处理，一般都需要跳转Activity
 */
public class MessageHelper {

    /**
     * Set only when the constructor receives a Context that is not a FragmentActivity; the open*
     * helpers use it as a fallback, which is why their Context branches add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Cleared by scheduleRelease or release; Router calls receive this field as it stands at call
     * time, so they may get null when only a Context was supplied.
     */
    private FragmentActivity activity;
    /**
     * Created lazily on the main looper only when a delayed route is posted; whether it exists
     * decides if scheduleRelease clears the activity at once or five seconds later.
     */
    private Handler handler;

    /**
     * Keeps context null, so every helper takes its activity branch.
     */
    public MessageHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Exactly one of activity or context ends up non-null; a null argument leaves both null, and
     * then every open* helper launches nothing.
     */
    public MessageHelper(Context context) {
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        } else {
            this.context = context;
        }
    }


    /**
     * Fallback path used when neither the short link nor handleUri consumed the intent; always
     * passes false for isMustRoutIntent.
     */
    private void dispatch(PushIntentWrapper w, int tabId, Router router) {
        dispatchMessage(w, tabId, router, false);
    }

    //服务器个别推送使用自己的PushType
    private void dispatchMessage(PushIntentWrapper w, int tabId, Router router, boolean isMustRoutIntent) {
        // Called before any of the wrapper's getters are read below.
        w.prepare();
        int pushType = w.getPushType();
        String pushEventType = w.getType();
        String msgId = w.getMessageId();
        if (w.isFromPushSdk()) {
            // 上报打开的message
            try {
                // The message id is parsed with Long.valueOf, so a null or non-numeric id throws
                // here; the catch swallows it and routing continues.
                PushManager.getInstance().trackClick(Long.valueOf(msgId));
            } catch (Exception e) {

            }
        }
        // A non-empty type means the Router handles the push; otherwise a system share or a notice
        // is tried instead.
        if (!TextUtils.isEmpty(pushEventType)) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Posted one second later on the main thread; routeMessage reads the activity field
            // when it runs, not when it was posted.
            handler.postDelayed(() -> routeMessage(router, w, tabId, msgId), 1000L);
        } else {
            // A system share takes precedence over the notice; handleSendIntent returns true for
            // any ACTION_SEND, so a non-video share also suppresses the notice.
            boolean isSend = handleSendIntent(w.getIntent());
            if (isSend) {
                // 分享事件已处理
            } else {
                if (activity != null) {
                    //没有pushType 走通知处理
                    router.showNoticePush(activity, pushType, tabId, msgId, true, w);
                    // Removes the push type from the wrapper after the notice has been shown.
                    w.removePushType();
                }
            }
        }
    }


    /**
     * Runs on the main looper after the one-second delay and hands over the wrapper, tab and the
     * id captured at dispatch time.
     */
    private void routeMessage(Router router, PushIntentWrapper w, int tab, String originalId) {
        router.routeIntent(activity, w, tab, originalId);
    }

    /**
     * 处理系统自带的分享事件。
     * 仅接受系统相册类型分享处理
     */
    private boolean handleSendIntent(Intent intent) {
        // For example, ACTION_SEND with type "video/mp4" and an EXTRA_STREAM uri opens the cropper
        // with entry SYSTEM_ALBUM, while type "image/png" returns true without opening anything.
        String action = intent.getAction();
        String type = intent.getType();
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_SEND)) {
            // handle send action
            String uri = null;
            if (!TextUtils.isEmpty(type) && type.startsWith("video/")) {// only single share
                // handle video
                Uri mMovieUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (mMovieUri != null) {
                    uri = mMovieUri.toString();
                }
            }
            if (!TextUtils.isEmpty(uri)) {
                //上报事件
                EventReporter.getInstance().reportPlay(100012, "7" , "" , "");
                openVideoCrop(uri, new AfUploadVideoInfo(), EntryFrom.SYSTEM_ALBUM);
            }
            return true;
        }
        return false;
    }


    /**
     * Has an empty body, so the "web" branch that calls it still consumes the uri without
     * navigating.
     */
    private void ignoreUri(Uri uri) {
    }

    /**
     * 处理Uri的内容， 通过type参数或Path来导航
     *
     * @param uri             消息中的点击事件跳转的Uri
     * @param tabId           导航需要进入的Tab
     * @param router          路由
     */
    public boolean handleUri(Uri uri, int tabId, Router router) {
        // A null uri returns false, so handleIntent falls back to dispatch.
        if (uri == null) {
            return false;
        }
        // The "type" parameter picks the branch, and branch order matters: a "web" uri carrying
        // both source and userid takes the source branch and never opens the profile.
        String pushEventType = uri.getQueryParameter("type");
        String videoId;
        String musicId;
        String sourceId = uri.getQueryParameter("source");
        String userId = uri.getQueryParameter("userid");
        if("web".equals(pushEventType) && !TextUtils.isEmpty(sourceId)) {
            //按配置打开视频列表，否则忽略
            if(HttpTimeOutConfig.getInstance().isDoubleType()) {
                PushIntentWrapper pushIntent = new PushIntentWrapper(uri);
                openVideoList(sourceId, pushIntent);
            } else {
                ignoreUri(uri);
            }
            return true;
        } else if("web".equals(pushEventType) && !TextUtils.isEmpty(userId)) {
            openUserProfile(userId);
            return true;
        } else if("web_activity".equals(pushEventType)) {
            // Parameters are read again here, so these branches do not depend on the values read
            // above.
            sourceId = uri.getQueryParameter("source");
            String activityId = uri.getQueryParameter("activityid");
            userId = uri.getQueryParameter("userid");
            openInvestDetail(userId, sourceId, activityId);
            return true;
        } else if("web_operate_activity".equals(pushEventType)) {
            String shareUrl = uri.getQueryParameter("share_url");
            openWebView(shareUrl);
            return true;
        } else if("web_html".equals(pushEventType)) {
            String htmlUrl = uri.getQueryParameter("html_url");
            openWebView(htmlUrl);
            return true;
        } else if("web_music".equals(pushEventType)) {
            musicId = uri.getQueryParameter("musicid");
            userId = uri.getQueryParameter("userid");
            sourceId = uri.getQueryParameter("source");
            openMusicCollect(userId, musicId, sourceId);
            return true;
        } else if("appIndexVideo".equals(pushEventType)) {
            sourceId = uri.getQueryParameter("videoId");
            if(!TextUtils.isEmpty(sourceId)) {
                openVideoList(sourceId, new PushIntentWrapper(uri));
            }
            return true;
        } else if("appIndexTopic".equals(pushEventType)) {
            sourceId = uri.getQueryParameter("activityid");
            if(!TextUtils.isEmpty(sourceId)) {
                openInvestDetail("", "", sourceId);
            }
            return true;
        } else if("appIndexUser".equals(pushEventType)) {
            sourceId = uri.getQueryParameter("appIndexUserId");
            if(!TextUtils.isEmpty(sourceId)) {
                openUserProfile(sourceId);
            }
            return true;
        } else {
            // Any other type searches the last path segment for videoId=; when there is none, the
            // Router decides, which needs both an activity and a router.
            videoId = extractVideoId(uri);
            if (!TextUtils.isEmpty(videoId)) {
                openVideoList(videoId, new PushIntentWrapper(uri));
                return true;
            } else if(null != activity && null != router) {
                if(router.handleIntentType(activity, new PushIntentWrapper(uri), tabId)) {
                    return true;
                }
            }
        }
        // Reaching here makes handleIntent run the dispatch fallback.
        return false;
    }

    /***
     * 释放Activity引用，有Handler时延迟释放
     */
    public void scheduleRelease() {
        // Without a handler no delayed route can be pending, so the activity is cleared at once;
        // otherwise the five-second delay lets the one-second route run first.
        if (handler == null) {
            activity = null;
        } else {
            handler.postDelayed(this::release, 5000L);
        }
    }

    private void release() {
        activity = null;
        // Drops every pending callback on this handler, including a route not yet run, and nulls
        // the field so a later dispatch creates a new handler.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private void openWebView(String url) {
        // The push flag is set before the activity and context checks, so it is set even when
        // nothing launches.
        PushIntentParser.getInstance().setPushFlag(9);
        if(null != activity) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("bannerhtmlurl", url);
            activity.startActivity(intent);
        } else if(null != context) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("bannerhtmlurl", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Wrapper extras are added after resource_creation_id, so a bundle holding that same key
     * replaces it.
     */
    private void openVideoList(String resourceId, PushIntentWrapper w) {
        PushIntentParser.getInstance().setPushFlag(10);
        if(null != activity) {
            Intent intent = new Intent(activity, PlayVideoListActivity.class);
            intent.putExtra("resource_creation_id", resourceId);
            Bundle bundle = null;
            if(w != null){
                bundle = w.getExtrasBundle();
            }
            if(bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
        } else if(null != context) {
            Intent intent = new Intent(context, PlayVideoListActivity.class);
            intent.putExtra("resource_creation_id", resourceId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = null;
            if(w != null){
                bundle = w.getExtrasBundle();
            }
            if(bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
    }

    private void openVideoCrop(String uri, AfUploadVideoInfo uploadVideoInfo, EntryFrom entryFrom) {
        if(null != activity) {
            // Returns before launching while MonkeyUtils.isMonkey() is true; the Context branch
            // checks the same thing.
            if(MonkeyUtils.isMonkey())return;
            Intent intent = new Intent(activity, SpeedVideoCropActivity.class);
            intent.putExtra("upload_video_param", uploadVideoInfo);
            intent.putExtra("crop_uri", uri);
            intent.putExtra("key_from_type", 2);
            PageLogDelegate.params.putComeFromToIntent(intent, entryFrom);
            // Only the activity branch can ask for a result; the Context branch below has to use a
            // plain startActivity.
            activity.startActivityForResult(intent, 4098);
        } else if(null != context) {
            if(MonkeyUtils.isMonkey())return;
            Intent intent = new Intent(context, SpeedVideoCropActivity.class);
            intent.putExtra("upload_video_param", uploadVideoInfo);
            intent.putExtra("crop_uri", uri);
            intent.putExtra("key_from_type", 2);
            PageLogDelegate.params.putComeFromToIntent(intent, entryFrom);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转个人主页
     */
    private void openUserProfile(String userid) {
        // Both branches build an AfUserInfo holding only the user id, which may be null when the
        // query lacked it.
        PushIntentParser.getInstance().setPushFlag(16);
        if(null != activity) {
            AfUserInfo userInfo = new AfUserInfo();
            userInfo.userid = userid;
            PersonActivity.startPersonPage(activity, userInfo);
        } else if(null != context) {
            AfUserInfo userInfo = new AfUserInfo();
            userInfo.userid = userid;
            PersonActivity.startPersonPage(context, userInfo);
        }
    }

    /**
     * 跳转音乐专题详情页面
     */
    private void openMusicCollect(final String userId, final String musicId, final String videoId) {
        PushIntentParser.getInstance().setPushFlag(31);
        if(null != activity) {
            AfMusicColletInfo collectinfo = new AfMusicColletInfo();
            collectinfo.music_id = musicId;
            collectinfo.userInfo = new AfUserInfo();
            collectinfo.userInfo.userid = userId;
            // An empty music id abandons the launch, after the push flag has already been set.
            if(TextUtils.isEmpty(collectinfo.music_id))return;
            Intent intent = new Intent(activity, MusicCollectActivity.class);
            intent.putExtra("musiccollectinfo", collectinfo);
            // A null or empty video id or user id is sent as "" rather than left out.
            intent.putExtra("musiccollectvideo", TextUtils.isEmpty(videoId) ? "" : videoId);
            intent.putExtra("musiccollectuser", TextUtils.isEmpty(userId) ? "" : userId);
            activity.startActivity(intent);
        } else if(null != context) {
            AfMusicColletInfo collectinfo = new AfMusicColletInfo();
            collectinfo.music_id = musicId;
            collectinfo.userInfo = new AfUserInfo();
            collectinfo.userInfo.userid = userId;
            if(TextUtils.isEmpty(collectinfo.music_id))return;
            Intent intent = new Intent(context, MusicCollectActivity.class);
            intent.putExtra("musiccollectinfo", collectinfo);
            intent.putExtra("musiccollectvideo", TextUtils.isEmpty(videoId) ? "" : videoId);
            intent.putExtra("musiccollectuser", TextUtils.isEmpty(userId) ? "" : userId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转活动详情页面
     */
    private void openInvestDetail(final String userId, final String videoId, final String activityId) {
        // Ids are passed through unchanged: a "web_activity" uri missing parameters gives nulls,
        // and "appIndexTopic" sends "" for the user and video.
        PushIntentParser.getInstance().setPushFlag(6);
        if(null != activity) {
            Intent intent = new Intent(activity, InvestDetailActivity.class);
            AfInvestInfo item = new AfInvestInfo();
            item.invest_id = activityId;
            intent.putExtra("invest_type", 0);
            intent.putExtra("invest_info", item);
            intent.putExtra("invest_video", videoId);
            intent.putExtra("invest_user", userId);
            activity.startActivity(intent);
        } else if(null != context) {
            Intent intent = new Intent(context, InvestDetailActivity.class);
            AfInvestInfo item = new AfInvestInfo();
            item.invest_id = activityId;
            intent.putExtra("invest_type", 0);
            intent.putExtra("invest_info", item);
            intent.putExtra("invest_video", videoId);
            intent.putExtra("invest_user", userId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Examples: a last segment "videoId=7" gives "7", and "x=1&videoId=7&y=2" gives "7";
     * "videoid=7" gives null because the prefix match is case-sensitive.
     */
    private String extractVideoId(Uri uri) {
        if (uri == null) {
            return null;
        }
        String last = uri.getLastPathSegment();
        if (last == null) {
            return null;
        }
        // Without "&" only the whole segment is checked, so "x=1" returns null.
        if (last.contains("&")) {
            String[] pairs = last.split("&");
            for (String pair : pairs) {
                if (pair != null && pair.startsWith("videoId=")) {
                    return pair.substring("videoId=".length());
                }
            }
        } else if (last.startsWith("videoId=")) {
            return last.substring("videoId=".length());
        }

        return null;
    }

    public void handleIntent(Intent intent, int targetTabId,
                             PushIntentWrapper w, Router router) {
        // Steps run in order: short link, then handleUri, then dispatch.
        Uri u = intent.getData();
        // When true, the request is still in flight, so this returns without releasing; release
        // happens in the network callbacks instead.
        if (resolveShortUrl(u, w, targetTabId, router)) {
            return;
        }
        boolean result = handleUri(u, targetTabId, router);
        if (result) {
            scheduleRelease();
        } else {
            dispatch(w, targetTabId, router);
            scheduleRelease();
        }
    }

    private boolean resolveShortUrl(Uri uri, PushIntentWrapper w, int tabId, Router router) {
        if (uri == null || uri.getQuery() != null ||
                !("http".equalsIgnoreCase(uri.getScheme()) ||
                        "https".equalsIgnoreCase(uri.getScheme()))) {
            return false;
        }
        String path = uri.getPath();
        if (path == null || !path.startsWith("/r/")) {
            return false;
        }

        // A new client is built for each link. Redirects are not followed, so a 3xx Location
        // header can be read directly. Retries are off, with 5 s to connect and 3 s each to read
        // and write.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .proxy(java.net.Proxy.NO_PROXY)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .followRedirects(false)
                .addInterceptor(com.talriza.chat.net.BackendSetting.interceptor());
        OkHttpClient client = builder.build();
        // OkHttp runs enqueue callbacks on a background thread, so dispatch and router.routeUri
        // run off the main thread; the delayed route still goes through the main-looper handler.
        client.newCall(new Request.Builder().url(uri.toString()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LannetroLog.logErrorWithTag("MessageHelper", "resolve short url error " + e.getMessage());
                // A network failure falls back to dispatch, as if no link had been present.
                dispatch(w, tabId, router);
                scheduleRelease();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String location = response.header("Location", null);
                // isRedirect is true for the 300, 301, 302, 303, 307 and 308 codes; any other
                // response, or a redirect with no Location, falls back to dispatch.
                if (response.isRedirect() && !TextUtils.isEmpty(location)) {
                    LannetroLog.logInfoWithTag("MessageHelper", "redirect location " + location);
                    // The resolved location is routed with the activity as it stands when the
                    // response arrives.
                    router.routeUri(activity, location, tabId);
                } else {
                    LannetroLog.logErrorWithTag("MessageHelper",
                            "url is not redirect or location is null");
                    dispatch(w, tabId, router);
                }
                // Runs after either outcome, so the activity is released once the request has
                // finished.
                scheduleRelease();
            }
        });

        // True means the request was started, not that it succeeded; the callbacks handle both
        // outcomes.
        return true;
    }
}
