/*
 * Shows one leaderboard, picked by the "ranktype" extra, with a collapsing header, a list of
 * ranked users and, for a logged-in user, a strip with their own standing. initData reads the rank
 * type, initListener builds the views and the DiscoverViewModel, and initView subscribes to the
 * view model's LiveData and starts loadRank, so initView relies on what initListener set up. The
 * loaded board flows into bindRankInfo, which fills the header and list and auto-expands the top
 * row. Tapping a row expands it: cached videos or duets show at once, otherwise the view model
 * fetches them and the result comes back through applyExpandResult. The view model also publishes
 * the expanded index and user, which this class mirrors into its fields, and EventBus events
 * refresh follow state or reload the expanded row.
 */
package com.talriza.chat.discover.explore.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import de.greenrobot.event.EventBus;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.adapter.ItemClickAdapter;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.net.NetworkConnectionErrorView;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.discover.adapter.RankAdapter;
import com.talriza.chat.discover.common.bean.AfRankInfo;
import com.talriza.chat.discover.common.bean.AfRankUserinfo;
import com.talriza.chat.discover.common.bean.PageState;
import com.talriza.chat.discover.common.bean.UserVideoBundle;
import com.talriza.chat.discover.explore.anim.RankItemAnimator;
import com.talriza.chat.discover.explore.widget.ShowLayoutManager;
import com.talriza.chat.discover.viewmodel.DiscoverViewModel;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.request.SwitchState;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.DateUtil;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.ViewAnimator;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.talriza.chat.widget.afrecyclerview.DividerDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back button, the adapter's row listener and the list's
 * loading listener. The rank type, the expanded row and the header state are shared by all
 * handlers.
 */
public class ExplorerRankingActivity extends BaseActivity implements
        View.OnClickListener, ItemClickAdapter.OnItemClickListener, AfRecyclerView.LoadingListener {

    /**
     * Tied to the activity lifecycle; onClick uses it to drop repeated taps on the same view.
     */
    private ClickFilter clickFilter = new ClickFilter(getLifecycle());
    private RankAdapter adapter;
    private AfRecyclerView recyclerView;
    /**
     * Handed to RankAdapter when it is built; rows reach the adapter through appendRankUsers, not
     * through this field.
     */
    private List<AfRankUserinfo> userList = new ArrayList<>();

    private DiscoverViewModel viewModel;
    /**
     * Mirror of the view model's expanded-user LiveData. Its isExpandStatus is -1 when collapsed
     * or after a failed load, 0 while a load is pending and 1 once results are applied. It stays
     * null until the view model first publishes a user.
     */
    private AfRankUserinfo expandedUser;
    private View collToolBarLayout;
    /**
     * Created lazily in bindRankInfo or onItemClick, then swapped on and off the list depending on
     * which kind of expand or collapse is running.
     */
    private RankItemAnimator itemAnimator;
    private TextView titleView, timesView, tipsView, subTitle, rulesView;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private View rankTop;
    View topBanner;
    /**
     * Mirror of the view model's expanded-index LiveData; -1 means no row has been expanded yet,
     * which resetExpandStatus checks.
     */
    private int expandedIndex = -1;
    private String rankType;
    /**
     * Starts as null, so the first offset callback always applies the view changes of whichever
     * end it lands on.
     */
    private ScrollState scrollState;

    /**
     * Header positions derived from the AppBarLayout offset in updateHeaderState.
     */
    private enum ScrollState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Picks the page id by rank type. Because equals is called on the literal, a null or unknown
     * rankType falls through to the base class value.
     */
    @Override
    public int getPageId() {

        if ("lannetro_board_tc".equals(rankType)) {
            return 84;
        } else if ("lannetro_board_dl".equals(rankType)){
            return 85;
        } else {
            return super.getPageId();
        }
    }


    /**
     * Extra passed with the follow event in onItemClick; any type other than the tc and dl boards
     * gets the last value.
     */
    private String getFollowEventExtra() {

        if ("lannetro_board_tc".equals(rankType)) {
            return "15";
        } else if ("lannetro_board_dl".equals(rankType)){
            return "16";
        } else {
            return "88";
        }
    }

    /**
     * Source tag given to LoginLauncher when a logged-out user taps follow.
     */
    private String getLoginSource() {

        if ("lannetro_board_tc".equals(rankType)) {
            return "page_top_creator_follow";
        } else if ("lannetro_board_dl".equals(rankType)){
            return "page_duet_leader_follow";
        } else {
            return "RANK_OTHER";
        }
    }

    /**
     * Holds an AnimationDrawable that showLoading starts and hideLoading stops.
     */
    private ImageView loadingView;
    private ShowLayoutManager layoutManager;
    /**
     * Inflated by bindRankInfo only when user info is stored, to show the current user's own rank.
     */
    private ViewStub bottomStub;
    /**
     * Last board bound; updateHeaderState reads it to restore the custom background when the
     * header expands again.
     */
    AfRankInfo rankInfo;

    @Override
    protected void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        setContentView(R.layout.discover_activity_explorer_ranking);
        rankType = (String) getIntent().getSerializableExtra("ranktype");
    }

    /**
     * SINGLE_TOP lets an existing instance on top of the task be reused instead of stacking a
     * second one.
     */
    public static void start(Context mContext, String rankType) {
        Intent intent = new Intent(mContext, ExplorerRankingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ranktype", rankType);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so it is
        // added only in that case.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // Obtained through ViewModelProviders so the same activity-scoped instance is shared with
        // the adapter and with every observer set in initView.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(DiscoverViewModel.class);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);

        subTitle = findViewById(R.id.rank_sub_title);
        titleView = findViewById(R.id.tv_titile);
        timesView = findViewById(R.id.tv_times);
        tipsView = findViewById(R.id.tips);
        rulesView = findViewById(R.id.rules);

        rankTop = findViewById(R.id.rank_top);
        topBanner = findViewById(R.id.iv_bg_rank_top);

        recyclerView = findViewById(R.id.user_recyclerview);
        layoutManager = new ShowLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the rank type and the view model, so it can tell which board it
        // renders.
        adapter = new RankAdapter(userList, this, rankType, viewModel);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(this,
                LinearLayoutManager.VERTICAL, 1,
                ContextCompat.getColor(getApplicationContext(), R.color.color_d9d9d9)));
        // The board arrives in one request, so pull-to-refresh and load-more stay off; onRefresh
        // and onLoadMore only exist to satisfy the listener.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        // No animator at first, so the initial fill of the list is not animated; bindRankInfo
        // attaches RankItemAnimator 300 ms after the first bind.
        recyclerView.setItemAnimator(null);
        recyclerView.setLoadingListener(this);
        adapter.setOnItemClickListener(this);

        loadingView = findViewById(R.id.list_loading);

        // The small subtitle only appears once the header is fully collapsed.
        subTitle.setVisibility(View.GONE);

        appBarLayout = findViewById(R.id.appBarLayout);
        collToolBarLayout = findViewById(R.id.coll_tool_bar_layout);
        toolbar = findViewById(R.id.toolbar);

        // Only the two known board types get a custom background and banner; any other type keeps
        // the layout's defaults.
        if ("lannetro_board_tc".equals(rankType)) {
            appBarLayout.setBackgroundResource(R.drawable.discover_bg_rank_top_creator);
            topBanner.setBackgroundResource(R.drawable.discover_img_top_banner1);
        } else if ("lannetro_board_dl".equals(rankType)){
            appBarLayout.setBackgroundResource(R.drawable.discover_bg_rank_duet_leader);
            topBanner.setBackgroundResource(R.drawable.discover_img_top_banner2);
        }

        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener)
                (appBarLayout, verticalOffset) -> updateHeaderState(appBarLayout,
                verticalOffset));

        // Runs once after the first layout pass, since the listener removes itself before doing
        // anything, so the margins are not added again on later layouts.
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // 获取状态栏高度
                        int statusBarHeight = DeviceUtils.getStatusBarHeight(getBaseContext());
                        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams)
                                rankTop.getLayoutParams();
                        // Both the rank header and the toolbar are pushed down by the status bar
                        // height so they begin below it.
                        params.setMargins(0, statusBarHeight, 0, 0);
                        rankTop.setLayoutParams(params);

                        CollapsingToolbarLayout.LayoutParams toolbarParams =
                                (CollapsingToolbarLayout.LayoutParams)
                                toolbar.getLayoutParams();
                        toolbarParams.setMargins(0, statusBarHeight, 0, 0);
                        toolbar.setLayoutParams(toolbarParams);
                    }
                });

        bottomStub = findViewById(R.id.rank_bottom);
    }

    /**
     * Maps the AppBarLayout offset to a ScrollState and changes views only on a transition. With a
     * total scroll range of 300, an offset of 0 is EXPANDED, -300 is COLLAPSED and -150 is
     * INTERNEDIATE. Visibility is switched between the full title block and the single subtitle.
     */
    private void updateHeaderState(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (scrollState != ScrollState.EXPANDED) {
                subTitle.setVisibility(View.GONE);
                timesView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
                rulesView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                // A collapse clears both backgrounds, so expanding again must reload the board
                // image into the app bar and restore the dim overlay.
                if (rankInfo != null && !TextUtils.isEmpty(rankInfo.board_background)) {
                    GlideUtil.load(this.appBarLayout, rankInfo.board_background, 0);
                    collToolBarLayout.setBackgroundResource(R.color.black_30_p);
                    topBanner.setBackground(null);
                }
            }
            scrollState = ScrollState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (scrollState != ScrollState.COLLAPSED) {
                subTitle.setVisibility(View.VISIBLE);
                timesView.setVisibility(View.INVISIBLE);
                tipsView.setVisibility(View.INVISIBLE);
                rulesView.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                if (rankInfo != null && !TextUtils.isEmpty(rankInfo.board_background)) {
                    collToolBarLayout.setBackground(null);
                    this.appBarLayout.setBackground(null);
                }
            }
            scrollState = ScrollState.COLLAPSED;
        } else {
            if (scrollState != ScrollState.INTERNEDIATE) {
                scrollState = ScrollState.INTERNEDIATE;
            }
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if ("lannetro_board_tc".equals(rankType)) {
            viewModel.getTopCreatorRankLiveData().observe(this, this::bindRankInfo);
        } else if ("lannetro_board_dl".equals(rankType)) {
            viewModel.getDuetLeaderRankLiveData().observe(this, this::bindRankInfo);
        }

        viewModel.getExpandResultLiveData().observe(this, this::applyExpandResult);
        viewModel.getExpandedUserLiveData().observe(this, this::setExpandedUser);
        viewModel.getExpandedIndexLiveData().observe(this, this::setExpandedIndex);
        viewModel.getFollowResultLiveData().observe(this, this::applyFollowResult);

        // The list is reset and the spinner shown before the request, and bindRankInfo hides it
        // again.
        showLoading();
        viewModel.loadRank(rankType);

        // Failures arrive here as PageState values, for the board and for row expansion alike.
        viewModel.getPageState().observe(this, this::handleRequestError);

        viewModel.loopRetryLiveData().observe(this, this::loopRetry);
    }

    @Override
    public void onRefreshData(LoopRetryBean loopRetryBean) {
        if (loopRetryBean == null) {
            return;
        }
        if (!loopRetryBean.getRetry()) {
            return;
        }
        if (viewModel == null) {
            return;
        }
        int type = loopRetryBean.getType();
        if (92 == type) {
            // 排行榜数据
            viewModel.loadRank(rankType);
            return;
        }
        if (93 == type || 94 == type) {
            Serializable obj = loopRetryBean.getAny();
            AfRankUserinfo userinfo =
                    adapter == null ? null : adapter.getRankUser(expandedIndex);
            if (userinfo == null || userinfo.isExpandStatus != 0) {
                return;
            }
            if ((obj instanceof String)) {
                String userId = (String) obj;
                if (!TextUtils.equals(userId, userinfo.user_id)) {
                    return;
                }
                if (93 == type) {
                    viewModel.loadUserVideos(userId);
                }else {
                    viewModel.loadUserDuets(userId);
                }
            }
        }
    }

    /**
     * Copies the follow result into the expanded user and rebinds only that row. Partial update is
     * switched on before the rebind.
     */
    private void applyFollowResult(final UserVideoBundle bundle) {
        expandedUser.isfollow = bundle.done;
        adapter.setPartialUpdate(true);
        adapter.setSelectedPosition(expandedIndex);
    }

    /**
     * Routes an expand result: duets take priority over videos. A bundle with neither still marks
     * the row expanded and updates its follow flag. Nothing happens while the list is empty.
     */
    private void applyExpandResult(final UserVideoBundle bundle) {
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }

        if (bundle.duets != null) {
            applyDuetInfos(bundle);
            return;
        }

        if (bundle.videos != null) {
            applyVideoInfos(bundle);
            return;
        }

        expandedUser.isExpandStatus = 1;
        expandedUser.isfollow = bundle.done;
        adapter.setSelectedPosition(expandedIndex);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the fetched videos for the bundle's user in the adapter, then marks the row expanded
     * and rebinds it.
     */
    private void applyVideoInfos(final UserVideoBundle bundle) {
        adapter.updateVideoInfos(bundle.videos, bundle.userId);
        expandedUser.isExpandStatus = 1;
        expandedUser.isfollow = bundle.done;
        adapter.setSelectedPosition(expandedIndex);
    }

    /**
     * Same as applyVideoInfos, but stores duets for the dl board.
     */
    private void applyDuetInfos(final UserVideoBundle bundle) {
        adapter.putDuets(bundle.duets, bundle.userId);
        expandedUser.isExpandStatus = 1;
        expandedUser.isfollow = bundle.done;
        adapter.setSelectedPosition(expandedIndex);
    }

    /**
     * Kind 92 is a failed board load: list indicators and the spinner stop and the error view is
     * shown. Kinds 93 and 94 put the expanded row back to collapsed (-1). Every kind then shows a
     * toast, a generic network message for code -99 and the server's message otherwise.
     */
    private void handleRequestError(final PageState pageState) {
        if (pageState.kind == 92) {
            if (recyclerView != null) {
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
            loadingView.setVisibility(View.INVISIBLE);
            showNetworkError();
        } else if (pageState.kind == 93) {
            if (adapter != null && adapter.getItemCount() > 0) {
                expandedUser.isExpandStatus = -1;
                adapter.setSelectedPosition(expandedIndex);
            }
        } else if (pageState.kind == 94) {
            if (adapter != null && adapter.getItemCount() > 0) {
                expandedUser.isExpandStatus = -1;
                adapter.setSelectedPosition(expandedIndex);
            }
        }

        if (pageState.code == -99) {
            showToast(R.string.base_network_unavailable);
        } else {
            showToast(pageState.message);
        }
    }

    /**
     * When rows are already on screen, only a toast is shown, so existing content is not hidden.
     * Otherwise it listens for connectivity and shows the full-screen error view.
     */
    private void showNetworkError() {
        if (adapter != null && adapter.getItemCount() > 0) {
            showToast(R.string.base_network_unavailable);
            return;
        }
        registerConnectivity();
        NetworkConnectionErrorView networkConnectionErrorView =
                (NetworkConnectionErrorView) findViewById(R.id.fragment_search_network_error1);
        // The stub is inflated on the first error only; later calls find the inflated view by id
        // and reuse it with its listener already attached.
        if (networkConnectionErrorView == null) {
            ((ViewStub) findViewById(R.id.fragment_network_error_stub)).inflate();
            networkConnectionErrorView = (NetworkConnectionErrorView) findViewById(R.id.fragment_search_network_error1);
            networkConnectionErrorView.setLoadingListener(this::onConnectivityAvailable);
        }
        networkConnectionErrorView.setEmptyViewEnable(true);
        networkConnectionErrorView.setViewStyle(65);
        networkConnectionErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectivityAvailable() {
        if (adapter != null
                && adapter.getItemCount() == 0) {
            if (viewModel == null || TextUtils.isEmpty(rankType)) {
                return;
            }
            resetLoadingState();
            showLoading();
            viewModel.loadRank(rankType);
        }
    }

    /**
     * Stops listening for connectivity and hides the error view, used when loading starts over or
     * when data arrives.
     */
    private void resetLoadingState() {
        unregisterConnectivity();
        hideNetworkError();
    }

    private void hideNetworkError() {
        View networkConnectionErrorView = findViewById(R.id.fragment_search_network_error1);
        if (networkConnectionErrorView != null) {
            networkConnectionErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Fed by the view model's LiveData, so the field follows whatever index was last published.
     */
    private void setExpandedIndex(final Integer expandedIndex) {
        this.expandedIndex = expandedIndex;
    }

    /**
     * Fed by the view model's LiveData, like setExpandedIndex.
     */
    private void setExpandedUser(final AfRankUserinfo expandedUser) {
        this.expandedUser = expandedUser;
    }

    @SuppressLint("SetTextI18n")
    private void bindRankInfo(final AfRankInfo rankInfo) {
        // Only the first bind creates the animator and attaches it 300 ms later, so the initial
        // rows appear without animation.
        if (itemAnimator == null) {
            itemAnimator = new RankItemAnimator();
            recyclerView.postDelayed(this::restoreItemAnimator, 300);
        }
        this.rankInfo = rankInfo;
        resetLoadingState();
        hideLoading();
        tipsView.setText(rankInfo.board_desc);

        subTitle.setText(rankInfo.board_name);
        titleView.setText(rankInfo.board_name);
        String dateRange = DateUtil.formatDateRange(rankInfo.board_start_time,
                rankInfo.board_end_time);
        timesView.setText(dateRange);
        if (!TextUtils.isEmpty(rankInfo.board_background)) {
            GlideUtil.load(appBarLayout, rankInfo.board_background, 0);
            collToolBarLayout.setBackgroundResource(R.color.black_30_p);
            topBanner.setBackground(null);
        }
        // The listener captures this rankInfo, so the rules link follows the most recent bind.
        rulesView.setOnClickListener(v -> openRules(rankInfo, v));

        // The strip needs stored user info; the name and avatar come from the cached profile, and
        // the numbers come from the board's current_user.
        if (UserPreferences.getInstance().hasUserInfo()) {
            AfUserInfo afUserInfo = CacheManager.getInstance().getUserInfo();
            View inflate = bottomStub.inflate();
            TextView myRank = inflate.findViewById(R.id.my_rank);
            AfHeadView imgUserHead = inflate.findViewById(R.id.iv_head);
            GlideUtil.loadAvatar(imgUserHead.getHeadView(), afUserInfo.getSmallAvatarUrl());
            imgUserHead.setUserTypeBadge(afUserInfo.userType, AfHeadView.BADGE_STYLE_DEFAULT);
            ((TextView) inflate.findViewById(R.id.iv_name)).setText(afUserInfo.name);
            TextView itemCount = inflate.findViewById(R.id.iv_get);
            TextView rankDiff = inflate.findViewById(R.id.tv_up_rank);
            ImageView changRank = inflate.findViewById(R.id.iv_up);
            // Without current_user, the strip keeps its layout defaults and the list keeps its
            // padding.
            if (rankInfo.current_user != null) {
                // The tc board shows a like count with a heart icon; the dl board shows a duet
                // count followed by a label, with the heart hidden.
                if ("lannetro_board_tc".equals(rankType)) {
                    itemCount.setText(CommonUtils.formatCount(rankInfo.current_user.likes));
                    inflate.findViewById(R.id.iv_heart).setVisibility(View.VISIBLE);
                }else if ("lannetro_board_dl".equals(rankType)){
                    itemCount.setText(CommonUtils.formatCount(rankInfo.current_user.duets) + " "
                            + getString(R.string.discover_explore_my_duet));
                    inflate.findViewById(R.id.iv_heart).setVisibility(View.GONE);
                }

                // A rank of 0 or less hides the number but keeps its space, so the rest of the
                // strip does not shift.
                if (rankInfo.current_user.rank > 0) {
                    myRank.setText(String.valueOf(rankInfo.current_user.rank));
                    myRank.setVisibility(View.VISIBLE);
                }else {
                    myRank.setVisibility(View.INVISIBLE);
                }

                // The magnitude is shown and the sign picks the arrow: a rank_diff of -3 shows "3"
                // with the negative drawable, and 0 hides both the arrow and the number.
                rankDiff.setText(CommonUtils.formatCount(
                        (long)Math.abs(rankInfo.current_user.rank_diff)));
                if (rankInfo.current_user.rank_diff > 0) {
                    changRank.setImageResource(R.drawable.discover_ic_shangsheng);
                } else if (rankInfo.current_user.rank_diff < 0) {
                    changRank.setImageResource(R.drawable.discover_ic_xiajiang);
                } else {
                    changRank.setVisibility(View.GONE);
                    rankDiff.setVisibility(View.GONE);
                }
                // Leaves 80dp under the last row while the strip is filled in.
                recyclerView.setPadding(0, 0, 0, DeviceUtils.dipToPx(getBaseContext(), 80));
            }
        }

        // An empty or null user list leaves the list as it was and skips the auto-expand.
        if (rankInfo.rankuserList != null && rankInfo.rankuserList.size() > 0) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            adapter.appendRankUsers(rankInfo.rankuserList);
            recyclerView.setVisibility(View.VISIBLE);
            loadPendingExpand();
        }
        unregisterConnectivity();
    }

    private void restoreItemAnimator() {
        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * The click event is reported before any checks, so it is counted even when no rules link
     * exists or the device is offline. The link opens in whatever app handles ACTION_VIEW, and if
     * none exists nothing is shown.
     */
    private void openRules(AfRankInfo rankInfo, View v) {
        EventReporter.reportEventDefault(100173);
        if (TextUtils.isEmpty(rankInfo.board_rules)) {
            return;
        }
        if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
            showToast(R.string.base_network_unavailable);
            return;
        }
        try {
            Uri uri = Uri.parse(rankInfo.board_rules);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.getMessage();
        }
    }

    /**
     * Auto-expands the first row after a bind, but only if it is collapsed (-1). It starts the
     * videos or duets load for the board type, marks the row pending and publishes index 0 and
     * that user, which flow back into expandedIndex and expandedUser through the observers.
     */
    private void loadPendingExpand() {
        final AfRankUserinfo userinfo = adapter.getTopRankUser();
        if (userinfo.isExpandStatus == -1) {
            if ("lannetro_board_tc".equals(rankType)) {
                viewModel.loadUserVideos(userinfo.user_id);
            } else if ("lannetro_board_dl".equals(rankType)) {
                viewModel.loadUserDuets(userinfo.user_id);
            }
            userinfo.isExpandStatus = 0;
            adapter.setSelectedPosition(0);
            viewModel.setExpandedIndex(0);
            viewModel.setExpandedUser(userinfo);
        }
    }

    /**
     * Resets the list and redraws it empty before showing the spinner. The loading view's drawable
     * must be an AnimationDrawable for the cast below.
     */
    private synchronized void showLoading() {
        if (recyclerView != null && adapter != null) {
            recyclerView.reset();
            adapter.notifyDataSetChanged();
        }
        if (loadingView == null) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingView.getDrawable()).start();
    }

    /**
     * Stops the frame animation before hiding the view.
     */
    private synchronized void hideLoading() {
        if (loadingView == null) {
            return;
        }
        ((AnimationDrawable) loadingView.getDrawable()).stop();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Called by EventBus on the main thread. When the state is enabled and a row is fully
     * expanded, that user's videos or duets are reloaded and only the row is rebound.
     */
    public void onEventMainThread(SwitchState state) {
        if (state == null || !state.isEnabled() || expandedUser == null) {
            return;
        }
        if (expandedUser.isExpandStatus == 1) {
            if ("lannetro_board_tc".equals(rankType)) {
                viewModel.loadUserVideos(expandedUser.user_id);
                adapter.setPartialUpdate(true);
            }else if ("lannetro_board_dl".equals(rankType)){
                viewModel.loadUserDuets(expandedUser.user_id);
                adapter.setPartialUpdate(true);
            }
        }
    }

    /**
     * Follow changes reported through EventBus are applied only to the fully expanded row of the
     * same user: a zero request type sets it followed, any other type sets it not followed.
     */
    public void onEventMainThread(RequestParams requestParams) {
        if (requestParams == null || !requestParams.isReqTypeSet() ||
                TextUtils.isEmpty(requestParams.getUserId())) {
            return;
        }
        if (expandedUser != null
                && expandedUser.isExpandStatus == 1
                && expandedUser.user_id.equals(requestParams.getUserId())) {
            if (!requestParams.isZeroReqType()) {
                expandedUser.isfollow = false;
                adapter.setSelectedPosition(expandedIndex);
            } else {
                expandedUser.isfollow = true;
                adapter.setSelectedPosition(expandedIndex);
            }
        }
    }

    /**
     * Refresh is disabled in initListener, so this stays empty.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        recyclerView.setNoMore(true);
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onClick(View v) {
        if (clickFilter.isRepeatedClick(v)) {
            return;
        }
        if (v.getId() == R.id.iv_back) {
            ViewAnimator.animateClick(v, getLifecycle(), this::finishAfterAnimation);
        }
    }

    /**
     * Matches the callback signature ViewAnimator expects; both arguments are ignored.
     */
    private void finishAfterAnimation(View view, Animator animator) {
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        final AfRankUserinfo afRankUserinfo = adapter.getRankUser(position);
        if (afRankUserinfo == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.item) {
            // Switching from one fully expanded row to another runs without item animations; every
            // other body tap attaches RankItemAnimator, creating it if needed.
            if (expandedUser != null
                    && expandedUser.isExpandStatus == 1
                    && expandedIndex != position) {
                recyclerView.setItemAnimator(null);
            } else {
                if (itemAnimator == null) {
                    itemAnimator = new RankItemAnimator();
                }
                recyclerView.setItemAnimator(itemAnimator);
            }
            // Body taps rebind the whole row instead of the partial update used for follow
            // changes.
            adapter.setPartialUpdate(false);

            // Tapping the row that is already the expanded one collapses it when it is expanded or
            // pending, and expands it again when it is collapsed.
            if (expandedIndex == position) {
                if (afRankUserinfo.isExpandStatus == 1
                        || afRankUserinfo.isExpandStatus == 0) {
                    // The collapse returns early and publishes nothing, so the view model keeps
                    // pointing at this row with status -1.
                    afRankUserinfo.isExpandStatus = -1;

                    adapter.setSelectedPosition(position);
                    scrollToItem(position);
                    return;
                } else if (afRankUserinfo.isExpandStatus == -1) {
                    if ("lannetro_board_tc".equals(rankType)) {
                        // Videos fetched earlier stay on the row, so re-expanding shows them at
                        // once with no network call.
                        if (afRankUserinfo.videoInfos != null
                                && afRankUserinfo.videoInfos.size() > 0) {
                            afRankUserinfo.isExpandStatus = 1;
                            adapter.clearExpandedState();
                            adapter.setSelectedPosition(position);
                            viewModel.setExpandedIndex(position);
                            viewModel.setExpandedUser(afRankUserinfo);
                            scrollToItem(position);
                            return;
                        }
                        // With no cache and no connection, only a toast is shown and the row stays
                        // collapsed.
                        if (!CommonUtils.isNetworkConnected(VshowApplication.getInstance())) {
                            showToast(R.string.base_network_unavailable);
                            return;
                        }
                        viewModel.loadUserVideos(afRankUserinfo.user_id);
                    } else if ("lannetro_board_dl".equals(rankType)) {
                        // The dl board keeps duets in the adapter keyed by user id, so a count
                        // above 0 means a cached list exists.
                        final int duetCount = adapter.getDuetCount(afRankUserinfo.user_id);
                        if (duetCount > 0) {
                            afRankUserinfo.isExpandStatus = 1;
                            adapter.clearExpandedState();
                            adapter.setSelectedPosition(position);
                            viewModel.setExpandedIndex(position);
                            viewModel.setExpandedUser(afRankUserinfo);
                            scrollToItem(position);
                            return;
                        }
                        if (!CommonUtils.isNetworkConnected(VshowApplication.getInstance())) {
                            showToast(R.string.base_network_unavailable);
                            return;
                        }
                        viewModel.loadUserDuets(afRankUserinfo.user_id);
                    }
                    // Pending until applyExpandResult sets status 1, or handleRequestError resets
                    // it to -1.
                    afRankUserinfo.isExpandStatus = 0;
                    adapter.setSelectedPosition(position);
                    scrollToItem(position);
                }
                viewModel.setExpandedIndex(position);
                viewModel.setExpandedUser(afRankUserinfo);
            } else {
                if (afRankUserinfo.isExpandStatus == -1) {
                    if ("lannetro_board_tc".equals(rankType)) {
                        if (afRankUserinfo.videoInfos != null
                                && afRankUserinfo.videoInfos.size() > 0) {
                            // The old row is collapsed before the new one expands, so only one row
                            // is open at a time.
                            resetExpandStatus();
                            afRankUserinfo.isExpandStatus = 1;
                            adapter.clearExpandedState();
                            adapter.setSelectedPosition(position);
                            viewModel.setExpandedIndex(position);
                            viewModel.setExpandedUser(afRankUserinfo);
                            scrollToItem(position);
                            return;
                        }
                        if (!CommonUtils.isNetworkConnected(VshowApplication.getInstance())) {
                            showToast(R.string.base_network_unavailable);
                            return;
                        }
                        resetExpandStatus();
                        viewModel.loadUserVideos(afRankUserinfo.user_id);
                    } else if ("lannetro_board_dl".equals(rankType)) {
                        final int duetCount = adapter.getDuetCount(afRankUserinfo.user_id);
                        if (duetCount > 0) {
                            resetExpandStatus();
                            afRankUserinfo.isExpandStatus = 1;
                            adapter.clearExpandedState();
                            adapter.setSelectedPosition(position);
                            viewModel.setExpandedIndex(position);
                            viewModel.setExpandedUser(afRankUserinfo);
                            scrollToItem(position);
                            return;
                        }
                        if (!CommonUtils.isNetworkConnected(VshowApplication.getInstance())) {
                            showToast(R.string.base_network_unavailable);
                            return;
                        }
                        resetExpandStatus();
                        viewModel.loadUserDuets(afRankUserinfo.user_id);
                    }
                    // After the fetch starts, this row is marked pending and scrolled into view.
                    afRankUserinfo.isExpandStatus = 0;

                    adapter.setSelectedPosition(position);
                    scrollToItem(position);
                } else {
                    afRankUserinfo.isExpandStatus = -1;

                    adapter.setSelectedPosition(position);
                    scrollToItem(position);
                }
            }
            // Publishing the tapped row makes later results, retries and follow events target it.
            viewModel.setExpandedIndex(position);
            viewModel.setExpandedUser(afRankUserinfo);
        } else if (id == R.id.follow_text) {
            // Logged-in and online users follow at once or unfollow after confirming; offline
            // users get a toast; logged-out users are sent to login with a board-specific source.
            if (UserPreferences.getInstance().hasUserInfo()) {
                if (CommonUtils.isNetworkConnected(VshowApplication.getInstance())) {
                    if (!afRankUserinfo.isfollow) {
                        EventReporter.reportTypedEvent(100068, getFollowEventExtra());
                        viewModel.follow(afRankUserinfo.user_id, true);
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        dialog.showMessageById(this, 0, R.string.unfollow_notice, R.string.no,
                                R.string.yes, AutoPlayStrings.handler, new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onLeftClick() {
                                        dialog.dismiss();
                                    }
                                    @Override
                                    public void onRightClick() {
                                        viewModel.follow(afRankUserinfo.user_id, false);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                } else {
                    showToast(R.string.base_network_unavailable);
                }
            } else {
                requireLogin(getLoginSource());
            }
            // Published whether or not a request was sent, so applyFollowResult updates the tapped
            // row.
            viewModel.setExpandedIndex(position);
            viewModel.setExpandedUser(afRankUserinfo);
        } else if (id == R.id.ll_view_more) {
            AfUserInfo userInfo = new AfUserInfo();
            userInfo.userid = afRankUserinfo.user_id;
            PersonActivity.startPersonPage(this, userInfo);
        }
    }

    /**
     * Does nothing before initListener has created the layout manager.
     */
    private void scrollToItem(int position) {
        if (layoutManager == null) {
            return;
        }
        // The first row, and on Android 7.0 or older the first three rows, jump with
        // scrollToPosition instead of a smooth scroll.
        if (position == 0
                || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N
                && position <= 2)) {
            recyclerView.scrollToPosition(position);
        } else {
            layoutManager.smoothScrollToPosition(recyclerView,
                    null, position);
        }
    }

    /**
     * 恢复其他item的扩展状态
     */
    private void resetExpandStatus() {
        // Uses expandedUser, so the row being collapsed is the one last published by the view
        // model, and it is rebound to its collapsed look.
        if (expandedIndex != -1) {
            expandedUser.isExpandStatus = -1;
            adapter.setSelectedPosition(expandedIndex);
        }
    }


    /**
     * Thin wrapper so the follow path passes its board-specific source to LoginLauncher.
     */
    private void requireLogin(String where) {
        LoginLauncher.requireLogin(this, where);
    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return true;
    }
}
