/*
 * Drives a paged video feed for a screen and publishes the results as LiveData that the UI
 * observes. The fragment calls initPresenter first, which creates the presenter and registers this
 * object as the presenter's view. Refreshes and next-page requests build a RequestBean for the
 * presenter, and its callbacks post to videoList or moreVideos. The loadingMore flag is shared
 * with an executor thread and decides which list receives a result. A video built from launch
 * extras waits in currentVideo and is put at the front of the next appended batch.
 */
package com.talriza.chat.recommend.popular.viewmodel2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galviza.recommend.bean.RequestBean;
import com.galviza.recommend.manager.IProfileInfoService;
import com.galviza.recommend.manager.VideoSourceEnum;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.data.bean.PopularReqInfo;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.recommend.popular.protocol.PopularView;
import com.talriza.chat.recommend.popular.protocol.impl.PopularPresenter;
import com.talriza.chat.ui.activity.home.bean.PermanentNotification;
import com.talriza.chat.ui.activity.home.bean.SelectedContentLabelGroup;
import com.talriza.chat.ui.activity.home.feed.FeedEntity;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PopularViewModel extends PopularViewModelBase implements PopularView {

    private static final String TAG = "PopularViewModel";

    private String stickyCommentId;
    /**
     * Page counter starting at 1. A refresh sets it to 1, requestNextPage increments it before
     * sending, and onRequestFailed decrements it.
     */
    private int page = 1;
    private PopularPresenter presenter;
    private boolean requesting;
    /**
     * True while a next-page request or a local append is running. Callbacks use it to pick
     * moreVideos over videoList, and it blocks loadFirstPage and loadNextPage. It is only accessed
     * through the synchronized accessors because processMoreVideos runs on an executor thread.
     */
    private boolean loadingMore;
    private int tabId;
    private int orderType;
    private String investId;
    private String resourceCreationId;

    private boolean resourceFromMe;
    private SelectedContentLabelGroup selectedLabelGroup = null;
    private PermanentNotification permanentNotification;
    /**
     * Video built by handleLaunchBundle. The next successful load that runs while loadingMore is
     * true puts it first in the batch and then clears it.
     */
    private AfVideoInfo currentVideo = null;
    /**
     * When true, handleLaunchBundle posts the launch video at once and requests the next page
     * instead of holding the video in currentVideo.
     */
    private volatile boolean refreshPending = false;
    private String sourceForVideos = "";
    private String userIdForVideos = "";
    private String activityIdForVideos = "";

    private boolean showComment = false;

    /**
     * initFromIntent can set this to null when the extra is absent, so both request builders fall
     * back to RECOMMEND.
     */
    private VideoSourceEnum videoSource = VideoSourceEnum.RECOMMEND;

    @Override
    public void initPresenter(Fragment fragment) {
        presenter = new PopularPresenter();
        // Registering this object as the view sends the presenter's load results and failures to
        // the PopularView callbacks below.
        presenter.attachView(this);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (presenter != null) {
            // Releases the presenter together with the ViewModel; a presenter that was never
            // created is skipped.
            presenter.onRelease();
        }
    }


    @Override
    public void handleLaunchBundle(String recoveryDataStr, Bundle extras) {
        // Without extras, currentVideo stays as it was.
        if (extras == null) {
            return;
        }
        Serializable serializable = extras.getSerializable("permanent_data");
        PermanentNotification permanentNotification = null;
        if (serializable instanceof PermanentNotification) {
            permanentNotification = (PermanentNotification) serializable;
        }
        String vRecId = extras.getString("recId");
        String vRecAlg = extras.getString("recAlg");
        String reDstParams = extras.getString("referrer");
        boolean launchFromPushSdk = extras.getBoolean("extra_from_push_sdk");
        String notif_source = extras.getString("extra_source");
        boolean launchFromPush = !TextUtils.isEmpty(notif_source) && "1".equals(notif_source);
        boolean launchFromPull = !TextUtils.isEmpty(notif_source) && "0".equals(notif_source);
        String msgId = extras.getString("extra_message_id");
        int notifyId = extras.getInt("extra_notification_id", -1);
        boolean msgCmsFlag = "true".equals(extras.getString("msg_cms_type_hand"));
        int pushType = extras.getInt("push_type");
        // getInt returns 0 when push_type is absent, so the flag is false unless the type is 1, 2,
        // 3, 7 or 8.
        boolean autoPushFlag = 8 == pushType || 3 == pushType
                || 2 == pushType || 7 == pushType
                || 1 == pushType;
        AfVideoInfo currentVideo = new AfVideoInfo();
        currentVideo.setAsMetaData(recoveryDataStr);
        // The branches are tested in order and only the first match sets the source fields. For
        // example, a bundle with permanent_data and a rec_ message id still gets videoFrom "1". If
        // no branch matches, the fields keep whatever setAsMetaData gave them.
        if (permanentNotification != null) {
            currentVideo.recommendId = permanentNotification.getRecId();
            currentVideo.recommendAlgorithm = permanentNotification.getRecAlg();
            currentVideo.videoFrom = "1";
        } else if (notifyId <= 0) {
            currentVideo.recommendAlgorithm = DeviceUtils.getDeepLinkTarget(reDstParams);
            currentVideo.recommendId = DeviceUtils.stripLaunchPkg(reDstParams);
            currentVideo.videoFrom = "7";
        } else if (!(TextUtils.isEmpty(vRecId) || TextUtils.isEmpty(vRecAlg))
                && msgId != null && msgId.startsWith("rec_")) {
            currentVideo.recommendId = vRecId;
            currentVideo.recommendAlgorithm = vRecAlg;
            currentVideo.videoFrom = "2";//如果push带的rec
        } else if (msgCmsFlag) {
            currentVideo.recommendId = msgId;
            // extra_source "1" gives "push", "0" gives "pull", and any other value or an absent
            // one gives an empty string.
            currentVideo.recommendAlgorithm = launchFromPush ? "push" : (launchFromPull ? "pull" : "");
            currentVideo.videoFrom = "3";
        } else if (autoPushFlag) {
            currentVideo.recommendId = msgId;
            currentVideo.recommendAlgorithm = launchFromPush ? "push" : (launchFromPull ? "pull" : "");
            currentVideo.videoFrom = "4";
        } else if (launchFromPushSdk) {
            currentVideo.recommendId = msgId;
            currentVideo.recommendAlgorithm = "push";
            currentVideo.videoFrom = "5";
        }

        // A next-page request is not started while an append is running; in that case the video is
        // stored and prepended to a later batch instead.
        if (refreshPending && !isLoadingMore()) {
            setValues(currentVideo, singleVideo);
            requestNextPage();
        } else {
            setCurrentVideo(currentVideo);
        }
    }

    private synchronized void setCurrentVideo(AfVideoInfo currentVideo) {
        this.currentVideo = currentVideo;
    }

    private synchronized AfVideoInfo getCurrentVideo() {
        return currentVideo;
    }

    private synchronized void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    private synchronized void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    private synchronized boolean isLoadingMore() {
        return this.loadingMore;
    }

    @Override
    public void loadFirstPage() {
        // Offline, or during an append, no request is sent. finishLoading clears the paging flag
        // and the empty state is shown.
        if (!CommonUtils.isNetworkConnected(getContext()) || isLoadingMore()) {
            finishLoading();
            showEmptyState();
            return;
        }

        showLoadingState();
        setRequesting(true);
        // A refresh always restarts at page 1, whatever pages were loaded before.
        page = 1;

        RequestBean requestBean = new RequestBean();
        requestBean.setSource(videoSource == null ? VideoSourceEnum.RECOMMEND : videoSource);
        requestBean.setPage(page);
        requestBean.setSink(1);
        requestBean.setTabId(tabId);
        requestBean.setUserId(userIdForVideos == null ? "" : userIdForVideos);
        requestBean.setOrderType(orderType);
        requestBean.setInvestId(investId);
        presenter.refreshVideos(requestBean);
    }

    /**
     * Ends any paging phase by clearing loadingMore and posting false to loadingMoreState. It also
     * posts to errorState, which callers on success paths trigger as well.
     */
    private void finishLoading() {
        setLoadingMore(false);
        setValues(false, loadingMoreState);
        showErrorState();
    }

    private void startLoadingMore() {
        setLoadingMore(true);
        setValues(true, loadingMoreState);
    }

    @Override
    public void loadMoreVideos(final List<AfVideoInfo> datas, final int startIndex) {
        // The flag is set on the caller's thread before the task is queued, so loadNextPage and
        // loadFirstPage are turned away until processMoreVideos finishes.
        startLoadingMore();
        ExecutorManager.getInstance().getAppExecutor().submit(() -> processMoreVideos(datas, startIndex));
    }

    private void processMoreVideos(List datas, int startIndex) {
        List<AfVideoInfo> moreVideos = null;
        // The item at startIndex is excluded and only the items after it are taken. For example, 5
        // items with startIndex 1 give indices 2 to 4. With startIndex equal to size minus one the
        // range is empty.
        if (datas != null && datas.size() > startIndex) {
            moreVideos = datas.subList(startIndex + 1, datas.size());
            try {
                // The half-second pause happens only when the range was taken. An interrupt is
                // printed and processing continues.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (moreVideos == null) {
            moreVideos = new ArrayList<>();
        }
        // An empty range posts nothing, so observers of moreVideos keep their last list.
        if (!moreVideos.isEmpty()) {
            setValues(moreVideos, this.moreVideos);
        }
        // loadingMore must be cleared before the refill below, because loadFirstPage refuses to
        // run while it is true.
        finishLoading();
        // More than three local items are enough. Three or fewer, as in the 5-item example above,
        // drop the launch video and start a fresh first-page request.
        if (moreVideos.size() > 3) {
            return;
        }

        setCurrentVideo(null);
        loadFirstPage();
    }

    @Override
    public void loadNextPage() {
        // A page request or local append is already running, so the call is ignored rather than
        // skipping a page number.
        if (isLoadingMore()) {
            return;
        }
        requestNextPage();
    }

    private void requestNextPage() {
        if (!NetworkUtils.isNetworkAvailable(VshowApplication.getInstance())) {
            showErrorState();
            showEmptyState();
            return;
        }

        showLoadingState();
        setRequesting(true);
        // the next page's answer is added to the list (moreVideos), not put in its place
        setLoadingMore(true);
        // The increment happens before sending. After page 3 has loaded, this request asks for
        // page 4, and a failure returns the counter to 3.
        page++;
        RequestBean requestBean = new RequestBean();
        requestBean.setSource(videoSource == null ? VideoSourceEnum.RECOMMEND : videoSource);
        requestBean.setSink(1);
        requestBean.setPage(page);
        requestBean.setTabId(tabId);
        requestBean.setUserId(userIdForVideos == null ? "" : userIdForVideos);
        requestBean.setOrderType(orderType);
        requestBean.setInvestId(investId);
        presenter.loadMoreVideos(requestBean);
    }

    /**
     * 请求失败回调
     * @param errCode  错误码
     * @param msg      错误信息
     * @param requesttype   请求类型
     */
    @Override
    public void onRequestFailed(int errCode, String msg, int requesttype) {
        setRequesting(false);
        setLoadingMore(false);
        // Undoes the last increment. A failed refresh moves page from 1 to 0, which makes page < 1
        // true in the retry event.
        page--;
        boolean connected = DeviceUtils.isNetworkAvailable();
        // If request type 0 fails while the network is up, the view gets a loop-retry event
        // instead of an error message, and finishLoading is not called; "no more data" (110005)
        // is not retried: it ends the paging with its message.
        if (requesttype == 0 && connected && errCode != 110005) {
            LoopRetryBean bean = new LoopRetryBean(requesttype, true, page < 1);
            setValues(bean, loopRetryLiveData);
            return;
        }
        finishLoading();
        // 110005 shows the no-more-data text. 110000 shows the token message and then calls
        // onSetup on the application. Any other code shows the server message as is.
        if (errCode == 110005) {
            showMessage(R.string.no_more_data);
        } else if (errCode == 110000) {
            showMessage(R.string.base_token_expired);
            VshowApplication.getInstance().onSetup();
        } else {
            showMessage(msg);
        }
        // The empty state is shown only when offline, and then only for request type 0 or error
        // code -99.
        if (!connected) {
            if (requesttype == 0) {
                showEmptyState();
            } else if (errCode == -99){
                showEmptyState();
            }
        }
    }

    @Override
    public void onVideosLoaded(List<FeedEntity.FeedMarker> datas, Object reqInfo) {
        // When reqInfo is not a PopularReqInfo, these defaults stay: request type -1, which never
        // matches 101, and a net speed of -3.
        int requesttype = -1;
        int netspeed = -3;
        if (reqInfo instanceof PopularReqInfo) {
            PopularReqInfo info = (PopularReqInfo) reqInfo;
            boolean initData = info.isBackground;
            netspeed = info.netSpeed;
            long takeHttpTime = info.httpTakeTime;
            String extra = info.tag;
            requesttype = info.requesttype;
            // Reports event 100047 with the HTTP time and the item count as a string. This happens
            // only when request details were supplied.
            EventReporter.getInstance().reportCountedEvent(100047
                    , takeHttpTime, 0, datas.size() + "", extra);
        }
        setRequesting(false);
        // The stored refresh counter goes up by one on each successful load, and the new total is
        // posted to refreshCount.
        int count = UserPreferences.getInstance().getRefreshHomeVideoListTimes();
        count += 1;
        UserPreferences.getInstance().setRefreshHomeVideoListTimes(count);
        LannetroLog.logInfoWithTag(TAG, "refresh_time=" + count);
        setValues(count, refreshCount);

        List<AfVideoInfo> data = new ArrayList<>();
        boolean loadingMore = isLoadingMore();

        // Only an appended batch takes the launch video. It is cleared right after use, so it
        // appears in one batch only.
        if (loadingMore) {
            //first add current video
            AfVideoInfo currentVideo = getCurrentVideo();
            if (currentVideo != null) {
                data.add(currentVideo);
                setCurrentVideo(null);
            }
        }

        // Items that are not AfVideoInfo are dropped. Kept items are changed in place: videoFrom
        // "0", the reported net speed, and for request type 101 an initializationFrom of "5".
        for (Object item : datas) {
            if (item instanceof AfVideoInfo) {
                if (101 == requesttype){
                    ((AfVideoInfo) item).initializationFrom = "5";
                }
                ((AfVideoInfo) item).videoFrom = "0";
                ((AfVideoInfo) item).netSpeed = netspeed;
                data.add((AfVideoInfo) item);
            }
        }
        // An appended batch goes to moreVideos; otherwise the list replaces videoList.
        setValues(data, loadingMore ? moreVideos : videoList);
        // Ends the phase only after posting, so loadingMore is still true when the target list is
        // chosen above.
        finishLoading();
    }

    @Override
    public void onProfileVideosLoaded(List<AfVideoInfo> datas) {
        // Follows the same steps as onVideosLoaded but sends no event report and always stores a
        // net speed of -3.
        setRequesting(false);
        int count = UserPreferences.getInstance().getRefreshHomeVideoListTimes();
        count += 1;
        UserPreferences.getInstance().setRefreshHomeVideoListTimes(count);
        LannetroLog.logInfoWithTag(TAG, "refresh_time=" + count);
        setValues(count, refreshCount);

        List<AfVideoInfo> data = new ArrayList<>();
        boolean loadingMore = isLoadingMore();

        if (loadingMore) {
            //first add current video
            AfVideoInfo currentVideo = getCurrentVideo();
            if (currentVideo != null) {
                data.add(currentVideo);
                setCurrentVideo(null);
            }
        }

        for (Object item : datas) {
            if (item instanceof AfVideoInfo) {

                ((AfVideoInfo) item).videoFrom = "0";
                ((AfVideoInfo) item).netSpeed = -3;
                data.add((AfVideoInfo) item);
            }
        }
        setValues(data, loadingMore ? moreVideos : videoList);
        finishLoading();
    }

    @Override
    public void onLikesLoaded(List<String> likeList) {
    }

    @Override
    public void onGalasInfoLoaded(GalasInfo info) {
    }

    /**
     * Reads the screen's arguments. getIntExtra supplies defaults of 0 for tabId and 1 for
     * orderType. A cast or read that throws is only logged, and the fields assigned before it keep
     * their new values.
     */
    public void initFromIntent(Intent intent) {
        try {
            resourceCreationId = intent.getStringExtra("resource_creation_id");
            stickyCommentId = intent.getStringExtra("sticky_comment_id");
            showComment = intent.getBooleanExtra("show_comment", false);
            permanentNotification = (PermanentNotification) intent.getSerializableExtra("permanent_data");
            videoSource = (VideoSourceEnum) intent.getSerializableExtra("source_video_enum");
            tabId = intent.getIntExtra("tab_id",0);
            userIdForVideos = intent.getStringExtra("user_id_for_videos");
            orderType = intent.getIntExtra("order_type",1);
            investId = intent.getStringExtra("resourecefromactivity");
            // The source, activity id and resourceFromMe extras are read only when no resource
            // creation id was given.
            if (TextUtils.isEmpty(resourceCreationId)) {
                sourceForVideos = intent.getStringExtra("source_for_videos");
                activityIdForVideos = intent.getStringExtra("activity_id_for_videos");
                resourceFromMe = intent.getBooleanExtra("resourecefromme", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LannetroLog.logErrorWithPrefix(TAG, "initData with error: " + e.getMessage());
        }
    }

    public String getSourceForVideos() {
        return sourceForVideos;
    }

    public String getResourceCreationId() {
        return resourceCreationId;
    }

    public PermanentNotification getPermanentNotification() {
        return permanentNotification;
    }

    /**
     * Rebuilds videoList from ids and posts the index of the current video to position, which is
     * -1 when it is not found.
     */
    public void updateExposure(List<String> data, AfVideoInfo current, String exposureTag) {
        List<AfVideoInfo> videos = toVideoInfoList(data);
        // This must run after toVideoInfoList has cleared every exposure_tag, so that only the
        // matched entry ends up carrying the new tag.
        int index = indexOfVideo(current,videos,exposureTag);
        setValues(videos, this.videoList);
        setValues(index,this.position);
    }

    /**
     * Returns null for null input. Ids found in the cache or the list service have their
     * exposure_tag cleared. Ids found in neither become bare entries holding only vid.
     */
    public List<AfVideoInfo> toVideoInfoList(List<String> data) {
        if (data == null) {
            return null;
        }
        List<AfVideoInfo> list = new ArrayList<>();
        for (String vid : data) {
            // The cache is checked first. The routed profile service is asked only on a cache
            // miss.
            AfVideoInfo info = CacheManager.getInstance().getVideoInfo(vid);
            if (info == null) {
                // the For-you grid hands its list to the player's list service, not to CacheManager
                info = ((IProfileInfoService) ARouter.getInstance().build("/recommend/profileinfo_manager").navigation()).getProfileDetail(vid);
            }
            if (info != null) {
                info.exposure_tag = "";
                list.add(info);
            } else {
                AfVideoInfo current = new AfVideoInfo();
                current.vid = vid;
                list.add(current);
            }
        }
        return list;
    }
}
