/*
 * Shows one user's liked videos in a three-column grid inside a dialog fragment, fetching them
 * page by page through PersonLikePresenter, which answers through showLikeResult or showError. The
 * cursor in page is shared by setUserId, onLoadMore, the event bus handler, visibility and retry
 * paths: each passes it to loadVideos, and only showLikeResult moves it forward from the returned
 * items. Bus registration in onCreate and onDestroy lets VideoRequest events from elsewhere pull
 * the next page or scroll the grid. A report on whether the list reached the index given to
 * setCurrentIndex is sent at most once per kind until resetState. When offline, a stub-inflated
 * failure view replaces the grid, and its refresh button reloads for the cached user.
 */
package com.talriza.chat.me.person.like;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.beans.UserProfileResponse;
import com.talriza.chat.base.fragment.BaseActivity2;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.fragment.LoadingCallbacks;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.request.VideoRequest;
import com.talriza.chat.me.person.like.protocol.PersonLikeView;
import com.talriza.chat.me.person.like.protocol.impl.PersonLikePresenter;
import com.talriza.chat.profile.video.PersonVideoAdapter;
import com.talriza.chat.stats.StatsState;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.GridSpacingItemDecoration;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonLikeFragment extends BasePresenterDialogFragment implements View.OnClickListener, PersonLikeView, AfRecyclerView.LoadingListener {
    private AfRecyclerView recyclerView;
    private PersonVideoAdapter adapter;
    private String userId;
    /**
     * Cursor for the next request, where 0 means the first page; it is set from
     * CommonUtils.getNextPage of the last non-empty batch.
     */
    private long page = 0;
    private ViewStub loadFailedStub;
    /**
     * A ViewStub can be inflated only once, so showLoadFailed uses this flag to choose between
     * inflating it and showing it again.
     */
    private boolean loadFailedInflated;
    /**
     * A value of -1 turns reporting in reportOnce off until setCurrentIndex gives it an index of 0
     * or more.
     */
    private int currentIndex = -1;
    /**
     * Bit 1 marks that the report for reaching the index was sent, and bit 0x10 marks that the
     * report for running out of items was sent.
     */
    private int reportFlags = 0;

    @Override
    protected BasePresenter createPresenter() {
        return createLikePresenter();
    }

    @Override
    public String getClsName() {
        return "PersonLikeFragment";
    }

    @Override
    public int getPageId() {
        return 6;
    }

    @Override
    public int logPageType() {
        return 3;
    }

    @Override
    public String logGetTabId() {
        return "601";
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        // Takes the log model from the host activity when it is a BaseActivity2 or a
        // BaseSupportActivity, and otherwise from this fragment itself.
        LogInfoModel logInfoModel;
        if (getActivity() instanceof BaseActivity2){
            logInfoModel = ((BaseActivity2)getActivity()).getLogInfoModel();
        }else if (getActivity() instanceof BaseSupportActivity){
            logInfoModel = ((BaseSupportActivity)getActivity()).getLogInfoModel();
        }else {
            logInfoModel = getLogInfoModel();
        }
        HashMap<String, String> infoModel = new HashMap<>();
        if (!TextUtils.isEmpty(logInfoModel.getSourceId())){
            infoModel.put("source_app",logInfoModel.getSourceId());
        }
        if (!TextUtils.isEmpty(logInfoModel.getPageName())){
            infoModel.put("source_url",logInfoModel.getPageName());
        }
        if (!TextUtils.isEmpty(logInfoModel.getExtra())){
            infoModel.put("source_message_id",logInfoModel.getExtra());
        }
        // Only non-empty values are put in the map, so null is returned when none of the three is
        // set.
        if (infoModel.size() > 0) {
            return infoModel;
        }
        return null;
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    protected PersonLikePresenter createLikePresenter() {
        return new PersonLikePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onEventMainThread receive VideoRequest events; the call in
        // onDestroy ends this.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_myvideo, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    /**
     * A matching request means the list was scrolled near its end elsewhere. The next page is
     * fetched from the current cursor and the result is appended to the list.
     */
    public void onEventMainThread(VideoRequest request) {
        if (request != null) {
            if (request.matchesSourceAndUser("PersonLike", userId)) {
                Log.i("PersonLikeFragment", "handle event:" + request);
                // A page is fetched only while online and only while the adapter still expects
                // more items.
                if (CommonUtils.isNetworkAvailable(getActivity())
                        && adapter.hasMoreVideos()) {
                    loadVideos(page, userId, false);
                    Log.i("PersonLikeFragment", "get next videos page " + page);
                }
            } else if (request.matchesType3("PersonLike")) {
                Log.i("PersonLikeFragment", "UPDATE CURRENT INDEX." + request.getIndex());
                // A type-3 request for this source only moves the grid to the given index and
                // loads nothing.
                recyclerView.scrollToPosition(request.getIndex());
            } else {
                Log.i("PersonLikeFragment", "ignore event:" + request + ". While my userId " + userId + ", source  PersonLike");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("PersonLikeFragment", "setUserVisibleHint " + isVisibleToUser);
    }

    public void setUserId(String userId) {
        // Null or an unchanged id is ignored, so setting the same user twice does not restart
        // loading.
        if (userId == null|| TextUtils.equals(this.userId, userId)) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.setLoadMoreEnabled(true);
        }
        canLoad = false;

        // The first load happens only while the cursor is still 0 and the adapter is missing,
        // empty or still expecting more. It uses the new id from the parameter, because
        // this.userId is assigned after it. If a previous user left page above 0, nothing is
        // loaded here.
        if (presenter != null && !TextUtils.isEmpty(userId) && page == 0 &&
                (adapter == null || adapter.hasMoreVideos() || adapter.getItemCount() == 0)) {
            if (recyclerView != null) {
                recyclerView.setLoadingViewEnable(CommonUtils.isNetworkAvailable(getContext()));
                recyclerView.hideNoMore();
                recyclerView.setEmptyViewEnabled(false);
            }
            if (adapter != null) {
                adapter.clearAllVideos();
            }
            loadVideos(page, userId, false);
        }
        this.userId = userId;
        if (adapter != null) {
            adapter.setUserId(userId);
            // An empty id returns the cursor to 0 and empties the grid.
            if (TextUtils.isEmpty(userId)) {
                page = 0;
                adapter.setVideos(new ArrayList<ProfileInfo>());
            }
        } else if (TextUtils.isEmpty(userId)) {
            page = 0;
        }
    }

    public void reset() {
        // With no views yet, nothing is reset, and the cursor stays where it was.
        if (recyclerView != null && adapter != null) {
            page = 0;
            recyclerView.setEmptyViewEnabled(false);
            adapter.clearAllVideos();
        }
    }

    public void stopLoadMore(boolean hasMore) {
        if (recyclerView != null) {
            // Passing false shows the no-more footer. Either way, load-more is turned off.
            recyclerView.setNoMore(!hasMore);
            recyclerView.setLoadMoreEnabled(false);
        }
    }

    public void retryLoad() {
        // Offline, the cursor is kept and the failure view is shown instead of a request.
        if (!CommonUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.base_network_unavailable);
            showLoadFailed();
            return;
        }
        // A retry always starts again from the first page and clears the list before loading.
        page = 0;
        if (presenter != null && userId != null) {
            recyclerView.setLoadMoreEnabled(true);
            resetList();
            loadVideos(page, userId, false);
        }
    }

    private void setupViews() {
        // The source tag "PersonLike" is the same one that onEventMainThread matches on incoming
        // requests.
        adapter = new PersonVideoAdapter(getActivity(), "PersonLike",lifecycleHelper);
        adapter.setHasStableIds(true);
        recyclerView.setDeviation(2);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        // Posted so the list has been laid out and has a screen position before the empty view is
        // sized.
        recyclerView.post(this::updateEmptyLayout);
        recyclerView.setLoadingViewEnable(CommonUtils.isNetworkAvailable(getContext()));
        recyclerView.setEmptyViewEnabled(false);

        // Starting offline goes through showError with type 14. Code -99 is not 110005, so this
        // only ends the loading state and may show the empty view.
        if (!CommonUtils.isNetworkAvailable(getContext())) {
            showError(-99, "", 14);
        }
    }

    private void updateEmptyLayout() {
        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        // The empty area is the height left below the list's top minus 50, and another 100 comes
        // off when the list is shorter than 2.5 times that. For example, 1050 left gives 1000, and
        // a list measured at 2000 is under 2500, so the target is 900.
        int emptyHeight = CommonUtils.getRemainingHeight(getContext(), location[1]) - 50;
        int targetHeight = ((double) recyclerView.getMeasuredHeight()) < (emptyHeight * 2.5)
                ? emptyHeight - 100 : emptyHeight;
        recyclerView.setEmptyViewOffset(CommonUtils.dpToPx(getContext(), 131.0F));
        recyclerView.setEmptyLayout(R.layout.item_empty_video, 4, targetHeight);
        adapter.notifyDataSetChanged();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.myvideo_recycler_view);
        // The three spans match the span count given to the 1dp spacing decoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(DeviceUtils.dipToPx(getContext(), 1), 3));
        recyclerView.setLayoutManager(gridLayoutManager);
        if (recyclerView.getItemAnimator() != null
                && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {// 去掉动态刷新的动画消失
            recyclerView.getItemAnimator().setAddDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setMoveDuration(0);
            recyclerView.getItemAnimator().setChangeDuration(0);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        loadFailedStub = view.findViewById(R.id.view_stub_load_failed);
        // The stub reports its own inflation, so the flag stays correct however the stub gets
        // inflated.
        loadFailedStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                loadFailedInflated = true;
            }
        });
    }

    public int getVideoCount() {
        // Returns -1 without an adapter, which can never exceed a currentIndex of 0 or more in
        // reportOnce.
        return (adapter != null) ? adapter.getItemCount() : -1;
    }

    @Override
    public void onRefresh() {
        // Online, the list is cleared and reloaded from page 0. Offline, only the refresh
        // indicator is stopped.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            recyclerView.loadMoreComplete();
            page = 0;
            resetList();
            loadVideos(page, userId, false);
        } else {
            recyclerView.refreshComplete();
            showToast(R.string.base_network_unavailable);
        }

    }

    private void resetList() {
        if (recyclerView != null) {
            recyclerView.reset();
            recyclerView.hideNoMore();
        }
        if (adapter != null) {
            adapter.clearAllVideos();
        }
    }

    @Override
    public void onLoadMore() {
        // When nothing more is expected, the footer is completed at once so it does not keep
        // spinning.
        if (adapter.hasMoreVideos()) {
            loadVideos(page, userId, false);
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void showError(int code, String msg, int i) {
        dismissLoadingDialog();
        // Code 110005 ends paging: load-more is turned off and the adapter stops expecting more
        // items.
        if (code == 110005) {
            disableLoadMore((LoadingCallbacks) recyclerView);
            adapter.setHasMoreVideos(false);
        }
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
        // The empty view appears only when the failure leaves the grid with no items.
        if (adapter != null && adapter.isEmpty()) {
            recyclerView.setEmptyViewEnabled(true);
        }
    }

    @Override
    public void onRefreshData(LoopRetryBean bean){
        super.onRefreshData(bean);
        // Only retry beans of type 14 reload, and they do so from the current cursor.
        if ( bean != null && bean.getRetry() && 14 == bean.getType()) {
            loadVideos(page, userId, false);
        }
    }

    @Override
    public void showLikeResult(UserProfileResponse userProfileResponse, StatsState state) {
        if (adapter == null || recyclerView == null) {
            return;
        }
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        // The finished request is cancelled before its data is applied.
        cancelRequest();
        if (userProfileResponse != null
                && userProfileResponse.getData() != null) {
            /**是否分屏切换过来*/
            boolean paused = state != null && state.paused;
            List<ProfileInfo> profileInfoList = userProfileResponse.getData();
            // When not paused, items whose ids are already in the adapter are dropped so an
            // appended page adds no duplicates. A paused result is kept whole and replaces the
            // list.
            List<ProfileInfo> filterDatas = (!paused) ? CommonUtils.filterExisting(
                    adapter.getCreationIdMap(), profileInfoList) : profileInfoList;
            if (!filterDatas.isEmpty()) {// 加载到数据
                recyclerView.setEmptyViewEnabled(false);
                // The cursor moves only when something new arrived, so a batch that is filtered
                // away completely leaves page unchanged.
                page = CommonUtils.getNextPage(filterDatas);
                if (paused) {
                    adapter.replaceVideos(filterDatas);
                } else {
                    adapter.addVideos(filterDatas);
                }
            } else {
                // With nothing new and nothing shown, the empty view is turned on and the empty
                // batch is still passed to the adapter.
                if (adapter.isEmpty()) {
                    recyclerView.setEmptyViewEnabled(true);
                    if (paused) {
                        adapter.replaceVideos(filterDatas);
                    } else {
                        adapter.addVideos(filterDatas);
                    }
                } else {// 已经有历史数据在了
                    if (filterDatas.isEmpty() && paused) {
                        adapter.replaceVideos(filterDatas);
                        if (adapter.isEmpty()) {// 没有数据，显示空view
                            recyclerView.setEmptyViewEnabled(true);
                        }
                    } else if (state != null && !state.paused) {
                        disableLoadMore((LoadingCallbacks) recyclerView);
                    }
                }
            }
            // 用于过滤的数据，可能全部被过滤了
            if (profileInfoList == null || profileInfoList.isEmpty()
                    || state != null && userProfileResponse.isHasNext()) {
                reportOnce(-110005, "none");
            } else {
                reportOnce(0, "ok");
            }

            // The server's hasNext flag decides whether the adapter keeps asking for more. Without
            // it, the no-more footer is shown.
            if (userProfileResponse.isHasNext()) {
                adapter.setHasMoreVideos(true);
            } else {
                stopLoadMore(false);
                adapter.setHasMoreVideos(false);
            }
        } else {
            // A null response or null data only shows a toast, plus the empty view when the grid
            // has no items.
            showToast(R.string.no_more_data);
            if (adapter.isEmpty()) {// 没有数据，显示空view
                recyclerView.setEmptyViewEnabled(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Offline with an empty list, the failure view is shown on every resume.
        if (!NetworkUtils.isConnected(getContext())) {
            // 网络未连接时，If List is Empty, Then ShowLoadFailedView。
            if (adapter != null && adapter.getVideos().size() == 0) {
                showLoadFailed();
            }
        }
    }

    @Override
    public void onVisible() {
        // Becoming visible loads only when the grid is still empty, and it loads from the current
        // cursor.
        if (adapter != null && adapter.isEmpty() && presenter != null && userId != null) {
            loadVideos(page, userId, false);
        }
    }

    @Override
    public void onInvisible() {

    }

    /**
     * An empty id sends no request. Every caller here passes false for isSplitted, and StatsState
     * also receives whether this is the first page.
     */
    private void loadVideos(long page, String userId, boolean isSplitted) {
        if (!TextUtils.isEmpty(userId)) {
            ((PersonLikePresenter) presenter).like(page, userId, new StatsState(isSplitted, page == 0));
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        // Clearing both values turns reporting off and lets each kind of report be sent again
        // after a new index is set.
        currentIndex = -1;
        reportFlags = 0;
    }

    //200011
    private void reportOnce(int errorCode, String error) {
        // Example with currentIndex 10: a total of 12 sends one report and sets bit 1, and later
        // calls skip it. With -110005, a total of 5 reports once under bit 0x10, while a total of
        // exactly 10 sends nothing. Any other non-zero code with too few items reports on every
        // call, and code 0 then sends nothing.
        if (currentIndex < 0) {
            return;
        }
        int total = getVideoCount();
        if (total > currentIndex) {
            if ((reportFlags & 1) == 0) {
                reportFlags |= 1;
                reportEvent(errorCode, error, total);
            }
        } else if (errorCode == -110005
                || errorCode == 110005) {
            if (total != currentIndex && (reportFlags & 0x10) == 0) {
                reportFlags |= 0x10;
                reportEvent(errorCode, error, total);
            }
        } else if (errorCode != 0) {
            reportEvent(errorCode, error, total);
        }
    }

    private void reportEvent(long counter, String error, int total) {
        // Event 200011 carries the watched index in buffer_time, the item count in buffer_count
        // and the error code in counter.
        Event1Min item = EventReporter.getInstance()
                .createEvent(200011);
        item.buffer_time = (long) currentIndex;
        item.buffer_count = total;
        item.activity_id = userId;
        item.counter = counter;
        item.extra_1 = error;
        item.item_type = "like";
        EventReporter.getInstance().onEventStubFlag(item, false);
    }

    public void setCurrentIndex(int currentIndex) {
        // Any value of 0 or more turns on the reporting in reportOnce.
        this.currentIndex = currentIndex;
    }

    public void showLoadFailed() {
        // Does nothing when not attached, since the views and getView may not be there.
        if (!isAdded()) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        // The first call inflates the stub and wires its refresh button. Later calls show the view
        // already inflated and look the button up through getView, because after inflation the
        // stub is no longer in the layout and its visibility calls apply to the inflated view.
        if (!loadFailedInflated) {
            loadFailedStub.inflate().findViewById(R.id.tv_refresh).setOnClickListener(this);
        } else {
            loadFailedStub.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tv_refresh).setOnClickListener(this);
        }
    }

    private void hideLoadFailed() {
        recyclerView.setVisibility(View.VISIBLE);
        // After inflation, this hides the inflated failure view rather than the stub.
        loadFailedStub.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_refresh) { // 重新reload数据
            // The grid is shown again before the user check, so with no cached user the grid comes
            // back without a reload.
            hideLoadFailed();
            AfUserInfo info = CacheManager.getInstance().getUserInfo();
            if (info != null) {
                // The reload uses the logged-in user from the cache, which replaces any id set
                // earlier.
                userId = info.getUserId();
                retryLoad();
            }
        }
    }
}
