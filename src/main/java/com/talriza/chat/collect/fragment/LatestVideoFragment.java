/*
 * Shows the latest videos for one source, a topic, music or duet chosen by sourceType 0, 1 or 2,
 * as a three-column paged grid. loadSourceVideos sets the source and asks HottestLatestPresenter
 * for page 1. The presenter replies through appendVideos or onRequestFailed. Further pages come
 * from scrolling to the end (onLoadMore) or from a matching VideoRequest posted on EventBus. The
 * fragment stays registered with EventBus from onCreate to onDestroy, and page, adapter.hasMore
 * and the empty view together track paging state. Failures of three request kinds go to loopRetry
 * and are reloaded in onRefreshData, and a network error that comes before the views exist is kept
 * and replayed once they are built.
 */
package com.talriza.chat.collect.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.fragment.BaseActivity2;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.fragment.LoadingCallbacks;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.profile.video.VideoGridAdapter;
import com.talriza.chat.presenter.HottestLatestPresenter;
import com.talriza.chat.request.VideoRequest;
import com.talriza.chat.stats.StatsState;
import com.talriza.chat.ui.video.VideoListCallback;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.GridSpacingItemDecoration;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import java.util.HashMap;
import java.util.List;

/**
 * latest视频列表Fragment
 */
public class LatestVideoFragment extends BasePresenterDialogFragment implements VideoListCallback,
        AfRecyclerView.LoadingListener {
    private final String logTag = LatestVideoFragment.class.getSimpleName();
    private AfRecyclerView recyclerView;
    private VideoGridAdapter adapter;
    /**
     * Number of the last requested page, starting at 1; this class only ever increments it, and
     * page 1 is what makes appendVideos clear old items.
     */
    private int page = 1;
    /**
     * sourceId, sourceType and sourceName are set only by a valid loadSourceVideos call and reused
     * by every later request; sourceName holds the music name and is also passed to the adapter as
     * its music id.
     */
    private String sourceId;
    private int sourceType;
    private String sourceName;
    /**
     * True until a valid source has been given to loadSourceVideos.
     */
    private boolean needLoadData = true;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so VideoRequest events reach onEventMainThread for
        // the whole life of the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_myvideo, container, false);
        initRecyclerView(view);
        return view;
    }

    private void initRecyclerView(View view) {
        recyclerView = (AfRecyclerView) view.findViewById(R.id.myvideo_recycler_view);
        // Catches IndexOutOfBoundsException raised during layout, so a mismatch between adapter
        // contents and layout state is printed instead of crashing.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DeviceUtils.dipToPx(getContext(), 2), 3));
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setDeviation(6);
        adapter = new VideoGridAdapter(getActivity(), "LatestFragment", lifecycleHelper);
        recyclerView.setAdapter(adapter);
        // Posted so it runs after the list has been laid out, when its window position and
        // measured height are known.
        recyclerView.post(() -> updateEmptyView());
        recyclerView.setLoadingViewEnable(true);
        // replay a network failure that arrived before the views existed
        if (isDialogShowing) {
            onRequestFailed(-99, "", -1);
        }
    }

    private void updateEmptyView() {
        int[] location = new int[2];
        recyclerView.getLocationInWindow(location);
        // The empty layout height is the list's top position in dp minus 50, and 100 less again
        // when the list is short: a top at 200dp gives 150, and if the measured height is under
        // 375 it becomes 50.
        int itemheight = CommonUtils.px2dp(getContext(), location[1]) - 50;
        if (recyclerView.getMeasuredHeight() < itemheight * 2.5) {
            itemheight -= 100;
        }
        int height = CommonUtils.dp2px(getContext(), 131.0F);
        recyclerView.setEmptyOffset(height);
        recyclerView.setEmptyLayout(R.layout.item_empty_video, 4, itemheight);
        adapter.notifyDataSetChanged();
    }

    public void loadSourceVideos(String musicName, String sourceId, int sourceType) {
        // An empty sourceId or a negative type starts no request; it only shows the empty view
        // when the adapter has nothing.
        if (TextUtils.isEmpty(sourceId) || sourceType < 0) {
            if (adapter != null && recyclerView != null) {
                recyclerView.setEmptyViewEnabled(adapter.isEmpty());
            }
            return;
        }
        needLoadData = false;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.sourceName = musicName;
        if (adapter != null) {
            // Each type sets its own adapter flag, and every type then passes the id, type and
            // name to the adapter.
            if (sourceType == 0) {
                adapter.setFromActivity(this.sourceId);
            }
            if (sourceType == 1) {
                adapter.setFromMusic(true);
            }
            if (sourceType == 2) {
                adapter.setFromDuet(true);
            }
            adapter.setActivityId(sourceId);
            adapter.setFromType(this.sourceType);
            adapter.setMusicId(this.sourceName);
            adapter.setShowIndexes(true);
        }
        // Loads only while still on the first page, and only when there is no adapter yet, more
        // data is expected or the list is empty; with no presenter nothing is requested.
        if (presenter != null && page == 1 && (adapter == null || adapter.hasMore() || adapter.getItemCount() == 0)) {
            resetList();
            ((HottestLatestPresenter) presenter).loadLatest(musicName, this.sourceId, this.sourceType, page, false);
        }
    }

    @Override
    public void onVisible() {
        refreshVideos();
    }

    @Override
    public void loadVideos(List<AfVideoInfo> videoList, StatsState statsState) {
    }

    @Override
    public void showVideos(List<AfVideoInfo> videoList, boolean hasMore) {

    }

    public void onEventMainThread(VideoRequest request) {
        // Serves requests from elsewhere for the next page of this exact source: tag, sourceId and
        // type must all match. The load passes true as its last argument, unlike scroll paging.
        if (request.matchesTagPosition("LatestFragment", sourceId) && request.getPosition() == sourceType) {
            if (CommonUtils.isNetworkAvailable(getActivity()) && adapter.hasMore()) {
                page++;
                ((HottestLatestPresenter) presenter).loadLatest(sourceName, sourceId, sourceType, page, true);
                Log.i(logTag, "onEventMainThread:EventVideoInfoList get next videos page " + page);
            }
        } else if (request.matchesType3("LatestFragment")) {
            Log.i(logTag, "onEventMainThread:EventVideoInfoList UPDATE CURRENT INDEX." + request.getIndex());
        } else {
            Log.i(logTag, "onEventMainThread:EventVideoInfoList not handle response data.");
        }
    }

    @Override
    public String getClsName() {
        return "LatestFragment";
    }

    /**
     * Every request casts presenter to HottestLatestPresenter, so an override must return that
     * type.
     */
    protected HottestLatestPresenter newPresenter() {
        return new HottestLatestPresenter();
    }

    private void resetList() {
        if (recyclerView != null) {
            recyclerView.setEmptyView(0);
            recyclerView.setEmptyView(null);
            recyclerView.resetState();
            recyclerView.hideFooterView();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshVideos();
    }

    private void refreshVideos() {
        // Reloads only an empty list that already has a source, and reuses the current page
        // instead of going back to 1.
        if (null != adapter && adapter.isEmpty()) {
            if (null != presenter && !TextUtils.isEmpty(sourceId)) {
                resetList();
                ((HottestLatestPresenter) presenter).loadLatest(sourceName, sourceId, sourceType, page, false);
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (adapter.hasMore()) {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                // With more expected but an empty list, returns without advancing the page.
                if (adapter.getItemCount() == 0) {
                    return;
                }
                page++;
                ((HottestLatestPresenter) presenter).loadLatest(sourceName, sourceId, sourceType, page, false);
            } else {
                showToast(R.string.base_network_unavailable);
                recyclerView.loadMoreComplete();
            }
        } else {
            // When nothing more is expected, the footer is completed, and load-more is turned off
            // only if the list has items.
            recyclerView.loadMoreComplete();
            if (adapter.getItemCount() > 0) {
                disableLoadMore((LoadingCallbacks) recyclerView);
            }
        }
    }

    @Override
    public void appendVideos(List<AfVideoInfo> datas, boolean needPost) {
        // On page 1 the old items are cleared so a reload replaces the list instead of extending
        // it.
        if (page == 1) {
            //新的一页加载的时候，初始化一下
            if (adapter != null && adapter.getItemCount() > 0) {
                adapter.clearAll();
            }
        }
        // Drops videos whose ids the adapter already holds; only the new ones are added and, when
        // needPost is set, broadcast as a VideoRequest for this source.
        List<AfVideoInfo> filterDatas = CommonUtils.filterDuplicates(adapter.getIdMap(), datas);
        if (filterDatas.size() > 0) {
            adapter.appendVideos(filterDatas);
            if (needPost) {
                VideoRequest requestData = new VideoRequest("LatestFragment", filterDatas, true, sourceId, sourceType);
                EventBus.getDefault().post(requestData);
            }
        } else {
            Log.i(logTag, "All requested video are duplicated. " + filterDatas.size());
        }
        dismissLoadingDialog();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        // The end-of-data test uses the unfiltered size: 7 results end paging, while 10 results
        // that were all duplicates still keep hasMore true.
        if (datas.size() < 10) {
            disableLoadMore((LoadingCallbacks) recyclerView);
            adapter.setHasMore(false);
        } else {
            adapter.setHasMore(true);
        }
        if (adapter.isEmpty()) {
            recyclerView.setEmptyViewEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshData(LoopRetryBean loopRetryBean) {
        // Acts only on retries whose flag is set; request types 26, 46 and 73 reload the current
        // page, and other types are ignored.
        if (loopRetryBean == null || !loopRetryBean.getRetry() || presenter == null) {
            return;
        }
        int requestType = loopRetryBean.getType();
        if (requestType == 26
                || requestType == 46
                || requestType == 73) {
            ((HottestLatestPresenter) presenter).loadLatest(sourceName, sourceId, sourceType, page, false);
        }
    }

    @Override
    public void onRequestFailed(int statusCode, String message, int index) {
        // A retryable status on one of these three request indexes, with the network up, goes to
        // loopRetry and skips the normal error handling.
        if ((index == 26
                || index == 46
                || index == 73)
                && CommonUtils.isRetryableError(statusCode)
                && DeviceUtils.isNetworkAvailable()) {
            loopRetry(new LoopRetryBean(index));
            return;
        }
        if (null != recyclerView && null != adapter) {
            // Status 110005 ends paging and shows a no-more-data toast before the common list
            // handling runs.
            if (statusCode == 110005) {
                adapter.setHasMore(false);
                disableLoadMore((LoadingCallbacks) recyclerView);
                showToast(R.string.no_more_data);
            }
            handleListResult(recyclerView, adapter, statusCode, message, 128);
        } else {
            // Without views, the only thing kept is whether this was the -99 network error, which
            // initRecyclerView replays.
            isDialogShowing = statusCode == -99;
        }
    }

    @Override
    public int getPageId() {
        return 5;
    }

    @Override
    public String logGetTabId() {
        return "501";
    }

    @Override
    public int logPageType() {
        return 3;
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        // Log info comes from the host activity when it is a BaseActivity2 or BaseSupportActivity,
        // and from the fragment itself otherwise.
        LogInfoModel logInfo = null;
        if (getActivity() instanceof BaseActivity2) {
            logInfo = ((BaseActivity2) getActivity()).getLogInfoModel();
        } else if (getActivity() instanceof BaseSupportActivity) {
            logInfo = ((BaseSupportActivity) getActivity()).getLogInfoModel();
        } else {
            logInfo = getLogInfoModel();
        }
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(logInfo.getSourceId())) {
            map.put("source_app", logInfo.getSourceId());
        }
        if (!TextUtils.isEmpty(logInfo.getPageName())) {
            map.put("source_url", logInfo.getPageName());
        }
        if (!TextUtils.isEmpty(logInfo.getExtra())) {
            map.put("source_message_id", logInfo.getExtra());
        }
        // sourceType picks the key for sourceId: topic_id, music_id or duet_id; other types add no
        // key.
        int type = sourceType;
        if (type == 0) {
            if (!TextUtils.isEmpty(sourceId)) {
                map.put("topic_id", sourceId);
            }
        } else if (type == 1) {
            if (!TextUtils.isEmpty(sourceId)) {
                map.put("music_id", sourceId);
            }
        } else if (type == 2) {
            if (!TextUtils.isEmpty(sourceId)) {
                map.put("duet_id", sourceId);
            }
        }
        // Returns null instead of an empty map when no field was set.
        if (map.size() > 0) {
            return map;
        } else {
            return null;
        }
    }
}
