/*
 * Shows a strip of recommendation tabs above one child RecommendItemFragment, and moves that child
 * between tab ids when the user or an incoming intent picks a tab. The tab list comes first from
 * JSON cached in BaseSettings, or from a single default HOT tab when the cache is empty. A network
 * fetch through RecommendViewModel then delivers a list to an observer, which rebuilds the tabs
 * and rewrites the cache. The shared flag isFirstInit makes the tab listener skip one selection
 * event, so a rebuild or a programmatic select does not switch content twice. Upload events from
 * EventBus show a status banner at the top of the root layout, which a Handler fades out five
 * seconds after a finished upload. Connectivity callbacks wait one second before toggling the tab
 * strip and a lazily inflated disconnect tip, and each tab change sends start and end events to a
 * PageTracker.
 */
package com.galviza.recommend.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.lannetro.status.R;
import com.galviza.recommend.bean.TabBean;
import com.galviza.recommend.viewmodel.RecommendViewModel;
import com.galviza.recommend.widget.UploadStatusView;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.common.main.service.IShareService;
import com.lannetro.common.main.service.IVideoShareHandler;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.service.IUserService;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.common.video.MvEventBean;
import com.lannetro.net.BaseResponse;
import com.lannetro.statistics.open.PageTracker;
import com.lannetro.statistics.upload.InetUtil;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.fragment.AbstractStatPage;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.util.BaseSettings;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主页tab推荐页Fragment
 */
@Route(path = "/recommend/fragment")
public final class RecommendFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The only message code StatusDismissHandler acts on; it is sent 5000 ms after an upload event
     * with tempState 0, to fade out the upload banner.
     */
    public static final int MSG_AUTO_DISMISS_DOWNLOAD_STATUS_VIEW = 1;
    /**
     * BaseSettings key for the JSON tab list; the tabsResponse observer writes it and
     * initFromCache reads it.
     */
    public static final String TABS = "tabs";
    /**
     * Tabs in display order; index i matches TabLayout tab i because initTabs rebuilds every tab
     * from this list. Statistics read the selected entry through getSelectedTab.
     */
    private final List<TabBean> titles = new ArrayList<>();
    private TabLayout tabLayout;
    /**
     * The single content child; initFragment replaces it, while tab changes only call switchTab on
     * it.
     */
    private RecommendItemFragment fragment;
    private View mEmptyView;
    private TextView mRetryView;
    private TextView mRetryTip;
    private FrameLayout container;
    /**
     * Index of the tab to show first. newIntent sets it and may leave it out of range, so initTabs
     * and initFragment reset it to 0 when it is not a valid index into titles.
     */
    private int position;
    private ConstraintLayout rootConstraintLayout;
    /**
     * Built on first use by getShareController and shared by the upload banner and
     * onActivityResult.
     */
    private IVideoShareHandler mShareController;
    private View netDisconView;
    /**
     * Stays true until the next onTabSelected, which fires while the tabs are being built or after
     * newIntent has already switched content, so that selection does not switch content.
     */
    private boolean isFirstInit = true;
    private boolean hasShowEmptyEmpty;
    private ViewStub netDisconViewStub;
    /**
     * Set by the stub's inflate listener; showNetworkTip uses it to inflate only once, because a
     * ViewStub leaves its parent on inflate and cannot be inflated again.
     */
    private boolean isNetWorkViewStubInfated;
    /**
     * Tab index reported to statistics; TabStatPage reads it through getSelectedTab, which treats
     * null as 0.
     */
    Integer logTabSelectedPosition;
    /**
     * Becomes true once a tab page start has been reported. It keeps onPageEnd from firing before
     * any start, and it makes retry recreate the child instead of fetching tabs again.
     */
    private boolean logHadShowTab;
    /**
     * Created on the first upload event; the dismiss handler and its end action read it to fade
     * and hide the banner.
     */
    UploadStatusView uploadStatusView;
    private RecommendViewModel mRecommendViewModel;
    /**
     * True while the default HOT tab is in use; onConnectivityAvailable clears it and fetches the
     * real tab list once.
     */
    private boolean isShowDefault;
    /**
     * PageTracker built on the first getLogPageEvent call.
     */
    private final Lazy logPageEventDelegate = LazyKt.lazy(PageTrackerFactory.INSTANCE);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the onEventMainThread handlers get events
        // for the whole fragment lifetime.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.tab_home);
        mEmptyView = view.findViewById(R.id.empty_view);
        mRetryView = view.findViewById(R.id.tv_retry);
        mRetryTip = view.findViewById(R.id.retry);
        container = view.findViewById(R.id.container);
        rootConstraintLayout = view.findViewById(R.id.cl_recommend);
        // Disconnect tip, inflated only when showNetworkTip first runs.
        netDisconViewStub = view.findViewById(R.id.disconnect_tips_stub);
        if (null != netDisconViewStub) {
            netDisconViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    isNetWorkViewStubInfated = true;
                }
            });
        }
        if (null != mRetryView) {
            mRetryView.setOnClickListener(this);
        }
        // subscribeUI must run before initFromCache, whose network request reports through the
        // observer registered here. The tab listener is added last, so selections made while the
        // cached tabs are built reach no listener, and isFirstInit then absorbs the next selection
        // event.
        subscribeUI();
        initFromCache();
        registerNetworkStatus();
        addTabListener();
    }

    private void subscribeUI() {
        // Scoped to this fragment; both observers use the view lifecycle owner, so they stop when
        // the view is destroyed.
        mRecommendViewModel = new ViewModelProvider(this).get(RecommendViewModel.class);
        if (null != mRecommendViewModel) {
            LiveData<BaseResponse<List<TabBean>>> tabsLiveData = mRecommendViewModel.getTabsResponse();
            if (null != tabsLiveData) {
                tabsLiveData.observe(getViewLifecycleOwner(), tabsResponse);
            }
        }
        if (null != mRecommendViewModel) {
            LiveData<ProfileInfo> profileInfoLD = mRecommendViewModel.getProfileInfoLD();
            if (null != profileInfoLD) {
                profileInfoLD.observe(getViewLifecycleOwner(), new Observer<ProfileInfo>() {
                    @Override
                    public void onChanged(ProfileInfo profileInfo) {
                        // The banner gets every non-null profile, but the child's header gets it
                        // only when the profile is not visible to its owner alone.
                        if (null != profileInfo) {
                            if (null != uploadStatusView) {
                                uploadStatusView.updateProfile(profileInfo);
                            }
                            if (!profileInfo.getOnlySelfVisible() && null != fragment) {
                                fragment.insertToHeader(profileInfo);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A response with code 0 and a non-empty list replaces titles, rebuilds the tabs and caches
     * the list as JSON for the next initFromCache. Other codes and empty lists leave the tabs and
     * the cache as they were. The child fragment is not recreated here.
     */
    private Observer<BaseResponse<List<TabBean>>> tabsResponse = new Observer<BaseResponse<List<TabBean>>>() {
        @Override
        public void onChanged(BaseResponse<List<TabBean>> response) {
            if (response.getCode() == 0) {
                List<TabBean> data = response.getData();
                if (null != data && !data.isEmpty()) {
                    titles.clear();
                    titles.addAll(data);
                    initTabs();
                    String saveData = JsonUtils.toJson(titles);
                    BaseSettings.getInstance().putString(TABS, saveData);
                }
            }
        }
    };

    /**
     * With no network, only a toast is shown and no request is made. The tabs then stay cached or
     * default until retry, or until onConnectivityAvailable while the default tab is shown.
     */
    private void getTabsFromNet() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (null != mRecommendViewModel) {
                mRecommendViewModel.getTabs();
            }
        } else {
            showToast(R.string.no_internet_connection);
        }
    }

    /**
     * Tab id 0 titled HOT; the flag lets the later connectivity callback fetch the real tabs.
     */
    private void addDefaultTab() {
        isShowDefault = true;
        titles.add(new TabBean(0, "HOT"));
        initTabs();
        initFragment();
    }

    /**
     * The default for getString is the JSON of the current titles. A non-empty cached list
     * replaces titles and builds the tabs and the child; otherwise the default tab is used. Both
     * paths start a network fetch, and the current connection then decides between the tab strip
     * and the offline tip.
     */
    private void initFromCache() {
        String cacheTab = BaseSettings.getInstance().getString(TABS, JsonUtils.toJson(titles));
        List<TabBean> list = JsonUtils.fromJson(cacheTab, new TabListType().getType());
        if (null == list || list.isEmpty()) {
            // Adds the default tab only when titles has no entries yet, so a second HOT tab is not
            // appended.
            if (titles.size() == 0) {
                addDefaultTab();
            }
            initFragment();
            initTabsFromNet();
        } else {
            titles.clear();
            titles.addAll(list);
            initTabs();
            initFragment();
            initTabsFromNet();
        }
        if (NetworkUtils.isNetworkConnected(getContext())) {
            showTabLayout();
            hideNetworkTip();
        } else {
            showNetworkTip();
            hideTabLayout();
        }
    }


    private void initTabsFromNet() {
        getTabsFromNet();
    }

    /**
     * Rebuilds every tab from titles, each with an inflated custom view holding its title. Only
     * the tab at position gets the highlight color; the rest keep the layout's color. Example: 3
     * titles and position 5 reset position to 0, so tab 0 is highlighted and reported as started.
     */
    private void initTabs() {
        if (position >= titles.size() || position < 0) {
            position = 0;
        }
        if (null != tabLayout) {
            tabLayout.removeAllTabs();
        }
        int size = titles.size();
        for (int i = 0; i < size; i++) {
            TabLayout.Tab tab = null;
            if (null != tabLayout) {
                tab = tabLayout.newTab();
            }
            @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.fragment_recommend_tab_view, null);
            if (null != tab) {
                tab.setCustomView(view);
            }

            TextView tabTitleSelected = tab != null && tab.getCustomView() != null ? (TextView) tab.getCustomView().findViewById(R.id.tab_text) : null;

            if (null != tabTitleSelected) {
                tabTitleSelected.setText(titles.get(i).getTab_title());
            }
            if (i == position && tabTitleSelected != null) {
                Context context = getContext();
                assert context != null;
                tabTitleSelected.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_fe712a));
            }

            if (null != tabLayout) {
                // The tab is non-null whenever tabLayout is, since it was created from tabLayout.
                assert tab != null;
                tabLayout.addTab(tab);
            }
        }
        // Each rebuild reports a page start for the highlighted tab.
        logTabSelectedPosition = position;
        getLogPageEvent().onPageStart(getLogTabConfig());
        logHadShowTab = true;

    }

    private void addTabListener() {
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Log.d("RecommendFragment", "onTabSelected: position= " + (tab!=null ? tab.getPosition() : null) );
                    // the first selection comes from building the tabs, not from the user
                    if (!isFirstInit) {
                        switchToTabs(tab);
                    }
                    // Cleared after each selection, so setting the flag skips exactly one
                    // following selection.
                    isFirstInit = false;
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    @Nullable
    TabBean getSelectedTab(@Nullable Integer position) {
        // A null position counts as 0, and an index past the end gives null. Example: with 2
        // titles, position 1 returns the second tab and position 2 returns null.
        return titles.size() > (null != position ? position : 0) ? titles.get(null != position ? position : 0) : null;
    }

    @Override
    protected void pvLog() {
        if (logHadShowTab) {
            if (isShowing()) {
                getLogPageEvent().onPageStart(getLogTabConfig());
            } else {
                getLogPageEvent().onPageEnd(getLogTabConfig());
            }
        }
        super.pvLog();
    }

    @Override
    public String getClsName() {
        return "RecommendFragment";

    }

    @Override
    public int getPageId() {
        // This id is multiplied by 100 in TabStatPage.logGetTabId, so tab id 7 is reported as 107.
        return 1;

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
     * The end event is sent before logTabSelectedPosition changes, because getLogTabConfig names
     * the tab from that field. The child then switches, colors update, the new index is stored and
     * its start event is sent. Any empty view is hidden last.
     */
    private void switchToTabs(TabLayout.Tab tab) {
        if (logHadShowTab) {
            getLogPageEvent().onPageEnd(getLogTabConfig());
        }

        // The modulo keeps the index below titles.size(); for example, tab position 1 of 3 picks
        // titles[1].
        TabBean bean = titles.get((tab != null ? tab.getPosition() : 0) % titles.size());
        if (null != fragment) {
            fragment.switchTab(bean.getTab_id());
        }
        assert tab != null;
        setSelectTab(tab);
        logTabSelectedPosition = tab.getPosition();
        getLogPageEvent().onPageStart(getLogTabConfig());
        logHadShowTab = true;
        hideEmptyView();
    }

    /**
     * Does nothing while titles has no entries. Otherwise it builds a new child for the tab id at
     * position and replaces whatever the container holds; commit() applies the change
     * asynchronously.
     */
    private void initFragment() {
        if (titles.isEmpty()) return;
        if (position < 0 || position >= titles.size()) {
            position = 0;
        }
        fragment = RecommendItemFragment.Companion.newInstance(titles.get(position).getTab_id());
        getChildFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void newIntent(Bundle intent) {
        // second_type is 1-based. Example: second_type 2 gives position 1, and a bundle without
        // the key gives 0 - 1 = -1, so no switch happens. A null bundle gives 0. When the fragment
        // is not added or the index is out of range, the value is only stored, and later tab
        // builds reset an invalid one to 0.
        position = (intent != null ? intent.getInt("second_type") : 1) - 1;
        if (isAdded() && position < titles.size() && position >= 0) {
            TabLayout.Tab tab = tabLayout != null ? tabLayout.getTabAt(position) : null;
            switchToTabs(tab);
            if (tab != null && !tab.isSelected()) {
                // Moves the tab strip's selection without switching the content a second time.
                isFirstInit = true;
                // select() fires onTabSelected; because isFirstInit is true, the listener only
                // clears the flag instead of switching again.
                tab.select();
            }
        }
    }

    /**
     * Gives the highlight color to the given tab and the plain color to every other index of
     * titles.
     */
    private void setSelectTab(TabLayout.Tab tab) {
        View v = tab.getCustomView();
        TextView tabTitle = v != null ? (TextView) v.findViewById(R.id.tab_text) : null;
        if (tabTitle != null) {
            Context context = getContext();
            assert context != null;
            tabTitle.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_fe712a));
        }
        int size = titles.size();
        for (int index = 0; index < size; index++) {
            if (index != tab.getPosition()) {
                TabLayout.Tab tabSub = tabLayout != null ? tabLayout.getTabAt(index) : null;

                TextView tabTitleSub = tabSub != null && tabSub.getCustomView() != null ? (TextView) tabSub.getCustomView().findViewById(R.id.tab_text) : null;

                if (tabTitleSub != null) {
                    Context context = getContext();
                    assert context != null;
                    tabTitleSub.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_212121));
                }
            }
        }
    }

    /**
     * Hides the content and shows the no-video icon with the no-connection text and the retry
     * button.
     */
    private void showEmptyView() {
        hasShowEmptyEmpty = true;
        if (mEmptyView != null)
            mEmptyView.setVisibility(View.VISIBLE);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (mRetryTip != null) {
            mRetryTip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_no_video, 0, 0);
        }

        if (mRetryTip != null) {
            mRetryTip.setText(R.string.no_internet_connection);
        }
        if (mRetryView != null) {
            mRetryView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        hasShowEmptyEmpty = false;
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }

        if (mEmptyView != null)
            mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.tv_retry) {
                retry();
            }
        }
    }

    private void retry() {
        // Once a tab has been shown, retry recreates the child for the current position; before
        // that, it fetches the tab list again.
        hideEmptyView();
        if (logHadShowTab) {
            initFragment();
        } else {
            initTabsFromNet();
        }
    }

    public static final Companion Companion = new Companion(null);

    @SuppressWarnings("unused")
    public final void onEventMainThread(@NonNull MvEventBean eventBean) {
        if (null != mRecommendViewModel) {
            // Forwards the video path and its data to the ViewModel.
            mRecommendViewModel.getCreationInfo(eventBean.getMvData().getPath(), eventBean.getMvData());
        }
    }

    @SuppressWarnings("unused")
    public final void onEventMainThread(@NonNull EventBeanUploadVideo eventBean) {
        // The banner is built once, with the share controller. It is added as a 60 dp row pinned
        // to the top, start and end of the root only when it is not already there. Any other
        // parent is removed first, since a view with a parent cannot be added again.
        if (null == uploadStatusView) {
            uploadStatusView = new UploadStatusView(requireActivity());
            uploadStatusView.setShareController(getShareController());
        }
        //if already added not add again
        if (null != uploadStatusView) {
            if (rootConstraintLayout != uploadStatusView.getParent()) {
                int height = DeviceUtils.dipToPx(getContext(), 60);
                ConstraintLayout.LayoutParams pLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                pLayoutParams.topToTop = ConstraintSet.PARENT_ID;
                pLayoutParams.startToStart = ConstraintSet.PARENT_ID;
                pLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
                if (null != rootConstraintLayout) {
                    if (uploadStatusView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) uploadStatusView.getParent()).removeView(uploadStatusView);
                    }
                    rootConstraintLayout.addView(uploadStatusView, pLayoutParams);
                }
            }
            uploadStatusView.updateUploadStatus(eventBean);
            uploadStatusView.setVisibility(View.VISIBLE);
            // Alpha is reset because an earlier dismissal faded it to 0.
            uploadStatusView.setAlpha(1f);
        }
        // Drops any pending dismissal, so an earlier 5 s timer cannot hide the banner while it
        // shows this newer status.
        handler.removeCallbacksAndMessages(null);
        // For state 0, the banner is dismissed after 5 s, creation info is requested for the video
        // id, and the user's passed count is set to the published number plus one, for example 4
        // becomes 5.
        if (eventBean.tempState == 0) {
            //dismiss after 5s and add self user publish video count
            handler.sendEmptyMessageDelayed(MSG_AUTO_DISMISS_DOWNLOAD_STATUS_VIEW, 5000);
            if (null != mRecommendViewModel) {
                mRecommendViewModel.getCreationInfo(eventBean.getVideoId(), null);
            }
            Object module = ARouter.getInstance().build("/main/user")
                    .navigation();
            if (module instanceof IUserService) {
                IUserService userService = ((IUserService) module);
                AfUserInfo userInfo = userService.getUserInfo();
                if (null != userInfo) {
                    userInfo.setPublishedPassedNum((userInfo.getPublishedVideoNumber() + 1));
                }
                userService.setUserInfo(userInfo);
            }
        }
    }

    /**
     * Dismiss handler for the banner; onDestroy clears its queue. setHandler swaps it without
     * clearing the old one.
     */
    private Handler handler = new StatusDismissHandler(this);

    public final Handler getHandler() {
        return handler;
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }


    @Override
    public void onRefreshData(LoopRetryBean bean) {
        // The child is refreshed only while this fragment is added.
        if (isAdded()) {
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only restores the online state; going offline is handled by the connectivity
        // callbacks.
        if (NetworkUtils.isNetworkConnected(BaseApplication.getInstance())) {
            hideNetworkTip();
            showTabLayout();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the banner fade and pending dismissals so they do not run against a destroyed
        // fragment, then leaves EventBus.
        super.onDestroy();
        if (null != uploadStatusView) {
            ViewPropertyAnimator animate = uploadStatusView.animate();
            if (null != animate) {
                animate.cancel();
            }
        }
        handler.removeCallbacksAndMessages(null);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up the share service through ARouter. If the result is not an IShareService, the field
     * stays null and the lookup is tried again on the next call.
     */
    private IVideoShareHandler getShareController() {
        if (null == mShareController) {
            Object module = ARouter.getInstance().build("/main/share").navigation();
            if (module instanceof IShareService) {
                mShareController = ((IShareService) module).getShareHandler(this);
            }
        }
        return mShareController;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to both the child and the share controller, since either may have started the
        // request.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        if (null != mShareController) {
            mShareController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void registerNetworkStatus() {
        registerNetworkStatus(false);
    }

    @Override
    public void onConnectivityAvailable() {
        if (!isAdded()) {
            return;
        }
        if (tabLayout != null)
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFirstInit = false;
                    //impt : only refresh fragment without notify tablayout or initFragment
                    if (null != fragment) {
                        fragment.onNetwokrAvailable();
                    }
                    showTabLayout();
                    hideNetworkTip();
                    Log.d("RecommendFragment", "onConnectivityAvailable: ");
                    if (isShowDefault) {
                        isShowDefault = false;
                        initTabsFromNet();
                    }
                }
            }, 1000);
    }

    @Override
    public void onConnectivityUnAvailable() {
        if (!isAdded()) {
            return;
        }
        // The one-second delay lets ConnectivityLostCheck confirm that the network is still down
        // before switching to the offline UI.
        if (tabLayout != null)
            tabLayout.postDelayed(new ConnectivityLostCheck(this), 1000);
    }

    void hideTabLayout() {
        // Changes visibility only from VISIBLE, and showTabLayout changes it only from GONE.
        if (tabLayout != null && tabLayout.getVisibility() == View.VISIBLE) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void showTabLayout() {
        if (tabLayout != null && tabLayout.getVisibility() == View.GONE) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    void showNetworkTip() {
        // The first call inflates the stub, keeps the tip view, makes it visible and wires the
        // switch button to the common service. Later calls only make the kept tip visible. Until
        // the first inflate, hideNetworkTip has no view to hide.
        if (!isNetWorkViewStubInfated) {
            View inflate = null;
            if (null != netDisconViewStub) {
                inflate = netDisconViewStub.inflate();
            }
            netDisconView = inflate != null ? inflate.findViewById(R.id.network_disconnect_tip) : null;
            if (null != inflate) {
                inflate.setVisibility(View.VISIBLE);
            }
            if (null != inflate) {
                TextView switchView = inflate.findViewById(R.id.tv_switch);
                if (null != switchView) {
                    switchView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Object module = ARouter.getInstance()
                                    .build("/main/common_service").navigation();
                            if (module instanceof IMainCommonService) {
                                ((IMainCommonService) module).initCommon(getContext());
                            }
                        }
                    });
                }
            }
        } else {
            if (null != netDisconView) {
                netDisconView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideNetworkTip() {
        if (netDisconView != null && netDisconView.getVisibility() == View.VISIBLE) {
            netDisconView.setVisibility(View.GONE);
        }
    }

    /**
     * One descriptor for each lazy property: index 0 for the page tracker and index 1 for the tab
     * statistics page.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecommendFragment.class), "logPageEvent", "getLogPageEvent()Lcom/lannetro/statistics/open/LogPageEvent;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecommendFragment.class), "logTabConfig", "getLogTabConfig()Lcom/talriza/chat/base/ui/LogConfigImp;"))
    };


    /**
     * Returns the same PageTracker on every call after the first.
     */
    private final PageTracker getLogPageEvent() {
        Lazy lazy = this.logPageEventDelegate;
        KProperty property = delegatedProperties[0];
        return (PageTracker) lazy.getValue();
    }

    /**
     * Built on first use with this fragment's page id, class name and page type 3.
     */
    private final Lazy logTabConfigDelegate = LazyKt.lazy(new TabStatPageFactory(this));

    private final AbstractStatPage getLogTabConfig() {
        Lazy lazy = this.logTabConfigDelegate;
        KProperty property = delegatedProperties[1];
        return (AbstractStatPage) lazy.getValue();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * This subclass keeps the generic List<TabBean> type, so Gson can parse the cached JSON
     * into TabBean items.
     */
    private static final class TabListType extends TypeToken<List<? extends TabBean>> {
        TabListType() {
        }
    }

    /**
     * Stateless singleton supplier that creates a new PageTracker when the lazy value is first
     * read.
     */
    private static final class PageTrackerFactory extends Lambda<PageTracker> implements Function0<PageTracker> {
        public static final PageTrackerFactory INSTANCE = new PageTrackerFactory();

        @Override
        public final PageTracker invoke() {
            return new PageTracker();
        }

        PageTrackerFactory() {
            super(0);
        }
    }

    /**
     * Supplier that passes itself to the page, so the page can reach the fragment's tab state.
     */
    private static final class TabStatPageFactory extends Lambda<TabStatPage> implements Function0<TabStatPage> {
        final RecommendFragment fragment;

        @Override
        public final TabStatPage invoke() {
            return new TabStatPage(this, this.fragment.getPageId(), this.fragment.getClsName(), 3);
        }

        TabStatPageFactory(RecommendFragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }

    /**
     * Statistics page whose name and id follow the tab selected in the fragment at the time of
     * each call.
     */
    private static final class TabStatPage extends AbstractStatPage {
        final TabStatPageFactory owner;

        @NonNull
        public String logGetTabName() {
            // The name is getClsName() plus '_' plus the tab title; a missing tab or title gives
            // an empty suffix.
            TabBean tab = this.owner.fragment.getSelectedTab(this.owner.fragment.logTabSelectedPosition);
            String title = tab != null ? tab.getTab_title() : null;
            if (title == null)
                title = "";
            return this.getClsName() + '_' + title;
        }

        @NonNull
        @Override
        public String logGetTabId() {
            int pageId = this.getPageId();
            // The id is getPageId() times 100 plus the tab id, with tab id 0 when no tab matches;
            // for example, page id 1 and tab id 3 give "103".
            int base = pageId * 100;
            TabBean tab = this.owner.fragment.getSelectedTab(this.owner.fragment.logTabSelectedPosition);
            return String.valueOf(base + (tab != null ? tab.getTab_id() : 0));
        }

        @NonNull
        @Override
        public HashMap<String, String> eventObjectId() {
            // Copies the source id, page name and extra from the fragment's log model under fixed
            // keys, and skips null values.
            HashMap<String, String> map = new HashMap<>();
            String value = this.owner.fragment.getLogInfoModel().getSourceId();
            if (value != null) {
                map.put("source_app", value);
            }

            value = this.owner.fragment.getLogInfoModel().getPageName();
            if (value != null) {
                map.put("source_url", value);
            }

            value = this.owner.fragment.getLogInfoModel().getExtra();
            if (value != null) {
                map.put("source_message_id", value);
            }

            return map;
        }

        TabStatPage(TabStatPageFactory owner, int pageId, String clsName, int pageType) {
            super(pageId, clsName, pageType);
            this.owner = owner;
        }
    }

    @SuppressLint({"HandlerLeak"})
    private static final class StatusDismissHandler extends Handler {
        final RecommendFragment fragment;

        StatusDismissHandler(RecommendFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_AUTO_DISMISS_DOWNLOAD_STATUS_VIEW) {
                UploadStatusView progress = this.fragment.uploadStatusView;
                if (null != progress) {
                    ViewPropertyAnimator animator = progress.animate();
                    if (null != animator) {
                        ViewPropertyAnimator timed = animator.setDuration(300L);
                        if (null != timed) {
                            ViewPropertyAnimator faded = timed.alpha(0.0F);
                            if (null != faded) {
                                ViewPropertyAnimator withEnd = faded.withEndAction(new HideStatusViewAction(this));
                                if (null != withEnd) {
                                    withEnd.start();
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Sets the faded banner to GONE so it no longer takes layout space or touches.
     */
    private static final class HideStatusViewAction implements Runnable {
        final StatusDismissHandler handler;

        HideStatusViewAction(StatusDismissHandler handler) {
            this.handler = handler;
        }

        @Override
        public final void run() {
            UploadStatusView progress = this.handler.fragment.uploadStatusView;
            if (null != progress) {
                progress.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Posted one second after the connection is lost. It switches to the offline UI only when the
     * network type is "none" or "offline"; areEqual also accepts a null type.
     */
    private static final class ConnectivityLostCheck implements Runnable {
        final RecommendFragment fragment;

        @Override
        public final void run() {
            FragmentActivity activity = this.fragment.getActivity();
            String networkType = InetUtil.getNetworkType(activity != null ? activity.getApplicationContext() : null);
            if (Intrinsics.areEqual(networkType, "none") || Intrinsics.areEqual(networkType, "offline")) {
                this.fragment.runOnUiThread(new ShowOfflineState(this));
            }

        }

        ConnectivityLostCheck(RecommendFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Shows the disconnect tip and hides the tab strip on the UI thread.
     */
    private static final class ShowOfflineState implements Runnable {
        final ConnectivityLostCheck owner;

        ShowOfflineState(ConnectivityLostCheck owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            this.owner.fragment.showNetworkTip();
            this.owner.fragment.hideTabLayout();
        }
    }
}
