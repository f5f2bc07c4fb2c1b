/*
 * Hosts a vertically paged video feed. The fragment binds its views, observes list, paging, error
 * and loading streams from activity-scoped view models, and feeds the resulting AfVideoInfo lists
 * into a new or updated VideoPagerAdapter on a ViewPager2. Page selection drives the rest: it
 * marks the current video active and its neighbours inactive through PlayListViewModel, tags how
 * the video was reached, starts preloading on a background executor, requests the next page near
 * the end and schedules a debounced save of unwatched videos. pageType 1, used when the host is
 * not PlayVideoListActivity, adds pull-to-refresh, a pull-up footer on the last item and
 * unseen-video caching; pageType 2 only pages. createView must bind the views before
 * onActivityCreated wires the pager, and the EventBus registration in onCreate is paired with the
 * unregistration in onDestroy.
 */
package com.talriza.chat.recommend.popular.play;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.tanssnetviewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.net.NetworkConnectionErrorView;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.cache.PreloadController;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.expose.recommend.bean.QualityChangeResult;
import com.talriza.chat.me.setting.common.VersionUpdateDialog;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.recommend.popular.adapter.VideoPagerAdapter;
import com.talriza.chat.recommend.popular.play.protocol.impl.PlayPresenter;
import com.talriza.chat.recommend.popular.share.CommentPanel;
import com.talriza.chat.recommend.popular.share.ShareDialogHelper2;
import com.talriza.chat.recommend.popular.viewmodel.PermissionViewModel;
import com.talriza.chat.recommend.popular.viewmodel.PlayListViewModel;
import com.talriza.chat.recommend.popular.viewmodel.PopularActionViewModel;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;
import com.talriza.chat.recommend.popular.viewmodel2.PopularViewModel;
import com.talriza.chat.recommend.popular.viewmodel2.PopularViewModelBase;
import com.talriza.chat.recommend.popular.viewmodel2.SelectionList;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;
import com.talriza.chat.recommend.quality.wedgit.SwitchQualityAnimationView;
import com.talriza.chat.request.Shell;
import com.talriza.chat.request.SwitchState;
import com.talriza.chat.ui.activity.UnseeVideoCache;
import com.talriza.chat.ui.activity.base.CachedViewFragment;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.PermanentNotification;
import com.talriza.chat.ui.network.PopularConnectionDialog;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.OnlineStatistics;
import com.talriza.chat.util2.RandomUtil;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.widget.SwipeRefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.disposables.Disposable;

/**
 * Shared state lives in plain fields that observers and pager callbacks use on the main thread.
 * The exceptions are the unseen-video save, which runs on saveUnSeeThread, and preloading, which
 * runs on the cached executor and reads currentPosition and the selected video from there.
 */
public class PlayVideoListFragment extends CachedViewFragment
        implements SwipeRefreshLoadLayout.OnRefreshListener {

    private static final String TAG = "PlayVideoListFragment";

    private View footerProgressView;

    private PopularConnectionDialog retryDialog;

    private ShareDialogHelper2 shareDialogHelper;

    private org.peldelin.version.VersionUpdater.UpdateCallback networkChangeListener;

    /**
     * Set the first time the user swipes to a different page, so the guide-dismiss event is posted
     * at most once per fragment instance.
     */
    private boolean loadEventSent;

    private View backgroundLayout;

    private ViewPager2 viewPager;

    private ViewStub netErrorStub;

    private NetworkConnectionErrorView networkErrorView;

    private SwipeRefreshLoadLayout swipeRefreshLayout;

    private LottieAnimationView swipeUpAnimationView;

    private ViewStub loadingViewStub;

    private ImageView loadingImageView;

    /**
     * True only when the launch bundle asks for it. While true, loading feedback is a frame
     * animation instead of the swipe spinner, and the first hide clears it for good.
     */
    private boolean loadingTypeTwo;

    private final String tag = TAG;

    private VideoPagerAdapter adapter;

    private FragmentActivity activity;

    private CommentPanel commentPanel;

    private View swipeUpGuideLayout;

    private ViewStub swipeUpGuideStub;

    private ViewStub switchQualityGuideStub;

    private SwitchQualityAnimationView switchQualityAnimationView;

    private View rootView;

    private Disposable disposable;

    /**
     * Set by loadVideos on pageType 1 and consumed by the next onPageSelected that reaches a
     * video, which tags that video with initializationFrom "3" and clears the flag.
     */
    private boolean pendingInitFrom3 = false;

    /**
     * Latches true the first time a page change lands on the position published by the view model,
     * so that one programmatic jump is not tagged as a swipe; later changes are always tagged.
     */
    private boolean positionJumpHandled;

    /**
     * Index of the playing video, kept in 0..count-1 by the modulo in onPageSelected; insertVideo
     * and the load paths read it as the insertion and status anchor.
     */
    private int currentPosition = 0;
    /**
     * Stays -1 until the first selection, which keeps the initial page from counting as a swipe in
     * the guide logic.
     */
    private int lastSelectedPosition = -1;
    /**
     * Highest pager position reached since the last full list replacement; videos after it are the
     * ones saved as unseen.
     */
    private int maxPlayedPosition = 0;
    private String sourceForVideos = "";
    /**
     * Cleared when checkLoadMore asks for a page and set again when that page arrives or the load
     * state resets, so approaching the end issues one request.
     */
    private boolean canLoadMore = true;
    /**
     * 1 or 2 once onActivityCreated has run, chosen by the host activity; -1 before that.
     */
    private int pageType = -1;
    private boolean requesting = false;
    private boolean refreshing;
    private NetworkConnectionErrorView.OnRefreshListener retryListener = this::onRetryClicked;
    /**
     * 0 on a fresh start, 2 when restored from saved state, and 1 once consumeRestoreState has
     * reported the restore.
     */
    private int restoreFlag = 0;
    /**
     * True after a reset through the second branch of onVideoListLoaded; while true, each page
     * selection also reports the following video as inactive so it can be prepared.
     */
    private boolean pendingPrefetch;

    /**
     * Counts the attempts made by retryRunnable; loadVideos resets it, and so does the final
     * failure.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    private final Handler retryHandler = new Handler();
    // Retries the load once, then gives up and shows the network error toast
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // The first run raises the count from 0 to 1 and reloads. A second run sees 1, so it
            // drops any pending post of itself, clears the count and reports failure.
            if (retryCount.get() < 1) {
                retryCount.incrementAndGet();
                runOnUi(this::retryLoad);
            } else {
                retryHandler.removeCallbacks(retryRunnable);
                retryCount.set(0);
                runOnUi(this::retryFail);
            }
        }

        private void retryLoad() {
            loadVideos();
        }

        // Takes the same steps as the offline path of loadVideos: a toast, re-armed load flags and
        // hidden loading feedback.
        private void retryFail() {
            showToast(R.string.base_network_unavailable);
            resetLoadState();
            if (swipeRefreshLayout != null) {
                setLoadingShown(false);
            }
        }
    };

    /**
     * Start points of the current gesture, -1 between gestures; touchStartY drives the pull-up
     * footer and pageTouchStartY the intercept decision.
     */
    private float touchStartY = -1;
    private float pageTouchStartY = -1;

    /**
     * Set in bindViews. guideHeight is where a released pull settles, and maxPullDistance caps how
     * far the last page can be pulled.
     */
    private int guideHeight = 0;
    private int maxPullDistance = 0;

    private PlayListViewModel playListViewModel;

    private PopularActionViewModel actionViewModel;

    private com.talriza.chat.recommend.popular.viewmodel.PopularViewModel popularViewModel;

    private PopularViewModelBase videoListViewModel;

    private PlayViewModel playViewModel;
    private PermissionViewModel permissionViewModel;

    /**
     * Preset videos found by the latest unseen report; replaced each time a report finds the
     * furthest played video is a preset one.
     */
    List<AfVideoInfo> presetVideos = new ArrayList<>();
    /**
     * Created lazily on the first page selection of pageType 1 and quit in onDestroy; its handler
     * runs the unseen-video saves.
     */
    private HandlerThread saveUnSeeThread;
    private Handler saveUnSeeHandler;

    private boolean requestInProgress;

    public PlayVideoListFragment() {
    }

    /**
     * Null or empty source and id strings are left out of the bundle, so readers get null for
     * them. The page type is stored, but the field is set from the host activity in
     * onActivityCreated.
     */
    public static PlayVideoListFragment newInstance(int pageType, String source,
                                                    String resourceCreationId, PermanentNotification permanentNotification) {
        PlayVideoListFragment fragment = new PlayVideoListFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(source)) {
            args.putString("source_for_videos", source);
        }
        if (!TextUtils.isEmpty(resourceCreationId)) {
            args.putString("resource_creation_id", resourceCreationId);
        }
        if (permanentNotification != null) {
            args.putSerializable("permanent_data", permanentNotification);
        }
        args.putInt("pageType", pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return createPlayPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister at the end of onDestroy; the onEventMainThread methods
        // receive the SwitchState and Shell posts.
        de.greenrobot.event.EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            // A saved state carries 2, written in onSaveInstanceState. onPageSelected and
            // consumeRestoreState use it to treat the first selection as a restore.
            restoreFlag = savedInstanceState.getInt("KEY_USED_RESTORE", 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Any other host, including a null activity, gets pageType 1.
        if (activity instanceof PlayVideoListActivity) {
            pageType = 2;
        } else {
            pageType = 1;
        }
        if (activity == null || pageType < 0) {
            return;
        }
        String resourceCreationId = null;
        Bundle bundle = getArguments();
        // Missing keys leave sourceForVideos and resourceCreationId null and loadingTypeTwo false.
        if (bundle != null) {
            sourceForVideos = bundle.getString("source_for_videos");
            resourceCreationId = bundle.getString("resource_creation_id");
            loadingTypeTwo = bundle.getBoolean("arg_loading_type_two_point", false);
        }

        // Must follow the pageType choice, because only pageType 1 installs the pull-up handling.
        // viewPager already exists here because createView ran bindViews.
        initPageTouchListener();

        // Activity-scoped, so the list state is shared with the host; PlayListViewModel and the
        // action and permission models below are fragment-scoped.
        videoListViewModel = ViewModelProviders.of(activity).get(PopularViewModel.class);
        networkChangeListener = new VersionUpdateDialog(activity, true);
        final PlayVideoListFragment fragment = this;
        videoListViewModel.getRefreshCountLiveData().observe(getViewLifecycleOwner(),
                integer -> fragment.onNetworkTypeChanged(integer));

        playViewModel = ViewModelProviders.of(activity).get(PlayViewModel.class);
        // Runs only when the bundle carried a resource id, which also means the bundle is non-null
        // here.
        if (!TextUtils.isEmpty(resourceCreationId)) {
            videoListViewModel.handleLaunchBundle(resourceCreationId, bundle);
        }
        videoListViewModel.initPresenter(this);
        // Each stream is tied to the view lifecycle, so its callbacks stop once the view is
        // destroyed.
        videoListViewModel.getVideoListLiveData().observe(getViewLifecycleOwner(),
                afVideoInfoList -> fragment.onVideoListLoaded(afVideoInfoList));
        videoListViewModel.getMoreVideosLiveData().observe(getViewLifecycleOwner(),
                items -> fragment.refreshVideoList(items));
        videoListViewModel.getEmptyStateLiveData().observe(getViewLifecycleOwner(),
                emptiness -> fragment.onNetworkError(emptiness));
        videoListViewModel.getErrorStateLiveData().observe(getViewLifecycleOwner(),
                error -> fragment.onLoadSuccess(error));
        videoListViewModel.getLoadingStateLiveData().observe(getViewLifecycleOwner(),
                loading -> fragment.onNetworkRecovered(loading));
        videoListViewModel.getMessageLiveData().observe(getViewLifecycleOwner(),
                data -> fragment.handleEvent(data));
        videoListViewModel.getLoadingMoreStateLiveData().observe(getViewLifecycleOwner(),
                loading -> fragment.postLoading(loading));
        videoListViewModel.getPositionLiveData().observe(getViewLifecycleOwner(),
                info -> fragment.scrollToPosition(info));
        videoListViewModel.getSingleVideoLiveData().observe(getViewLifecycleOwner(),
                info -> fragment.insertVideo(info));
        videoListViewModel.loopRetryLiveData().observe(getViewLifecycleOwner(), this::onRefreshData);
        playListViewModel = ViewModelProviders.of(this).get(PlayListViewModel.class);
        // The tag item carries only a position and a vid, so a bare AfVideoInfo holding that vid
        // is enough for onVideoUpdated to remove the video by id.
        playListViewModel.getTagLive().observe(getViewLifecycleOwner(), item -> {
            AfVideoInfo deleted = new AfVideoInfo();
            deleted.vid = item.tag;
            fragment.onVideoUpdated(item.position, deleted);
        });
        actionViewModel = ViewModelProviders.of(this).get(PopularActionViewModel.class);
        popularViewModel = ViewModelProviders.of(this).get(com.talriza.chat.recommend.popular.viewmodel.PopularViewModel.class);

        permissionViewModel = ViewModelProviders.of(this).get(PermissionViewModel.class);
        permissionViewModel.getPermissionResult().observe(getViewLifecycleOwner(),
                items -> fragment.onPermissionRequest(items));
        actionViewModel.getVideoResult().observe(getViewLifecycleOwner(),
                item -> fragment.onShareEvent(item));
        actionViewModel.getIntentResult().observe(getViewLifecycleOwner(),
                item -> fragment.onDownloadEvent(item));

        playViewModel.getQualityInfoLiveData().observe(getViewLifecycleOwner(), qualityChangeResult -> {
                fragment.onExposeEvent(qualityChangeResult);
        });
        // initPlayHelper needs playListViewModel and popularViewModel, and initViewPager needs the
        // bound pager and refresh layout, so both run last.
        initPlayHelper();
        initViewPager();
    }

    @Override
    public void onRefreshData(LoopRetryBean bean) {
        // Ignores beans that are null or not flagged for retry, and beans that arrive before the
        // view model exists.
        if (videoListViewModel == null || bean == null || !bean.getRetry()) {
            return;
        }
        // Only type 0 is acted on, and its payload picks the page: Boolean false loads the next
        // page, while true, null or any other payload reloads the first page.
        if (bean.getType() == 0) {
            Serializable obj = bean.getAny();
            if (obj instanceof Boolean && (boolean) obj == false) {
                videoListViewModel.loadNextPage();
            } else {
                videoListViewModel.loadFirstPage();
            }
        }
    }

    /**
     * Drops null and negative positions, and positions beyond the display count, so a position
     * published before its list arrives is ignored.
     */
    private void scrollToPosition(Integer position) {
        if (position == null
                || viewPager == null
                || position < 0) {
            return;
        }
        if (adapter == null || position >= adapter.getDisplayCount()) {
            return;
        }
        // Any fake drag in progress is ended first so the jump does not compete with it; the jump
        // itself is made without animation.
        if (viewPager.isFakeDragging()) {
            viewPager.endFakeDrag();
        }
        viewPager.setCurrentItem(position, false);
    }

    /**
     * A null value counts as not loading. setUserVisibleHint later reads the refreshing flag.
     */
    private void postLoading(Boolean loading) {
        if (loading != null && loading) {
            if (swipeRefreshLayout != null) {
                refreshing = true;
                setLoadingShown(true);
            }
        } else {
            if (swipeRefreshLayout != null) {
                refreshing = false;
                setLoadingShown(false);
            }
        }
    }

    /**
     * Example: with loadingTypeTwo true, a show plays the frame animation and the next hide stops
     * it and clears the flag, so later loads use the swipe spinner.
     */
    private void setLoadingShown(boolean shown) {
        if (loadingTypeTwo) {
            if (shown) {
                showLoadingAnimation();
            } else {
                loadingTypeTwo = false;
                hideLoadingAnimation();
            }
        } else {
            swipeRefreshLayout.setRefreshing(shown);
        }
    }

    /**
     * The animation is stopped only if the view was showing, so repeated hides do nothing.
     */
    private void hideLoadingAnimation() {
        if (loadingImageView != null && loadingImageView.getVisibility() != View.GONE) {
            loadingImageView.setVisibility(View.GONE);
            ((AnimationDrawable) loadingImageView.getDrawable()).stop();
        }
    }

    /**
     * The stub is inflated on first use, and the image's drawable must be an AnimationDrawable or
     * the cast fails.
     */
    private void showLoadingAnimation() {
        if (loadingImageView == null) {
            View view = loadingViewStub.inflate();
            loadingImageView = view.findViewById(R.id.base_img_loading);
        }
        // A second show while already visible returns without restarting the animation.
        boolean noValidView = loadingImageView == null || loadingImageView.getVisibility() == View.VISIBLE;
        if (noValidView) {
            return;
        }
        loadingImageView.setVisibility(View.VISIBLE);
        loadingImageView.bringToFront();
        ((AnimationDrawable) loadingImageView.getDrawable()).start();
    }

    /**
     * Messages arrive either as literal text or as a string resource id; other types are ignored.
     */
    private void handleEvent(Object data) {
        if (data instanceof String) {
            showToastMessage((String) data);
        } else if (data instanceof Integer) {
            showToast((Integer) data);
        }
    }

    /**
     * Only value 2 registers the update listener and starts a check, and each such value calls
     * addListener again.
     */
    private void onNetworkTypeChanged(Integer type) {
        if (type != null && type == 2) {
            org.peldelin.version.VersionChecker.getInstance().addListener(networkChangeListener);
            org.peldelin.version.VersionChecker.getInstance().checkUpdate();
        }
    }

    /**
     * Adds a single video to the feed and jumps to it, reusing an existing entry when the view
     * model finds one.
     */
    private void insertVideo(AfVideoInfo info) {
        List<AfVideoInfo> list = null;
        if (adapter != null) {
            list = adapter.getVideos();
        }
        // With no current list, the video becomes the whole list through the normal load path.
        if (list == null || list.size() <= 0) {
            List<AfVideoInfo> items = new ArrayList<>();
            items.add(info);
            onVideoListLoaded(items);
            return;
        }
        // A match only moves to the existing index; nothing is inserted.
        int sameIndex = videoListViewModel.indexOfVideo(info, list, "");
        if (sameIndex >= 0) {
            currentPosition = sameIndex;
        } else {
            // Example: five videos, currentPosition 2. If item 2 is a normal video, the new one
            // goes to index 3, right after it; if item 2 shows network data, the new one goes to
            // index 2, ahead of it. A currentPosition of 5 or more restarts at 0.
            if (currentPosition < list.size()) {
                AfVideoInfo current = list.get(currentPosition);
                if (!current.isShowNetData()) {
                    ++currentPosition;
                }
            } else {
                currentPosition = 0;
            }
            list.add(currentPosition, info);
        }
        // The updated list goes to setAdapterData, which builds a new adapter; the placeholder
        // index is recomputed before the jump.
        setAdapterData(list);
        adapter.findNetPlaceholderIndex();
        scrollToPosition(currentPosition);
    }

    /**
     * When currentPosition is non-negative or no adapter exists, the list replaces the feed
     * through applyVideoList. Otherwise the existing adapter is reset in place, the first video is
     * marked active, the second is marked ready, and pendingPrefetch is set.
     */
    private void onVideoListLoaded(List<AfVideoInfo> data) {
        if (currentPosition >= 0 || adapter == null) {
            pendingPrefetch = false;
            applyVideoList(data, true);
            return;
        }
        pendingPrefetch = true;
        adapter.resetVideos(data);
        resetPagerScroll();
        if (playListViewModel == null) {
            return;
        }
        // Item 0 becomes active, and when there is a second item, item 1 is reported inactive so
        // it can be prepared.
        if (data.size() > 0) {
            playListViewModel.updateVideoStatus(true, 0, getVideoAt(0));
        }
        if (data.size() <= 1) {
            return;
        }
        playListViewModel.updateVideoStatus(false, 1, getVideoAt(1));
    }

    private AfVideoInfo getVideoAt(int index) {
        return adapter == null ? null : adapter.getVideoAt(index);
    }

    /**
     * Next-page results arrive here. canLoadMore is re-armed because checkLoadMore cleared it when
     * it asked for this page.
     */
    private void refreshVideoList(List<AfVideoInfo> data) {
        canLoadMore = true;
        applyVideoList(data, false);
    }

    /**
     * refresh true always replaces the list. refresh false replaces it only when there is no
     * adapter or the adapter is empty; otherwise pageType 1 merges follow flags and other pages
     * append.
     */
    private void applyVideoList(List<AfVideoInfo> data, boolean refresh) {
        setFooterVisibility(View.GONE, 0);
        boolean needRefresh = true;
        if (adapter != null && !refresh && !adapter.isVideoListEmpty()) {
            needRefresh = false;
        }
        if (needRefresh) {
            onListChanged(data, true);
            // A replacement resets maxPlayedPosition, so unseen tracking starts over with the new
            // list.
            maxPlayedPosition = 0;
            setAdapterData(data);
            showRecommendTips();
        } else if (pageType == 1) {
            mergeVideoList(data);
        } else {
            appendToAdapter(data);
        }
    }

    /**
     * A new adapter is created for every replacement. Sound is muted for the "PersonVideo" source,
     * and autoplay is on only for pageType 1.
     */
    private void setAdapterData(List<AfVideoInfo> data) {
        adapter = new VideoPagerAdapter(this, data);
        resetPagerScroll();
        adapter.setSilent(TextUtils.equals(sourceForVideos, "PersonVideo"));
        adapter.setAutoPlay(pageType == 1);
        adapter.setParentFragment(this);
        viewPager.setAdapter(adapter);
        adapter.getVideoAt(0);
        // After a state restore, every video is reported with its play status, active only at
        // currentPosition; hasSavedState comes from the base class.
        if (hasSavedState && data != null) {
            int loopPos = 0;
            for (AfVideoInfo info : data) {
                playListViewModel.updateVideoStatus(loopPos == currentPosition, loopPos, info);
                ++loopPos;
            }
        }
    }

    private void appendToAdapter(List<AfVideoInfo> data) {
        if (adapter == null) {
            return;
        }
        adapter.appendVideos(data);
        resetPagerScroll();
    }

    private void mergeVideoList(List<AfVideoInfo> data) {
        if (adapter == null) {
            return;
        }
        // The adapter's id map and the new page are combined by mergeFollowFlags before the result
        // is added.
        List<AfVideoInfo> merged = CommonUtils.mergeFollowFlags(adapter.getVideoIdMap(), data);
        onListChanged(merged, false);
        adapter.addVideos(merged);
        resetPagerScroll();
    }

    /**
     * Runs only for a resumed pageType 1 feed with a non-empty list and a quality result that
     * carries a quality.
     */
    private void onExposeEvent(QualityChangeResult qualityResult) {
        if (pageType != 1) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        if (qualityResult == null || qualityResult.getQuality() == null || adapter == null) {
            return;
        }
        List<AfVideoInfo> list = adapter.getVideos();
        if (list == null || list.isEmpty()) {
            return;
        }
        // When the current quality's definition type is not -1, the quality manager is told the
        // play URL changed and preloading is pointed back at the current index.
        if (QualityManagerImpl.getInstance().getCurrentQuality().getDefinitionType() != -1) {
            QualityManagerImpl.getInstance()
                    .onPlayUrlChanged("手动切换清晰度，更新预加载的URL");
            PreloadController.getInstance().setSelectedIndex(currentPosition);
        }
    }

    /**
     * Null selections are dropped. Otherwise statistics are flagged before the system request, and
     * the answer returns through onRequestPermissionsResult to the same view model.
     */
    private void onPermissionRequest(SelectionList items) {
        if (items == null) {
            return;
        }
        OnlineStatistics.getInstance().flagPendingLogin();
        requestPermissions(items.names, items.count);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionViewModel != null) {
            permissionViewModel.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Share and download use one lazily built helper, which updateVisibilityLog also tells about
     * visibility changes.
     */
    private void onShareEvent(PopularItem item) {
        if (shareDialogHelper == null) {
            shareDialogHelper = new ShareDialogHelper2(this, playListViewModel, permissionViewModel);
        }
        shareDialogHelper.onShareEvent(item);
    }

    private void onDownloadEvent(PopularItem item) {
        if (shareDialogHelper == null) {
            shareDialogHelper = new ShareDialogHelper2(this, playListViewModel, permissionViewModel);
        }
        shareDialogHelper.onDownloadEvent(item);
    }

    /**
     * Runs its body only once; the panel keeps the view models passed when it was created.
     */
    private void initPlayHelper() {
        if (commentPanel != null) {
            return;
        }
        commentPanel = new CommentPanel(this, playListViewModel, popularViewModel);
    }

    private void onEmptyHook() {
    }

    private void onListChanged(List<AfVideoInfo> items, boolean resetPosition) {
    }

    protected PlayPresenter createPlayPresenter() {
        return new PlayPresenter();
    }

    @Override
    public View createView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recommend_fragment_play_video_list, container, false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // netRequest and fetchData belong to the base class; a fetch starts only when no request
        // object is held.
        if (netRequest == null) {
            fetchData(false);
        }
    }

    @Override
    protected void trackPageVisibility(PageLogData data) {
        super.trackPageVisibility(data);
        // onEmptyHook has an empty body, so this behaves like the base class.
        onEmptyHook();
    }

    @Override
    public int getPageId() {
        // The home feed reports page id 1; other hosts keep the base id.
        if (pageType == 1) {
            return 1;
        }
        return super.getPageId();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending debounced save is dropped and replaced by one synchronous save, so the final
        // unseen list is written before the thread quits. This only happens if a page was ever
        // selected on pageType 1.
        if (saveUnSeeHandler != null) {
            saveUnSeeHandler.removeCallbacksAndMessages(null);
            saveUnSeeHandler = null;
            reportUnseenVideos(true);
        }
        if (saveUnSeeThread != null) {
            saveUnSeeThread.quit();
            saveUnSeeThread = null;
        }
        if (adapter != null) {
            // Detaches the fragment from the adapter so the adapter no longer holds it.
            adapter.setParentFragment(null);
        }
        if (networkChangeListener != null) {
            org.peldelin.version.VersionChecker.getInstance().removeListener(networkChangeListener);
        }
        if (commentPanel != null) {
            commentPanel.dismissAll();
        }
        if (switchQualityAnimationView != null) {
            switchQualityAnimationView.hide();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the new-feature guide only when the switch state is enabled and the view model exists.
     */
    public void onEventMainThread(SwitchState switchState) {
        if (switchState != null
                && switchState.isEnabled()
                && playListViewModel != null) {
            playListViewModel.showNewFeatureGuide();
        }
    }

    /**
     * Shell is posted when the swipe guide is dismissed or the user first swipes, so any non-null
     * Shell hides the guide layout.
     */
    public void onEventMainThread(Shell shell) {
        if (shell != null) {
            hideSwipeUpGuide();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the next creation as a restore; see restoreFlag.
        outState.putInt("KEY_USED_RESTORE", 2);
    }

    private void initViewPager() {
        // The follow-list source requests its first page here, when the pager is set up.
        if (!TextUtils.isEmpty(sourceForVideos)
                && sourceForVideos.equals("FollowListVideo")
                && videoListViewModel != null) {
            videoListViewModel.loadFirstPage();
        }
        viewPager.setOrientation(1);//上下
        // One off-screen page is kept built on each side of the current video.
        viewPager.setOffscreenPageLimit(1);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // The video last handled, used to skip a repeated selection of the same item.
            AfVideoInfo currentVideo;

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "TEST_REFRESH onPageSelected: " + position);

                // On the home feed, pull-to-refresh works only on the first page, so a downward
                // drag on later pages pages back instead of refreshing.
                if (swipeRefreshLayout != null && pageType == 1) {
                    swipeRefreshLayout.setEnabled(position == 0);
                }
                // Clears any pull-up offset from the previous page so the new page starts
                // unshifted.
                clearPagerScroll();

                // During a restore, reselecting the current index is ignored.
                if (currentPosition == position && restoreFlag != 0) {
                    return;
                }
                // The first move to a different page counts as learning the gesture: the guide is
                // marked shown and a Shell event hides it.
                if (!loadEventSent && lastSelectedPosition >= 0 && position != lastSelectedPosition) {
                    loadEventSent = true;
                    UserPreferences.getInstance().markPlayerGuideShown();
                    de.greenrobot.event.EventBus.getDefault().post(new Shell());
                }

                String initializationFrom = "0";
                boolean statsEnabled = false;
                // The outgoing video is reported inactive before the new one is reported active.
                if (playListViewModel != null && currentPosition != position) {
                    playListViewModel.updateVideoStatus(false, currentPosition, getVideoAt(currentPosition));
                }
                // Non-home pages tag "4" by default; the direction checks below may change this to
                // "1" or "2".
                if (pageType != 1) {
                    statsEnabled = true;
                    initializationFrom = "4";
                }

                // A move backward is tagged "2" and a move forward "1". The exception is the one
                // move that lands on the position the view model published: it is left untagged
                // and latches positionJumpHandled.
                if(currentPosition > position) {
                    if(!positionJumpHandled && videoListViewModel.getPositionLiveData() != null
                            && videoListViewModel.getPositionLiveData().getValue() != null
                            && position == videoListViewModel.getPositionLiveData().getValue()) {
                        positionJumpHandled = true;
                    }else {
                        statsEnabled = true;
                        initializationFrom = "2";
                    }
                } else if(currentPosition < position) {
                    if(!positionJumpHandled && videoListViewModel.getPositionLiveData() != null
                            && videoListViewModel.getPositionLiveData().getValue() != null
                            && position == videoListViewModel.getPositionLiveData().getValue()) {
                        positionJumpHandled = true;
                    }else {
                        statsEnabled = true;
                        initializationFrom = "1";
                    }
                }

                // Example: with 5 videos, position 7 maps to currentPosition 2; with no videos the
                // index is left unchanged.
                int dataCount = adapter == null ? 0 : adapter.getVideoCount();
                if (dataCount > 0) {
                    currentPosition = position % dataCount;
                    lastSelectedPosition = currentPosition;
                }
                // If the position and video are unchanged and no reload asked for tag "3", the
                // rest is skipped, so status and preload work is not repeated.
                if (!pendingInitFrom3
                        && currentPosition == position
                        && currentVideo == getVideoAt(currentPosition)) {
                    return;
                }
                currentVideo = getVideoAt(currentPosition);
                if(statsEnabled && currentVideo != null) {
                    currentVideo.initializationFrom = initializationFrom;
                }
                // A reload on pageType 1 replaces any direction tag with "3", once.
                if(pendingInitFrom3 && currentVideo != null) {
                    currentVideo.initializationFrom = "3";
                    pendingInitFrom3 = false;
                }
                if (playListViewModel != null) {
                    playListViewModel.updateVideoStatus(true, currentPosition, currentVideo);
                    // After a list reset, the next video is also reported inactive so it can be
                    // prepared.
                    if (pendingPrefetch) {
                        playListViewModel.updateVideoStatus(false, currentPosition + 1, getVideoAt(currentPosition + 1));
                    }
                }
                // Preloading runs off the main thread and reads currentPosition and currentVideo
                // when it runs, which may already reflect a later selection.
                ExecutorManager.getInstance().getCachedExecutor().submit(() -> {
                    prefetchItem();
                });
                // Remembers the furthest page reached since the last replacement.
                if (maxPlayedPosition < position) {
                    maxPlayedPosition = position;
                }
                checkLoadMore();
                saveUnSeeLater();
                onEmptyHook();
            }

            // pageType 1 preloads by index; other pages preload by URL only when the double-type
            // config is on.
            private void prefetchItem() {
                if (pageType == 1) {
                    PreloadController.getInstance().setSelectedIndex(currentPosition);
                } else if (isDoubleTypeEnabled() && currentVideo != null) {
                    PreloadController.getInstance().selectUrl(currentVideo.getUrl());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // On the home feed the spinner settles 120 dp down and refreshes come to this fragment;
        // elsewhere the gesture is off.
        if (pageType == 1) {
            swipeRefreshLayout.setProgressViewEndTarget(true, DeviceUtils.dipToPx(getContext(), 120));
            swipeRefreshLayout.setOnRefreshListener(this);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    private boolean isDoubleTypeEnabled() {
        return HttpTimeOutConfig.getInstance().isDoubleType();
    }

    /**
     * Debounces saves: each call drops the pending message and posts a new one 100 ms later. Three
     * swipes 40 ms apart therefore cause one save, 100 ms after the last swipe. Only pageType 1
     * saves.
     */
    private void saveUnSeeLater() {
        if (pageType != 1) {
            return;
        }
        if (saveUnSeeThread == null) {
            saveUnSeeThread = new HandlerThread("Lannetro:saveUnSee");
            saveUnSeeThread.start();
        }
        if (saveUnSeeHandler == null) {
            final PlayVideoListFragment fragment = this;
            // The handler runs on the HandlerThread, so reportUnseenVideos(false) does its work
            // off the main thread.
            saveUnSeeHandler = new Handler(saveUnSeeThread.getLooper(), msg -> fragment.handleSaveMessage(msg));
        }
        saveUnSeeHandler.removeMessages(0);
        saveUnSeeHandler.sendEmptyMessageDelayed(0, 100L);
    }

    /**
     * Returning false for other codes lets the handler's default handling run.
     */
    private boolean handleSaveMessage(Message message) {
        if (message.what != 0) {
            return false;
        }
        reportUnseenVideos(false);
        return true;
    }

    /**
     * Example: 10 videos at currentPosition 7 leaves 3 to go, so with canLoadMore set the next
     * page is requested and the flag stays cleared until the page arrives. A list of fewer than 3
     * videos never requests another page.
     */
    private void checkLoadMore() {
        if (adapter == null) {
            return;
        }
        if (canLoadMore && adapter.getVideoCount() - currentPosition <= 3) {
            if (adapter.getVideoCount() >= 3 || (!TextUtils.isEmpty(sourceForVideos)
                    && sourceForVideos.equals("catagroy_video_source") && adapter.getVideoCount() > 2
                    && CommonUtils.isNetworkConnected(VshowApplication.getInstance()))) {
                Log.i(TAG, "current position = " + currentPosition + ", play item count = " + adapter.getVideoCount());
                canLoadMore = false;
                if (videoListViewModel != null) {
                    videoListViewModel.loadNextPage();
                }
            }
        }
    }

    @Override
    public void onVisible() {
        hideNetworkError();
        if (adapter != null && adapter.getItemCount() > 0) {
            if (viewPager.getCurrentItem() == adapter.getVideoCount() - 1) {
                if (videoListViewModel != null) {
                    videoListViewModel.loadNextPage();
                }
            }
        } else {
            if (activity != null) {
                activity.runOnUiThread(this::onRetryClicked);
            }
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    /**
     * Used as the retry listener for the error view and the placeholder page, and by onVisible.
     */
    public void onRetryClicked() {
        loadVideos();
    }

    public void restoreActivity() {
        ensureActivity();
    }

    public void refreshActivity() {
        ensureActivity();
    }

    /**
     * Fills activity only if it was null; both public wrappers above do just this.
     */
    private void ensureActivity() {
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public void loadVideos() {
        // Offline, no request is made: the user is told, the load flags are reset and the spinner
        // is hidden.
        if (!CommonUtils.isNetworkConnected(VshowApplication.getInstance())) {
            showToast(R.string.base_network_unavailable);
            resetLoadState();
            if (swipeRefreshLayout != null) {
                setLoadingShown(false);
            }
            return;
        }

        // Any scheduled retry is cancelled and the attempt count cleared, since this call is
        // itself a fresh attempt.
        retryHandler.removeCallbacks(retryRunnable);
        retryCount.set(0);
        if (requestInProgress) {
            return;
        }
        requesting = true;
        if (videoListViewModel != null) {
            // Other pages restart from page one. The home feed asks for more videos, passing what
            // it already holds (placeholders excluded) and how far the user got, and flags the
            // next selection for tag "3".
            if (pageType != 1) {
                videoListViewModel.loadFirstPage();
            } else {
                pendingInitFrom3 = true;
                videoListViewModel.loadMoreVideos(adapter == null ? null : adapter.getVideosWithoutPlaceholder(), maxPlayedPosition);
            }
        }
    }

    /**
     * Any non-null value from the error-state stream resets the load flags.
     */
    private void onLoadSuccess(Object data) {
        if (data != null) {
            resetLoadState();
        }
    }

    /**
     * Re-arms paging so a failed or finished request does not block checkLoadMore.
     */
    private void resetLoadState() {
        restoreActivity();
        canLoadMore = true;
        requesting = false;
    }

    private void resetPagerScroll() {
        clearPagerScroll();
    }

    // Snaps the pull-up on the last item either back to zero or to the footer height
    private void handleScrollRelease() {
        if (viewPager == null) {
            return;
        }
        // Example: with guideHeight 100 px, a release at scrollY 40 snaps to 0, while a release at
        // 60 or 250 settles at 100 and checks for another page.
        if (viewPager.getScrollY() < guideHeight / 2) {
            viewPager.scrollBy(0, - viewPager.getScrollY());
        } else {
            viewPager.scrollBy(0, guideHeight - viewPager.getScrollY());
            if (pageType == 2) {
                canLoadMore = true;
            }
            checkLoadMore();
        }
    }

    /**
     * No adapter counts as empty.
     */
    private boolean isAdapterEmpty() {
        if (adapter == null) {
            return true;
        }
        return adapter.isVideoListEmpty();
    }

    /**
     * No adapter counts as not the last item; the check uses the item count, not the video count.
     */
    private boolean isLastItem() {
        if (adapter == null) {
            return false;
        }
        return currentPosition == (adapter.getItemCount() - 1);
    }

    /**
     * Saves the videos after maxPlayedPosition as unseen. Example: 8 videos with maxPlayedPosition
     * 3 leaves indices 4 to 7. sync is true only from onDestroy.
     */
    private void reportUnseenVideos(boolean sync) {
        if (pageType != 1) {
            return;
        }
        List<AfVideoInfo> afVideoInfos = adapter == null ? null : adapter.getVideosWithoutPlaceholder();
        if (!HttpTimeOutConfig.getInstance().isUsePresetVideoType()) {
            // If the list is no longer than maxPlayedPosition, the cache is cleared with null.
            if (afVideoInfos != null && afVideoInfos.size() > maxPlayedPosition) {
                List<AfVideoInfo> result = afVideoInfos.subList(maxPlayedPosition + 1, afVideoInfos.size());
                UnseeVideoCache.saveUnseeVideos(result, sync);
            } else {
                UnseeVideoCache.saveUnseeVideos(null);
            }
        } else {
            if (afVideoInfos != null && afVideoInfos.size() > maxPlayedPosition) {
                List<AfVideoInfo> result = afVideoInfos.subList(maxPlayedPosition + 1, afVideoInfos.size());
                // In preset mode the furthest played video is checked. If it is a preset video, it
                // is marked seen and all preset videos are gathered; they are taken out of the
                // tail, appended back once each, and merged into the cache.
                AfVideoInfo _afVideoInfo = afVideoInfos.get(maxPlayedPosition);
                if (_afVideoInfo.presetType > 0) {
                    _afVideoInfo.iSsee = true;
                    presetVideos = filterPresetVideos(afVideoInfos);
                    if (result != null && result.size() > 0) {
                        Iterator<AfVideoInfo> iterator = result.iterator();
                        while (iterator.hasNext()) {
                            AfVideoInfo afVideoInfo = iterator.next();
                            if (afVideoInfo.presetType > 0) {
                                iterator.remove();
                            }
                        }
                    }
                    if (presetVideos.size() > 0) {
                        for (int i = 0; i < presetVideos.size(); i++) {
                            if (!result.contains(presetVideos.get(i))) {
                                result.add(presetVideos.get(i));
                            }
                        }
                    }
                    UnseeVideoCache.mergeUnseeVideos(presetVideos);
                } else {
                    result.remove(_afVideoInfo);
                }
                UnseeVideoCache.saveUnseeVideos(result, sync);
            } else {
                // With nothing past the furthest video, the cache is cleared only while online.
                if (CommonUtils.isOnline(VshowApplication.getInstance())) {
                    UnseeVideoCache.saveUnseeVideos(null);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty list, otherwise the preset entries in order;
     * reportUnseenVideos calls it only with a non-empty list.
     */
    private List<AfVideoInfo> filterPresetVideos(List<AfVideoInfo> data) {
        if (data != null && data.size() > 0) {
            List<AfVideoInfo> result = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                AfVideoInfo afVideoInfo = data.get(i);
                if (afVideoInfo.presetType > 0) {
                    result.add(afVideoInfo);
                }
            }
            return result;
        }
        return null;
    }

    public void onVideoUpdated(int pos, AfVideoInfo item) {
        // A list with one video or none closes the host activity instead of removing its last
        // item.
        if (adapter == null || adapter.getVideoCount() <= 1) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        try {
            if (item != null) {
                // After the removal the pager shifts, so the item now at currentPosition becomes
                // active and its neighbours on each side are reported inactive.
                adapter.removeVideo(item.vid);
                if (playListViewModel != null) {
                    playListViewModel.updateVideoStatus(true, currentPosition, getVideoAt(currentPosition));
                    AfVideoInfo nextItem = getVideoAt(currentPosition + 1);
                    if (nextItem != null) {
                        playListViewModel.updateVideoStatus(false, currentPosition + 1, nextItem);
                    }
                    AfVideoInfo prevItem = getVideoAt(currentPosition - 1);
                    if (prevItem != null) {
                        playListViewModel.updateVideoStatus(false, currentPosition - 1, prevItem);
                    }
                }
            }
            // A removal can bring the end closer, so paging is rechecked; failures are logged, not
            // thrown.
            checkLoadMore();
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    /**
     * With videos on screen, only a toast and a retry placeholder page appear. With none, the full
     * error view is shown, plus a one-off dialog when the page is resumed and visible. In preset
     * mode an empty list shows nothing.
     */
    private void showNetworkError() {
        setFooterVisibility(View.GONE, 0);
        if (!HttpTimeOutConfig.getInstance().isUsePresetVideoType()) {
            if (adapter != null && !adapter.isVideoListEmpty()) {
                showToast(R.string.base_network_unavailable);
                adapter.showNetPlaceholder(null, retryListener);
                resetPagerScroll();
                return;
            }
            if (networkErrorView == null) {
                View view = netErrorStub.inflate();
                networkErrorView = view.findViewById(R.id.play_video_list_network_error);
            }
            if (networkErrorView == null) {
                return;
            }
            networkErrorView.setVisibility(View.VISIBLE);
            networkErrorView.setLoadingListener(retryListener);
            // The dialog is skipped for a paused or hidden page and while one is already held;
            // hideNetworkError releases it so it can appear again.
            if (!DeviceUtils.isLifecycleResumed(getLifecycle()) || !isVisibleToUser()) {
                return;
            }
            if (retryDialog != null) {
                return;
            }
            retryDialog = new PopularConnectionDialog();
            FragmentManager manager = getFragmentManager();
            if (manager != null && !retryDialog.isAdded()) {
                retryDialog.show(manager, "popular");
            }
        } else {
            if (adapter != null && !adapter.isVideoListEmpty()) {
                showToast(R.string.base_network_unavailable);
                adapter.showNetPlaceholder(null, retryListener);
                resetPagerScroll();
                return;
            }
        }
    }

    /**
     * Non-null values from the loading stream hide the error.
     */
    private void onNetworkRecovered(Object data) {
        if (data != null) {
            hideNetworkError();
        }
    }

    /**
     * Non-null values from the empty-state stream show the error.
     */
    private void onNetworkError(Object data) {
        if (data != null) {
            showNetworkError();
        }
    }

    /**
     * Does nothing until the error view has been inflated; the dialog can only exist after that.
     */
    private void hideNetworkError() {
        if (networkErrorView == null) {
            return;
        }
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
            if (retryDialog != null) {
                retryDialog.dismiss();
                retryDialog = null;
            }
        }
    }

    /**
     * Runs after a full list replacement, and only on a visible, resumed, online home feed.
     */
    private void showRecommendTips() {
        if (pageType != 1
                || getActivity() == null
                || !getUserVisibleHint()
                || !isResumed() || isHidden()) {
            return;
        }
        boolean onl = CommonUtils.isOnline(getContext());
        if(onl == false){
            return;
        }
        // The count from RandomUtil.nextInRange(3, 10) is formatted into the tip, which lasts 3000
        // ms. The offset is 80 dp less the status bar height, e.g. 240 - 72 = 168 px at density 3
        // with a 72 px bar.
        int random = RandomUtil.nextInRange(3, 10);
        String formatted = String.format(getResources().getString(R.string.video_recommend_tips), random);
        ToastHelper toastHelper = ToastHelper.getInstance();
        toastHelper.showTips(getLifecycle(), getActivity(), formatted,
                3000, 0,
                DeviceUtils.dipToPx(getContext(), 80) - DeviceUtils.getStatusBarHeight(getActivity()));
    }

    public AfVideoInfo getVideoItem(int index) {
        if (adapter != null) {
            return adapter.getVideoAt(index);
        }
        return null;
    }

    /**
     * Counts displayed items, which the adapter keeps apart from its video count.
     */
    public int getVideoCount() {
        return adapter != null ? adapter.getDisplayCount() : 0;
    }

    /**
     * Reads the pager, not currentPosition, and gives 0 before the view is bound.
     */
    public int getCurrentPosition() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    @Override
    public String getClsName() {
        return TAG;
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected void updateVisibilityLog() {
        super.updateVisibilityLog();
        // A visible home feed stops preloading unless the double-type config is on; the comment
        // panel and share helper follow visibility.
        if (pageType == 1
                && isVisibleNow()
                && !isDoubleTypeEnabled()) {
            PreloadController.getInstance().stop();
        }
        if (commentPanel != null) {
            commentPanel.setPanelVisible(isVisibleNow());
        }
        if (shareDialogHelper != null) {
            shareDialogHelper.onVisibilityChanged(isVisibleNow());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the current video active when shown and inactive when hidden, and picks up the
        // activity if it was missing.
        super.setUserVisibleHint(isVisibleToUser);
        if (playListViewModel != null) {
            playListViewModel.updateVideoStatus(isVisibleToUser, currentPosition, getVideoAt(currentPosition));
        }
        if (isVisibleToUser && activity == null) {
            activity = getActivity();
            if (refreshing) {
                refreshActivity();
            } else {
                restoreActivity();
            }
        }
    }

    public void onRefreshRequested() {
        if (videoListViewModel != null) {
            videoListViewModel.loadNextPage();
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only while attached and once the action model exists.
        if (getActivity() != null && isAdded() && actionViewModel != null) {
            actionViewModel.postIntentAction(requestCode, resultCode, data, 0);
        }
    }

    public void showSwipeUpGuide() {
        // Skipped once the guide has been marked shown; the stub is inflated on the first call.
        if (UserPreferences.getInstance().isPlayerGuideShown()) {
            return;
        }
        if (swipeUpGuideLayout == null) {
            if (swipeUpGuideStub == null) {
                return;
            }
            View view = swipeUpGuideStub.inflate();
            swipeUpGuideLayout = view.findViewById(R.id.home_swipe_up_guide_layout);
            swipeUpAnimationView = view.findViewById(R.id.animation_view);
        }
        if (swipeUpGuideLayout == null) {
            return;
        }
        // The overlay consumes every touch, so the pager underneath does not move. Lifting or
        // cancelling marks the guide shown and posts Shell, which hides the overlay.
        swipeUpGuideLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                UserPreferences.getInstance().markPlayerGuideShown();
                de.greenrobot.event.EventBus.getDefault().post(new Shell());
            }
            return true;
        });
    }

    private void hideSwipeUpGuide() {
        if (swipeUpGuideLayout != null) {
            swipeUpGuideLayout.setVisibility(View.GONE);
        }
    }

    private void setFooterVisibility(int visibility, int background) {
        // Acts only on a real visibility change. A background of 0 is transparent, and Color.BLACK
        // fills behind the footer.
        if (footerProgressView != null && footerProgressView.getVisibility() != visibility) {
            footerProgressView.setVisibility(visibility);
            if (backgroundLayout != null) {
                backgroundLayout.setBackgroundColor(background);
            }
        }
    }

    /**
     * Returns false exactly once after a restore (flag 2 becomes 1) and true on every other call.
     */
    public boolean consumeRestoreState() {
        boolean result = restoreFlag != 2;
        if (restoreFlag == 2) {
            restoreFlag = 1;
        }
        return result;
    }

    private void initPageTouchListener() {
        // Only the home feed gets the pull-up footer on its last video; other page types keep the
        // pager's default handling.
        if (pageType == 1) {
            if (viewPager != null) {
                viewPager.setTouchListener(new ViewPager2.TouchListener() {
                    @Override
                    public boolean onTouch(MotionEvent ev) {
                        boolean result = true;
                        // Away from the last item, or with no videos, any offset is cleared and
                        // the footer hidden.
                        if (!isLastItem() || isAdapterEmpty()) {
                            resetPagerScroll();
                            setFooterVisibility(View.GONE, 0);
                            return true;
                        }
                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchStartY = ev.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // A move with no recorded down starts the gesture at that point.
                                if (touchStartY == -1) {
                                    touchStartY = ev.getY();
                                } else {
                                    // The drag distance is measured from touchStartY, which stays
                                    // fixed until the finger lifts. At or past maxPullDistance
                                    // only a downward drag moves the page, clamped at 0. Below it,
                                    // an upward drag adds offset up to maxPullDistance and a
                                    // downward drag removes it down to 0. Example: max 300,
                                    // scrollY 250, a 100 px upward drag scrolls by 50 and lands on
                                    // 300.
                                    if (viewPager.getScrollY() >= maxPullDistance) {
                                        if (touchStartY - ev.getY() < 0) {
                                            if (viewPager.getScrollY() + (int) (touchStartY - ev.getY()) < 0) {
                                                viewPager.scrollBy(0, -viewPager.getScrollY());
                                            } else {
                                                viewPager.scrollBy(0, (int) (touchStartY - ev.getY()));
                                            }
                                        }
                                        result = false;
                                    } else {
                                        if (touchStartY - ev.getY() > 0) {
                                            if (viewPager.getScrollY() + (int) (touchStartY - ev.getY()) > maxPullDistance) {
                                                viewPager.scrollBy(0, maxPullDistance - viewPager.getScrollY());
                                            } else {
                                                viewPager.scrollBy(0, (int) (touchStartY - ev.getY()));
                                            }
                                            result = false;
                                        } else if (touchStartY - ev.getY() < 0) {
                                            if (viewPager.getScrollY() > 0) {
                                                if (viewPager.getScrollY() + (int) (touchStartY - ev.getY()) < 0) {
                                                    viewPager.scrollBy(0, -viewPager.getScrollY());
                                                } else {
                                                    viewPager.scrollBy(0, (int) (touchStartY - ev.getY()));
                                                }
                                                result = false;
                                            }
                                        }
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                touchStartY = -1;
                                handleScrollRelease();
                                break;
                            default:
                                break;
                        }
                        // Paging is enabled only while the offset is 0, so a pulled last page
                        // cannot be swiped away.
                        if (viewPager.isUserInputEnabled() != (viewPager.getScrollY() == 0)) {
                            viewPager.setUserInputEnabled(viewPager.getScrollY() == 0);
                        }
                        if (viewPager.getScrollY() == 0) {
                            // 状态恢复，隐藏上拉提示
                            setFooterVisibility(View.GONE, 0);
                        } else {
                            setFooterVisibility(View.VISIBLE, Color.BLACK);
                        }
                        return result;
                    }

                    @Override
                    public boolean onInterceptTouch(MotionEvent motionEvent) {
                        // Without an event, the pager intercepts only when not pulled.
                        if (motionEvent == null) {
                            return viewPager.getScrollY() == 0;
                        }
                        boolean isScrolling = false;
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pageTouchStartY = motionEvent.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (pageTouchStartY == -1) {
                                    pageTouchStartY = motionEvent.getY();
                                    isScrolling = false;
                                } else {
                                    isScrolling = (pageTouchStartY - motionEvent.getY() != 0);
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                pageTouchStartY = -1;
                                break;
                            default:
                                break;
                        }

                        // While pulled, a stationary touch is not intercepted; any vertical
                        // movement is.
                        if (viewPager.getScrollY() != 0) {
                            if (!isScrolling) {
                                return false;
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean isPulled() {
                        return viewPager != null && viewPager.getScrollY() != 0;
                    }
                });
            }
        }
    }

    private void clearPagerScroll() {
        // Also re-enables the paging that a pull disabled.
        if (viewPager != null && viewPager.getScrollY() != 0) {
            viewPager.scrollBy(0, -viewPager.getScrollY());
            viewPager.setUserInputEnabled(true);
        }
    }

    private void bindViews(View view) {
        // Example: with a 50 px tab height, guideHeight is 100 px and maxPullDistance 300 px.
        guideHeight = 2 * getResources().getDimensionPixelOffset(R.dimen.mainTab_tabs_height);
        maxPullDistance = 3 * guideHeight;

        viewPager = view.findViewById(R.id.verticalviewpager);
        footerProgressView = view.findViewById(R.id.pb_foot);
        backgroundLayout = view.findViewById(R.id.bg_layout);
        netErrorStub = view.findViewById(R.id.vs_net_error);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeUpGuideStub = view.findViewById(R.id.home_swipe_up_guide_view_stub);
        switchQualityGuideStub = view.findViewById(R.id.switch_quality_guide_mark_layout_stub);
        loadingViewStub = view.findViewById(R.id.loading_view_stub);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancelRequest comes from the base class. The error dialog is also dropped and the guide
        // animation's drawable released.
        cancelRequest();
        hideNetworkError();
        if (swipeUpAnimationView != null) {
            swipeUpAnimationView.cancelAnimation();
            swipeUpAnimationView.setImageDrawable(null);
            swipeUpAnimationView = null;
        }
    }
}
