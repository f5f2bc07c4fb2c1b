/*
 * Shows one discover category as a two-column staggered feed, fetching pages through a shared
 * DiscoverViewModel and recording which cards the user actually saw. Results arrive through
 * LiveData observers and EventBus events. applyCategoryData accepts results by category id, fills
 * the adapter and advances the page counter, while onCategoryError matches errors by category type
 * and shows a toast or a network error view. Loads start on first display, on load-more, when
 * connectivity returns, on matching retry beans and on background video requests. Seen cards
 * collect in exposedItems with start and end times and are reported in one batch when this tab's
 * popular item is disabled.
 */
package com.talriza.chat.discover.explore.hot;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.base.net.NetworkConnectionErrorView;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.discover.common.bean.AfCataGroyInfo;
import com.talriza.chat.discover.common.bean.Catagorydata;
import com.talriza.chat.discover.common.bean.PageState;
import com.talriza.chat.discover.explore.adapter.ExploreAdapter;
import com.talriza.chat.discover.viewmodel.CategoryArgs;
import com.talriza.chat.discover.viewmodel.DiscoverViewModel;
import com.lannetro.statistics.exposure.ExposureListener;
import com.lannetro.statistics.exposure.ExposureScrollListener;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;
import com.talriza.chat.request.CategoryHolder;
import com.talriza.chat.request.VideoRequest;
import com.talriza.chat.ui.activity.home.GridSpacingDecoration;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.talriza.chat.widget.afrecyclerview.LoadMoreFooterView;
import com.talriza.chat.widget.afrecyclerview.RefreshHeaderView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ExplorerHotFragment extends BaseFragment implements
        AfRecyclerView.LoadingListener {
    private ExploreAdapter adapter;
    private int categoryId;
    private String categoryType;
    /**
     * Next page number to request; set to the result's page plus one after each accepted result
     * and reset to 1 by reloadIfEmpty.
     */
    private int page = 1;
    /**
     * Copied from the result's hasNext. It gates load-more and background prefetch, and is set
     * back to true when connectivity returns while the list has items.
     */
    private boolean hasMore = true;
    private ImageView loadingView;
    private View noContentView;
    /**
     * Becomes true after the first accepted result. pvLog only triggers a load while it is false,
     * and once it is true a -99 error shows its toast again.
     */
    private Boolean loaded = false;
    NetworkConnectionErrorView errorView;
    /**
     * Set by the first -99 error. From then on loadData sends no request while the device is
     * offline.
     */
    private boolean errorToastShown;

    private AfRecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private ExposureScrollListener exposureHelper;
    /**
     * Cards seen since the last report, each carrying its own exposure timestamps;
     * reportExposedItems empties it.
     */
    private List<AfCataGroyInfo> exposedItems;
    private StatPage pvInfo;
    private DiscoverViewModel viewModel;
    // kept as fields so the same instances can be removed in onDestroy
    private Observer<Catagorydata> categoryDataObserver = this::applyCategoryData;
    private Observer<PageState> pageStateObserver = this::onCategoryError;
    private Observer<? super LoopRetryBean> loopRetryObserver = this::loopRetry;
    private View rootView;
    /**
     * This tab's index, compared with PopularItem.position to pick out events meant for this tab.
     */
    private int position;
    /**
     * checkAndLoad only runs exposure checks while this is true. It is set on view creation and
     * then follows PopularItem.enabled.
     */
    private boolean readyForExposure;

    public void setViewModel(DiscoverViewModel vmodel) {
        this.viewModel = vmodel;
    }

    /**
     * The bundle survives fragment recreation but the view model reference does not; a recreated
     * fragment gets a fragment-scoped instance from initViews instead.
     */
    public static ExplorerHotFragment newInstance(int cateGroyId, String cateGroyType, DiscoverViewModel vmodel,int position) {
        ExplorerHotFragment fragment = new ExplorerHotFragment();
        Bundle bundle = new Bundle();
        bundle.putString("catagroy_type", cateGroyType);
        bundle.putInt("catagroy_id", cateGroyId);
        bundle.putInt("catagroy_position",position);
        fragment.setArguments(bundle);
        fragment.setViewModel(vmodel);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Keys must match newInstance. Without arguments, categoryId stays 0 and categoryType
            // stays null.
            position=bundle.getInt("catagroy_position");
            categoryId = bundle.getInt("catagroy_id");
            categoryType = bundle.getString("catagroy_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.discover_fragment_explorer_hot, container, false);
        initViews(rootView);
        readyForExposure = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    protected void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Swallows and logs IndexOutOfBoundsException thrown during layout instead of letting it
        // crash the view.
        layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // When scrolling settles with position 0 fully visible in any span, spans are
                // reassigned and all items rebound, so the top of the staggered grid is laid out
                // afresh.
                int[] firstVisiblePositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && firstVisiblePositions != null) {
                    for (int pos : firstVisiblePositions) {
                        if (pos == 0) {
                            layoutManager.invalidateSpanAssignments();
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(), 6));
        // Only load-more is active; onRefresh just ends the refresh state.
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setDeviation(4);
        adapter = new ExploreAdapter(rootView.getContext());
        recyclerView.setAdapter(adapter);
        loadingView = rootView.findViewById(R.id.list_loading);
        noContentView = rootView.findViewById(R.id.layout_no_content);
        // Fallback when no shared view model was injected, giving a view model scoped to this
        // fragment.
        if(viewModel == null){
            viewModel = ViewModelProviders.of(this).get(DiscoverViewModel.class);
        }
        // Forever-observers are not bound to the view lifecycle, so they stay active across view
        // recreation until onDestroy removes them.
        viewModel.getCategoryData().observeForever(categoryDataObserver);
        viewModel.getPageState().observeForever(pageStateObserver);
        // Unlike the others, this one is bound to the view lifecycle and stops with the view.
        viewModel.getPopularResult().observe(getViewLifecycleOwner(),popularItem -> {
            onPopularChanged(popularItem);
        });
        viewModel.loopRetryLiveData().observeForever(loopRetryObserver);
        initExposure();
    }




    /**
     * Several tabs share the same retry LiveData. Only type-91 beans whose CategoryArgs carry this
     * fragment's categoryId go on to the base handling; a bean for category 7 reaching the tab for
     * category 3 is dropped.
     */
    @Override
    public void loopRetry(LoopRetryBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.getType() == 91) {
            Serializable any = bean.getAny();
            if (any instanceof CategoryArgs) {
                CategoryArgs args = (CategoryArgs) any;
                if (args.getCategoryId() == categoryId){
                    super.loopRetry(bean);
                }
            }
        }
    }
    @Override
    public void onRefreshData(LoopRetryBean loopRetryBean) {
        if (loopRetryBean != null && loopRetryBean.getRetry() && viewModel!=null) {
            if (loopRetryBean.getType() == 91) {
                Serializable any = loopRetryBean.getAny();
                if (any instanceof CategoryArgs) {
                    CategoryArgs args = (CategoryArgs) any;
                    if (args.getCategoryId() == categoryId){
                        viewModel.onPageEvent(args.getPage(),args.getCategoryId(),args.getCategoryType(),false);
                    }
                }
            }
        }
    }

    private void initExposure() {
        // Only the batch callback is used; per-item exposure callbacks do nothing.
        exposureHelper = new ExposureScrollListener(0.6f, new ExposureListener() {
            @Override
            public void onBatchExposure(List<Integer> exposureList, List<View> vs) {
                reportExposure(exposureList, vs);
            }

            @Override
            public void exposure(int pos, View view) {
            }
        }, true, false);
        recyclerView.addOnScrollListener(exposureHelper);
    }

    /**
     * Builds the list of visible cards, skipping header and footer views. A card counts only when
     * the view's tag is the very same object as the adapter item at that position, so a recycled
     * view still holding an old item is not credited. Views are read by the same index as
     * exposureList, so both lists must be the same length.
     */
    private void reportExposure(List<Integer> exposureList, List<View> views) {
        if (adapter == null || exposureList == null || views == null) {
            return;
        }
        int size = exposureList.size();
        List<AfCataGroyInfo> visibleInfos = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View view = views.get(i);
            int pos = exposureList.get(i);
            if ((view instanceof RefreshHeaderView) || (view instanceof LoadMoreFooterView)) {
                continue;
            }
            AfCataGroyInfo info = adapter.getItem(pos);
            if (info != null) {
                Object tag = view.getTag();
                if (tag instanceof AfCataGroyInfo) {
                    if (tag == info && !visibleInfos.contains(info)) {
                        visibleInfos.add(info);
                    }
                }
            }
        }
        // update exposureTime
        if (exposedItems == null) {
            exposedItems = new ArrayList<>();
        }
        // Cards already tracked and still visible restart their timing. Cards that have left view
        // get an end time stamped once, only while their end time is still 0.
        for (AfCataGroyInfo info : exposedItems) {
            if (visibleInfos.contains(info)) {
                info.exposureStartTime = System.currentTimeMillis();
                info.exposureEndTime = 0;
            } else if (info.exposureEndTime == 0) {
                info.exposureEndTime = System.currentTimeMillis();
            }
        }
        // record new exposure items
        for (AfCataGroyInfo info : visibleInfos) {
            info.exposureStartTime = System.currentTimeMillis();
            info.exposureEndTime = 0;
            if (!exposedItems.contains(info)) {
                exposedItems.add(info);
            }
        }
    }

    @Override
    protected void pvLog() {
        super.pvLog();
        if(isShowing() && !loaded ){
            reloadIfEmpty();
        }
    }

    /**
     * Closes any open exposure, then picks the cover type. bitmapShowTime values of 1000 or below
     * are treated as not shown. Otherwise the card counts as showing its cover when exposure
     * started or ended after the image appeared; with bitmapShowTime 5000, start 4000 and end
     * 6000, the end is later, so the report says cover.jpg.
     */
    private void reportExposedItems() {
        if (exposedItems != null && exposedItems.size() > 0) {
            for (AfCataGroyInfo info : exposedItems) {
                if (info.exposureEndTime == 0) {
                    info.exposureEndTime = System.currentTimeMillis();
                }
                boolean cover = false;
                if (info.bitmapShowTime > 1000) {
                    if (info.exposureEndTime > info.bitmapShowTime || info.exposureStartTime > info.bitmapShowTime) {
                        cover = true;
                    }
                }
                String coverType = cover ? "cover.jpg" : "default.jpg";
                String typeCate = categoryType;
                String type = "0";
                String videoId = null;
                String activityId = null;
                String duetId = null;
                String musicId = null;
                // Maps the card type to the reported type string and its one id: 1 activity, 2
                // music, 3 duet, and 4 video reported as "0". Unknown types are reported as "-1"
                // with every id that is present.
                switch (info.type) {
                    case 1:
                        type = "1";
                        activityId=(info.activity_info != null ? info.activity_info.invest_id : null);
                        break;
                    case 2:
                        type = "2";
                        musicId=(info.music_info != null ? info.music_info.music_id : null);
                        break;
                    case 3:
                        type = "3";
                        duetId=(info.duet_info != null ? info.duet_info.duetVideoid : null);
                        break;
                    case 4:
                        type = "0";
                        videoId=(info.video_info != null ? info.video_info.vid : null);
                        break;
                    default:
                        type = "-1";
                        activityId=(info.activity_info != null ? info.activity_info.invest_id : null);
                        musicId=(info.music_info != null ? info.music_info.music_id : null);
                        duetId=(info.duet_info != null ? info.duet_info.duetVideoid : null);
                        videoId=(info.video_info != null ? info.video_info.vid : null);

                        break;
                }
                EventReporter.reportEventFull(100159, coverType, typeCate, type, false, videoId, activityId, duetId, musicId, getPvInfo());
            }
            // Emptied after reporting so each exposure is sent once.
            exposedItems.clear();
        }
    }

    private StatPage getPvInfo() {
        // Built lazily on first use and reused for every report.
        if(pvInfo == null){
            pvInfo = new StatPage() {
                @Override
                public String getClsName() {
                    return "SearchFragment";
                }

                @Override
                public int getPageId() {
                    return 0x1d;
                }

                @Override
                public boolean pvEnable() {
                    return true;
                }
            };
        }
        return pvInfo;
    }

    /**
     * Resets the list and rebinds the adapter before showing the spinner, and hides any error
     * view. The image's drawable must be an AnimationDrawable for the cast.
     */
    private synchronized void showLoading() {
        if (recyclerView != null) {
            if (adapter != null) {
                recyclerView.reset();
                adapter.notifyDataSetChanged();
            }
        }
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        animationDrawable.start();
        if (errorView != null) {
            if (errorView.getVisibility() != View.GONE) {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    private synchronized void hideLoading() {
        if (loadingView == null) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        animationDrawable.stop();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the list already has items, or when offline after the -99 toast was shown,
     * so repeated offline attempts do not restart the spinner. Requests the current page.
     */
    public void loadData() {
        if (adapter != null && adapter.getItemCount() > 0) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(getActivity()) && errorToastShown) {
            return;
        }
        showLoading();
        viewModel.onPageEvent(page,categoryId,categoryType,false);
    }
    /**
     * Reacts only to this tab's position. Disabling flushes the recorded exposures, and enabling
     * starts polling for visible cards.
     */
    private void onPopularChanged(PopularItem popularItem){
        if(popularItem != null && popularItem.position == position){
            pvLog();
            readyForExposure = popularItem.enabled;
            if(!readyForExposure){
                reportExposedItems();
            }else{
                loadDelayed(100);
            }
        }
    }


    /**
     * Schedules one check 50 ms later; count is the number of tries left, so 100 allows about 5
     * seconds of polling.
     */
    private void loadDelayed(int count) {
        if (count <= 0) {
            return;
        }

        if (recyclerView != null && exposureHelper != null) {
            recyclerView.postDelayed(() -> checkAndLoad(count), 50);
        }
    }

    /**
     * Stops when the list is hidden or exposure is off. If no card has been recorded after the
     * check, another try is queued with one fewer left, so polling ends once anything is recorded
     * or the tries run out.
     */
    private void checkAndLoad(int count) {
        if (recyclerView == null || exposureHelper == null) {
            return;
        }
        if(recyclerView.getVisibility() != View.VISIBLE){
            return;
        }
        if(!readyForExposure){
            return;
        }
        exposureHelper.checkExposure(recyclerView);
        if (exposedItems == null || exposedItems.isEmpty()) {
            loadDelayed(count - 1);
        }
    }
    /**
     * An id of -1 on the first page after loading only hides the spinner. A matching id is applied
     * and advances the page; a result with page 2 makes the next request page 3. Results for other
     * ids are ignored.
     */
    private void applyCategoryData(Catagorydata data){
        if (data.catagoryid == -1 && page == 1 && loaded) {
            hideLoading();
        } else if (data.catagoryid == categoryId) {
            page = data._page + 1;
            hideLoading();
            if (recyclerView != null && adapter != null) {
                hasMore = data.hasNext;
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                adapter.setData(data.CatagoryDataList, data.catagorytype);
                loadDelayed(100);
                // For background results with a non-empty list, the whole list is posted as a
                // VideoRequest on the EventBus for other subscribers.
                if (adapter.getItems() != null && adapter.getItems().size() > 0 && data.isBackground) {
                    VideoRequest bgexe = new VideoRequest("catagroy_video_source", adapter.getItems(), data.hasNext, data.catagorytype, true);
                    EventBus.getDefault().post(bgexe);
                }
                // The empty state shows only when the first page comes back with no items; an
                // empty later page keeps the existing list.
                if (adapter.getItemCount() < 1 && data._page == 1) {
                    TextView tis = rootView.findViewById(R.id.no_content_tis1);
                    tis.setText(R.string.no_content);
                    noContentView.setVisibility(View.VISIBLE);
                } else {
                    noContentView.setVisibility(View.GONE);
                }
                loaded = true;
                onLoadSuccess();
            }
        }
    }

    private void onLoadSuccess(){
        unregisterNetworkStatus();
        hideNetworkError();
    }

    private void hideNetworkError(){
        if(errorView!=null){
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * With items already shown, a toast is enough. Otherwise it listens for network changes and
     * inflates the error stub the first time, wiring its retry action to onConnectivityAvailable.
     */
    private void showNetworkError(){
        if (adapter != null && adapter.getItemCount() > 0) {
            showToast(R.string.base_network_unavailable);
            return;
        }
        registerNetworkStatus();
        if (errorView == null) {
            ViewStub stub = rootView.findViewById(R.id.fragment_network_error_stub);
            stub.inflate();
            errorView = rootView.findViewById(R.id.fragment_search_network_error1);
            errorView.setLoadingListener(() -> onConnectivityAvailable());
        }
        errorView.setEmptyViewEnable(true);
        errorView.setViewStyle(129);
        errorView.setVisibility(View.VISIBLE);
    }
    void handleCategoryData(Catagorydata data) {
        applyCategoryData(data);
    }

    @Override
    public String getClsName() {
        return "ExplorerHotFragment";
    }
    /**
     * Errors are matched by category type carried in detail, not by id. For -99 the toast shows
     * once until data has loaded, then every time; other codes show the server message.
     */
    private void onCategoryError(PageState errData){
        if (TextUtils.isEmpty(errData.detail) || !errData.detail.equals(categoryType)) {
            return;
        }
        if (errData != null) {
            if (recyclerView != null) {
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
            loadingView.setVisibility(View.INVISIBLE);
            if(errData.code == -99) {
                if (!errorToastShown || loaded) {
                    errorToastShown = true;
                    showToast(R.string.base_network_unavailable);
                }
            }else{
                showToast(errData.message);
            }
            hideLoading();
            showNetworkError();
        }
    }

    @Override
    protected boolean needPvLog() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads from page 1 only when no spinner is visible and the list is empty.
     */
    private void reloadIfEmpty() {
        if(loadingView!=null && loadingView.getVisibility() != View.VISIBLE){
            if(adapter != null && adapter.getItemCount()==0){
                page = 1;
                loadData();
            }
        }
    }

    private boolean isEmpty() {
        return adapter == null || adapter.isEmpty();
    }

    /**
     * Delivered on the main thread by EventBus. A matching source request prefetches the next page
     * in background mode while more pages exist and the network is up; a type-5 request refreshes
     * video details in the adapter.
     */
    public void onEventMainThread(VideoRequest videoRequest) {
        if (videoRequest == null) {
            return;
        }
        if (videoRequest.matchesLabel("catagroy_video_source", categoryType)) {
            if (hasMore && NetworkUtils.isNetworkAvailable(VshowApplication.getAppContext())) {
                viewModel.onPageEvent(page,categoryId,categoryType,true);
            }
        } else if (videoRequest.isRequestType5("", "")) {
            adapter.updateVideos(videoRequest.getVideoInfo());
        }
    }

    /**
     * Category results posted on the bus take the same path as LiveData results, matched here by
     * category type.
     */
    public void onEventMainThread(CategoryHolder holder) {
        if (holder == null) {
            return;
        }
        if (holder.category == null) {
            return;
        }
        if (holder.category.catagorytype.equals(categoryType)) {
            handleCategoryData(holder.category);
        }
    }

    @Override
    public void onConnectivityAvailable() {
        if(isEmpty() && isShowing()){
            runOnUiThread(()-> reloadIfEmpty());
        }else{
            hasMore = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRefresh() {
        recyclerView.refreshComplete();
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            if (adapter != null && adapter.getItemCount() < 1) {
                recyclerView.loadMoreComplete();
                return;
            }
            recyclerView.setPadding(0, 0, 0, DeviceUtils.dipToPx(this.getContext(), 48));
            if(viewModel==null){
                viewModel = ViewModelProviders.of(this).get(DiscoverViewModel.class);
            }
            viewModel.onPageEvent(page,categoryId,categoryType,false);
        } else {
            if (NetworkUtils.isNetworkAvailable(VshowApplication.getAppContext())) {
                recyclerView.setNoMore(true);
            } else {
                showToast(R.string.base_network_unavailable);
            }
            recyclerView.loadMoreComplete();
            recyclerView.setPadding(0, 0, 0, DeviceUtils.dipToPx(this.getContext(), 48));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.getCategoryData().removeObserver(categoryDataObserver);
        viewModel.getPageState().removeObserver(pageStateObserver);
        viewModel.loopRetryLiveData().removeObserver(loopRetryObserver);
        unregisterNetworkStatus();
    }

}
