/*
 * Shows a horizontal strip of category tabs above a paged list or two-column grid of items, and
 * reports page views and item impressions to the statistics SDK. onViewCreated binds the views,
 * observes MvHomeViewModel and requests tabs. Tab results pass through updateTabs to selectTab,
 * which asks for page 1 of the chosen category; list responses land in updateItems, which appends
 * pages while the response reports more. pageIndex, tabCategoryId and selectedTabIndex are the
 * shared paging and selection state. Impressions are reported once per id, and a main-thread
 * Handler keeps checking for them until the first one is recorded.
 */
package com.lannetro.create.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.status.R;
import com.lannetro.create.home.adapter.GridSpacingDecoration;
import com.lannetro.create.home.adapter.HomeTabAdapter;
import com.lannetro.create.home.adapter.MvListAdapter;
import com.lannetro.create.home.adapter.MvModelAdapter;
import com.lannetro.create.home.bean.MvModel;
import com.lannetro.create.home.bean.MvTab;
import com.lannetro.create.home.nav.MvNavigator;
import com.lannetro.net.BaseResponse;
import com.lannetro.statistics.open.PageTrackable;
import com.lannetro.statistics.open.PageTracker;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.statistics.exposure.ExposureListener;
import com.lannetro.statistics.exposure.ExposureScrollListener;
import com.talriza.chat.base.adapter.ItemClickAdapter;
import com.talriza.chat.base.fragment.AbstractStatPage;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.util.DeviceConfig;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.util.NoDoubleClickListener;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers the fragment under this ARouter path so it can be created by path rather than by
 * class.
 */
@Route(path = "/create/home_tab")
public final class CreateHomeFragment extends BaseFragment {
    private HomeTabAdapter tabAdapter;
    private RecyclerView tabRecyclerView;
    private AfRecyclerView itemRecyclerView;
    private ImageButton uploadButton;
    private MvHomeViewModel viewModel;
    /**
     * 0 means not read yet; getPageType fills it from DeviceConfig. Value 2 picks the grid layout,
     * and value 1 changes the position math in exposeItems.
     */
    private int pageType;
    /**
     * Next page to request. A value of 1 makes the next response replace the list; updateItems
     * raises it only when a response has more pages.
     */
    private int pageIndex = 1;
    /**
     * Category of the current tab. It is sent with every list request and feeds the impression
     * tab_id; it is 0 when no tabs exist.
     */
    private int tabCategoryId;
    /**
     * Tab position asked for by newIntent or by the last selectTab. updateTabs uses it once to
     * pick the tab and then sets it to -1.
     */
    private int selectedTabIndex;
    /**
     * Extras from the last newIntent. They are handed to the next opened item and then dropped, so
     * they apply to one opening only.
     */
    private Bundle intentBundle;
    private HashMap viewCache;
    /**
     * Item ids already reported since the last tab change or hide. It stays null until the first
     * report; an empty list keeps the exposure poll running.
     */
    private List<String> exposedMvIds;
    /**
     * Created by the first scheduleExposureCheck and set to null in onDestroy, so a later schedule
     * builds a new one.
     */
    private Handler pollHandler;
    /**
     * Becomes true after the first successful selectTab. Until then pvLog sends no tab page start
     * or end events.
     */
    private boolean tabSelected;
    /**
     * Position of the last selected tab; the tab config uses it to build the tab id for page
     * events.
     */
    private Integer lastSelectedTab;
    private ItemClickAdapter<? extends RecyclerView.ViewHolder, List<MvModel>, ItemClickAdapter.OnItemClickListener> itemAdapter;
    /**
     * Last known connectivity. Together with dataLoaded it decides whether a reconnect triggers a
     * reload.
     */
    private boolean networkAvailable = true;
    /**
     * True only while the list shown came from the default list LiveData; a regular list response
     * clears it.
     */
    private boolean dataLoaded;
    /**
     * Each Lazy builds its object on the first call of the matching getter below and returns that
     * same object afterwards.
     */
    private final Lazy logPageEvent$delegate = LazyKt.lazy((Function0) LogPageEventFactory.INSTANCE);
    private final Lazy logExposureHelper$delegate = LazyKt.lazy((Function0) new ExposureHelperFactory());
    private final Lazy logTabConfig$delegate = LazyKt.lazy((Function0) new LogTabConfigFactory());

    /**
     * Property references for the three lazy fields, in the same order that the getters index them
     * (0, 1, 2).
     */
    static final KProperty[] logDelegates = {
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CreateHomeFragment.class),
                    "logPageEvent",
                    "getLogPageEvent()Lcom/lannetro/statistics/open/LogPageEvent;")
            ),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CreateHomeFragment.class),
                    "logExposureHelper",
                    "getLogExposureHelper()Lcom/lannetro/statistics/util/exposure/ExposureHelper;")
            ),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CreateHomeFragment.class),
                    "logTabConfig",
                    "getLogTabConfig()Lcom/talriza/chat/base/ui/LogConfigImp;")
            )
    };

    /**
     * Empties viewCache when it exists; onDestroyView calls it.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public String getClsName() {
        return "CreateHomeFragment";
    }

    @Override
    public int getPageId() {
        // Page id 3 also becomes the previous_page_id lookup key and the tab id base (3 * 100 =
        // 300) in impression and tab events.
        return 3;
    }

    @Override
    public int logPageType() {
        return 0;
    }

    @Override
    protected boolean needPvLog() {
        return true;
    }

    /**
     * Removes the exposure scroll listener, forgets reported ids, stops the exposure poll and
     * stops the connectivity callbacks started in onDataLoaded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        itemRecyclerView.removeOnScrollListener((RecyclerView.OnScrollListener) getExposureHelper());
        if (exposedMvIds != null) {
            exposedMvIds.clear();
        }
        exposedMvIds = null;
        if (pollHandler != null) {
            pollHandler.removeMessages(10);
        }
        if (pollHandler != null) {
            // A null token removes every pending message and callback, including the what=10
            // exposure polls.
            pollHandler.removeCallbacksAndMessages(null);
        }
        pollHandler = null;
        unregisterNetworkStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_fragment_home, container, false);
        return view;
    }

    /**
     * The order matters. Views must be bound before the observers run, because updateTabs uses
     * tabAdapter and tabRecyclerView, and tabs are requested last so their result finds the
     * observers in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bindViews(view);
        this.initViewModel();
        this.requestFirstPage();
    }

    /**
     * Looks up the three views, sets up the tab strip and the item list for the current page type,
     * and wires paging, item taps, exposure scrolling and the upload button.
     */
    private final void bindViews(View view) {
        View found = view.findViewById(R.id.rv_create_tab);
        this.tabRecyclerView = (RecyclerView) found;
        found = view.findViewById(R.id.rv_create_item);
        this.itemRecyclerView = (AfRecyclerView) found;
        found = view.findViewById(R.id.btn_upload);
        this.uploadButton = (ImageButton) found;
        List<MvTab> tabs = new ArrayList<>();
        this.tabAdapter = new HomeTabAdapter(tabs);

        // Orientation 0 is horizontal, so the tabs scroll sideways.
        this.tabRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), 0, false));
        this.tabRecyclerView.setAdapter((RecyclerView.Adapter) this.tabAdapter);
        this.tabAdapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int position) {
                CreateHomeFragment.this.selectTab(position);
            }
        });
        // The tab strip stays hidden (GONE) until updateTabs receives a non-empty tab list.
        this.tabRecyclerView.setVisibility(View.GONE);

        // Page type 2 gets MvModelAdapter in a two-column grid with 4 dp and 3 dp spacing; any
        // other type gets MvListAdapter in a vertical list with 4 dp spacing.
        if (this.getPageType() == 2) {
            this.itemAdapter = (ItemClickAdapter) (new MvModelAdapter());
            this.itemRecyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 2, GridLayoutManager.VERTICAL, false));
            this.itemRecyclerView.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dipToPx(this.getContext(), 4), DeviceUtils.dipToPx(this.getContext(), 3)));
        } else {
            this.itemAdapter = (ItemClickAdapter) (new MvListAdapter());
            this.itemRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
            this.itemRecyclerView.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dipToPx(this.getContext(), 4)));
        }

        ItemClickAdapter<? extends RecyclerView.ViewHolder, List<MvModel>, ItemClickAdapter.OnItemClickListener> adapter = this.itemAdapter;
        if (adapter != null) {
            // If the new adapter has no data, getItems returns a fresh list that is handed to it
            // here. After that, getItems returns the adapter's own list, which updateItems clears
            // and fills.
            adapter.setData(this.getItems());
        }

        this.itemRecyclerView.setAdapter((RecyclerView.Adapter) this.itemAdapter);
        // Load-more starts off; updateItems turns it on only when a response reports a next page.
        this.itemRecyclerView.setLoadMoreEnabled(false);
        this.itemRecyclerView.setLoadingListener(new AfRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // updateItems has already advanced pageIndex, so this requests the following page
                // of the current category.
                CreateHomeFragment.this.viewModel.loadMvList(CreateHomeFragment.this.pageIndex, CreateHomeFragment.this.tabCategoryId);
            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh goes back to page 1 by reloading tabs; the list is then reloaded
                // through updateTabs and selectTab.
                CreateHomeFragment.this.reloadData();
            }
        });
        // Reports items as they scroll into view. onDestroy removes this listener.
        this.itemRecyclerView.addOnScrollListener((RecyclerView.OnScrollListener) this.getExposureHelper());
        ItemClickAdapter<? extends RecyclerView.ViewHolder, List<MvModel>, ItemClickAdapter.OnItemClickListener> clickAdapter = this.itemAdapter;
        if (clickAdapter != null) {
            clickAdapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
                // Time of the last accepted tap. It belongs to this one listener, so it is shared
                // by all rows.
                private long lastClickTime;

                @Override
                public void onItemClick(View view, int position) {
                    // ignore repeated taps within 1.5 seconds
                    if (System.currentTimeMillis() - this.lastClickTime < 1500L) {
                        return;
                    }

                    this.lastClickTime = System.currentTimeMillis();
                    // Positions past the data open nothing, but the reload check below still runs.
                    if (position < CreateHomeFragment.this.getItems().size()) {
                        MvDetailInfo bean = ((MvModel) CreateHomeFragment.this.getItems().get(position)).toMvDetail();
                        CharSequence uiZipUrl = (CharSequence) bean.uiZipUrl;
                        // The item opens when uiZipUrl is non-empty, or otherwise when resPath is
                        // non-empty. When both are empty, a network-unavailable toast is shown
                        // instead.
                        if (uiZipUrl == null || uiZipUrl.length() == 0) {
                            CharSequence resPath = (CharSequence) bean.getResPath();
                            if (resPath == null || resPath.length() == 0) {
                                CreateHomeFragment.this.showToast(R.string.base_network_unavailable);
                            } else {
                                MvNavigator.Companion.openMvMaker(bean, CreateHomeFragment.this.intentBundle);
                                // The extras are used by one opening and then cleared.
                                CreateHomeFragment.this.intentBundle = null;
                            }
                        } else {
                            MvNavigator.Companion.openMvMaker(bean, CreateHomeFragment.this.intentBundle);
                            CreateHomeFragment.this.intentBundle = null;
                        }
                    }

                    // A tap while the default list is shown and the network is up reloads the real
                    // data.
                    if (CreateHomeFragment.this.dataLoaded && NetworkUtils.isNetworkAvailable(CreateHomeFragment.this.getContext())) {
                        CreateHomeFragment.this.reloadData();
                        CreateHomeFragment.this.networkAvailable = true;
                    }
                }
            });
        }

        this.uploadButton.setOnClickListener(new NoDoubleClickListener(this.getLifecycle()) {
            @Override
            protected void onNoDoubleClick(View view) {
                // NoDoubleClickListener is tied to the fragment lifecycle; the button opens the
                // upload page by route.
                ARouter.getInstance().build("/main/upload").navigation();
            }
        });
    }

    /**
     * Reads the mode from DeviceConfig once. If that read returns 0, it is read again on every
     * call.
     */
    private final int getPageType() {
        if (this.pageType == 0) {
            this.pageType = DeviceConfig.instance.getSimoMode();
        }

        return this.pageType;
    }

    /**
     * Starts again at page 1 by requesting tabs. Their arrival runs updateTabs, which selects a
     * tab and requests its first page, and load-more stays off until that page reports more.
     */
    private final void reloadData() {
        this.pageIndex = 1;
        this.viewModel.loadTabs();
        this.itemRecyclerView.setLoadMoreEnabled(false);
    }

    /**
     * All three observers use the view lifecycle owner, so they stop when the view is destroyed.
     */
    private final void initViewModel() {
        this.viewModel = new ViewModelProvider(this).get(MvHomeViewModel.class);

        LiveData<List<MvTab>> tabsLiveData = this.viewModel.getTabsLiveData();
        final LifecycleOwner owner = this.getViewLifecycleOwner();
        tabsLiveData.observe(owner, (Observer) (new Observer() {
            @Override
            public void onChanged(Object t) {
                this.handleTabs((List) t);
            }

            public final void handleTabs(List<MvTab> list) {
                CreateHomeFragment.this.updateTabs(list);
            }
        }));

        this.viewModel.getMvListLiveData().observe(owner, (Observer) (new Observer() {
            @Override
            public void onChanged(Object t) {
                this.dispatchData((BaseResponse) t);
            }

            public final void dispatchData(BaseResponse<List<MvModel>> response) {
                // A regular list response replaces the default data. dataLoaded is cleared and
                // connectivity watching stops before the items are shown.
                CreateHomeFragment.this.dataLoaded = false;
                CreateHomeFragment.this.unregisterNetworkStatus();
                CreateHomeFragment.this.updateItems(response);
            }
        }));

        this.viewModel.getDefaultMvListLiveData().observe(owner, (Observer) (new Observer() {
            @Override
            public void onChanged(Object t) {
                this.dispatchDefaultData((BaseResponse) t);
            }

            public final void dispatchDefaultData(BaseResponse<List<MvModel>> response) {
                // The default list goes through onDataLoaded, which also starts watching
                // connectivity.
                CreateHomeFragment.this.onDataLoaded(response);
            }
        }));
    }

    private final void requestFirstPage() {
        this.viewModel.loadTabs();
    }

    /**
     * Refills the tab strip and picks a tab. Example: tabs with categories [7, 9, 12],
     * selectedTabIndex -1 and tabCategoryId 9; position 0 is set, the loop moves it to 1,
     * tabCategoryId stays 9 and selectTab(1) loads that category.
     */
    private final void updateTabs(List<MvTab> list) {
        this.tabAdapter.getTabList().clear();
        // With no tabs the category falls back to 0 and the strip is hidden.
        if (list == null || list.isEmpty()) {
            this.tabCategoryId = 0;
            this.tabRecyclerView.setVisibility(View.GONE);
            this.tabAdapter.notifyDataSetChanged();
        } else {
            this.tabAdapter.getTabList().addAll(list);
            int targetTab = this.selectedTabIndex;
            // A requested index past the last tab is dropped. For example, index 5 with 3 tabs
            // falls back to matching by category.
            if (targetTab >= this.tabAdapter.getItemCount()) {
                this.selectedTabIndex = -1;
            }

            if (this.selectedTabIndex >= 0) {
                this.tabAdapter.setSelectedPosition(this.selectedTabIndex);
                // The requested index is used once, so later tab reloads match by category
                // instead.
                this.selectedTabIndex = -1;
            } else {
                this.tabAdapter.setSelectedPosition(0);
                int index = 0;
                // keep the previously chosen category selected if it is still present
                for (MvTab tab : list) {
                    if (this.tabCategoryId == tab.getMvCategoryId()) {
                        this.tabAdapter.setSelectedPosition(index);
                    }
                    index++;
                }
            }

            // The category is re-read from the tab that ended up selected, which may differ from
            // the old one when no match was found.
            this.tabCategoryId = ((MvTab) list.get(this.tabAdapter.getSelectedPosition())).getMvCategoryId();
            this.tabAdapter.notifyDataSetChanged();
            this.tabRecyclerView.setVisibility(View.VISIBLE);
            this.tabRecyclerView.scrollToPosition(this.tabAdapter.getSelectedPosition());
        }

        // Runs on both branches. selectTab ignores negative positions and, for a position at or
        // past the tab count, reloads the current category at the current page.
        this.selectTab(this.tabAdapter.getSelectedPosition());
    }

    /**
     * Handles the default list. It shows the items, starts connectivity callbacks, marks
     * dataLoaded and records the current network state, so onConnectivityAvailable reloads only
     * after a loss is seen.
     */
    private final void onDataLoaded(BaseResponse<List<MvModel>> response) {
        this.updateItems(response);
        this.registerNetworkStatus(false);
        this.dataLoaded = true;
        this.networkAvailable = NetworkUtils.isNetworkAvailable(this.getContext());
    }

    /**
     * Merges one page into the adapter list. Example: pageIndex 1 with hasNext true and 20 items
     * gives a list of 20, sets pageIndex to 2 and enables load-more. With hasNext false, pageIndex
     * stays the same and no-more is shown.
     */
    private final void updateItems(BaseResponse<List<MvModel>> response) {
        // Page 1 replaces the list and ends a refresh; any later page appends and ends a
        // load-more.
        if (this.pageIndex == 1) {
            this.getItems().clear();
            this.itemRecyclerView.refreshComplete();
        } else {
            this.itemRecyclerView.loadMoreComplete();
        }

        // A null response still clears page 1 and ends the spinner, so the list can show empty.
        if (response != null) {
            if (response.getHasNext()) {
                ++this.pageIndex;
            }

            this.itemRecyclerView.setLoadMoreEnabled(response.getHasNext());
            if (!response.getHasNext()) {
                this.itemRecyclerView.setNoMore(true);
            }

            List<MvModel> data = response.getData();
            if (data != null) {
                this.getItems().addAll(data);
            }
        }

        ItemClickAdapter<? extends RecyclerView.ViewHolder, List<MvModel>, ItemClickAdapter.OnItemClickListener> adapter = this.itemAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Data changed, so restart the exposure poll for the newly visible items.
        this.scheduleExposureCheck();
    }

    /**
     * A null index means tab 0; an index past the end gives null instead of throwing.
     */
    private final MvTab getTab(Integer index) {
        MvTab tab;
        int targetIndex = index != null ? index.intValue() : 0;
        if (this.tabAdapter.getTabList().size() > targetIndex) {
            tab = (MvTab) this.tabAdapter.getTabList().get(targetIndex);
        } else {
            tab = null;
        }

        return tab;
    }

    /**
     * Once a tab has been selected, sends a tab page start or end that matches visibility. Showing
     * restarts the exposure poll, while hiding forgets reported ids, so the items are reported
     * again when the page is shown again.
     */
    @Override
    protected void pvLog() {
        if (this.tabSelected) {
            if (this.isShowing()) {
                this.getLogPageEvent().onPageStart((PageTrackable) this.getLogTabConfig());
            } else {
                this.getLogPageEvent().onPageEnd((PageTrackable) this.getLogTabConfig());
            }
        }

        super.pvLog();
        if (this.isShowing()) {
            this.scheduleExposureCheck();
        } else if (this.exposedMvIds != null) {
            this.exposedMvIds.clear();
        }

    }

    /**
     * Negative positions are ignored. A position at or past the tab count reloads the current
     * category at the current page without changing the selection state. Otherwise it switches
     * category at page 1, resets impressions and sends tab page events.
     */
    private final void selectTab(int position) {
        if (position < 0) {
            return;
        }

        if (position >= this.tabAdapter.getItemCount()) {
            this.viewModel.loadMvList(this.pageIndex, this.tabCategoryId);
        } else {
            MvTab tab = (MvTab) this.tabAdapter.getTabList().get(position);
            this.pageIndex = 1;
            this.selectedTabIndex = position;
            this.tabCategoryId = tab.getMvCategoryId();
            if (this.exposedMvIds != null) {
                this.exposedMvIds.clear();
            }

            if (this.tabSelected) {
                // The end event goes out before lastSelectedTab changes, while the tab config
                // still resolves to the previous tab.
                this.getLogPageEvent().onPageEnd((PageTrackable) this.getLogTabConfig());
            }

            this.viewModel.loadMvList(this.pageIndex, this.tabCategoryId);
            this.lastSelectedTab = position;
            // Sent after lastSelectedTab is updated, so the start event builds its tab id from the
            // new tab.
            this.getLogPageEvent().onPageStart((PageTrackable) this.getLogTabConfig());
            this.tabSelected = true;
        }
    }

    /**
     * second_type is 1-based. For example, 3 selects index 2. A null bundle gives index 0, and a
     * missing key gives -1 through getInt's default of 0.
     */
    @Override
    public void newIntent(Bundle bundle) {
        this.intentBundle = bundle;
        this.selectedTabIndex = (bundle != null ? bundle.getInt("second_type") : 1) - 1;
        // If the fragment is not added yet, the index is kept for updateTabs to use when tabs
        // arrive.
        if (this.isAdded()) {
            if (this.selectedTabIndex >= 0) {
                if (this.selectedTabIndex < this.tabAdapter.getItemCount()) {
                    this.selectTab(this.selectedTabIndex);
                    this.tabRecyclerView.scrollToPosition(this.selectedTabIndex);
                    this.tabAdapter.setSelectedPosition(this.selectedTabIndex);
                    this.tabAdapter.notifyDataSetChanged();
                    return;
                }
            }

            // An out-of-range or negative request falls back to the tab already selected.
            this.selectedTabIndex = this.tabAdapter.getSelectedPosition();
        }
    }

    /**
     * Reloads only while the default list is shown and a connectivity loss was recorded since.
     */
    @Override
    public void onConnectivityAvailable() {
        if (this.dataLoaded && !this.networkAvailable) {
            this.reloadData();
        }

        this.networkAvailable = true;
    }

    @Override
    public void onConnectivityUnAvailable() {
        this.networkAvailable = false;
    }

    /**
     * Returns up to three items starting at position, or fewer near the end. Example: 5 items and
     * position 4 give one item; with no data or a negative position it returns null.
     */
    private final List<MvModel> getVisibleItems(int position) {
        ItemClickAdapter<? extends RecyclerView.ViewHolder, List<MvModel>, ItemClickAdapter.OnItemClickListener> adapter = this.itemAdapter;
        List<MvModel> data = adapter != null ? adapter.getData() : null;
        if (data == null || position < 0) {
            return null;
        }

        List<MvModel> visibleItems = new ArrayList<>();
        int visibleCount = 3;
        for (int i = 0; i < visibleCount; i++) {
            if (position + i < data.size()) {
                visibleItems.add(data.get(position + i));
            }
        }

        return visibleItems;
    }

    /**
     * Returns the adapter's own list when it has one. Otherwise it returns a new empty list that
     * the adapter does not see, so additions to that list are lost.
     */
    private final List<MvModel> getItems() {
        List<MvModel> items;
        ItemClickAdapter<? extends RecyclerView.ViewHolder, List<MvModel>, ItemClickAdapter.OnItemClickListener> adapter = this.itemAdapter;
        if (adapter != null) {
            items = adapter.getData();
            if (items != null) {
                return items;
            }
        }

        items = new ArrayList<>();

        return items;
    }

    /**
     * Returns the single PageTracker built by LogPageEventFactory on the first call.
     */
    private final PageTracker getLogPageEvent() {
        Lazy delegate = logPageEvent$delegate;
        KProperty property = logDelegates[0];
        return (PageTracker) delegate.getValue();
    }

    /**
     * Returns the single scroll listener built by ExposureHelperFactory; the same object is added
     * and removed as the scroll listener.
     */
    private final ExposureScrollListener getExposureHelper() {
        Lazy delegate = logExposureHelper$delegate;
        KProperty property = logDelegates[1];
        return (ExposureScrollListener) delegate.getValue();
    }

    /**
     * Returns the single tab page config built by LogTabConfigFactory, which is passed to every
     * tab page start and end event.
     */
    private final AbstractStatPage getLogTabConfig() {
        Lazy delegate = logTabConfig$delegate;
        KProperty property = logDelegates[2];
        return (AbstractStatPage) delegate.getValue();
    }

    /**
     * The static methods from here on each forward to, read or set one private member of the given
     * fragment, giving code outside the class access to it.
     */
    public static final MvTab getTabOf(CreateHomeFragment fragment, Integer index) {
        return fragment.getTab(index);
    }

    public static final void selectTabOf(CreateHomeFragment fragment, int position) {
        fragment.selectTab(position);
    }

    public static final void setIntentBundle(CreateHomeFragment fragment, Bundle bundle) {
        fragment.intentBundle = bundle;
    }

    public static final void onDataLoadedOf(CreateHomeFragment fragment, BaseResponse response) {
        fragment.onDataLoaded(response);
    }

    public static final void updateTabsOf(CreateHomeFragment fragment, List list) {
        fragment.updateTabs(list);
    }

    public static final void setDataLoaded(CreateHomeFragment fragment, boolean loaded) {
        fragment.dataLoaded = loaded;
    }

    public static final boolean isShowingOf(CreateHomeFragment fragment) {
        return fragment.isShowing();
    }

    public static final List getExposedIds(CreateHomeFragment fragment) {
        return fragment.exposedMvIds;
    }

    public static final void exposeItemsOf(CreateHomeFragment fragment, int position) {
        fragment.exposeItems(position);
    }

    public static final void setNetworkAvailable(CreateHomeFragment fragment, boolean available) {
        fragment.networkAvailable = available;
    }

    public static final void updateItemsOf(CreateHomeFragment fragment, BaseResponse response) {
        fragment.updateItems(response);
    }

    public static final ExposureScrollListener getExposureHelperOf(CreateHomeFragment fragment) {
        return fragment.getExposureHelper();
    }

    public static final AfRecyclerView getItemRecyclerView(CreateHomeFragment fragment) {
        AfRecyclerView rv = fragment.itemRecyclerView;
        return rv;
    }

    public static final Handler getPollHandler(CreateHomeFragment fragment) {
        return fragment.pollHandler;
    }

    public static final MvHomeViewModel getViewModel(CreateHomeFragment fragment) {
        MvHomeViewModel model = fragment.viewModel;
        return model;
    }

    public static final int getPageIndex(CreateHomeFragment fragment) {
        return fragment.pageIndex;
    }

    public static final int getTabCategoryId(CreateHomeFragment fragment) {
        return fragment.tabCategoryId;
    }

    public static final void reloadDataOf(CreateHomeFragment fragment) {
        fragment.reloadData();
    }

    public static final List getItemsOf(CreateHomeFragment fragment) {
        return fragment.getItems();
    }

    public static final Bundle getIntentBundle(CreateHomeFragment fragment) {
        return fragment.intentBundle;
    }

    public static final boolean isDataLoaded(CreateHomeFragment fragment) {
        return fragment.dataLoaded;
    }

    public static final void unregisterNetworkStatusOf(CreateHomeFragment fragment) {
        fragment.unregisterNetworkStatus();
    }

    public static final Integer getLastSelectedTab(CreateHomeFragment fragment) {
        return fragment.lastSelectedTab;
    }

    /**
     * The position comes from the scroll listener's first visible item. For page type 1 with first
     * visible 2, items 6, 7 and 8 are reported, with positions 6, 7 and 8.
     */
    private final void exposeItems(int position) {
        // in list mode each exposed row stands for three items
        if (this.getPageType() == 1) {
            position *= 3;
        }

        List<MvModel> visibleList = this.getVisibleItems(position);
        if (visibleList != null) {
            for (MvModel item : visibleList) {
                this.reportExposure(item, position);
                position++;
            }
        }
    }

    /**
     * Skips items with a null id and ids already reported. The impression stamp is
     * id_time_position, and it is stored on the item before being sent.
     */
    private final void reportExposure(MvModel item, int position) {
        String id = item.getMvId();
        if (id != null && !this.markExposed(id)) {
            StatisticsEvent eventInfo = new StatisticsEvent();
            eventInfo.setEventName("impression_cover_create_page");
            eventInfo.setPageType(4);
            HashMap<String, String> eventParams = new HashMap<>();
            item.setLogExposureStamp(id + "_" + System.currentTimeMillis() + "_" + position);
            eventParams.put("impression_stamp", item.getLogExposureStamp());
            eventInfo.setEventParams(eventParams);
            HashMap<String, String> objectId = new HashMap<>();
            objectId.put("mv_id", id);
            eventInfo.setEventObjectId(objectId);
            HashMap<String, String> anchors = new HashMap<>();
            anchors.put("page_id", String.valueOf(3));
            // The tab id is the category plus 300; for example, category 12 gives "312".
            anchors.put("tab_id", String.valueOf(this.tabCategoryId + 300));
            // The previous page id is read from the SDK value stored under this page's id, "3".
            anchors.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue(String.valueOf(3)));
            eventInfo.setEventAnchors(anchors);
            StatisticsSdk.INSTANCE.add(eventInfo);
        }
    }

    // returns true if the id was already reported, otherwise remembers it
    private final boolean markExposed(String id) {
        List<String> ids = this.exposedMvIds;
        boolean exposed = false;
        // No list yet, for example on the first report or after onDestroy: the list is created
        // holding this id, and the id counts as new.
        if (ids == null) {
            this.exposedMvIds = new ArrayList<>();
            List<String> created = this.exposedMvIds;
            if (created != null) {
                created.add(id);
            }

            return false;
        }

        if (ids.contains(id)) {
            exposed = true;
        } else {
            List<String> current = this.exposedMvIds;
            if (current != null) {
                current.add(id);
            }
        }

        return exposed;
    }

    /**
     * Cancels any pending check and posts one new check for 300 ms later. While the page is
     * showing and nothing has been reported yet, each check runs checkExposure and posts the next
     * one.
     */
    private final void scheduleExposureCheck() {
        if (this.pollHandler == null) {
            this.pollHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // keep checking every 300 ms until the first exposure is recorded
                    if (10 == msg.what && CreateHomeFragment.this.isShowing()) {
                        // A null list counts as nothing reported, so the check still runs.
                        if (CreateHomeFragment.this.exposedMvIds != null) {
                            List ids = CreateHomeFragment.this.exposedMvIds;
                            if (ids == null || !ids.isEmpty()) {
                                return;
                            }
                        }

                        CreateHomeFragment.this.getExposureHelper().checkExposure((RecyclerView) CreateHomeFragment.this.itemRecyclerView);
                        Handler handler = CreateHomeFragment.this.pollHandler;
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(10, 300L);
                        }
                    }

                }
            };
        }

        Handler handler = this.pollHandler;
        if (handler != null) {
            // Removing first ensures repeated calls leave only one pending check.
            handler.removeMessages(10);
        }

        handler = this.pollHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(10, 300L);
        }

    }

    /**
     * Builds the exposure scroll listener with a 0.5 threshold. Its callback passes the first
     * visible item position to exposeItems.
     */
    final class ExposureHelperFactory extends Lambda implements Function0 {
        @Override
        public final Object invoke() {
            return this.createExposureHelper();
        }

        public final ExposureScrollListener createExposureHelper() {
            return new ExposureScrollListener(0.5F, (ExposureListener) (new ExposureListener() {
                @Override
                public final void exposure(int firstVisibleItem, View view) {
                    CreateHomeFragment.this.exposeItems(firstVisibleItem);
                }
            }), false, false);
        }

        ExposureHelperFactory() {
            super(0);
        }
    }

    /**
     * Builds the tab page config with page id 3 and the class name. Its tab id and object ids are
     * computed on each call, so they follow the current tab and log info.
     */
    final class LogTabConfigFactory extends Lambda implements Function0 {
        @Override
        public final Object invoke() {
            return this.createLogTabConfig();
        }

        public final AbstractStatPage createLogTabConfig() {
            return new AbstractStatPage(CreateHomeFragment.this.getPageId(), CreateHomeFragment.this.getClsName(), 3) {
                @Override
                public String logGetTabId() {
                    // Example: lastSelectedTab 1 holding category 9 gives "309". A null
                    // lastSelectedTab uses tab 0, and a missing tab adds 0, giving "300".
                    int base = getPageId() * 100;
                    MvTab tab = CreateHomeFragment.this.getTab(CreateHomeFragment.this.lastSelectedTab);
                    return String.valueOf(base + (tab != null ? tab.getMvCategoryId() : 0));
                }

                @Override
                public HashMap<String, String> eventObjectId() {
                    HashMap<String, String> objectId = new HashMap<>();
                    // Each source field is added only when it is non-null, so the map may be
                    // empty.
                    String sourceApp = CreateHomeFragment.this.getLogInfoModel().getSourceId();
                    if (sourceApp != null) {
                        objectId.put("source_app", sourceApp);
                    }

                    String sourceUrl = CreateHomeFragment.this.getLogInfoModel().getPageName();
                    if (sourceUrl != null) {
                        objectId.put("source_url", sourceUrl);
                    }

                    String sourceMessageId = CreateHomeFragment.this.getLogInfoModel().getExtra();
                    if (sourceMessageId != null) {
                        objectId.put("source_message_id", sourceMessageId);
                    }

                    return objectId;
                }
            };
        }

        LogTabConfigFactory() {
            super(0);
        }
    }
}
