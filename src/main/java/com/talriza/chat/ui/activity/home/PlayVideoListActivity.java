/*
 * Full-screen player activity that hosts PlayVideoListFragment. handleIntent sets it up in one of
 * two modes: a single video built from launch extras, or a feed list identified by source, user,
 * activity, category and type. It then talks to the list's owner through VideoRequest events.
 * onEventMainThread either shows incoming pages through PopularViewModel or, for paging requests,
 * asks HottestLatestPresenter for more. The presenter callbacks loadVideos and showVideos wrap the
 * results in new VideoRequest posts. The activity registers on EventBus in onCreate and
 * unregisters in onDestroy. finish posts the current position so the opener can resync.
 */
package com.talriza.chat.ui.activity.home;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.lifecycle.ViewModelProviders;

import de.greenrobot.event.EventBus;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.fragment.BaseUploadActivity;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.player.VsMediaPlayer;
import com.talriza.chat.cache.PreloadController;
import com.talriza.chat.presenter.HottestLatestPresenter;
import com.talriza.chat.recommend.popular.viewmodel2.PopularViewModel;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.request.VideoRequest;
import com.talriza.chat.stats.StatsState;
import com.talriza.chat.ui.activity.home.bean.PermanentNotification;
import com.talriza.chat.ui.video.VideoListCallback;
import com.talriza.chat.util2.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a vertical video list. It either plays a single video named by "resource_creation_id" or
 * plays a list opened from a feed, and it pages by exchanging VideoRequest events on the EventBus.
 */
@Route(path = "/main/play_video")
public class PlayVideoListActivity extends BaseUploadActivity implements VideoListCallback {

    /**
     * Used as the prefix for the error log written when handleIntent fails.
     */
    private final String tag = "PlayVideoListActivity";

    /* for video loading */
    private PopularViewModel viewModel;
    /**
     * Gates every paging request in onEventMainThread. It is set false in single-video mode, read
     * from the "has_more_videoS" extra in list mode, and overwritten by each data event accepted.
     */
    private boolean hasMoreVideos = true;
    /**
     * Source key of the list. It is matched against each VideoRequest and sent in every
     * VideoRequest this activity posts; a missing extra leaves it null.
     */
    private String sourceForVideos = "";
    private String userIdForVideos = "";
    private String activityIdForVideos = "";
    private String categoryTypeForVideos = "";
    /**
     * Type or position of the list, with -1 when absent. Tagged data events and hottest-page
     * requests are accepted only when their position equals it.
     */
    private int idForVideosType = -1;
    /**
     * Filled both by the ARouter injector and, again, by handleIntent from the same extra.
     */
    @Autowired(name = "resource_creation_id")
    String resourceCreationId;

    private boolean showComment = false;
    private String stickyCommentId;

    public interface TouchListener {
        void onTouch(MotionEvent me);
    }

    /**
     * Assigned only in initData when there is no saved state, so finish posts its position event
     * only from an activity created fresh.
     */
    private PlayVideoListFragment playFragment;
    /**
     * Starts at 1. It is incremented for hottest paging, reset or decremented for follow-list
     * requests, and replaced by the result of sortDraftVideosFirst in loadVideos.
     */
    private long pageNumber = 1;
    /**
     * Each listener receives every touch event before normal dispatch and cannot consume it.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<>();
    private VsMediaPlayer videoCacheHelper;

    @Override
    protected BasePresenter providePresenter() {
        return createPresenter();
    }

    int mode = 0;
    /**
     * Applied to the decor view on focus only for one device model; see onWindowFocusChanged.
     */
    int uiVisibilityFlags;
    private boolean fromMe;
    private String fromActivity;
    private boolean fromMusic;
    private boolean fromDuet;
    private String exposureTag;

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if(MonkeyUtils.isMonkey()){
            videoCacheHelper = VsMediaPlayer.getInstance(getApplicationContext());
        }else{
            videoCacheHelper = new VsMediaPlayer(getApplicationContext());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Returns the player helper created in onCreate; it is null after onDestroy.
     */
    public VsMediaPlayer initTipView() {
        return videoCacheHelper;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        LannetroLog.logBundle(outstate);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LannetroLog.logBundle(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The second unbind argument is true only outside monkey mode, which is when onCreate
        // built a private instance instead of taking the shared one.
        EventBus.getDefault().unregister(this);
        if (videoCacheHelper != null) {
            videoCacheHelper.unbind(getApplicationContext(), !MonkeyUtils.isMonkey());
            videoCacheHelper = null;
        }

    }

    /**
     * The branches are tested in order. The first handles data meant for this list's source and
     * picks the first matching key: a non-empty tag that, together with its position, equals the
     * activity id and type; then the category label; then the user id; or else any remaining data.
     * Each updates hasMoreVideos and passes the videos to the view model. The later branches are
     * paging requests, and each needs network access and hasMoreVideos. Events matching none are
     * only logged.
     */
    public void onEventMainThread(VideoRequest video) {
        if (video != null) {
            if (video.isFollowing(sourceForVideos)) {
                Log.i("PlayVideoListActivity",sourceForVideos+" send video data");
                if (!TextUtils.isEmpty(video.getTag())) {//only for video info list with activityId
                    // A tagged event whose tag or position does not match is dropped without
                    // falling through to the category or user checks.
                    if (video.getTag().equals(activityIdForVideos) && video.getPosition() == idForVideosType) {
                        hasMoreVideos = video.isHasMore();
                        if (viewModel != null) {
                            viewModel.showVideos(video.getVideos());
                        }
                    }
                } else if(TextUtils.equals(categoryTypeForVideos, video.getLabel())){
                    hasMoreVideos = video.isHasMore();
                    List<AfVideoInfo> listVideos = video.getVideos();
                    if (viewModel != null) {
                        viewModel.showVideos(video.getVideos());
                    }
                } else if (TextUtils.equals(userIdForVideos, video.getUserId())) {
                    hasMoreVideos = video.isHasMore();
                    List<AfVideoInfo> listVideos = video.getVideos();
                    if (viewModel != null) {
                        viewModel.showVideos(video.getVideos());
                    }
                } else {
                    hasMoreVideos = video.isHasMore();
                    if (viewModel != null) {
                        viewModel.showVideos(video.getVideos());
                    }
                }
            } else if (video.matchesTagPosition(sourceForVideos, activityIdForVideos) && video.getPosition() == idForVideosType) {
                if (CommonUtils.isNetworkAvailable(VshowApplication.getInstance())) {
                    if (hasMoreVideos) {
                        // The increment happens before the call, so starting from 1 the first
                        // request loads page 2, then 3.
                        pageNumber += 1;
                        ((HottestLatestPresenter) presenter).loadHottest("", activityIdForVideos, idForVideosType, (int) pageNumber
                                , true);
                        Log.i("PlayVideoListActivity","onEventMainThread:EventVideoInfoList get next videos page "+pageNumber);
                    }
                }
            } else if (video.matchesConfirmed(sourceForVideos, userIdForVideos)) {
                if (CommonUtils.isNetworkAvailable(VshowApplication.getInstance())) {
                    if (hasMoreVideos) {
                        if (TextUtils.equals(sourceForVideos, "FollowListVideo")) {
                            // For "FollowListVideo" the page resets to 0, so the StatsState second
                            // argument, pageNumber == 0, is true. Other sources do nothing here.
                            pageNumber = 0;
                            ((HottestLatestPresenter) presenter).loadVideos(pageNumber, userIdForVideos, new StatsState(true, pageNumber == 0));
                            Log.i("PlayVideoListActivity","onEventMainThread:EventVideoInfoList get next videos page "+pageNumber);
                        }
                    }
                }
            } else if (video.matchesSourceAndUser(sourceForVideos, userIdForVideos)) {
                if (CommonUtils.isNetworkAvailable(VshowApplication.getInstance())) {
                    if (hasMoreVideos) {
                        if (TextUtils.equals(sourceForVideos, "FollowListVideo")) {
                            // Moves one page back. From 1 it becomes 0, and the StatsState flag
                            // turns true.
                            pageNumber -= 1;
                            ((HottestLatestPresenter) presenter).loadVideos(pageNumber, userIdForVideos, new StatsState(true, pageNumber == 0));
                            Log.i("PlayVideoListActivity","onEventMainThread:EventVideoInfoList get next videos page "+pageNumber);
                        }
                    }
                }
            } else {
                Log.i("PlayVideoListActivity","onEventMainThread:EventVideoInfoList not handle request video event.");
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            LannetroLog.logBundle(savedInstanceState);
            savedInstanceState.remove("android:support:fragments");
        }
        setTranslucentStatus(true);
        setSwipeBackEnable(false);
        setContentView(R.layout.camera_activity_router);

        // The view model must exist before handleIntent, which calls viewModel.initFromIntent
        // unconditionally.
        viewModel = ViewModelProviders.of(this).get(PopularViewModel.class);
        handleIntent(getIntent());
        // The fragment is created and added only on first creation; its source, id and
        // notification come from what initFromIntent stored in the view model.
        // commitAllowingStateLoss lets the replace go through even if state was already saved.
        if (savedInstanceState == null) {
            playFragment = PlayVideoListFragment.newInstance(2, viewModel.getSourceForVideos(), viewModel.getResourceCreationId(), viewModel.getPermanentNotification());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, playFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only when focus is gained, a navigation bar is present and the API level is 19 or
        // higher; even then, only the model string "itel A44" gets the flags reapplied.
        if (hasFocus && CommonUtils.hasNavigationBar(getApplicationContext()) && Build.VERSION.SDK_INT >= 19) {
            //对itel a44做特别处理
            String model = VshowApplication.deviceInfo.getModelNumber();
            if (!TextUtils.isEmpty(model) && model.equals("itel A44")) {
                getWindow().getDecorView().setSystemUiVisibility(uiVisibilityFlags);
            }
        }
    }


    /**
     * Builds a one-video entry from the vid and, when present, the notification's recommend id and
     * algorithm. It always copies source, page and extra from getLogInfoModel into the log fields.
     */
    private AfVideoInfo buildVideoInfoFromNotification(String vid, PermanentNotification notification) {
        AfVideoInfo videoInfo = new AfVideoInfo();
        videoInfo.setAsMetaData(vid);
        if (notification != null) {
            videoInfo.recommendId = notification.getRecId();
            videoInfo.recommendAlgorithm = notification.getRecAlg();
        }

        videoInfo.logSourceApp = getLogInfoModel().getSourceId();
        videoInfo.logSourceUrl = getLogInfoModel().getPageName();
        videoInfo.logSourceMsgId = getLogInfoModel().getExtra();
        return videoInfo;
    }

    /**
     * A null bundle gives a bare entry with only the vid. Otherwise a PermanentNotification sets
     * videoFrom "1". With no notification and a notification id of 0 or less (-1 when absent), the
     * recommend fields come from the referrer and videoFrom stays unset. A positive id picks the
     * first match: a "rec_" message id with both recId and recAlg gives "2", hand push gives "3",
     * push types 1, 2, 3, 7 or 8 give "4", and the push-SDK flag gives "5". If none matches, only
     * the vid is set.
     */
    private AfVideoInfo buildVideoInfoFromBundle(String vid, Bundle bundle) {
        if (bundle == null) {
            AfVideoInfo videoInfo = new AfVideoInfo();
            videoInfo.setAsMetaData(vid);
            return videoInfo;
        }
        Serializable data = bundle.getSerializable("permanent_data");
        PermanentNotification notification = null;
        if (data instanceof PermanentNotification) {
            notification = (PermanentNotification) data;
        }
        String recId = bundle.getString("recId");
        String recAlg = bundle.getString("recAlg");
        String referrer = bundle.getString("referrer");
        boolean fromPushSdk = bundle.getBoolean("extra_from_push_sdk");
        String msgSource = bundle.getString("extra_source");
        // An extra_source of "1" maps to "push" and "0" to "pull"; anything else, empty included,
        // later gives an empty algorithm. For example, extra_source "0", push_type 3, notification
        // id 5, not hand push, message id "m1" gives recommendId "m1", algorithm "pull" and
        // videoFrom "4".
        boolean msg_push_sdk = TextUtils.isEmpty(msgSource) ? false
                : "1".equals(msgSource);
        boolean msg_pull_sdk = TextUtils.isEmpty(msgSource) ? false
                : "0".equals(msgSource);
        String messageId = bundle.getString("extra_message_id");
        int notificationId = bundle.getInt("extra_notification_id", -1);
        boolean isHandPush = "true".equals(bundle.getString("msg_cms_type_hand"));
        int pushType = bundle.getInt("push_type");
        boolean isPushType = (8==pushType||3==pushType||2==pushType||7==pushType||1==pushType);

        AfVideoInfo videoInfo = new AfVideoInfo();
        videoInfo.setAsMetaData(vid);
        if (notification != null) {
            videoInfo.recommendId = notification.getRecId();
            videoInfo.recommendAlgorithm = notification.getRecAlg();
            videoInfo.videoFrom = "1";
        } else {
            if (notificationId <= 0) {
                videoInfo.recommendAlgorithm = DeviceUtils.getDeepLinkTarget(referrer);
                videoInfo.recommendId = DeviceUtils.stripLaunchPkg(referrer);
            } else {
                if (!TextUtils.isEmpty(recId) && !TextUtils.isEmpty(recAlg) && messageId != null && messageId.startsWith("rec_")) {
                    videoInfo.recommendId = recId;
                    videoInfo.recommendAlgorithm = recAlg;
                    videoInfo.videoFrom = "2";
                } else if (isHandPush) {
                    videoInfo.recommendId = messageId;
                    videoInfo.recommendAlgorithm = msg_push_sdk ? "push" : (msg_pull_sdk ? "pull" : "");
                    videoInfo.videoFrom = "3";
                } else if (isPushType) {
                    videoInfo.recommendId = messageId;
                    videoInfo.recommendAlgorithm = msg_push_sdk ? "push" : (msg_pull_sdk ? "pull" : "");
                    videoInfo.videoFrom = "4";
                } else if (fromPushSdk) {
                    videoInfo.recommendId = messageId;
                    videoInfo.recommendAlgorithm = "push";
                    videoInfo.videoFrom = "5";
                }
            }
        }

        return videoInfo;
    }

    /**
     * A non-empty "resource_creation_id" selects single-video mode, and paging is then turned off.
     * Otherwise the list-mode extras are read and the launching video's exposure is reported. Any
     * exception is caught and logged, so fields assigned before the failure keep their new values.
     */
    private void handleIntent(Intent action) {
        viewModel.initFromIntent(action);
        try {
            final Intent data = action;
            resourceCreationId = data.getStringExtra("resource_creation_id");
            stickyCommentId = data.getStringExtra("sticky_comment_id");
            showComment = data.getBooleanExtra("show_comment", false);
            PermanentNotification permanentNotification = (PermanentNotification) data.getSerializableExtra("permanent_data");
            if (!TextUtils.isEmpty(resourceCreationId)) {
                hasMoreVideos = false;
                if (viewModel != null) {
                    List<AfVideoInfo> videoInfoList = new ArrayList<>();
                    // The HttpTimeOutConfig flag picks the builder: the bundle-based one reads the
                    // activity's current getIntent() extras, and the other uses the notification
                    // from the action passed in.
                    if (HttpTimeOutConfig.getInstance().isDoubleType()) {
                        videoInfoList.add(buildVideoInfoFromBundle(resourceCreationId, getIntent().getExtras()));
                    } else {
                        videoInfoList.add(buildVideoInfoFromNotification(resourceCreationId, permanentNotification));
                    }
                    viewModel.showVideos(videoInfoList);
                }
            } else {
                // Each list-mode field is overwritten on every call, so a missing extra resets it
                // to null, false or -1.
                hasMoreVideos = action.getBooleanExtra("has_more_videoS", false);
                sourceForVideos = action.getStringExtra("source_for_videos");
                userIdForVideos = action.getStringExtra("user_id_for_videos");
                activityIdForVideos = action.getStringExtra("activity_id_for_videos");
                idForVideosType = action.getIntExtra("id_for_videos_type", -1);
                AfVideoInfo resourceCreation = (AfVideoInfo) action.getSerializableExtra("resource_creation");
                ArrayList<String> creationList = action.getStringArrayListExtra("resource_creation_list");
                fromMe = data.getBooleanExtra("resourecefromme", false);
                fromActivity = data.getStringExtra("resourecefromactivity");
                fromMusic = data.getBooleanExtra("resourecefrommusic", false);
                fromDuet = data.getBooleanExtra("resourecefromduet", false);
                exposureTag = action.getStringExtra("video_exposure_tag");
                categoryTypeForVideos = action.getStringExtra("catagroy_type_for_videos");
                // Stores the launching video's vid in the static EventReporter.reportTag.
                com.talriza.chat.data.EventReporter.reportTag = resourceCreation.vid;
                if (viewModel != null) {
                    viewModel.updateExposure(creationList, resourceCreation, exposureTag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LannetroLog.logErrorWithPrefix(tag, "initData with error: " + e.getMessage());
        }
    }


    /**
     * Returns the "resourecefromme" extra flag from list mode.
     */
    public boolean showUpdated() {
        return fromMe;
    }

    /**
     * Returns the "resourecefromactivity" extra.
     */
    public String showDone() {
        return fromActivity;
    }

    /**
     * Returns the "sticky_comment_id" extra.
     */
    public String showNetworkError() {
        return stickyCommentId;
    }

    /**
     * Returns the "show_comment" extra flag, which defaults to false.
     */
    public boolean showOtherError() {
        return showComment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchListener listener : touchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected HottestLatestPresenter createPresenter() {
        return new HottestLatestPresenter();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getPageId() {
        return 10;
    }

    @Override
    public int logPageType() {
        return 0;
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Only AUDIO_SERVICE is redirected to the application context, so the AudioManager handed
        // out is not tied to this activity; every other service comes from the normal base
        // context.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the preload URLs. The position event is posted only when the fragment holds more
        // than 2 videos; with 3 it is sent, carrying the current index and that video's item.
        PreloadController.getInstance().setUrls(null);
        if (this.playFragment != null && this.playFragment.getVideoCount() > 2) {
            final PlayVideoListFragment f = this.playFragment;
            EventBus.getDefault().post(new VideoRequest(sourceForVideos, userIdForVideos, f.getCurrentPosition(), f.getVideoItem(f.getCurrentPosition())));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadVideos(List<AfVideoInfo> videos, StatsState status) {
        if (videos.size() > 0 && status != null && status.enabled) {
            boolean hasMoreVideo = videos.size() > 9;
            pageNumber = CommonUtils.sortDraftVideosFirst(videos);
            VideoRequest request = new VideoRequest(sourceForVideos, videos, hasMoreVideo, userIdForVideos);
            EventBus.getDefault().post(request);
        }
    }

    @Override
    public void showVideos(List<AfVideoInfo> videos, boolean refresh) {
        if (videos.size() > 0 && refresh) {
            VideoRequest request = new VideoRequest(sourceForVideos, videos, true, activityIdForVideos, idForVideosType);
            EventBus.getDefault().post(request);
        }
    }

    @Override
    public void onRequestFailed(int status, String statusMsg, int previousPage) {
    }

    @Override
    public void appendVideos(List<AfVideoInfo> videos, boolean refresh) {
    }

    /**
     * Needs a non-null context and a video with a non-empty vid; otherwise it logs and returns
     * false. setFlags replaces any existing flags with SINGLE_TOP alone, and this overload always
     * sends has-more as true together with the category.
     */
    public static boolean startPlayVideoList(Context context, AfVideoInfo afVideoInfo, ArrayList<String> videoExposureTag, String sourceForVideos, String categoryTypeForVideos) {
        if (context != null && afVideoInfo != null && !TextUtils.isEmpty(afVideoInfo.vid)) {
            Intent intent = new Intent(context, PlayVideoListActivity.class);
            intent.putExtra("resource_creation", afVideoInfo);
            intent.putStringArrayListExtra("resource_creation_list", videoExposureTag);
            intent = intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("has_more_videoS", true);
            intent.putExtra("source_for_videos",sourceForVideos);
            intent.putExtra("catagroy_type_for_videos", categoryTypeForVideos);
            context.startActivity(intent);
            return true;
        } else {
            LannetroLog.logException(new Throwable("context is null"));
        }
        return false;
    }

    /**
     * "has_more_videoS" is put twice; the later put overwrites the first, so the caller's
     * hasMoreVideos is what is sent. No category extra is added, so handleIntent reads the
     * category as null.
     */
    public static boolean startPlayVideoList(Context context, AfVideoInfo afVideoInfo, ArrayList<String> videoExposureTag, String sourceForVideos, boolean hasMoreVideos) {
        if (context != null && afVideoInfo != null && !TextUtils.isEmpty(afVideoInfo.vid)) {
            Intent intent = new Intent(context, PlayVideoListActivity.class);
            intent.putExtra("resource_creation", afVideoInfo);
            intent.putStringArrayListExtra("resource_creation_list", videoExposureTag);
            intent = intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("has_more_videoS", true);
            intent.putExtra("source_for_videos",sourceForVideos);
            intent.putExtra("has_more_videoS", hasMoreVideos);
            context.startActivity(intent);
            return true;
        } else {
            LannetroLog.logException(new Throwable("context is null"));
        }
        return false;
    }

}
