/*
 * Shows the current user's own videos in a three-column paged grid. Pages are requested through a
 * MyVideoPresenter and merged into the adapter in onProfileLoaded. A page cursor, nextPageId, is
 * shared by updateUserId, refreshVideos, onLoadMore, onVisible, event-bus requests and retry
 * callbacks; it goes back to 0 to start over and advances after each non-empty response. Most
 * paths need onCreateView to have run first, because bindViews and initAdapter create the recycler
 * view and adapter that the load and error handlers use. Load results are reported against a base
 * count set from outside, and a failure view with a refresh button replaces the grid when it is
 * offline with no videos.
 */
package com.talriza.chat.me.person.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.beans.UserProfileResponse;
import com.talriza.chat.base.fragment.BaseActivity2;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.me.person.video.protocol.VideoProfileView;
import com.talriza.chat.me.person.video.protocol.impl.MyVideoPresenter;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.stats.StatsState;
import com.talriza.chat.profile.video.PersonVideoAdapter;
import com.talriza.chat.request.VideoRequest;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.GridSpacingItemDecoration;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

public class PersonMyVideoFragment extends BasePresenterDialogFragment implements View.OnClickListener,
        PersonVideoAdapter.OnItemLongClickListener,
        VideoProfileView,
        AfRecyclerView.LoadingListener {

    private static final String TAG = "PersonMyVideoFragment";

    /**
     * Paging cursor passed as the start id of the next request. 0 means the first page, and
     * requestVideos marks the request as first-page exactly when it is 0.
     */
    private long nextPageId = 0;

    private AfRecyclerView recyclerView;
    private PersonVideoAdapter adapter;
    private String userId;
    private UseOkHttp okHttp;
    private ViewStub loadFailedStub;

    /**
     * Source tag given to the adapter and matched against incoming VideoRequest events. onCreate
     * replaces it with the "source_from" argument when one is present.
     */
    private String sourceFrom = "PersonVideo";
    /**
     * Set by the stub's inflate listener, so showLoadFailed inflates the stub only once and
     * afterwards just makes it visible again.
     */
    private boolean stubInflated;
    /**
     * Item count after the last handled non-null response; it stays -1 until one arrives.
     */
    public int lastItemCount = -1;

    /**
     * Count that reportLoadResult compares against. While it is -1, which resetState restores, no
     * load result is reported until setBaseCount gives a value.
     */
    private int baseCount = -1;
    /**
     * Bit flags for one-time reports already sent: bit 0 for growth past baseCount and bit 4 for a
     * "none" result with a changed count. resetState clears them.
     */
    private int reportFlags = 0;

    @Override
    protected BasePresenter createPresenter() {
        return createVideoPresenter();
    }

    /**
     * requestVideos casts the presenter to MyVideoPresenter, so an override must return that type
     * or a subclass.
     */
    protected MyVideoPresenter createVideoPresenter(){
        return new MyVideoPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration makes onEventMainThread receive VideoRequest events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().getString("source_from") != null) {
            sourceFrom = getArguments().getString("source_from");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_person_myvideo, container, false);

        bindViews(v);
        initAdapter();
        return v;
    }


    /**
     * Switches the grid to another user id. A null id is ignored and an unchanged id does nothing.
     * An empty id resets the cursor and clears the list without requesting anything. The recycler
     * view, adapter and presenter may not exist yet, so each one is checked before use.
     */
    public void updateUserId(String userId) {
        if (userId == null) return;
        if (!TextUtils.equals(this.userId, userId)) {
            if (recyclerView != null) {
                recyclerView.setLoadMoreEnabled(true);
            }
            this.userId = userId;
            if (adapter != null) {
                adapter.setUserId(userId);
                if (TextUtils.isEmpty(userId)) {
                    nextPageId = 0;
                    adapter.setVideos(new ArrayList<>());
                }
            } else {
                if (TextUtils.isEmpty(userId)) {
                    nextPageId = 0;
                }
            }
            // A non-empty id is requested here only while the cursor is 0 and the adapter is
            // missing, has more videos or is empty. Otherwise the id is only stored, and later
            // calls such as onVisible or onLoadMore load from the current cursor.
            if (presenter != null && !TextUtils.isEmpty(userId) && nextPageId == 0) {
                if (adapter == null || adapter.hasMoreVideos() || adapter.getItemCount() == 0) {
                    if (recyclerView != null) {
                        // The loading view is enabled only if the network is available at this
                        // moment.
                        recyclerView.setLoadingViewEnable(CommonUtils.isNetworkAvailable(getContext()));
                        recyclerView.showLoadingView();
                        recyclerView.setEmptyViewEnabled(false);
                    }
                    if (adapter != null) {
                        adapter.clearVideosIfAny();
                    }
                    requestVideos(nextPageId, userId, false);
                }
            }
        }
    }

    /**
     * Resets the recycler view's paging state, shows its loading view and drops the current items.
     * refreshVideos calls this so the first-page request it sends next fills an empty list.
     */
    private void finishRefresh() {
        if (recyclerView != null) {
            recyclerView.reset();
            recyclerView.showLoadingView();
        }
        if (adapter != null) {
            adapter.clearVideosIfAny();
        }
    }

    /**
     * Returns -1 before onCreateView has built the adapter; reportLoadResult compares this value
     * against baseCount.
     */
    public int getVideoCount() {
        int count = -1;
        if (adapter != null) {
            count = adapter.getItemCount();
        }
        return count;
    }

    /**
     * Must run after bindViews, because it wires the adapter into the recycler view found there.
     * Pull-to-refresh starts off and load-more on, and this fragment is the loading listener that
     * pages through onLoadMore.
     */
    private void initAdapter() {
        okHttp = new UseOkHttp();
        adapter = new PersonVideoAdapter(getActivity(), sourceFrom, lifecycleHelper);
        adapter.setHasStableIds(true);
        adapter.setFromMe(true);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setDeviation(6);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setEmptyViewEnabled(false);
        recyclerView.setLoadingViewEnable(CommonUtils.isNetworkAvailable(getContext()));
        // Posted so the empty view is sized after layout, when the window position and measured
        // height are known.
        recyclerView.post(this::updateEmptyView);
        // If the dialog is already showing, onError runs with a code that is neither 110005 nor
        // 110006. It then only dismisses the loading dialog, completes the loading indicators and
        // enables the empty view when the list is empty.
        if (isDialogShowing) {
            onError(-99, "", 13);
        }
    }

    /**
     * The empty height in dp is the view's window top, converted to dp, minus 50. If the measured
     * height is below 2.5 times that, another 100 is taken off. Example: a top of 300dp gives 250;
     * a measured height of 500 is under 625, so the height becomes 150.
     */
    private void updateEmptyView() {
        int[] location = new int[2];
        recyclerView.getLocationInWindow(location);
        int _50dp = 50;
        int emptyHeight = CommonUtils.px2dp(getContext(), location[1]) - _50dp;
        if (recyclerView.getMeasuredHeight() < emptyHeight * 2.5) {
            emptyHeight -= _50dp * 2;
        }
        recyclerView.setEmptyViewMarginTop(CommonUtils.dp2px(getContext(), 131f));
        recyclerView.setEmptyView(R.layout.item_empty_video, 4, emptyHeight);
        adapter.notifyDataSetChanged();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.myvideo_recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DeviceUtils.dipToPx(getContext(), 1), 3));
        // Zero durations and no change animations make bulk updates, such as notifyDataSetChanged
        // and replaceVideos, redraw cells without animation.
        if (recyclerView.getItemAnimator() != null &&
                (recyclerView.getItemAnimator() instanceof androidx.recyclerview.widget.SimpleItemAnimator)) {
            recyclerView.getItemAnimator().setAddDuration(0L);
            recyclerView.getItemAnimator().setRemoveDuration(0L);
            recyclerView.getItemAnimator().setMoveDuration(0L);
            recyclerView.getItemAnimator().setChangeDuration(0L);
            ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        loadFailedStub = view.findViewById(R.id.view_stub_load_failed);
        // This listener fires on the first inflate, which tells showLoadFailed whether the stub is
        // still unused.
        loadFailedStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                stubInflated = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline with an empty list, the failure view replaces the grid; onVisible still
        // runs afterwards.
        if (!NetworkUtils.isConnected(getContext())) {
            if (adapter != null && adapter.getVideos().size() == 0) {
                showLoadFailed();
            }
        }
        // The pager resumes only the page it shows; the id may have come before the presenter.
        onVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("PersonMyVideoFragment", "setUserVisibleHint " + isVisibleToUser);
    }

    /**
     * Takes its source fields from the host activity's LogInfoModel, or from the fragment's own
     * model when the activity is neither base type. Empty values are skipped, and a map with no
     * entries is returned as null.
     */
    @Override
    public HashMap<String, String> eventObjectId() {
        LogInfoModel logInfoModel;
        if (getActivity() instanceof BaseActivity2) {
            logInfoModel = ((BaseActivity2) getActivity()).getLogInfoModel();
        } else if (getActivity() instanceof BaseSupportActivity) {
            logInfoModel = ((BaseSupportActivity) getActivity()).getLogInfoModel();
        } else {
            logInfoModel = getLogInfoModel();
        }
        HashMap<String, String> objectId = new HashMap<>();
        if (!TextUtils.isEmpty(logInfoModel.getSourceId())) {
            objectId.put("source_app", logInfoModel.getSourceId());
        }
        if (!TextUtils.isEmpty(logInfoModel.getPageName())) {
            objectId.put("source_url", logInfoModel.getPageName());
        }
        if (!TextUtils.isEmpty(logInfoModel.getExtra())) {
            objectId.put("source_message_id", logInfoModel.getExtra());
        }

        if (objectId.size() > 0) {
            return objectId;
        }
        return null;
    }

    /**
     * Disables load-more in every case and marks the list as finished when hasMore is false.
     * updateUserId and refreshVideos turn load-more back on.
     */
    public void stopLoadMore(boolean hasMore) {
        if (recyclerView != null) {
            recyclerView.setNoMore(!hasMore);
            recyclerView.setLoadMoreEnabled(false);
        }
    }

    /**
     * When online, restarts from the first page: the cursor goes to 0, finishRefresh clears the
     * list and page 0 is requested. With no presenter or user id, only the refresh indicator is
     * completed. Offline, it also shows a toast and the failure view.
     */
    public void refreshVideos() {
        if (CommonUtils.isNetworkAvailable(getContext())) {
            nextPageId = 0;
            if (presenter == null || TextUtils.isEmpty(userId)) {
                recyclerView.refreshComplete();
                return;
            }
            if (recyclerView != null) {
                recyclerView.setLoadMoreEnabled(true);
                finishRefresh();
                requestVideos(nextPageId, userId, false);
            } else {
                recyclerView.refreshComplete();
            }
        } else {
            recyclerView.refreshComplete();
            showToast(R.string.base_network_unavailable);
            showLoadFailed();
        }
    }

    /**
     * Resets the cursor and empties the adapter without sending a request, so the next load-more,
     * onVisible or event request starts from page 0.
     */
    public void resetPaging() {
        nextPageId = 0;
        if (adapter != null) {
            adapter.clearAllVideos();
        }
    }

    @Override
    public void onRefresh() {
        refreshVideos();
    }

    @Override
    public void onLoadMore() {
        // Requests the page at the current cursor; requestVideos returns early while userId is
        // empty.
        requestVideos(nextPageId, userId, false);
    }

    @Override
    public void onError(int what, String msg, int extraCode) {
        dismissLoadingDialog();
        // Codes 110005 and 110006 end paging: load-more is disabled and the adapter is told there
        // are no more videos.
        if (what == 110005 || what == 110006) {
            disableLoadMore();
            adapter.setHasMoreVideos(false);
        }
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
        // Whatever the code, both loading indicators are completed, and the empty view is shown
        // when no videos are loaded.
        if (adapter != null && adapter.isEmpty()) {
            recyclerView.setEmptyViewEnabled(true);
        }
    }

    @Override
    public void onRefreshData(LoopRetryBean loopRetryBean) {
        // Retries only for type 13, the same code initAdapter passes to onError, and continues
        // from the current cursor.
        if (loopRetryBean != null && loopRetryBean.getRetry() && 13 == loopRetryBean.getType()) {
            requestVideos(nextPageId, userId, false);
        }
    }

    /**
     * Checks the event against each case in order. A match for this source and user fetches the
     * next page when online and the adapter has more. A type-3 match for this source scrolls to
     * the event's index. A type-5 match removes the given video. Anything else is logged and
     * ignored.
     */
    public void onEventMainThread(final VideoRequest videoRequest) {
        if (videoRequest == null) return;
        if (videoRequest.matchesSourceAndUser(sourceFrom, userId)) {
            Log.i(TAG, "handle event:" + videoRequest);
            if (CommonUtils.isNetworkAvailable(getActivity()) && adapter.hasMoreVideos()) {
                // The next page is fetched from the current cursor and the response is appended
                // to the list.
                requestVideos(nextPageId, userId, false);
                Log.i(TAG, "get next videos page " + nextPageId);
            }
        } else if (videoRequest.matchesType3(sourceFrom)) {
            Log.i(TAG, "UPDATE CURRENT INDEX." + videoRequest.getIndex());
            recyclerView.scrollToPosition(videoRequest.getIndex());
        } else if (videoRequest.isRequestType5(sourceFrom, userId)) {
            adapter.removeVideo(videoRequest.getVideoInfo());
        } else {
            Log.i(TAG, "ignore event:" + videoRequest + ". While my userId " + userId + ", source  " + sourceFrom);
        }
    }

    /**
     * Completes both loading indicators, then merges the page into the adapter. Afterwards the
     * response's hasNext decides whether load-more stays on, and the result is passed to
     * reportLoadResult. A null response or null data only shows a toast, plus the empty view if
     * the list is empty.
     */
    @Override
    public void onProfileLoaded(UserProfileResponse userProfileResponse, StatsState state) {
        if (adapter == null) return;
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            if (userProfileResponse != null && userProfileResponse.getData() != null) {
                List<ProfileInfo> temp = userProfileResponse.getData();
                // A non-first page is dropped while the list is still empty.
                if (state != null && !state.paused && adapter.getItemCount() == 0) {
                    return;
                }
                dismissLoadingDialog();
                // When paused, the whole response replaces the list. Otherwise the response,
                // filtered by CommonUtils.filterNewVideos against the adapter's creation id map,
                // is appended.
                boolean isPaused = state != null && state.paused;
                List<ProfileInfo> videos = isPaused ? userProfileResponse.getData() : CommonUtils.filterNewVideos(adapter.getCreationIdMap(), temp);
                cancelRequest();
                if (videos.size() > 0) {
                    recyclerView.setEmptyViewEnabled(false);
                    // The cursor advances only when the merged list has items. An empty result
                    // keeps the cursor, so the next request repeats the same start id.
                    nextPageId = CommonUtils.getNextPageId(videos);

                    if (isPaused)
                        adapter.replaceVideos(videos);
                    else
                        adapter.addVideos(videos);
                } else if (adapter.isEmpty()) {
                    recyclerView.setEmptyViewEnabled(true);
                    if (isPaused)
                        adapter.replaceVideos(videos);
                    else
                        adapter.addVideos(videos);
                    Log.i(TAG, "none videos");
                }

                // An empty page, or any non-null state while the server reports more pages, is
                // reported as -110005 "none"; anything else is reported as 0 "ok".
                // reportLoadResult then decides whether an event is sent.
                if (temp == null || temp.isEmpty() || (state != null && userProfileResponse.isHasNext())) {
                    reportLoadResult(-110005, "none");
                } else {
                    reportLoadResult(0, "ok");
                }

                if (userProfileResponse.isHasNext()) {
                    adapter.setHasMoreVideos(true);
                } else {
                    // With no next page, load-more is switched off through stopLoadMore,
                    // which also marks the list as having no more.
                    stopLoadMore(false);
                    adapter.setHasMoreVideos(false);
                }
                lastItemCount = getVideoCount();
            } else {
                // Cursor and paging state are left unchanged when there is no data.
                showToast(R.string.no_more_data);
                if (adapter.isEmpty()) {
                    recyclerView.setEmptyViewEnabled(true);
                }
            }
        }
    }

    /**
     * Also redraws the adapter so it reflects the disabled load-more state. Nothing happens before
     * both views exist.
     */
    private void disableLoadMore() {
        if (recyclerView != null && adapter != null) {
            recyclerView.setLoadMoreEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemLongClick(ProfileInfo info, int position) {}

    @Override
    public void onVisible() {
        // Requests only when the adapter exists and is empty, the presenter exists and an id is
        // set. An empty id is still dropped later by requestVideos.
        if (adapter != null && adapter.isEmpty() && presenter != null && userId != null) {
            requestVideos(nextPageId, userId, false);
        }
    }

    @Override
    public void onInvisible() {
    }

    /**
     * The second StatsState argument is true exactly when startId is 0. refreshing is passed
     * straight through, and every caller in this class passes false.
     */
    private void requestVideos(long startId, String userId, boolean refreshing) {
        if (TextUtils.isEmpty(userId)) return;
        ((MyVideoPresenter) presenter).loadProfile(startId, userId, new StatsState(refreshing, startId == 0));
    }

    @Override
    public String getClsName() {
        return TAG;
    }


    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public void resetState() {
        super.resetState();
        // Back to -1 and no flags, so no load result is reported until setBaseCount is called
        // again.
        baseCount = -1;
        reportFlags = 0;
    }

    /**
     * Sends nothing while baseCount is negative. Growth past the base is sent once (bit 0). A none
     * code with a count different from the base is sent once (bit 4). Other non-zero codes are
     * sent every time, and "ok" without growth sends nothing. Example: with base 5 and count 8 on
     * "ok", one event is sent and bit 0 is set; a later count of 9 sends nothing.
     */
    private void reportLoadResult(int errorCode, String extra1) {
        if (baseCount >= 0) {
            int count = getVideoCount();
            if (count > baseCount) {
                if ((reportFlags & 1) == 0) {
                    reportFlags |= 1;
                    reportVideoEvent(errorCode, extra1, count);
                }
            } else if (errorCode == 110005 || errorCode == -110005) {
                if (count != baseCount && (reportFlags & (1 << 4)) == 0) {
                    reportFlags |= (1 << 4);
                    reportVideoEvent(errorCode, extra1, count);
                }
            } else if (errorCode != 0) {
                reportVideoEvent(errorCode, extra1, count);
            }
        }
    }

    /**
     * Builds event 200011 holding the base count in buffer_time, the current count in buffer_count
     * and the user id. The counter parameter carries the load error code.
     */
    private void reportVideoEvent(long counter, String extra1, int buffer_count) {
        Event1Min centralPointEvent = EventReporter.getInstance().createEvent(200011);
        centralPointEvent.buffer_time = (long) baseCount;
        centralPointEvent.buffer_count = buffer_count;
        centralPointEvent.activity_id = userId;
        centralPointEvent.counter = counter;
        centralPointEvent.extra_1 = extra1;
        centralPointEvent.item_type = "mine";
        EventReporter.getInstance().onEventStubFlag(centralPointEvent, false);
    }

    public void setBaseCount(int count) {
        baseCount = count;
    }

    @Override
    public int getPageId() {
        return 6;
    }

    @Override
    public String logGetTabId() {
        return "600";
    }
    @Override
    public int logPageType() {
        return 3;
    }

    /**
     * Hides the grid and shows the failure layout, wiring its refresh button to onClick. The first
     * call inflates the stub; after that, calls only change visibility and look the button up in
     * the fragment's view.
     */
    public void showLoadFailed() {
        if (!isAdded() || recyclerView == null) return;
        recyclerView.setVisibility(View.GONE);
        if (!stubInflated) {
            loadFailedStub.inflate().findViewById(R.id.tv_refresh).setOnClickListener(this);
        } else {
            loadFailedStub.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tv_refresh).setOnClickListener(this);
        }
    }

    private void hideLoadFailed() {
        recyclerView.setVisibility(View.VISIBLE);
        loadFailedStub.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Reloads with the cached user's id rather than one set through updateUserId. With no
        // cached user, the failure view is hidden but nothing is requested.
        if (v.getId() == R.id.tv_refresh) {
            hideLoadFailed();

            AfUserInfo info = CacheManager.getInstance().getUserInfo();

            if (info != null) {
                this.userId = info.getUserId();
                refreshVideos();
            }
        }
    }
}
