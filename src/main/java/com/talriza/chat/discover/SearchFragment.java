/*
 * Drives a discover-and-search screen made of three parts: a header with an auto-playing image
 * banner and two ranking-board entries, a row of category tabs that drives a pager of per-category
 * fragments, and a set of search-result pages inflated from a stub the first time a query is
 * submitted. Content arrives from DiscoverViewModel LiveData into onBannersChanged,
 * onBoardsChanged, onCategoriesLoaded and onPageStateChanged, which record progress as bits in
 * stateFlags. showNetworkState reads those bits to choose between the hot-list placeholder, the
 * empty view and a network error view. Swiping the category pager moves the tab indicator through
 * pageChangeListener, onPageScrolledTabs and updateTabIndicator. EventBus registration in
 * onCreateView and the unregistration and observer removal in onDestroy bracket the fragment's
 * lifetime.
 */
package com.talriza.chat.discover;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.video.CameraEffectTypeId;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.net.NetworkConnectionErrorView;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.cache.PreloadController;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.camera.recorder.widget.view.TabIndicatorLayout;
import com.talriza.chat.camera.recorder.widget.view.TabScrollView;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.discover.common.bean.AfBannerInfo;
import com.talriza.chat.discover.common.bean.AfBoardInfo;
import com.talriza.chat.discover.common.bean.AfCollectInfo;
import com.talriza.chat.discover.common.bean.Catagorydata;
import com.talriza.chat.discover.common.bean.CatagroyBean;
import com.talriza.chat.discover.common.bean.PageState;
import com.talriza.chat.discover.common.protocal.SearchView2;
import com.talriza.chat.discover.common.protocal.impl.SearchPresenter;
import com.talriza.chat.discover.explore.activity.ExplorerRankingActivity;
import com.talriza.chat.discover.explore.adapter.CollectInfoAdapter;
import com.talriza.chat.discover.explore.adapter.PagerFragmentAdapter;
import com.talriza.chat.discover.explore.hot.ExplorerHotFragment;
import com.talriza.chat.discover.adapter.RecommendAdapter2;
import com.talriza.chat.discover.fragment.ActivetsFragment;
import com.talriza.chat.discover.fragment.GeneralSearchFragment;
import com.talriza.chat.discover.fragment.UserFragment;
import com.talriza.chat.discover.viewmodel.CategoryRequest;
import com.talriza.chat.discover.viewmodel.DiscoverViewModel;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.message.MessageHelper;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.request.CategoryHolder;
import com.talriza.chat.request.PairFlags;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.ui.network.NetworkExploreConnetionErrorView;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.KeyboardUtils;
import com.talriza.chat.util2.NetworkMonitor;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.ViewAnimator;
import com.talriza.chat.widget.AppEmptyView;
import com.talriza.chat.widget.CircleImageView;
import com.talriza.chat.widget.RoundOutlineProvider;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.youth.banner.Banner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the presenter's SearchView2, the banner click listener, the recycler and
 * adapter click listeners, and the tab strip scroll listener, so all of these callbacks share the
 * fields below.
 */
public class SearchFragment extends BasePresenterDialogFragment implements View.OnClickListener,
        TabScrollView.OnScrollChangedListener, RecommendAdapter2.RecommendClickListener,
        SearchView2, CollectInfoAdapter.CollectInfoClickListener, AfRecyclerView.LoadingListener, com.youth.banner.listener.OnBannerListener {
    private final String TAG = SearchFragment.class.getSimpleName();

    private SearchView searchView;
    /**
     * Root view inflated in onCreateView. setupToolbar looks up the toolbar through it, so it must
     * be assigned before initViews runs.
     */
    private View contentView;
    //toolbar的top
    private View searchTop;
    //toolbar的top
    private TextView topCreatorTitle;
    private LinearLayout topCreatorHeads;
    private CircleImageView topHead1;
    private CircleImageView topHead2;
    private CircleImageView topHead3;
    private View topCreatorBackground;
    private CollapsingToolbarLayout toolbarLayout;
    private View duetLeaderBackground;
    private TextView duetLeaderTitle;
    private CircleImageView duetHead1;
    private CircleImageView duetHead2;
    private CircleImageView duetHead3;
    private LinearLayout duetLeaderHeads;
    private Banner banner;
    private List<AfCollectInfo> collectList = new ArrayList<>();
    /**
     * Cleared and refilled on every banner update instead of being replaced. OnBannerClick and
     * onBannerPageSelected index into it by position, so its order must match the image list that
     * setupBanner hands to the banner.
     */
    private List<AfBannerInfo> bannerList = new ArrayList<>();
    /**
     * Entry 0 feeds the top-creator entry and entry 1 feeds the duet-leader entry. Both
     * onBoardsChanged and onClick read them only when the list holds at least two boards.
     */
    private List<AfBoardInfo> boardList = new ArrayList<>();
    /**
     * Turned off in onError when it receives error code 110005. After that, onLoadMore does
     * nothing.
     */
    private boolean canLoadMore = true;
    private RelativeLayout titleLayout;
    private View backgroundView;
    private NetworkMonitor networkMonitor;
    /**
     * Starts at 1. onLoadMore raises it only while canLoadMore is true and the network is
     * reachable.
     */
    private int pageNumber = 1;
    private ImageView backView;
    private CollectInfoAdapter collectAdapter;
    // one instance, so the observer added in initViewModel is the one removed in onDestroy
    private final androidx.lifecycle.Observer<Catagorydata> categoryObserver = this::onCategoriesLoaded;
    /**
     * Created on the first banner click with the tag "banner". onRequestPermissionsResult forwards
     * to it only after it exists.
     */
    private Router router = null;
    /**
     * Holds the result fragments in tab order: general, user, activets. inflateSearchPage fills
     * it, and positions in searchPager are used directly as indexes into it.
     */
    private List<BaseFragment3> fragmentList = new ArrayList<>();
    /**
     * Number of category pages, counting the synthetic hot entry. It stays zero until
     * buildCategoryTabs runs, and loopRetry and onRefreshData retry the category load only while
     * it is still zero.
     */
    private int categoryCount = 0;
    /**
     * Keeps inflateSearchPage from inflating the page stub a second time. onDestroy resets it.
     */
    private boolean pagesInitialized = false;
    private TabLayout searchTabLayout;
    private View hotListView;
    private View emptyView;
    private ViewStub emptyStub;
    private ViewStub hotListStub;
    /**
     * Bit set for load progress: 1 banners loaded, 2 boards loaded, 4 categories loaded. Bits 8,
     * 16 and 32 are read by the failure predicates. For example, after banners and boards arrive
     * but categories do not, the value is 3.
     */
    private int stateFlags = 0;
    /**
     * These three constants serve as the loaded bits tested by isBannerLoaded, isBoardLoaded and
     * isCategoryLoaded, in that order.
     */
    private final static int TAB_DISCOVER = 1;
    private final static int TAB_TOP = 1 << 1;
    private final static int TAB_EXPLORE = 1 << 2;
    /**
     * Created lazily by getBannerPageInfo and dropped in onDestroy.
     */
    private StatPage bannerStatPage;
    /**
     * Becomes true once search results are shown. It switches getPageId and getClsName, stops
     * category pages from being activated, and stops banner impressions from being recorded.
     */
    private boolean showingResults;
    private View duetLeaderView;
    private View lineView;

    private View topCreatorView;
    /**
     * Trimmed text of the last submitted query, handed to the result fragments.
     */
    private String searchQuery;
    private ImageView loadingView;
    /**
     * Non-null only while the spinner animation runs. hideLoading relies on this and does nothing
     * when it is null.
     */
    private AnimationDrawable loadingAnimation;
    private DiscoverViewModel viewModel;

    /**
     * Factory that a subclass can override to supply its own presenter. createPresenter delegates
     * here, so the presenter type stays a SearchPresenter, which onFollowClick casts to.
     */
    protected SearchPresenter createSearchPresenter() {
        return new SearchPresenter();
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected BasePresenter createPresenter() {
        return createSearchPresenter();
    }

    /**
     * Order matters. The view is inflated first, then initViews finds and caches child views, then
     * initViewModel attaches observers whose callbacks write to those cached views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unregistered only in onDestroy, so a view recreated before then does not register twice.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        contentView = inflater.inflate(R.layout.discover_activity_search_, null);
        PreloadController.getInstance().reset();
        initViews(contentView);
        initViewModel(contentView);
        return contentView;
    }

    /**
     * Caches every view the fragment touches later. setupSearchView and setupToolbar come last
     * because they use searchView, searchTop, backgroundView and banner found above.
     */
    protected void initViews(View rootView) {
        loadingView = rootView.findViewById(R.id.iv_loading);
        searchTop = rootView.findViewById(R.id.search_top);
        banner = rootView.findViewById(R.id.banner);
        titleLayout = rootView.findViewById(R.id.rl_title);
        backgroundView = rootView.findViewById(R.id.v_background);
        backgroundView.setOnClickListener(this);
        searchView = rootView.findViewById(R.id.searchview_friend);
        // Together with onActionViewExpanded, this shows the search field already expanded instead
        // of as a collapsed icon.
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        backView = rootView.findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        //toolbar top
        topCreatorTitle = rootView.findViewById(R.id.tv_top_creator);
        topCreatorHeads = rootView.findViewById(R.id.ll_tc_top);
        topHead1 = rootView.findViewById(R.id.top_head1);
        topHead2 = rootView.findViewById(R.id.top_head2);
        topHead3 = rootView.findViewById(R.id.top_head3);
        topCreatorBackground = rootView.findViewById(R.id.bg_tc);
        toolbarLayout = rootView.findViewById(R.id.search_top_toolbar_layout);
        // tabLayoutContainer and explorerPager are declared further down with the category fields.
        // hideNetworkError and showNetworkState assume both are set here.
        tabLayoutContainer = rootView.findViewById(R.id.ll_tab_layout);
        explorerPager = rootView.findViewById(R.id.vp_explorer);
        duetLeaderTitle = rootView.findViewById(R.id.tv_duet_leader);
        duetHead1 = rootView.findViewById(R.id.duet_head1);
        duetHead2 = rootView.findViewById(R.id.duet_head2);
        duetHead3 = rootView.findViewById(R.id.duet_head3);
        duetLeaderHeads = rootView.findViewById(R.id.ll_dl_leader);
        duetLeaderBackground = rootView.findViewById(R.id.bg_dl);
        topCreatorView = rootView.findViewById(R.id.top_creator);
        topCreatorView.setOnClickListener(this);
        duetLeaderView = rootView.findViewById(R.id.duet_leader);
        duetLeaderView.setOnClickListener(this);
        lineView = rootView.findViewById(R.id.line);
        // Both stubs stay uninflated until showEmptyView or showHotListView first needs them.
        emptyStub = (ViewStub) rootView.findViewById(R.id.fragment_search_empty_stub);
        hotListStub = (ViewStub) rootView.findViewById(R.id.vs_hot_list);
        setupSearchView();
        setupToolbar();
    }

    private void setupSearchView() {
        // Styles the text field inside the SearchView, which it finds by id: 14dp text, colours
        // and start alignment. It then routes keyboard submit through onEditorAction.
        SearchView.SearchAutoComplete complete = searchView.findViewById(com.appsflyer.R.id.search_src_text);
        complete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        complete.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_333333));
        complete.setHintTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_999999));
        // Caps typed or pasted input at 50 characters, so no submitted query is longer than that.
        complete.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        complete.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        complete.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        complete.setOnEditorActionListener(this::onEditorAction);
        complete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Handles both the keyboard's search action and a hardware Enter key, and consumes the event
     * in both cases. For example, input "  cat  " becomes searchQuery "cat". The search event is
     * reported before the network check, so offline attempts are reported too. An empty query
     * produces only a toast.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            searchQuery = searchView.getQuery().toString().trim();
            if (!TextUtils.isEmpty(searchQuery)) {
                EventReporter.reportEventWithExtra(100146, searchQuery, null, "normal", false);
                if (CommonUtils.isNetworkAvailable(getContext())) {
                    // The spinner is started before the result pages are built, and hideLoading
                    // later stops it (for example on a PairFlags event).
                    showLoading();
                    showSearchResults();
                } else {
                    showToast(R.string.base_network_unavailable);
                }
            } else {
                showToast(R.string.discover_search_null);
            }
            return true;
        }
        return false;
    }


    /**
     * Defers margin changes until the toolbar has been laid out, when the status bar height can be
     * applied. The toolbar moves down by the status bar height. searchTop and backgroundView move
     * down by the status bar height plus home_listview_margin_height. For example, 72px + 144px
     * gives a 216px top margin.
     */
    private void setupToolbar() {
        View toolbar = contentView.findViewById(R.id.search_toolbar);
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first. Setting layout params triggers another layout
                // pass, and without the removal this block would run on every pass.
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Context context = getContext();
                int statusBarHeight = DeviceUtils.getStatusBarHeight(context);
                CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
                params.setMargins(0, statusBarHeight, 0, 0);
                toolbar.setLayoutParams(params);

                //set page position
                params = (CollapsingToolbarLayout.LayoutParams) searchTop.getLayoutParams();
                params.setMargins(0
                        , context.getResources().getDimensionPixelOffset(R.dimen.home_listview_margin_height) + statusBarHeight
                        , 0
                        , 0);
                searchTop.setLayoutParams(params);

                //set background view position
                CoordinatorLayout.LayoutParams
                        bgParams = (CoordinatorLayout.LayoutParams) backgroundView.getLayoutParams();
                bgParams.setMargins(0
                        , statusBarHeight + context.getResources().getDimensionPixelOffset(R.dimen.home_listview_margin_height)
                        , 0
                        , 0);
                backgroundView.setLayoutParams(bgParams);

                // top和bottom设置圆角
                int px = DeviceUtils.dipToPx(context, 5);
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    banner.setOutlineProvider(new RoundOutlineProvider(px));
                    banner.setClipToOutline(true);
                }
            }
        });
    }

    // shows or hides the ranking board entries
    private void setHeaderVisible(boolean show) {
        // INVISIBLE rather than GONE keeps the entries' space reserved, so showing or hiding them
        // does not shift the layout below.
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        topCreatorTitle.setVisibility(visibility);
        topCreatorBackground.setVisibility(visibility);
        topCreatorView.setVisibility(visibility);
        topCreatorHeads.setVisibility(visibility);

        duetLeaderTitle.setVisibility(visibility);
        duetLeaderBackground.setVisibility(visibility);
        duetLeaderView.setVisibility(visibility);
        duetLeaderHeads.setVisibility(visibility);
    }

    @Override
    public int logPageType() {
        return 0;
    }

    private void updatePageInfo() {
        trackPageVisibility(buildPageInfo());
    }

    /**
     * Logs the category shown in the pager. The id is -2 when categories are not built yet, and
     * the synthetic hot entry (-1) is reported as 0. For example, with the pager on page 0 the
     * logged id is "0".
     */
    private PageLogData buildPageInfo() {
        PageLogData pageInfo = new PageLogData();
        pageInfo.pageId = getPageId();
        int index = explorerPager == null ? 0 : explorerPager.getCurrentItem();
        CatagroyBean data = categories == null ? null : categories.get(index);
        int categoryId = data == null ? -2 : data.category_id;
        categoryId = categoryId == -1 ? 0 : categoryId;
        pageInfo.categoryId = String.valueOf(categoryId);
        return pageInfo;
    }

    /**
     * Logs visibility, then marks the current category page active in the view model only while
     * the fragment is visible and no results are shown.
     */
    @Override
    protected void updateVisibilityLog() {
        super.trackPageVisibility(buildPageInfo());
        int index = explorerPager == null ? 0 : explorerPager.getCurrentItem();
        loadTabData(index, isVisibleNow() && !showingResults);
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    /**
     * Banner, board, page-state and retry observers are bound to the view lifecycle. The category
     * observer uses observeForever with the single categoryObserver instance, so it outlives view
     * recreation until onDestroy removes it. Calling this again re-registers that same instance,
     * which LiveData ignores.
     */
    protected void initViewModel(View view) {
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(DiscoverViewModel.class);
        }

        viewModel.getBannerLiveData().observe(getViewLifecycleOwner(), this::onBannersChanged);
        viewModel.getBoardLiveData().observe(getViewLifecycleOwner(), this::onBoardsChanged);
        viewModel.getCategoryData().observeForever(categoryObserver);
        viewModel.getPageState().observe(getViewLifecycleOwner(), this::onPageStateChanged);
        viewModel.loopRetryLiveData().observe(getViewLifecycleOwner(), this::loopRetry);

        // When online, the three loads start together. Category id -1 with page 1 and an empty
        // cursor is the initial request that loopRetry and onRefreshData later recognise. When
        // offline, showNetworkState decides which placeholder to show.
        if (CommonUtils.isNetworkAvailable(VshowApplication.getInstance())) {
            hideEmptyViews();
            viewModel.loadBanners();
            viewModel.loadBoards();
            viewModel.loadCategoryContent("", -1, 1, false);
        } else {
            showNetworkState(view);
        }
    }

    @Override
    public void loopRetry(LoopRetryBean loopRetryBean) {
        if (loopRetryBean == null) {
            return;
        }
        if(loopRetryBean.getType() == 91) {
            Serializable any = loopRetryBean.getAny();
            if (categoryCount == 0 && (any instanceof CategoryRequest) && ((CategoryRequest) any).getCategoryId() == -1) {
                super.loopRetry(loopRetryBean);
            }
        } else super.loopRetry(loopRetryBean);
    }

    @Override
    public void onRefreshData(LoopRetryBean loopRetryBean) {
        if (loopRetryBean == null || !loopRetryBean.getRetry() || viewModel == null) {
            return;
        }
        switch (loopRetryBean.getType()) {
            case 42:
                viewModel.loadBanners();
                break;
            case 90:
                viewModel.loadBoards();
                break;
            case 91:
                Serializable any = loopRetryBean.getAny();
                if (categoryCount == 0 && (any instanceof CategoryRequest)) {
                    CategoryRequest event = (CategoryRequest) any;
                    if (event.getCategoryId() == -1) {
                        viewModel.loadCategoryContent(event.getCursor(), event.getCategoryId(), event.getPage(), false);
                    }
                }
                break;
            default: break;
        }
    }

    /**
     * Hides both placeholders. hideEmptyView and hideHotListView are no-ops before their stubs are
     * inflated.
     */
    private void hideEmptyViews() {
        hideEmptyView();
        hideHotListView();
    }

    /**
     * Each page-state update hides the keyboard, clears the matching bit, and then re-evaluates
     * the placeholders through showNetworkState.
     */
    private void onPageStateChanged(PageState pageState) {
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getContext(), getActivity());
        }

        // Page states 90, 91 and 42 clear the failed bit for boards, categories and banners, the
        // same kinds that onRefreshData reloads.
        if (pageState.kind == 90) {
            clearFlag(16);
        } else if (pageState.kind == 91) {
            clearFlag(32);
        } else if (pageState.kind == 42) {
            clearFlag(8);
        }

        showNetworkState(getView());
    }

    /**
     * Inflates the stub on first use and keeps either the inflated view or its app_empty_view
     * child. Later calls only change visibility, because the cached emptyView is what keeps the
     * stub from being inflated a second time, which ViewStub does not allow. Showing it also hides
     * the tab row and the category pager.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            if (emptyStub == null) {
                return;
            }

            View view = emptyStub.inflate();

            if (view instanceof AppEmptyView) {
                emptyView = view;
            } else if(view != null) {
                emptyView = view.findViewById(R.id.app_empty_view);
            }

            if (emptyView == null) {
                return;
            }

            emptyView.setOnClickListener(this::onEmptyRetry);
            // The view starts disabled while onEmptyRetry is attached as its click handler.
            emptyView.setEnabled(false);
        }

        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }

        if (tabLayoutContainer != null) {
            tabLayoutContainer.setVisibility(View.GONE);
        }

        if(explorerPager != null) {
            explorerPager.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the placeholders. It does not start any load.
     */
    private void onEmptyRetry(View view) {
        hideEmptyViews();
    }

    private void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the empty view first so the two placeholders are never visible together. It then
     * inflates and caches the hot-list stub in the same way showEmptyView does.
     */
    private void showHotListView() {
        hideEmptyView();
        if (hotListView == null) {
            if (hotListStub == null) {
                return;
            }

            View view = hotListStub.inflate();

            if (view instanceof AppEmptyView) {
                hotListView = view;
            } else if(view != null) {
                hotListView = view.findViewById(R.id.app_empty_view);
            }

            if (hotListView == null) {
                return;
            }

            hotListView.setOnClickListener(this::onHotRetry);
            hotListView.setEnabled(false);
        }

        if (hotListView != null && hotListView.getVisibility() != View.VISIBLE) {
            hotListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like onEmptyRetry, this only hides the placeholders.
     */
    private void onHotRetry(View view) {
        hideEmptyViews();
    }

    private void hideHotListView() {
        if (hotListView != null && hotListView.getVisibility() != View.GONE) {
            hotListView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the given bits without touching the others.
     */
    private void addFlag(int setFlags) {
        stateFlags |= setFlags;
    }

    /**
     * XOR runs only when every bit in the mask is already set, so the operation always clears and
     * never sets. For example, with 41 (32+8+1), clearing 8 gives 33, while clearing 16 leaves 41
     * unchanged.
     */
    private void clearFlag(int result) {
        if ((stateFlags & result) == result) {
            stateFlags ^= result;
        }
    }

    /**
     * Each predicate masks a single bit of stateFlags. showNetworkState and onRetry combine them.
     */
    private boolean isBannerLoaded() {
        return (stateFlags & TAB_DISCOVER) == TAB_DISCOVER;
    }

    private boolean isBoardLoaded() {
        return (stateFlags & TAB_TOP) == TAB_TOP;
    }

    private boolean isCategoryLoaded() {
        return (stateFlags & TAB_EXPLORE) == TAB_EXPLORE;
    }

    private boolean isBannerFailed() {
        return (stateFlags & 8) == 8;
    }

    private boolean isBoardFailed() {
        return (stateFlags & 16) == 16;
    }

    private boolean isCategoryFailed() {
        return (stateFlags & 32) == 32;
    }

    /**
     * Marks banners as loaded and clears their failure bit, copies the new list, rebuilds the
     * banner, and then restores the normal layout through showNormalPage.
     */
    private void onBannersChanged(List<AfBannerInfo> banners) {
        clearFlag(8);
        addFlag(TAB_DISCOVER);
        bannerList.clear();
        bannerList.addAll(banners);
        setupBanner();

        // try to show normal page
        showNormalPage();
    }
    /**
     * Acts only on the first delivery. Once the category-loaded bit is set, later deliveries only
     * stop the spinner. Tabs are built only when the delivered data carries id -1, but the loaded
     * bit is set either way.
     */
    private void onCategoriesLoaded(Catagorydata  categories) {
        hideLoading();
        if (isCategoryLoaded()) {
            return;
        }

        if (categories != null && categories.catagoryid == -1) {
            setupCategoryTabs(categories, contentView);
        }

        searchTop.setVisibility(View.VISIBLE);
        if (searchView != null) {
            searchView.setVisibility(View.VISIBLE);
        }
        clearFlag(32);
        addFlag(TAB_EXPLORE);
    }

    /**
     * Lets the collapsing header scroll away until it is collapsed, binds the tab strip views,
     * builds the tabs, and posts two tasks for after layout. If results are already on screen, it
     * immediately hides the explorer parts it just showed.
     */
    private void setupCategoryTabs(Catagorydata categories, View rootView) {
        AppBarLayout.LayoutParams appBarParams = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
        appBarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        toolbarLayout.setLayoutParams(appBarParams);

        categoryContainer = rootView.findViewById(R.id.explorer_category);
        tabScrollView = rootView.findViewById(R.id.scrollview);
        tabIndicator = rootView.findViewById(R.id.tab_indicator_layout);

        tabScrollView.setOnScrollChanged(this);

        tabIndicator.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);

        buildCategoryTabs(categories);
        // Posted so that the first tab has been measured before scrollTabIndicator reads its
        // width.
        tabHolders.get(0).itemView.post(this::scrollTabIndicator);
        // Posted until after the pager's next layout, then broadcast on EventBus.
        explorerPager.post(() -> postCategoryEvent(categories));
        if (showingResults) {
            if (tabIndicator != null) {
                tabIndicator.setVisibility(View.GONE);
            }

            if (categoryContainer != null) {
                categoryContainer.setVisibility(View.GONE);
                explorerPager.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sizes the indicator under the first tab if it has not been placed yet (left edge still 0).
     * It stores the resulting left edge in leftOffset, which updateTabIndicator subtracts in
     * left-to-right layouts.
     */
    private void scrollTabIndicator() {
        if (tabIndicator.getMLeft() == 0) {
            int initialWidth = tabHolders.get(0).itemView.getWidth();
            tabIndicator.layoutChild(0, initialWidth);
        }
        leftOffset = tabIndicator.getMLeft();
    }

    /**
     * Wraps the categories in a CategoryHolder and posts it to the default EventBus for any
     * registered subscriber.
     */
    private static void postCategoryEvent(Catagorydata categories) {
        CategoryHolder holder = new CategoryHolder(categories);
        de.greenrobot.event.EventBus.getDefault().post(holder);
    }

    /**
     * Builds the category pager adapter once. getItem resolves its category through getCategoryAt,
     * so an out-of-range position still yields a page, and getCount reads categoryCount live. If
     * setAdapter throws IllegalStateException, the adapter is discarded so a later
     * buildCategoryTabs call can try again.
     */
    private void setupCategoryPager() {
        if (categoryPagerAdapter == null) {
            FragmentManager fm = getFragmentManager();
            if (fm == null) {
                return;
            }

            categoryPagerAdapter = new FragmentPagerAdapter(fm) {
                @Override
                public Fragment getItem(int position) {
                    CatagroyBean categoryData = getCategoryAt(position);
                    return ExplorerHotFragment.newInstance(categoryData == null ? -1 : categoryData.category_id
                            , categoryData == null ? "" : categoryData.category_title
                            , viewModel
                            , position);
                }

                @Override
                public int getCount() {
                    return categoryCount;
                }
            };

            if (categoryCount > 0) {
                // Keeps every category page alive instead of recreating pages while swiping.
                explorerPager.setOffscreenPageLimit(categoryCount);
            }

            try {
                explorerPager.setAdapter(categoryPagerAdapter);
            } catch(IllegalStateException ignore) {
                categoryPagerAdapter = null;
                return;
            }

            // Attaches the shared pageChangeListener field, the same instance that onDestroy
            // removes.
            explorerPager.addOnPageChangeListener(this.pageChangeListener);
            updatePageInfo();
        }
    }

    /**
     * Clamps the position into range. For example, with four categories, -1 maps to 0 and 7 maps
     * to 3. It returns null only when no categories exist.
     */
    private CatagroyBean getCategoryAt(int position) {
        if (categories == null || categories.isEmpty()) {
            return null;
        }

        if (position <= 0) {
            position = 0;
        }

        if (position > categories.size() - 1) {
            position = categories.size() - 1;
        }

        return categories.get(position);
    }

    /**
     * 0 means the limit is not known yet. onScrollStateChanged sets it, and updateTabIndicator
     * clamps to it only when it is non-zero.
     */
    private int maxTabScrollX;
    private int currentTabIndex;
    /**
     * Prepends a synthetic hot entry (id -1) to the server categories, then creates one tab per
     * entry, each tagged with its index for onTabClick. For example, three server categories give
     * four tabs with indexes 0 to 3 and an offscreen limit of 4.
     */
    private void buildCategoryTabs(Catagorydata categories) {
        if (categories == null) {
            return;
        }

        this.categories = new ArrayList<>();

        // add a fake hot category header
        CatagroyBean bean = new CatagroyBean();
        bean.category_id = -1;
        bean.category_title = getResources().getString(R.string.hot);
        this.categories.add(bean);
        this.categories.addAll(categories.CatagoryList);

        categoryCount = 0;
        if (this.categories != null) {
            categoryCount = this.categories.size();

            // Called only after categoryCount is set, because the adapter's getCount reads it.
            setupCategoryPager();
            // Holders are rebuilt to match the container's children one-to-one, so tabHolders
            // indexes equal pager positions.
            if (this.tabHolders == null) {
                this.tabHolders = new ArrayList<>();
            } else {
                this.tabHolders.clear();
            }

            if (categoryContainer.getChildCount() > 0) {
                categoryContainer.removeAllViews();
            }

            int itemIndex = 0;
            for (CatagroyBean item : this.categories) {
                TabViewHolder tabHolder = new TabViewHolder();
                tabHolder.itemView.setTag(R.id.item, itemIndex);
                tabHolders.add(tabHolder);
                tabHolder.itemView.setOnClickListener(this::onTabClick);
                tabHolder.titleView.setText(item.category_title);
                categoryContainer.addView(tabHolder.itemView);
                itemIndex++;
            }

            if (categoryContainer.getChildCount() > 0) {
                // Marks the first tab's item view as selected. selectTab later toggles selection
                // on the title views.
                categoryContainer.getChildAt(0).setSelected(true);
            }

            if (explorerPager != null) {
                explorerPager.setOffscreenPageLimit(categoryCount);
            }

            tabIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the index stored in the tag and moves the pager. The resulting page change reaches
     * selectTab through pageChangeListener.
     */
    private void onTabClick(View view) {
        int index = (int) view.getTag(R.id.item);
        explorerPager.setCurrentItem(index);
    }

    /**
     * Starts the animation only when the spinner is not already visible, so repeated calls do not
     * restart it. The drawable is cast to AnimationDrawable. Any network error view is hidden so
     * it does not cover the spinner.
     */
    private void showLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
            loadingAnimation.start();
        }

        hideNetworkError();
    }

    /**
     * Does nothing unless the spinner is visible and an animation is held. Otherwise it stops the
     * animation, clears the reference and hides the view.
     */
    private void hideLoading() {
        if (loadingView == null || loadingView.getVisibility() != View.VISIBLE || loadingAnimation == null) {
            return;
        }

        loadingAnimation.stop();
        loadingAnimation = null;
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onFollowSuccess(String result) {
        RequestParams data = RequestParams.fromJson(result);
        de.greenrobot.event.EventBus.getDefault().post(data);
    }

    /**
     * Does nothing for an empty list. Otherwise the image and title lists are built in bannerList
     * order, the banner rotates every 3000 ms with autoplay, and page selections are recorded for
     * impression reporting.
     */
    private void setupBanner() {
        banner.requestFocus();
        //设置图片集合
        if (bannerList.size() >= 1) {
            List<String> imagesPath = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (AfBannerInfo bannerItem : bannerList) {
                imagesPath.add(bannerItem.bannerUrl);
                titles.add(bannerItem.title);
            }

            //设置图片加载器
            banner.setBannerStyle(1);
            banner.setImageLoader(new BannerImageLoader());
            banner.setImages(imagesPath);
            banner.setBannerAnimation(com.youth.banner.Transformer.Default);
            banner.setBannerTitles(titles);
            //设置轮播时间
            banner.setDelayTime(3000);
            //设置轮播方式
            banner.isAutoPlay(true);
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    bannerIndex = position;
                    onBannerPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //设置图片点击事件
            banner.setIndicatorGravity(6).setOnBannerListener(this).start();

        }

    }

    /**
     * Starts at 1 and follows the banner's selected page.
     */
    private int bannerIndex = 1;
    /**
     * Distinct banners seen while the fragment was visible. reportBannerShows sends them and
     * resets the list.
     */
    private ArrayList<AfBannerInfo> shownBanners;
    private MessageHelper bannerMessage;
    /**
     * Time of the last accepted banner click, used to ignore rapid repeat taps.
     */
    private long lastBannerClickTime = 0;

    @Override
    public void OnBannerClick(int position) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastBannerClickTime > 1200) {
            lastBannerClickTime = nowTime;
            Log.i("tag", "你点了第" + position + "张轮播图");

            if (position < bannerList.size() && bannerList.size() > 0) {
                AfBannerInfo banner = bannerList.get(position);
                if (banner != null) {
                    EventReporter.reportBannerEvent(100001, banner.bannerId, position);

                    bannerMessage = new MessageHelper(getActivity());
                    if (router == null) {
                        router = new Router("banner");
                    }

                    bannerMessage.handleUri(Uri.parse(banner.deepLink), 0, router);
                }
            }
        }
    }

    @Override
    public void onBannersLoaded(List<AfBannerInfo> list) {
    }

    /**
     * EventBus delivers to this method on the main thread because of its onEventMainThread name.
     * Any PairFlags event stops the spinner and hides the keyboard.
     */
    public void onEventMainThread(PairFlags pairRefreshData) {
        if (pairRefreshData != null) {
            hideLoading();

            if (getActivity() != null) {
                KeyboardUtils.hideKeyboard(getContext(), getActivity());
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (canLoadMore) {
            if (CommonUtils.isNetworkAvailable(getContext())) {
                pageNumber++;
            } else {
                showToast(R.string.base_network_unavailable);
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onUserClick(View view, AfUserInfo item) {
        PersonActivity.startPersonPage(getContext(), item);
    }

    @Override
    public void onFollowClick(View view, AfUserInfo item) {
        EventReporter.reportEventDefault(100068);
        if (UserPreferences.getInstance().hasUserInfo()) {
            LottieAnimationView followView = (LottieAnimationView) view;
            followView.setBackground(null);
            followView.playAnimation();
            ((SearchPresenter) presenter).follow(item.getUserId(), true);
        } else {
            LoginLauncher.requireLogin(getActivity(), "page_search_follow");
        }
    }

    @Override
    public void onItemClick(View view, AfCollectInfo item) {
        if (item.getType() == 1) {
            EventReporter.reportDetailedEventSimple(100097, item.getActivityInfo().invest_id, null, null, null);
            InvestDetailActivity.startFromInvest(getContext(), item.getActivityInfo());
        } else if (item.getType() == 2) {
            EventReporter.reportDetailedEventSimple(100097, null, item.getMusicInfo().music_id, null, null);
            MusicCollectActivity.start(getContext(), item.getMusicInfo());
        } else if (item.getType() == 3) {
            EventReporter.reportDetailedEventSimple(100097, null, null, item.getDuetInfo().duetVideoid, null);
            InvestDetailActivity.startFromDuet(getContext(), item.getDuetInfo());
        }
    }

    /**
     * Requires inflateSearchPage to have run, since searchPager is null before that.
     */
    public void selectSearchTab(int index) {
        searchPager.setCurrentItem(index);
        updateSearchHint();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        tabIndicator.scrollTo(dx, 0);
    }

    /**
     * Only logs events without a request type or user id. Valid events get no further handling
     * here.
     */
    public void onEventMainThread(RequestParams data) {
        if (data == null || !data.isReqTypeSet() || TextUtils.isEmpty(data.getUserId())) {
            Log.i(TAG, "invalid MeChangeInfo event");
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_back) {
            ViewAnimator.playClickAnimation(v, getLifecycle(), this::onCloseAnimationEnd);
        } else if(id == R.id.v_background) {
            if (getActivity() != null) {
                KeyboardUtils.hideKeyboard(getContext(), getActivity());
            }
        } else if (id == R.id.top_creator) {
            if (getActivity() != null && boardList.size() > 1) {
                ExplorerRankingActivity.start(getContext(), boardList.get(0).board_code);
            }
        } else if (id == R.id.duet_leader) {
            if (getActivity() != null && boardList.size() > 1) {
                ExplorerRankingActivity.start(getContext(), boardList.get(1).board_code);
            }
        }
    }

    /**
     * Runs when the back-button animation ends and finishes the host activity if there is one.
     */
    private void onCloseAnimationEnd(View view, Animator animator) {
        if (getActivity() instanceof Activity) {
            getActivity().finish();
        }
    }

    /**
     * Marks boards as loaded and clears their failure bit. Titles are set only when there are two
     * boards, and avatars only when a board has at least three. The header is made visible in
     * every case, and the normal layout is restored.
     */
    private void onBoardsChanged(List<AfBoardInfo> boardInfos){
        clearFlag(16);
        addFlag(TAB_TOP);
        boardList.clear();
        boardList.addAll(boardInfos);

        if (boardList != null && boardList.size() > 1) {
            topCreatorTitle.setText(boardList.get(0).board_name);
            duetLeaderTitle.setText(boardList.get(1).board_name);

            if (boardList.get(0).avatarList != null && boardList.get(0).avatarList.size() > 2 ) {
                GlideUtil.loadAvatar(topHead1, boardList.get(0).avatarList.get(0));
                GlideUtil.loadAvatar(topHead2, boardList.get(0).avatarList.get(1));
                GlideUtil.loadAvatar(topHead3, boardList.get(0).avatarList.get(2));
            }

            if (boardList.get(1).avatarList != null && boardList.get(1).avatarList.size() > 2) {
                GlideUtil.loadAvatar(duetHead1, boardList.get(1).avatarList.get(0));
                GlideUtil.loadAvatar(duetHead2, boardList.get(1).avatarList.get(1));
                GlideUtil.loadAvatar(duetHead3, boardList.get(1).avatarList.get(2));
            }
        }
        setHeaderVisible(true);

        // try to show normal page
        showNormalPage();
    }

    @Override
    public void onError(int error_code, String msg) {
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getContext(), getActivity());
        }

        if (error_code == 110005) {
            canLoadMore = false;
            showToast(R.string.no_more_data);
        } else {
            showNetworkState(getView());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pagesInitialized = false;
        if (explorerPager != null)
            explorerPager.removeOnPageChangeListener(this.pageChangeListener);

        de.greenrobot.event.EventBus.getDefault().unregister(this);
        viewModel.getCategoryData().removeObserver(categoryObserver);
        bannerStatPage = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisibility(true);

        boolean enabled = isVisibleNow();
        resumeCurrentFragment(enabled);
    }

    /**
     * Applies only in results mode. It turns logging on or off for the result fragment on the
     * current search tab, and calls onResume on it directly when enabling.
     */
    private void resumeCurrentFragment(boolean enabled) {
        if (!showingResults) {
            return;
        }

        int current = searchPager.getCurrentItem();
        BaseFragment3 fragment = (current < 0 || current >= fragmentList.size()) ? null : fragmentList.get(current);
        if (fragment == null) {
            return;
        }

        fragment.setLogEnabled(enabled);
        if (enabled) {
            fragment.onResume();
        }
    }

    @Override
    public int getPageId() {
        return  showingResults == false ? 77 : 78;
    }

    @Override
    public String getClsName() {
        return showingResults == false ? "SearchFragment" :  "SearchFragment_Results";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        dispatchVisibility(isVisibleToUser);
    }

    /**
     * Does nothing without a view. On becoming visible it resumes the current result fragment,
     * refreshes the placeholders and replaces the NetworkMonitor, unregistering the old one first
     * so only one listener is active; the monitor is skipped when MonkeyUtils.isMonkey() is true.
     * On becoming hidden the monitor is unregistered and dropped.
     */
    protected void dispatchVisibility(boolean visible) {
        if (getView() == null) {
            return;
        }

        if (visible) {
            resumeCurrentFragment(true);
            refreshVisibility();

            if(searchView != null && !MonkeyUtils.isMonkey()) {
                if (networkMonitor != null) {
                    networkMonitor.unregister();
                }
                networkMonitor = new NetworkMonitor(getActivity());
                networkMonitor.setListener(new NetworkMonitor.ConnectionListener() {
                    @Override
                    public void onStateChanged(boolean state, int reason) {
                        // The background view is shown while connected and hidden while
                        // disconnected.
                        if (state) {
                            backgroundView.setVisibility(View.VISIBLE);
                        } else {
                            backgroundView.setVisibility(View.GONE);
                            banner.getVisibility();
                        }
                    }
                });
            }
        } else {
            if(networkMonitor != null) {
                networkMonitor.unregister();
                networkMonitor = null;
            }
        }
    }

    /**
     * Runs the full initViewModel setup on the first call. Once a view model exists, it only hides
     * the placeholders.
     */
    private void refreshVisibility() {
        if (viewModel == null) {
            initViewModel(getView());
        } else {
            hideEmptyViews();
        }
    }

    public void onRetryLater() {
        runOnUi(SearchFragment::reloadView);
    }

    /**
     * Registered as the retry action of the network error view. If categories have neither loaded
     * nor failed, initViewModel runs again on the UI thread. If categories loaded but no banner
     * arrived, only banners are reloaded.
     */
    public void onRetry() {
        if (presenter == null) {
            return;
        }

        if (!isCategoryLoaded() && !isCategoryFailed()) {
            runOnUi(this::reinitViewModel);
        }

        if (isCategoryLoaded() && bannerList.size() < 1) {
            if (viewModel != null) {
                viewModel.loadBanners();
            }
        }
    }

    private void reinitViewModel() {
        initViewModel(getView());
    }

    private static void reloadView() {
    }

    /**
     * Chooses a placeholder from stateFlags. With categories pending and banners or boards loaded
     * (for example flags 3), the hot list is shown. If any bit is set (for example 4), the view is
     * left alone. With no bits set, a reachable network shows the empty view; otherwise one of two
     * error views is shown.
     */
    private void showNetworkState(View rootView) {
        if (!isCategoryLoaded() && !isCategoryFailed() && (isBannerLoaded() || isBoardLoaded())) {
            showHotListView();
            hideLoading();
            return;
        }

        if (isBannerLoaded() || isBannerFailed() || isBoardLoaded() || isBoardFailed() || isCategoryLoaded() || isCategoryFailed()) {
            return;
        }

        hideLoading();
        CommonUtils.refreshNetworkState(VshowApplication.getInstance(), 100L);
        if(DeviceUtils.isNetworkAvailable()) {
            showEmptyView();
            return;
        }

        // An empty view that is already visible is kept instead of being replaced by the error
        // view.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            return;
        }

        // With collect items on screen, a toast is shown instead of replacing the content.
        if (collectAdapter != null && collectAdapter.getItemCount() != 0) {
            showToast(R.string.base_network_unavailable);
            return;
        }

        if(rootView == null) {
            return;
        }

        // Hides the tab row, header and pager so the error view fills the page.
        tabLayoutContainer.setVisibility(View.GONE);
        searchTop.setVisibility(View.GONE);
        explorerPager.setVisibility(View.GONE);

        requestData();
        hideEmptyView();
        hideHotListView();

        if (!HttpTimeOutConfig.getInstance().isUsePresetVideoType())
        {
            // findViewById finds the error view once its stub has been inflated. The stub is
            // inflated only on the first failure.
            NetworkConnectionErrorView errorView = (NetworkConnectionErrorView) rootView.findViewById(R.id.fragment_search_network_error1);
            if (errorView == null) {
                ViewStub viewStub = rootView.findViewById(R.id.fragment_search_network_error_stub1);
                viewStub.inflate();
                errorView = (NetworkConnectionErrorView) rootView.findViewById(R.id.fragment_search_network_error1);
            }
            errorView.setLoadingListener(this::onRetry);
            errorView.setVisibility(View.VISIBLE);
        }
        else
        {

            NetworkExploreConnetionErrorView errorView = (NetworkExploreConnetionErrorView) rootView.findViewById(R.id.fragment_search_network_error);
            if (errorView == null) {
                ViewStub viewStub = rootView.findViewById(R.id.fragment_search_network_error_stub);
                viewStub.inflate();
                errorView = rootView.findViewById(R.id.fragment_search_network_error);
            }
            errorView.setVisibility(View.VISIBLE);
            // Sets the error view's page type before it is shown.
            errorView.pageType = 5;
            if (titleLayout != null) {
                titleLayout.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * The search header returns only outside results mode. Pending requests are cancelled, and the
     * error, empty and hot-list views are all hidden.
     */
    private void showNormalPage() {
        if(searchTop != null && showingResults == false) {
            searchTop.setVisibility(View.VISIBLE);
            if(searchView != null)
                searchView.setVisibility(View.VISIBLE);
        }

        cancelRequest();
        hideNetworkError();
        hideEmptyView();
        hideHotListView();
    }

    /**
     * Restores the tab row and the pager. In the first branch the error stub is inflated if it has
     * not been yet, and the view is then hidden immediately. In the second branch only an already
     * inflated error view is hidden.
     */
    private void hideNetworkError() {
        View parent = getView();
        if (parent == null) {
            return;
        }

        tabLayoutContainer.setVisibility(View.VISIBLE);
        explorerPager.setVisibility(View.VISIBLE);
        if (!HttpTimeOutConfig.getInstance().isUsePresetVideoType())
        {
            View errorView = parent.findViewById(R.id.fragment_search_network_error1);
            if (errorView == null) {
                ViewStub viewStub = parent.findViewById(R.id.fragment_search_network_error_stub1);
                viewStub.inflate();
                errorView = parent.findViewById(R.id.fragment_search_network_error1);
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }
        else
        {
            View errorView = parent.findViewById(R.id.fragment_search_network_error);
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }

        if(titleLayout != null)
            titleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(router != null) {
            router.onPermissionResult(getActivity(), requestCode, permissions, grantResults, EntryFrom.BANNER);
        }
    }

    /**
     * Moves lastBannerPosition one step toward the reported position on each callback, then
     * interpolates the indicator between the anchor and the next page. For example, with the
     * anchor at 0 and a forward drag reporting position 0 at offset 0.4, it calls
     * updateTabIndicator(0, 1, 0.4).
     */
    private void onPageScrolledTabs(int position, float positionOffset, int positionOffsetPixels) {
        if (position - lastBannerPosition > 0) {
            lastBannerPosition += 1;
        } else if (lastBannerPosition - position > 0) {
            lastBannerPosition -= 1;
        }

        if (position == lastBannerPosition) {
            updateTabIndicator(lastBannerPosition, lastBannerPosition + 1, positionOffset);
        } else if (position > lastBannerPosition) {
            if (positionOffset == 0) {
                updateTabIndicator(lastBannerPosition, position, 1);
            } else {
                updateTabIndicator(lastBannerPosition, position + 1, positionOffset);
            }
        } else {
            updateTabIndicator(lastBannerPosition, position, 1-positionOffset);
        }
    }

    /**
     * Clears the old tab title's selection and selects the new one. The old page is deactivated
     * before currentTabIndex changes and the new page is activated after, then the choice is
     * reported.
     */
    private void selectTab(int next) {
        tabHolders.get(currentTabIndex).titleView.setSelected(false);
        tabHolders.get(next).titleView.setSelected(true);

        loadTabData(currentTabIndex, false);
        currentTabIndex = next;
        loadTabData(currentTabIndex, true);
        reportTabSelected(next);
    }

    private void reportTabSelected(int i) {
        // Reports the selected category id, with the synthetic hot entry (-1) sent as 0.
        CatagroyBean bean = getCategoryAt(i);
        int categoryId = bean == null ? 0 : bean.category_id;
        categoryId = categoryId == -1 ? 0 : categoryId;
        EventReporter.reportEventWithItem(100174, null, String.valueOf(categoryId));
    }

    /**
     * Banner image loader: sets a placeholder background colour from CommonUtils, then loads the
     * path with Glide. The path is cast to String because setupBanner passes URL strings.
     */
    private static class BannerImageLoader extends com.youth.banner.loader.ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            int[] color = CommonUtils.getPlaceholderColors(context);
            int backgroundRes = 0;
            if (color != null) {
                backgroundRes = color[0 % (color.length - 1)];
            }
            imageView.setBackgroundColor(backgroundRes);
            GlideUtil.loadQuick(imageView, (String) path, 0);
        }
    }

    /**
     * Computed once from the scroll view width, a third of it.
     */
    private int tabWidth;
    /**
     * Computed once: half the screen width minus 16dp. The indicator's left edge is kept at about
     * this point while the strip scrolls.
     */
    private int centerOffset;
    private int leftOffset;
    /**
     * Interpolates the indicator's width and left edge between two tabs, then scrolls the strip to
     * keep the indicator near centreOffset. It returns early when either index has no tab holder.
     */
    private void updateTabIndicator(int currentIndex, int nextIndex, float positionOffset) {
        if (!(tabHolders.size() > currentIndex && tabHolders.size() > nextIndex)) {
            return;
        }

        if (tabWidth == 0) {
            tabWidth = tabScrollView.getWidth() / 3;
        }

        View currentView = tabHolders.get(currentIndex).itemView;
        View nextView = tabHolders.get(nextIndex).itemView;

        final int currentWidth = currentView.getWidth();
        final int nextWidth = nextView.getWidth();

        // Linear interpolation. For example, a 100px tab at left 0 moving toward a 140px tab at
        // left 100 with offset 0.5 gives width 120 and left 50.
        int newWidth = (int) (currentWidth + (nextWidth - currentWidth) * positionOffset);
        if(centerOffset == 0) {
            centerOffset = (DeviceUtils.getScreenWidth(getContext()) / 2 - DeviceUtils.dipToPx(getContext(), 16));
        }

        int currentOffset;
        int nextOffset;
        if (DeviceUtils.isRtlLayout()) {
            int w;
            // In right-to-left layouts, offsets are measured from the right edge. The container
            // width is used when the tabs are narrower than twice centerOffset, and the scroll
            // view width otherwise.
            if(categoryContainer.getMeasuredWidth() < centerOffset * 2) {
                w = categoryContainer.getMeasuredWidth();
            } else {
                w = tabScrollView.getMeasuredWidth();
            }
            currentOffset = w - currentView.getRight();
            nextOffset = w - nextView.getRight();
        } else {
            currentOffset = currentView.getLeft();
            nextOffset = nextView.getLeft();
        }

        final int newOffset = (int) (currentOffset + (nextOffset - currentOffset) * positionOffset);
        tabIndicator.layoutChild(newOffset, newWidth);

        int scrollDistance;
        // The strip stays at 0 until the indicator passes centerOffset. Beyond that, the scroll
        // follows the indicator, with a 20dp adjustment in RTL and a 15dp adjustment minus
        // leftOffset in LTR.
        if(tabIndicator.getMLeft() < centerOffset) {
            scrollDistance = 0;
        } else if (DeviceUtils.isRtlLayout()) {
            scrollDistance = tabIndicator.getMLeft() - centerOffset - DeviceUtils.dipToPx(getContext(), 20);
        } else {
            scrollDistance = tabIndicator.getMLeft() - centerOffset + DeviceUtils.dipToPx(getContext(), 15) - leftOffset;
        }

        if (scrollDistance < 0) {
            scrollDistance = 0;
        }

        // Clamps to the strip's scroll range once onScrollStateChanged has computed it.
        if (maxTabScrollX != 0 && scrollDistance > maxTabScrollX) {
            scrollDistance = maxTabScrollX;
        }

        tabScrollView.scrollTo(scrollDistance, 0);
    }

    /**
     * Last ViewPager scroll state: 0 idle, 1 dragging, 2 settling.
     */
    private int scrollState;
    private List<TabViewHolder> tabHolders;
    private List<CatagroyBean> categories;
    /**
     * Anchor page for indicator interpolation. onScrollStateChanged resets it to currentTabIndex,
     * and onPageScrolledTabs moves it one step at a time.
     */
    private int lastBannerPosition;
    private LinearLayout categoryContainer;
    private TabScrollView tabScrollView;
    private TabIndicatorLayout tabIndicator;
    private FragmentPagerAdapter categoryPagerAdapter;
    private ViewPager explorerPager;
    private ViewPager searchPager;
    private LinearLayout tabLayoutContainer;
    private View searchLine;
    private GeneralSearchFragment generalSearchFragment;

    private void onScrollStateChanged(int state) {
        // When a drag starts, or when the pager goes from idle straight to settling (as after
        // setCurrentItem), the anchor is reset to the current tab and the maximum strip scroll is
        // computed. For example, a last child ending at 1500px in a 1080px-wide strip allows
        // 420px.
        if ((scrollState == 0 && state == 2) || state == 1) {
            lastBannerPosition = currentTabIndex;

            maxTabScrollX = tabScrollView.getChildAt(tabScrollView.getChildCount() - 1).getRight() - tabScrollView.getWidth();
        }

        scrollState = state;
    }

    /**
     * Skips positions 0 and size+1 and shifts the others down by one to index bannerList. A banner
     * is recorded only while the fragment is visible and results are not shown, and only once
     * until the next flush.
     */
    private void onBannerPageSelected(int position) {
        if (position == 0 || bannerList == null || position == bannerList.size() + 1 || showingResults) {
            return;
        }

        position -= 1;
        if (isVisibleNow()) {
            if (bannerList != null && position >= 0 && position < bannerList.size()) {
                AfBannerInfo data = bannerList.get(position);
                if (data != null) {
                    if (shownBanners == null) {
                        shownBanners = new ArrayList<>();
                    }

                    if (!shownBanners.contains(data)) {
                        shownBanners.add(data);
                    }
                }
            }
        }
    }

    /**
     * Sends all recorded banners in one event: their ids serialised as JSON items with a null
     * item_type, attached to the banner StatPage. The record is cleared before sending, so each
     * banner is reported once per flush.
     */
    private void reportBannerShows() {
        if (shownBanners != null && shownBanners.size() > 0) {
            ArrayList<CameraEffectTypeId> list = new ArrayList<>();
            for (AfBannerInfo info : shownBanners) {
                CameraEffectTypeId id = new CameraEffectTypeId();
                id.item_type = null;
                id.item_id = info.bannerId;
                list.add(id);
            }

            String extra = JsonUtils.toJson(list);
            shownBanners.clear();
            shownBanners = null;

            Event1Min event = EventReporter.getInstance().createEventWithPage(100101, getBannerPageInfo());
            if (!TextUtils.isEmpty(extra)) {
                event.extra = extra;
            }

            EventReporter.getInstance().onEventStubFlag(event, true);
        }
    }

    /**
     * Builds on first use a fixed StatPage with page id 29 and page views enabled, used only for
     * banner impression events.
     */
    private StatPage getBannerPageInfo() {
        if (bannerStatPage == null) {
            bannerStatPage = new StatPage() {
                @Override
                public boolean pvEnable() {
                    return true;
                }

                @Override
                public int getPageId() {
                    return 29;
                }

                @Override
                public String getClsName() {
                    return "SearchFragment";
                }
            };
        }

        return bannerStatPage;
    }

    /**
     * Ends the statistics page under the old mode before flipping the flag, then starts it under
     * the new one. getPageId and getClsName read showingResults, so this order is what gives each
     * mode its own id.
     */
    private void setResultsMode(boolean result) {
        if (statistics != null) {
            statistics.onPageEnd(this);
        }

        this.showingResults = result;

        if (statistics != null) {
            statistics.onPageStart(this);
        }
    }

    /**
     * Results views and explorer views always get opposite visibilities. Requires
     * inflateSearchPage to have run.
     */
    private void setSearchResultsVisible(boolean visible) {
        int resultVisibility = visible ? View.VISIBLE : View.GONE;
        int explorerVisibility = visible ? View.GONE : View.VISIBLE;

        if (categoryContainer != null) {
            categoryContainer.setVisibility(explorerVisibility);
            explorerPager.setVisibility(explorerVisibility);
            lineView.setVisibility(explorerVisibility);
        }

        if (tabIndicator != null) {
            tabIndicator.setVisibility(explorerVisibility);
        }

        searchPager.setVisibility(resultVisibility);
        searchTabLayout.setVisibility(resultVisibility);
        backView.setVisibility(resultVisibility);
        searchLine.setVisibility(resultVisibility);
    }

    /**
     * Builds the result pages if needed, switches modes, deactivates the visible category page,
     * records the search tab index before resetting it, hides the header, and flushes banner
     * impressions. It then shows the results, turns on their logging and passes the query to the
     * general tab.
     */
    private void showSearchResults() {
        inflateSearchPage(getView());
        setResultsMode(true);
        int current = explorerPager == null ? 0 : explorerPager.getCurrentItem();
        loadTabData(current, false);

        int lastIndex = searchPager.getCurrentItem();
        searchTop.setVisibility(View.GONE);
        reportBannerShows();

        setSearchResultsVisible(true);
        notifyFragments(true);

        generalSearchFragment.onShowMessage(searchQuery);

        // Moves the search view to sit after the back button instead of against the parent edges.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_back);
        params.addRule(RelativeLayout.END_OF, R.id.iv_back);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Uses the right margin on both sides. For example, a right margin of 24 gives 24 on the
        // left and 24 on the right.
        int margin = params.rightMargin;
        params.setMargins(margin, 0, margin, 0);
        searchView.setLayoutParams(params);
        searchPager.setCurrentItem(0);

        // When tab 0 was already selected, setCurrentItem(0) does not change page, so the general
        // fragment is resumed by hand to refresh it.
        if (lastIndex == 0 && generalSearchFragment.isResumed() && generalSearchFragment.isVisibleNow()) {
            generalSearchFragment.onResume();
        }
    }

    /**
     * Turns logging on or off for every result fragment at once.
     */
    private void notifyFragments(boolean enabled) {
        for (BaseFragment3 fragment: fragmentList) {
            fragment.setLogEnabled(enabled);
        }
    }

    /**
     * Held as a field so onDestroy removes the same listener instance that setupCategoryPager
     * added. It is attached only to explorerPager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            onPageScrolledTabs(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            updatePageInfo();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            onScrollStateChanged(state);
        }
    };

    /**
     * Runs once per view because of the pagesInitialized guard. It creates three result fragments
     * whose order matches the tab titles, and sets the offscreen limit to size-1 (here 2) so all
     * three stay alive. Tab taps go to selectSearchTab, and swipes update the tabs through
     * TabLayoutOnPageChangeListener.
     */
    private synchronized void inflateSearchPage(View root) {
        if (root == null) {
            return;
        }

        if (pagesInitialized) {
            return;
        }

        ViewStub pageStub = root.findViewById(R.id.fragment_search_page_stub);
        pageStub.inflate();

        searchLine = root.findViewById(R.id.abl_line);
        searchTabLayout = root.findViewById(R.id.search_tab);
        searchPager = root.findViewById(R.id.vp_search);

        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.discover_explore_general));
        tabTitles.add(getString(R.string.discover_explore_user));
        tabTitles.add(getString(R.string.discover_explore_activets));

        generalSearchFragment = new GeneralSearchFragment();
        ActivetsFragment activetsFragment = new ActivetsFragment();
        UserFragment userFragment = new UserFragment();

        fragmentList.clear();
        fragmentList.add(generalSearchFragment);
        fragmentList.add(userFragment);
        fragmentList.add(activetsFragment);

        PagerFragmentAdapter pagerAdapter = new PagerFragmentAdapter<>(getFragmentManager(), tabTitles, fragmentList);
        searchPager.setAdapter(pagerAdapter);
        searchPager.setOffscreenPageLimit(fragmentList.size() - 1);

        searchTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectSearchTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        searchPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(searchTabLayout));
        searchTabLayout.setupWithViewPager(searchPager);
        // Titles are applied after setupWithViewPager, which rebuilds the tabs from the adapter.
        for(int i = 0; i < tabTitles.size(); i++) {
            searchTabLayout.getTabAt(i).setText((CharSequence) tabTitles.get(i));
        }
        searchTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The layout listener removes itself so the margin change runs only once.
                searchTabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Context context = getContext();
                int statusBarHeight = DeviceUtils.getStatusBarHeight(context);

                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) pageStub.getLayoutParams();
                params.setMargins(0
                        , statusBarHeight + context.getResources().getDimensionPixelOffset(R.dimen.home_listview_margin_height)
                        , 0
                        , 0);
                pageStub.setLayoutParams(params);
            }
        });

        pagesInitialized = true;
    }

    /**
     * Does nothing until both the view model and the category pager exist. Otherwise it forwards
     * the page's active state to the view model.
     */
    private void loadTabData(int index, boolean enabled) {
        if (viewModel == null || explorerPager == null) {
            return;
        }

        viewModel.setCategoryActive(index, enabled);
    }

    /**
     * Sends the query to the fragment on the current search tab and sets the hint for that
     * position. Both lookups are bounds-checked separately, so a position outside either array is
     * skipped.
     */
    private void updateSearchHint() {
        int currentIndex = searchPager.getCurrentItem();
        if (currentIndex >= 0 && currentIndex < fragmentList.size()) {
            BaseFragment3 fragment = fragmentList.get(currentIndex);
            if (fragment != null) {
                fragment.onShowMessage(searchQuery);
            }
        }

        if (currentIndex >= 0 && currentIndex < searchHints.length) {
            searchView.setQueryHint(getString(searchHints[currentIndex]));
        }
    }

    /**
     * Hint string ids indexed by search tab position.
     */
    private final int[] searchHints = new int[] {
            R.string.discover_search_hint
            ,R.string.search_hint_user
            ,R.string.search_hint_hashtag
            ,R.string.search_hint_duet
            ,R.string.search_hint_sound
    };

    /**
     * Non-static so it can use getContext and categoryContainer. The tab is inflated against
     * categoryContainer without attaching it, so it gets the container's layout params, and
     * buildCategoryTabs adds it itself. It must be created only after setupCategoryTabs has set
     * categoryContainer.
     */
    class TabViewHolder {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.tabview, categoryContainer, false);
        TextView titleView = itemView.findViewById(R.id.tab_tex);
    }
}
