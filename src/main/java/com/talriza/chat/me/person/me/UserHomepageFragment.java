/*
 * Shows the current user's own profile page: a collapsible header with avatar, name, id, age and
 * sex, zodiac, bio, counters and cover image, above a three-tab pager for videos, likes and album.
 * createView wires every view and child fragment in initViews, then initData reads the cached user
 * from CacheManager and either binds a placeholder profile or asks the LogoutPresenter for counts,
 * whose reply arrives in showListNumInfo. The numInfo counts and the inherited dataLoaded flag are
 * shared by all paths: EventBus handlers adjust numInfo in place or call reloadUserInfo, and
 * dataLoaded decides whether errors reach the child tabs and whether onVisible fetches again.
 * Pulling the app bar runs a loading animation and refreshCurrentTab.
 */
package com.talriza.chat.me.person.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import de.greenrobot.event.EventBus;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lannetro.common.me.bean.AfListNumInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.request.SwitchState;
import com.talriza.chat.request.VisibilityState;
import com.talriza.chat.me.association.relation.UserRelationActivity;
import com.talriza.chat.me.common.cache.FollowCache;
import com.talriza.chat.me.edit.ProfileEditorActivity;
import com.talriza.chat.me.edit.cover.CoverEditorActivity;
import com.talriza.chat.me.person.UserStatsBinder;
import com.talriza.chat.me.person.album.AlbumFragment;
import com.talriza.chat.me.person.like.PersonLikeFragment;
import com.talriza.chat.me.person.me.dialog.AvatarDialog;
import com.talriza.chat.me.person.me.dialog.CongratulationDialog;
import com.talriza.chat.me.person.me.protocol.MeView;
import com.talriza.chat.me.person.me.protocol.impl.LogoutPresenter;
import com.talriza.chat.me.person.video.PersonMyVideoFragment;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.base.CachedViewFragment;
import com.talriza.chat.ui.customview.FixAppBarLayoutBehavior;
import com.talriza.chat.ui.customview.VideoTabLayout;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.profile.video.ProfileFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserHomepageFragment extends CachedViewFragment implements View.OnClickListener, MeView {

    private TextView nameView;
    private ImageView headerIcon;
    private TextView usernameView;
    private TextView idView;
    private ImageView honorFlagView;
    private ImageView settingsTaskView;
    private ImageView loadingView;
    private ImageView settingsIcon;
    private ImageView coverImage;
    private TextView followButton;

    private ImageView backIcon;
    private ImageView editView;


    private View toolbarView;
    private View titleBarView;
    private VideoTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Starts as an empty object so event handlers can adjust counts before the first fetch;
     * showListNumInfo later replaces it with the presenter's object rather than copying fields.
     */
    private AfListNumInfo numInfo = new AfListNumInfo();
    private PersonMyVideoFragment videoFragment;

    private PersonLikeFragment likeFragment;
    private AlbumFragment albumFragment;
    private ConstraintLayout visitorTipLayout;
    private LinearLayout coverEditLayout;
    /**
     * Set when a video evaluation event arrives; onResume then reloads the likes list if the likes
     * tab (index 1) is showing.
     */
    private boolean pendingLikesRefresh = false;

    private TextView ageSexView;
    private TextView zodiacView;
    private TextView signatureView;
    /**
     * Holds either the cached user from CacheManager or the placeholder built by
     * createDefaultUserInfo; bindUserInfo dereferences it without a null check.
     */
    private AfUserInfo userInfo;
    private TextView receiveLikesView;
    private ImageView triangleView;
    private Router router;
    private TextView bindView;

    /**
     * Binds the four counter views (received likes, following, followers, duets) from an
     * AfListNumInfo.
     */
    private UserStatsBinder statsView;

    /**
     * The last app bar position seen by the offset listener, so the title bar is restyled only
     * when the position changes rather than on every scroll pixel.
     */
    private enum AppBarState {
        EXPANDED,
        INTERNEDIATE,
        COLLAPSED
    }

    /**
     * Must run after initViews, because both branches touch header views and videoFragment.
     * Without a cached user id it shows the placeholder, the cover hint and the first-login
     * prompt; with one it fetches counts, or when offline calls showError(-99), which shows the
     * network error view while dataLoaded is still false, and marks the videos tab as failed.
     */
    private void initData() {
        userInfo = CacheManager.getInstance().getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            showDefaultProfile();
            loadBackground();
            // The root view is passed so the cover-edit ViewStub can be found wherever it sits in
            // the hierarchy.
            updateCoverEditVisibility(headerIcon.getRootView());
            checkFirstLogin();
        } else {
            if (CommonUtils.isNetworkConnected(VshowApplication.getInstance())) {
                ((LogoutPresenter) presenter).fetchListNumInfo(userInfo.getUserId());
            } else {
                showError(-99, "", -1);
                videoFragment.showLoadFailed();
            }
            bindUserInfo();
            showVisitorTip(true);
        }
        Log.d("MeFragment", "initData: ");
        checkFirstBind();
    }


    /**
     * Used as the delayed callback posted after a video upload; it hands the current root view to
     * onViewLayout.
     */
    private void scheduleRefresh() {
        onViewLayout(getView());
    }

    @Override
    protected BasePresenter createPresenter() {
        // Goes through newLogoutPresenter so subclasses can swap the presenter; every cast of
        // presenter to LogoutPresenter in this class relies on this.
        return newLogoutPresenter();
    }

    public static UserHomepageFragment newInstance() {
        return new UserHomepageFragment();
    }

    protected LogoutPresenter newLogoutPresenter() {
        return new LogoutPresenter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before initData because initData binds into the views and child fragments
        // it creates; the EventBus registration here is undone in onDestroy.
        View view = inflater.inflate(R.layout.me_layout_user_homepage, container, false);
        initViews(view, savedInstanceState);
        initData();
        EventBus.getDefault().register(this);
        return view;
    }

    private void showDefaultProfile() {
        // A logged-in user whose cache lacks an id keeps whatever is on screen; the placeholder is
        // only for logged-out users.
        if (UserPreferences.getInstance().isLoggedIn()) {
            return;
        }
        headerIcon.setImageResource(R.mipmap.person_default_header);
        userInfo = createDefaultUserInfo();
        resetNumInfo();
        bindUserInfo();
    }

    /**
     * Follower, following, received likes and duets are set to -1 and the videos and likes tab
     * badges to 0, then pushed to the stats view and badges through applyNumInfo.
     */
    private void resetNumInfo() {
        if (numInfo == null) {
            numInfo = new AfListNumInfo();
        }
        numInfo.follower = -1;
        numInfo.following = -1;
        numInfo.setReceiveLikes(-1L);
        numInfo.videos = 0;
        numInfo.likes = 0;
        numInfo.setReceiveDuets(-1);

        applyNumInfo(numInfo);
    }

    /**
     * Edit status 1 makes bindUserInfo hide the edit icon (it needs 0), and lannetro_id "-" makes
     * the id line show "-" instead of the fallback id.
     */
    private AfUserInfo createDefaultUserInfo() {
        AfUserInfo info = new AfUserInfo();
        info.setName(getString(R.string.please_login));
        info.setId("-");
        info.lannetro_id = "-";
        info.setAvatarUrl("");
        info.setUser_bio(getString(R.string.me_login_welcome_to_lannetro) + "~");

        info.setEdit_status(1);
        info.setUserid("");
        info.setUserType(0);
        return info;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in createView so the bus no longer delivers events to this
        // fragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (router != null) {
            router = null;
        }
        if (settingsTaskView != null) {
            settingsTaskView.setOnClickListener(null);
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread handlers on the main thread. A profile update
     * clears dataLoaded and returns early; otherwise each set flag below is applied independently
     * in the same call.
     */
    public void onEventMainThread(RequestParams params) {
        if (params.isUpdateProfile()) {
            // Clearing dataLoaded lets errors reach the child tabs again and makes onVisible
            // refetch if the reload does not complete.
            dataLoaded = false;
            if (params.nickname != null) {
                DeviceUtils.displayLocalImage(params.nickname, getContext(), headerIcon);
            }
            reloadUserInfo();
            return;
        }

        // following
        if (params.isReqTypeSet()) {
            // A zero request type adds a follow; any other value removes one, floored at 0:
            // following 3 becomes 2, while 0 stays 0. Starting from the placeholder value -1, a
            // follow gives 0.
            if (params.isZeroReqType()) {
                numInfo.following++;
            } else {
                if (numInfo.following >= 1) {
                    numInfo.following--;
                }
            }
            statsView.setFollowingCount(numInfo.following);
        }

        // video published
        if (params.isUploadVideo()) {
            // The event's index is added to the video count: 5 videos with index 1 gives 6,
            // formatted onto tab 0, and the new total is written back into the cached user info.
            numInfo.videos += params.getIndex();
            updateVideosCount();
            if (params.visible) {
                videoFragment.refreshVideos();
            }
            // Schedules a layout pass on the root view three seconds after the upload event.
            new Handler().postDelayed(this::scheduleRefresh, 3000L);
            userInfo.setPublishedPassedNum(numInfo.videos);
            CacheManager.getInstance().setUserInfo(userInfo);
        }

        if (params.isChecked()) {
            videoFragment.refreshVideos();
        }

        if (params.isEvaluateVideo()) {
            // The likes tab badge moves by the event's index and the likes list reloads now;
            // pendingLikesRefresh makes onResume reload it again if tab 1 is showing.
            numInfo.likes += params.getIndex();
            updateLikesCount();
            likeFragment.retryLoad();
            pendingLikesRefresh = true;
        }

        // A cover change with a non-empty name refetches counts; showListNumInfo then calls
        // loadBackground, which picks up the new cover.
        if (params.isUpdateCover() && !TextUtils.isEmpty(params.name)) {
            ((LogoutPresenter) presenter).fetchListNumInfo(userInfo.getUserId());
        }
    }

    /**
     * 设置tab数字
     */
    private void runTabAction(final int value) {
        // Passes the album fragment's reported count to the UI thread through runOnUi before it
        // touches the tab layout.
        runOnUi(() -> updateTabCount(value));
    }

    private void updateTabCount(int value) {
        // Tab 2 is the album tab; its badge is set only from the album fragment's count callback,
        // not from numInfo.
        setTabBadge(2, value);
    }

    private void updateLikesCount() {
        setTabBadge(1, numInfo.likes);
    }

    private void updateVideosCount() {
        setTabBadge(0, numInfo.videos);
    }

    /**
     * Converts the raw count to display text with CommonUtils.formatCount before placing it on tab
     * pos.
     */
    private void setTabBadge(int pos, long value) {
        String formattedNum = CommonUtils.formatCount(value);
        tabLayout.setTabCount(pos, formattedNum);
    }

    private void initViews(View view, Bundle savedInstanceState) {
        toolbarView = view.findViewById(R.id.person_toolbar);
        receiveLikesView = view.findViewById(R.id.txt_receive_likes_num);
        TextView followingView = view.findViewById(R.id.txt_following_num);
        TextView followerView = view.findViewById(R.id.txt_follower_num);
        TextView duetView = view.findViewById(R.id.txt_duet_num);
        // The four counter views share this fragment's onClick, which sends logged-out users to
        // login before opening any relation list.
        statsView = new UserStatsBinder(getContext(), receiveLikesView, followingView, followerView, duetView);

        receiveLikesView.setOnClickListener(this);
        followingView.setOnClickListener(this);
        followerView.setOnClickListener(this);
        duetView.setOnClickListener(this);

        settingsIcon = view.findViewById(R.id.icon_settings);
        settingsIcon.setVisibility(View.VISIBLE);
        settingsIcon.setOnClickListener(this);
        backIcon = view.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(this);
        settingsTaskView = view.findViewById(R.id.task_settings);

        View iconLayout = view.findViewById(R.id.fl_follow);
        iconLayout.setBackgroundResource(R.drawable.me_bg_button_image);
        iconLayout.setOnClickListener(this);
        coverImage = view.findViewById(R.id.user_info_cover_image);
        coverImage.setOnClickListener(this);
        followButton = view.findViewById(R.id.btn_person_body_follow);
        // Clears any compound drawables because this button shows only text: "edit" or "login",
        // set in bindUserInfo.
        followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        headerIcon = view.findViewById(R.id.person_header_icon);
        headerIcon.setOnClickListener(this);
        honorFlagView = view.findViewById(R.id.honor_flag);
        usernameView = view.findViewById(R.id.text_username);
        idView = view.findViewById(R.id.text_id);

        titleBarView = view.findViewById(R.id.tv_title);
        nameView = view.findViewById(R.id.tv_name);
        editView = view.findViewById(R.id.iv_edit);
        editView.setOnClickListener(this);
        CollapsingToolbarLayout toolbarLayout = view.findViewById(R.id.user_info_toolbar_layout);
        // The collapsed toolbar gets a white scrim and the expanded title is hidden, so the name
        // shows only through nameView once collapsed.
        toolbarLayout.setContentScrimColor(Color.parseColor("#ffffff"));
        toolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

        loadingView = view.findViewById(R.id.person_refresh_loading);

        triangleView = view.findViewById(R.id.triangle);
        visitorTipLayout = view.findViewById(R.id.cl_visitor_tip);
        bindView = view.findViewById(R.id.tv_bind);
        bindView.setOnClickListener(this);

        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar);
        // The behavior comes from the layout's CoordinatorLayout params and is cast to
        // FixAppBarLayoutBehavior; when none is set, pull-to-refresh is not wired.
        FixAppBarLayoutBehavior behavior = (FixAppBarLayoutBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            // With isPulling false and offset above 0.5 the spinner starts; later, with isPulling
            // true and offset below 0.1, stopLoadingAnimation returns true only if the spinner was
            // showing, and only then is the current tab refreshed. An offset of 0.6 followed by
            // 0.05 thus triggers one refresh.
            behavior.setPullListener((float offset, boolean isPulling) -> {
                if (isPulling) {
                    if (offset < 0.1 && stopLoadingAnimation()) {
                        refreshCurrentTab();
                    }
                } else {
                    if (offset > 0.5) {
                        startLoadingAnimation();
                    }
                }
            });
        }
        // Offset 0 means fully expanded; |offset| at or beyond the total scroll range means
        // collapsed. With a range of 400, offset -400 is collapsed and -150 intermediate.
        // appBarState starts null, so the first callback always applies a style.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (AppBarLayout layout, int offset) -> {
            if (offset == 0) {
                if (appBarState != AppBarState.EXPANDED) {
                    appBarState = AppBarState.EXPANDED;
                    // Reaching full expansion also stops any running loading animation and resumes
                    // the current tab's load-more through setChildLoading(true).
                    stopLoadingAnimation();
                    titleBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    nameView.setVisibility(View.INVISIBLE);
                    settingsIcon.setImageResource(R.drawable.me_btn_me_settings);
                    backIcon.setImageResource(R.drawable.ic_actionbar_back_white);
                }
            } else if (Math.abs(offset) >= layout.getTotalScrollRange()) {
                if (appBarState != AppBarState.COLLAPSED) {
                    int color = ContextCompat.getColor(getContext(), R.color.white);
                    titleBarView.setBackgroundColor(color);
                    appBarState = AppBarState.COLLAPSED;
                    nameView.setVisibility(View.VISIBLE);
                    settingsIcon.setImageResource(R.drawable.me_btn_me_settings_black);
                    backIcon.setImageResource(R.drawable.ic_actionbar_back);
                }
            } else {
                if (appBarState != AppBarState.INTERNEDIATE) {
                    // Leaving the collapsed state clears the title bar and hides the name, but the
                    // dark icons stay until the bar is fully expanded again.
                    if (appBarState == AppBarState.COLLAPSED) {
                        int color = ContextCompat.getColor(getContext(), R.color.transparent);
                        nameView.setVisibility(View.INVISIBLE);
                        titleBarView.setBackgroundColor(color);
                    }
                    appBarState = AppBarState.INTERNEDIATE;
                }
            }
        });

        // Titles, fragments and tab icons must all follow the same order, videos, likes, album,
        // because indices 0, 1 and 2 are hard-coded throughout this class.
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.my_video));
        titleList.add(getString(R.string.like));
        titleList.add(getString(R.string.album));

        FragmentManager fm = getFragmentManager();
        // After state restoration the FragmentManager already holds recreated child fragments;
        // reusing them keeps the adapter from adding duplicates beside the restored instances.
        if (savedInstanceState != null && fm != null) {
            // 状态恢复时复用 fragmentmanager 中已有的 fragment
            List<Fragment> fragments = fm.getFragments();
            for (Fragment f : fragments) {
                if (f instanceof PersonMyVideoFragment) {
                    videoFragment = (PersonMyVideoFragment) f;
                } else if (f instanceof PersonLikeFragment) {
                    likeFragment = (PersonLikeFragment) f;
                } else if (f instanceof AlbumFragment) {
                    albumFragment = (AlbumFragment) f;
                }
            }
        }

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        if (videoFragment == null) {
            Bundle bundle = new Bundle();
            videoFragment = new PersonMyVideoFragment();
            videoFragment.setArguments(bundle);
        }
        if (likeFragment == null) {
            likeFragment = new PersonLikeFragment();
        }
        if (albumFragment == null) {
            albumFragment = new AlbumFragment();
            // The album fragment reports its item count through runTabAction, which writes it to
            // the tab 2 badge.
            albumFragment.setCountCallback(this::runTabAction);
        }
        fragmentList.add(videoFragment);
        fragmentList.add(likeFragment);
        fragmentList.add(albumFragment);

        ProfileFragmentAdapter adapter = new ProfileFragmentAdapter(fm, fragmentList);
        adapter.setTitles(titleList);

        viewPager = view.findViewById(R.id.personal_viewpager);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive, so switching tabs does not
        // destroy the other lists.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page change sends a page exit record carrying the tab name that
                // buildPageInfo reads from the pager.
                reportCurrentTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        tabLayout = view.findViewById(R.id.person_video_category);
        tabLayout.addTabIcon(R.drawable.person_work_selector);
        tabLayout.addTabIcon(R.drawable.person_like_selector);
        tabLayout.addTabIcon(R.drawable.album_selector);

        tabLayout.bindViewPager(viewPager, new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Logged-out users may only open the album tab. Tapping tab 0 or 1 while logged
                // out opens login with the "me_other" tag and forces the pager and tab selection
                // back to 2.
                if (UserPreferences.getInstance().isLoggedIn() || tab.getPosition() == 2) {
                    viewPager.setCurrentItem(tab.getPosition());
                    tabLayout.updateTabStyle(tab, true);
                    switch (tab.getPosition()) {
                        case 0:
                            // Every allowed tab switch reports event 100121 with the tab's name.
                            EventReporter.reportTypedEvent(100121, "videos");
                            break;
                        case 1:
                            EventReporter.reportTypedEvent(100121, "likes");
                            break;
                        case 2:
                            EventReporter.reportTypedEvent(100121, "album");
                            break;
                        default:
                            break;
                    }
                    if (albumFragment != null) {
                        albumFragment.onVisibilityChanged(tab.getPosition() == 2, true);
                    }
                    // Only the videos tab passes the root view to onViewLayout; the other tabs
                    // pass null.
                    if (tab.getPosition() == 0) {
                        onViewLayout(getView());
                    } else {
                        onViewLayout(null);
                    }
                } else {
                    showLoginPrompt();
                    viewPager.setCurrentItem(2);
                    tabLayout.setDefaultSelect(2);
                    if (albumFragment != null) {
                        albumFragment.onVisibilityChanged(true, true);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabLayout.updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LannetroLog.logInfoWithTag("VideoTabLayout", "reselected.");
            }
        });

        // The videos tab opens first only when the device is online and the user is logged in;
        // otherwise the album tab does. The videos event is reported explicitly for that case.
        int defaultPos = CommonUtils.isNetworkConnected(VshowApplication.getInstance())
                && UserPreferences.getInstance().isLoggedIn() ? 0 : 2;
        if (defaultPos == 0) {
            EventReporter.reportTypedEvent(100121, "videos");
        }
        viewPager.setCurrentItem(defaultPos);
        tabLayout.setDefaultSelect(defaultPos);

        toolbarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the status-bar margin is added to the
                // toolbar only once, after the first layout has given it params.
                toolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int statusbarHeight = DeviceUtils.getStatusBarHeight(getContext());
                CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbarView.getLayoutParams();
                layoutParams.setMargins(0, statusbarHeight, 0, 0);
                toolbarView.setLayoutParams(layoutParams);
            }
        });
        bindAgeZodiacViews(view);
        // The visitor tip starts hidden; initData and reloadUserInfo show it again once a real
        // user is bound.
        showVisitorTip(false);
    }

    private AppBarState appBarState;

    private void bindAgeZodiacViews(View view) {
        ageSexView = view.findViewById(R.id.tv_age_sex);
        zodiacView = view.findViewById(R.id.tv_zodiac);
        signatureView = view.findViewById(R.id.user_signature);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void updateCoverEditVisibility(View view) {
        if (!UserPreferences.getInstance().isLoggedIn()
                || !CommonUtils.isNetworkConnected(getContext())) {
            if (coverEditLayout != null) {
                coverEditLayout.setVisibility(View.GONE);
            }
            return;
        }

        boolean coverChosen = UserPreferences.getInstance().isEditCoverGuideShown();
        if (coverChosen) {
            return;
        }

        if (coverEditLayout == null) {
            (((ViewStub) view.findViewById(R.id.person_cover_edit_stub))).inflate();
            coverEditLayout = view.findViewById(R.id.person_cover_edit_layout);
            coverEditLayout.setOnClickListener(this);
        } else {
            coverEditLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires userInfo to be non-null. The full avatar URL is used when present, otherwise the
     * small one.
     */
    private void bindUserInfo() {
        usernameView.setText(userInfo.getName());
        nameView.setText(userInfo.getName());

        if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
            GlideUtil.loadAvatar(headerIcon, userInfo.getAvatarUrl());
        } else {
            GlideUtil.loadAvatar(headerIcon, userInfo.getSmallAvatarUrl());
        }

        String age = userInfo.getAge();
        String zodiacType = userInfo.getConstellation();
        bindSignature(userInfo.getUser_bio());

        // An icon id of 0 removes the drawable when the user is neither female nor male.
        int iconId = 0;
        if (userInfo.isFemale()) {
            iconId = R.drawable.ic_female_color;
        } else if (userInfo.isMale()) {
            iconId = R.drawable.ic_male_color;
        }
        ageSexView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        if (TextUtils.isEmpty(age)) {
            ageSexView.setVisibility(View.GONE);
        } else {
            ageSexView.setVisibility(View.VISIBLE);
            ageSexView.setText(age);
        }

        if (!TextUtils.isEmpty(zodiacType)) {
            zodiacView.setVisibility(View.VISIBLE);
            zodiacView.setText(zodiacType);
            zodiacView.setCompoundDrawablesWithIntrinsicBounds(userInfo.getConstellationIcon(), 0, 0, 0);
        } else {
            zodiacView.setVisibility(View.GONE);
        }

        // The edit icon appears only when edit status is 0, cached user info exists and the shown
        // profile is the current user; the placeholder's status 1 always hides it.
        if (userInfo.getEdit_status() == 0
                && UserPreferences.getInstance().hasUserInfo()
                && UserPreferences.isCurrentUser(userInfo)) {
            editView.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(View.GONE);
        }

        // An empty lannetro_id falls back to the plain id for display.
        if (TextUtils.isEmpty(userInfo.lannetro_id)) {
            idView.setText(getString(R.string.me_id, userInfo.getId()));
        } else {
            idView.setText(getString(R.string.me_id, userInfo.lannetro_id));
        }
        if (userInfo.isVIP()) {
            honorFlagView.setVisibility(View.VISIBLE);
            honorFlagView.setImageResource(R.drawable.ic_v);
        } else {
            honorFlagView.setVisibility(View.INVISIBLE);
        }
        followButton.setText(UserPreferences.getInstance().isLoggedIn() ? R.string.edit : R.string.me_login);
        followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
        followButton.setTextSize(14);
        followButton.setTypeface(Typeface.DEFAULT);
    }

    private void bindSignature(String signature) {
        // An empty bio shows a prompt that opens the bio editor when tapped; a real bio removes
        // that click listener so tapping does nothing.
        if (TextUtils.isEmpty(signature)) {
            signatureView.setText(getString(R.string.me_tab_to_bio));
            signatureView.setOnClickListener(this::openProfileEditor);
        } else {
            signatureView.setText(signature);
            signatureView.setOnClickListener(null);
        }
    }

    private void openProfileEditor(View view) {
        ProfileEditorActivity.startBioEdit(getActivity());
    }

    private void showVisitorTip(boolean visible) {
        // Reads the stored login_type, -1 when absent. The signature's top constraint is
        // re-anchored below the tip when it shows, or below the id line when it hides, so the
        // layout leaves no gap.
        int ccType = UserPreferences.getInstance().getVshowInt("login_type", -1);
        if (ccType == 4 && visible) {
            triangleView.setVisibility(View.VISIBLE);
            visitorTipLayout.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) signatureView.getLayoutParams();
            params.topToBottom = R.id.cl_visitor_tip;
            signatureView.setLayoutParams(params);
        } else {
            triangleView.setVisibility(View.GONE);
            visitorTipLayout.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) signatureView.getLayoutParams();
            params.topToBottom = R.id.text_id;
            signatureView.setLayoutParams(params);
        }
    }

    private void loadBackground() {
        if (userInfo == null) {
            return;
        }
        // An empty background still goes to Glide with an empty source so the default image shows.
        // A set background marks the cover guide as shown, which makes updateCoverEditVisibility
        // skip the hint, and loads with no placeholder (0).
        if (TextUtils.isEmpty(userInfo.getMePageBackground())) {
            GlideUtil.load(coverImage, userInfo.getMePageBackground(), R.mipmap.person_default_header);
        } else {
            UserPreferences.getInstance().setEditCoverGuideShown(true);
            GlideUtil.load(coverImage, userInfo.getMePageBackground(), 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the likes list only while the likes tab is selected.
        if (pendingLikesRefresh) {
            if (likeFragment != null
                    && viewPager.getCurrentItem() == 1) {
                likeFragment.retryLoad();
            }
        }
    }

    @Override
    protected void updateVisibilityLog() {
        // Sends visibility tracking with the current tab's name, and refreshes the album only when
        // the page is visible and tab 2 is selected.
        super.trackPageVisibility(buildPageInfo());

        if (albumFragment != null) {
            if (isVisibleNow() && viewPager.getCurrentItem() == 2) {
                albumFragment.scheduleRefresh();
            }
        }
    }

    private PageLogData buildPageInfo() {
        PageLogData os = new PageLogData();
        os.pageId = getPageId();
        // Before the pager exists the index defaults to 0, so the tab is reported as "videos";
        // unknown indices leave tabName unset.
        int index = viewPager == null ? 0 : viewPager.getCurrentItem();
        switch (index) {
            case 0:
                os.tabName = "videos";
                break;

            case 1:
                os.tabName = "likes";
                break;

            case 2:
                os.tabName = "album";
                break;

            default:
                break;
        }
        return os;
    }

    private void reportCurrentTab() {
        trackPageExit(buildPageInfo());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void reloadUserInfo() {
        // Returns before initViews has run. Otherwise it matches initData, except it also stops
        // the loading animation and skips the cover hint, the first-login prompt and marking the
        // videos tab failed.
        if (viewPager == null) {
            return;
        }

        userInfo = CacheManager.getInstance().getUserInfo();
        stopLoadingAnimation();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            showDefaultProfile();
            loadBackground();
            return;
        }
        if (CommonUtils.isNetworkConnected(VshowApplication.getInstance())) {
            ((LogoutPresenter) presenter).fetchListNumInfo(userInfo.getUserId());
        } else {
            showError(-99, "", -1);
        }
        bindUserInfo();
        showVisitorTip(true);
    }

    protected boolean stopLoadingAnimation() {
        // Returns true only when it actually hid a visible spinner; the pull listener relies on
        // this to refresh once per pull. The ImageView's drawable must be an AnimationDrawable, or
        // the cast fails.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            ((AnimationDrawable) loadingView.getDrawable()).stop();
            setChildLoading(true);
            return true;
        }
        return false;
    }

    protected void startLoadingAnimation() {
        // Starts only from GONE, so a spinner that is already visible or INVISIBLE is left alone.
        // bringToFront draws it above the header views, and load-more on the current tab is paused
        // with false.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            ((AnimationDrawable) loadingView.getDrawable()).start();
            setChildLoading(false);
        }
    }


    /**
     * Forwards the flag to stopLoadMore on the videos or likes fragment, whichever tab is current;
     * on the album tab nothing is told.
     */
    private void setChildLoading(boolean visible) {
        if (viewPager == null) {
            return;
        }

        if (viewPager.getCurrentItem() == 0) {
            if (videoFragment != null) {
                videoFragment.stopLoadMore(visible);
            }
        } else if (viewPager.getCurrentItem() == 1) {
            if (likeFragment != null) {
                likeFragment.stopLoadMore(visible);
            }
        }
    }


    private void refreshCurrentTab() {
        // Logged-out users can only refresh the album, and only while it is selected. Logged-in
        // users refetch counts, then reload the videos or likes list for the current tab.
        if (!UserPreferences.getInstance().isLoggedIn()) {
            if (viewPager != null
                    && viewPager.getCurrentItem() == 2) {
                if (albumFragment != null) {
                    albumFragment.reload();
                }
            }
            return;
        }
        if (presenter != null && userInfo != null) {
            ((LogoutPresenter) presenter).fetchListNumInfo(userInfo.getUserId());
        }

        if (viewPager == null) return;
        if (viewPager.getCurrentItem() == 0) {
            if (videoFragment != null) {
                videoFragment.refreshVideos();
            }
        } else {
            if (viewPager.getCurrentItem() == 2) {
                // album tab: nothing is refreshed here
            } else {
                if (likeFragment != null) {
                    likeFragment.retryLoad();
                }
            }
        }
    }

    /**
     * Relation pages get an empty id when no user is bound.
     */
    private String getUserIdOrEmpty() {
        if (userInfo == null) {
            return "";
        }
        return userInfo.getUserId();
    }

    @Override
    public void onClick(View view) {
        // Clicks within 1500 ms of the last one are dropped by lifecycleHelper, except on the
        // cover image and the cover-edit hint, which always respond.
        if (!lifecycleHelper.isFastClick(view, 1500)
                || view.getId() == R.id.user_info_cover_image
                || view.getId() == R.id.person_cover_edit_layout) {
            int id = view.getId();
            if (id == R.id.person_header_icon) {
                // The dialog gets the avatar URL plus a bitmap of what is currently shown, falling
                // back to the default avatar drawable when the view has none.
                String path = userInfo == null ? "" : userInfo.getAvatarUrl();
                Drawable drawable = headerIcon.getDrawable();
                if (drawable == null) {
                    drawable = getResources().getDrawable(R.drawable.icon_default_avatar);
                }
                AvatarDialog.show(getFragmentManager(), path,
                        CommonUtils.drawableToBitmap(drawable));
            } else if (id == R.id.user_info_cover_image || id == R.id.person_cover_edit_layout) {
                // Only logged-in users reach the cover editor; the hint is hidden and the guide
                // flag set so it does not come back.
                if (UserPreferences.getInstance().isLoggedIn()) {
                    CoverEditorActivity.start(getActivity(),
                            userInfo.getMePageBackground());
                    if (coverEditLayout != null) {
                        coverEditLayout.setVisibility(View.GONE);
                    }
                    UserPreferences.getInstance().setEditCoverGuideShown(true);
                }
            } else if (id == R.id.txt_receive_likes_num) {
                if (!UserPreferences.getInstance().isLoggedIn()) {
                    showLoginPrompt();
                    return;
                }
                // Reports event 100108, then fetches the received-likes total; success goes to
                // onReceiveLikesLoaded and failure to refreshLikesDisplay.
                EventReporter.reportEvent(100108);
                if (CommonUtils.isNetworkConnected(getContext())) {
                    ((LogoutPresenter) presenter).fetchLongValue(userInfo.getUserId(), this::onReceiveLikesLoaded,
                            this::refreshLikesDisplay);
                } else {
                    showToast(R.string.base_network_unavailable);
                }
            } else if (id == R.id.txt_following_num) {
                if (!UserPreferences.getInstance().isLoggedIn()) {
                    showLoginPrompt();
                    return;
                }
                UserRelationActivity.startFollowing(getContext(), getUserIdOrEmpty());
            } else if (id == R.id.txt_follower_num) {
                if (!UserPreferences.getInstance().isLoggedIn()) {
                    showLoginPrompt();
                    return;
                }
                UserRelationActivity.startFollowers(getContext(), getUserIdOrEmpty());
            } else if (id == R.id.txt_duet_num) {
                if (!UserPreferences.getInstance().isLoggedIn()) {
                    showLoginPrompt();
                    return;
                }
                UserRelationActivity.startDuets(getContext(), getUserIdOrEmpty());
            } else if (id == R.id.icon_settings) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (id == R.id.btn_person_body_follow || id == R.id.fl_follow) {
                if (!UserPreferences.getInstance().isLoggedIn()) {
                    openLogin("me_login");
                } else {
                    startActivity(new Intent(getActivity(), ProfileEditorActivity.class));
                }
            } else if (id == R.id.iv_edit) {
                if (!UserPreferences.getInstance().isLoggedIn()) {
                    showLoginPrompt();
                } else {
                    Intent intent = new Intent(getActivity(), ProfileEditorActivity.class);
                    // Opens the profile editor with PROFILE_TYPE 2, unlike the header button,
                    // which passes no extra.
                    intent.putExtra("PROFILE_TYPE", 2);
                    startActivity(intent);
                }
            } else if (id == R.id.tv_bind) {
                // The bind page is started for a result with request code 10, handled in
                // onActivityResult.
                openBindPage(view);
            } else if (id == R.id.icon_back) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * A fresh total is stored in numInfo and shown before the dialog opens.
     */
    private void onReceiveLikesLoaded(Long receiveLikes) {
        setReceiveLikes(receiveLikes, true);
    }

    /**
     * On failure the dialog still opens, showing the last known total without storing anything.
     */
    private void refreshLikesDisplay(int errorCode, String errorMessage) {
        setReceiveLikes(numInfo.getReceiveLikes(), false);
    }

    private void showLoginPrompt() {
        // Opens login tagged "me_other", distinct from the "me_login" and "me_first" tags used
        // elsewhere.
        openLogin("me_other");
    }

    private void openLogin(String pageInfo) {
        LoginLauncher.startLogin(getActivity(), pageInfo);
    }

    private void openBindPage(View view) {
        LoginLauncher.startBindForFragment(this, 10, "me_tip");
    }

    /**
     * The flag decides only whether the value is stored and shown in the counter; the
     * congratulation dialog opens in both cases whenever a user is bound.
     */
    private void setReceiveLikes(long likes, boolean showCongratulation) {
        if (showCongratulation) {
            numInfo.setReceiveLikes(likes);
            statsView.setLikeCount(likes);
        }
        if (userInfo != null) {
            CongratulationDialog.show(getFragmentManager(), userInfo.getName(),
                    likes);
        }
    }

    public void onEventMainThread(SwitchState state) {
        // When the switch is enabled the profile reloads, the album tab is forced, the video
        // paging and likes list are reset, and the visitor tip is hidden; dataLoaded is cleared
        // first so the reload's errors reach the tabs.
        if (state != null && state.isEnabled()) {
            dataLoaded = false;
            reloadUserInfo();
            viewPager.setCurrentItem(2);
            tabLayout.setDefaultSelect(2);
            videoFragment.resetPaging();
            likeFragment.reset();
            showVisitorTip(false);
        }
    }

    public void onEventMainThread(EventBeanUploadVideo beanUploadVideo) {
        if (beanUploadVideo == null) {
            return;
        }

        // Only upload states -1, 0 and 3 to 6 trigger a page refresh; all other states are
        // ignored.
        switch (beanUploadVideo.tempState) {
            case -1:
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
                refreshPage();
                break;

            default:
                break;
        }
    }

    public void onEventMainThread(VisibilityState visibilityState) {
        if (visibilityState != null && visibilityState.isSelected()) {
            reloadUserInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees every result first. Request 10 is the bind page, so a successful bind
        // hides the visitor tip and reloads; any other OK result starts the loading animation.
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            ((LogoutPresenter) presenter).onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            showVisitorTip(false);
            reloadUserInfo();
        } else if (resultCode == Activity.RESULT_OK) {
            startLoadingAnimation();
        }
    }

    @Override
    public void onRefreshData(LoopRetryBean retryBean) {
        if (retryBean == null) {
            return;
        }
        // Only retries flagged for retry with a live presenter are handled, and only type 12,
        // which refetches counts for a logged-in user; showError schedules type 12 retries through
        // loopRetry.
        if (!retryBean.getRetry()) {
            return;
        }
        if (presenter == null) {
            return;
        }
        switch (retryBean.getType()) {
            case 12:
                if (UserPreferences.getInstance().isLoggedIn() && userInfo != null) {
                    ((LogoutPresenter) presenter).fetchListNumInfo(userInfo.getUserId());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void showError(int code, String msg, int type) {
        // Stops the spinner for every error. Code 110000 is checked before the request type, so it
        // always shows the token-expired toast and calls onSetup.
        stopLoadingAnimation();

        if (code == 110000) {
            showToast(R.string.base_token_expired);
            VshowApplication.getInstance().onSetup();
        } else if (type == 12) {
            // For type 12, an error code accepted by isErrorCode while the network is available
            // schedules a retry and returns without dispatching to the tabs; other type 12 errors
            // get no toast but are still dispatched.
            if (CommonUtils.isErrorCode(code) && DeviceUtils.isNetworkAvailable()) {
                loopRetry(new LoopRetryBean(type));
                return;
            }
        } else if (code == -99) {
            // Offline with nothing loaded shows the full network error view; after data has
            // loaded, only a toast.
            if (!dataLoaded) {
                showNetworkErrorView();
            } else {
                showToast(R.string.base_network_unavailable);
            }
        } else {
            showToastMessage(msg);
        }

        dispatchError(code, msg, type);
    }

    private void dispatchError(int code, String msg, int type) {
        // Errors reach the video and likes tabs only before the first successful count load;
        // afterwards they keep their content.
        if (!dataLoaded) {
            if (videoFragment != null) {
                videoFragment.onError(code, msg, type);
            }
            if (likeFragment != null) {
                likeFragment.showError(code, msg, type);
            }
        }
    }

    @Override
    public void showListNumInfo(AfListNumInfo info) {
        // Sets dataLoaded, so later errors no longer reach the tabs and onVisible stops
        // refetching; the following count is also copied to FollowCache. The cached user is saved
        // only when updateInfo reports a change, then header and cover are rebound from it.
        numInfo = info;
        applyNumInfo(info);
        dataLoaded = true;
        FollowCache.getInstance().setFollowingCount(info.following);
        hideErrorView();
        refreshPage();

        if (userInfo.updateInfo(info)) {
            CacheManager.getInstance().setUserInfo(userInfo);
        }
        bindUserInfo();
        loadBackground();
    }

    private void applyNumInfo(AfListNumInfo info) {
        // Updates the stats view and the likes and videos badges. The user id goes to the child
        // fragments only when a user is bound; the album badge is not touched here.
        statsView.bind(info);

        updateLikesCount();
        updateVideosCount();

        if (userInfo == null) {
            return;
        }
        videoFragment.updateUserId(userInfo.getUserId());
        likeFragment.setUserId(userInfo.getUserId());
    }

    public void refreshPage() {
        onViewLayout(getView());
    }

    @Override
    public void onVisible() {
        // Fetches counts on each visibility until one load succeeds and sets dataLoaded.
        if (presenter != null && userInfo != null && !dataLoaded) {
            ((LogoutPresenter) presenter).fetchListNumInfo(userInfo.getUserId());
        }
    }

    private void checkFirstLogin() {
        // The flag defaults to true and is cleared right after posting, so the login screen opens
        // 500 ms later only on the first logged-out visit.
        if (UserPreferences.getInstance().getVshowBoolean("me_fragment_first_login", true)) {
            headerIcon.postDelayed(this::showFirstLoginPrompt, 500L);
            UserPreferences.getInstance().setVshowBoolean("me_fragment_first_login", false);
        }
    }

    private void showFirstLoginPrompt() {
        openLogin("me_first");
    }

    private void checkFirstBind() {
        // Same one-time pattern as checkFirstLogin, but it applies only to the login type
        // LoginLauncher.isSpecialLoginType accepts, and opens the bind screen instead.
        boolean firstBind = UserPreferences.getInstance().getVshowBoolean("me_fragment_first_bind", true);
        Log.d("MeFragment", "initData: isBind= " + firstBind);
        if (LoginLauncher.isSpecialLoginType() && firstBind) {
            headerIcon.postDelayed(this::showFirstBindHint, 500L);
            UserPreferences.getInstance().setVshowBoolean("me_fragment_first_bind", false);
        }
    }

    private void showFirstBindHint() {
        LoginLauncher.startBind(getContext(), "me_first");
    }

    public void onViewLayout(View view) {
    }

    @Override
    public String getClsName() {
        // Matches the "MeFragment" tag used in this class's log lines.
        return "MeFragment";
    }

    @Override
    public int getPageId() {
        // Page id used in the tracking data built by buildPageInfo.
        return 3;
    }

}
