/*
 * Shows one combined search result split into four sections (users, invests, duets and sounds),
 * each with its own RecyclerView and adapter. onShowMessage stores the keyword and sends a single
 * first-page query to SearchResultPresenter. onSearchResult then clears all four adapters, refills
 * the non-empty sections, shows or hides each section and its divider, and posts a PairFlags
 * event. Tapping a section title plays a click animation and then asks the host SearchActivity to
 * switch to that section's page. There is no paging here, and eventObjectId builds logging
 * parameters from the host activity's LogInfoModel.
 */
package com.talriza.chat.discover.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.base.fragment.BaseActivity2;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.discover.SearchActivity;
import com.talriza.chat.discover.common.click.ItemClickListener;
import com.talriza.chat.discover.common.protocal.SearchResultView;
import com.talriza.chat.discover.common.protocal.impl.SearchResultPresenter;
import com.talriza.chat.discover.adapter.CollectAdapter;
import com.talriza.chat.discover.adapter.DuetAdapter;
import com.talriza.chat.discover.adapter.MusicCollectAdapter;
import com.talriza.chat.discover.search.adapter.UserAdapter;
import com.talriza.chat.request.PairFlags;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.util2.ViewAnimator;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.talriza.chat.widget.afrecyclerview.DividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeneralSearchFragment extends BasePresenterDialogFragment implements View.OnClickListener,
        UserAdapter.OnUserClickListener, ItemClickListener, SearchResultView, AfRecyclerView.LoadingListener {
    /**
     * Unlike the other three adapters, this one is filled with appendItems and emptied with
     * clearItems.
     */
    CollectAdapter investAdapter;
    private RelativeLayout noContentLayout;
    private TextView noMoreText;
    private DuetAdapter duetsAdapter;
    LinearLayout userLayout;
    LinearLayout investLayout;
    LinearLayout duetsLayout;
    LinearLayout soundsLayout;
    RecyclerView userRecyclerView;
    RecyclerView investRecyclerView;
    RecyclerView duetsRecyclerView;
    RecyclerView soundsRecyclerView;
    TextView userTitle;
    TextView investTitle;
    TextView duetsTitle;
    TextView soundsTitle;
    /**
     * Divider shown and hidden together with the invest section in onSearchResult.
     */
    View line;
    /**
     * Divider tied to the duets section in onSearchResult, despite its name.
     */
    View eventsLine;
    /**
     * Divider tied to the sounds section in onSearchResult, despite its name.
     */
    View duetsLine;
    UserAdapter userAdapter;
    MusicCollectAdapter musicCollectAdapter;
    /**
     * Backing lists handed to the four adapters in initViews.
     */
    private List<AfUserInfo> users = new ArrayList<>();
    private List<AfInvestInfo> invests = new ArrayList<>();
    private List<AfMusicColletInfo> musics = new ArrayList<>();
    private List<AfDuetInfo> duets = new ArrayList<>();
    /**
     * Set by onShowMessage and passed to every adapter along with results; loadInitialData and
     * retries reuse it.
     */
    private String keyword = "";

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_fragment_genearl, null);
        initViews(view);
        // Sends a request only if onShowMessage already stored a keyword on this instance before
        // the view was created.
        loadInitialData();
        return view;
    }

    protected void initViews(View view) {
        userLayout = view.findViewById(R.id.ll_user);
        investLayout = view.findViewById(R.id.ll_activets);
        duetsLayout = view.findViewById(R.id.ll_duets);
        soundsLayout = view.findViewById(R.id.ll_sounds);
        // section titles are drawn underlined
        investTitle = view.findViewById(R.id.tv_activets);
        investTitle.getPaint().setFlags(8);
        investTitle.getPaint().setAntiAlias(true);
        investTitle.setOnClickListener(this);
        duetsTitle = view.findViewById(R.id.tv_duets);
        duetsTitle.getPaint().setFlags(8);
        duetsTitle.getPaint().setAntiAlias(true);
        duetsTitle.setOnClickListener(this);
        soundsTitle = view.findViewById(R.id.tv_sounds);
        soundsTitle.setAutoLinkMask(15);
        soundsTitle.getPaint().setFlags(8);
        soundsTitle.getPaint().setAntiAlias(true);
        soundsTitle.setOnClickListener(this);
        userTitle = view.findViewById(R.id.tv_user);
        userTitle.setAutoLinkMask(15);
        userTitle.getPaint().setFlags(8);
        userTitle.getPaint().setAntiAlias(true);
        userTitle.setOnClickListener(this);
        noContentLayout = view.findViewById(R.id.layout_no_content);
        noMoreText = view.findViewById(R.id.tv_nomorecomment);
        userRecyclerView = view.findViewById(R.id.user_recyclerview);
        LinearLayoutManager userLayoutManager = new LinearLayoutManager(getContext());
        userRecyclerView.setLayoutManager(userLayoutManager);
        // The user adapter is the only one built without the fragment lifecycle.
        userAdapter = new UserAdapter(users, getContext());
        userAdapter.setClickListener(this);
        userRecyclerView.setAdapter(userAdapter);
        userRecyclerView.addItemDecoration(new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL, 1,
                ContextCompat.getColor(getContext(), R.color.color_d9d9d9)));
        eventsLine = view.findViewById(R.id.line_events);
        duetsLine = view.findViewById(R.id.line_duets);
        line = view.findViewById(R.id.line);
        investRecyclerView = view.findViewById(R.id.activets_recyclerview);
        LinearLayoutManager investLayoutManager = new LinearLayoutManager(getContext());
        investRecyclerView.setLayoutManager(investLayoutManager);
        investAdapter = new CollectAdapter(invests, getContext(), getLifecycle());
        investAdapter.setClickListener(this);
        investRecyclerView.setAdapter(investAdapter);
        investRecyclerView.addItemDecoration(new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL, 1,
                ContextCompat.getColor(getContext(), R.color.color_d9d9d9)));
        duetsRecyclerView = view.findViewById(R.id.duets_recyclerview);
        LinearLayoutManager duetsLayoutManager = new LinearLayoutManager(getContext());
        duetsRecyclerView.setLayoutManager(duetsLayoutManager);
        duetsAdapter = new DuetAdapter(duets, getContext(), getLifecycle());
        duetsAdapter.setClickListener(this);
        duetsRecyclerView.setAdapter(duetsAdapter);
        duetsRecyclerView.addItemDecoration(new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL, 1,
                ContextCompat.getColor(getContext(), R.color.color_d9d9d9)));
        soundsRecyclerView = view.findViewById(R.id.sounds_recyclerview);
        LinearLayoutManager soundsLayoutManager = new LinearLayoutManager(getContext());
        soundsRecyclerView.setLayoutManager(soundsLayoutManager);
        musicCollectAdapter = new MusicCollectAdapter(musics, getContext(), getLifecycle());
        musicCollectAdapter.setClickListener(this);
        soundsRecyclerView.setAdapter(musicCollectAdapter);
        soundsRecyclerView.addItemDecoration(new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL, 1,
                ContextCompat.getColor(getContext(), R.color.color_d9d9d9)));
    }

    @Override
    public void onShowMessage(String msg) {
        setLogEnabled(true);
        // Stored before the emptiness check, so an empty message also replaces the previous
        // keyword while sending no request.
        keyword = msg;
        // Always asks for page 1, since this fragment never pages.
        if (presenter != null && !TextUtils.isEmpty(msg)) {
            ((SearchResultPresenter) presenter).search(msg, 1, 5, 1L);
        }
    }

    protected void loadInitialData() {
        if (presenter != null && !TextUtils.isEmpty(keyword)) {
            ((SearchResultPresenter) presenter).search(keyword, 1, 5, 1L);
        }
    }

    @Override
    public boolean isVisibleNow() {
        return super.isVisibleNow();
    }

    @Override
    public void onRefreshData(LoopRetryBean refreshBean) {
        // A retry of type 50 reissues the same first-page query with the current keyword.
        if (refreshBean != null && refreshBean.getRetry() && refreshBean.getType() == 50 && presenter != null) {
            ((SearchResultPresenter) presenter).search(keyword, 1, 5, 1L);
        }
    }

    @Override
    public void onSearchError(int type, int code, String msg, Object obj) {
        // Network errors while online go to loopRetry and return before any toast or event.
        if (DeviceUtils.isNetworkAvailable() && NetworkUtils.isNetworkError(code)) {
            loopRetry(new LoopRetryBean(type));
            return;
        }
        // 110005: the server has no more results
        if (code == 110005) {
            // No paging state exists here, so this code only shows the end text and a toast.
            noMoreText.setVisibility(View.VISIBLE);
            showToast(R.string.no_more_data);
        } else if (code == -99) {
            showToast(R.string.base_network_unavailable);
        } else {
            showToastMessage(msg);
        }
        // Every error that is not retried ends with PairFlags(false, true).
        de.greenrobot.event.EventBus.getDefault().post(new PairFlags(false, true));
    }

    @Override
    public void onSearchResult(List<AfUserInfo> datas, List<AfInvestInfo> investData, List<AfMusicColletInfo> musicColletData, List<AfDuetInfo> duetsData, Object obj) {
        // All four adapters are cleared first so each response fully replaces the previous one,
        // even for sections that now come back empty.
        userAdapter.clearData();
        investAdapter.clearItems();
        musicCollectAdapter.clearData();
        duetsAdapter.clearData();
        // The user section has no divider and never changes noMoreText.
        if (datas.size() > 0) {
            userLayout.setVisibility(View.VISIBLE);
            userAdapter.addData(datas, keyword);
        } else {
            userLayout.setVisibility(View.GONE);
        }
        if (investData.size() > 0) {
            line.setVisibility(View.VISIBLE);
            investLayout.setVisibility(View.VISIBLE);
            investAdapter.appendItems(investData, keyword);
            // noMoreText is shown once any of invests, duets or sounds has results; nothing in
            // this class hides it again.
            if (noMoreText.getVisibility() == View.GONE) {
                noMoreText.setVisibility(View.VISIBLE);
            }
        } else {
            line.setVisibility(View.GONE);
            investLayout.setVisibility(View.GONE);
        }
        if (duetsData.size() > 0) {
            duetsLayout.setVisibility(View.VISIBLE);
            eventsLine.setVisibility(View.VISIBLE);
            duetsAdapter.addData(duetsData, keyword);
            if (noMoreText.getVisibility() == View.GONE) {
                noMoreText.setVisibility(View.VISIBLE);
            }
        } else {
            duetsLayout.setVisibility(View.GONE);
            eventsLine.setVisibility(View.GONE);
        }
        if (musicColletData.size() > 0) {
            soundsLayout.setVisibility(View.VISIBLE);
            duetsLine.setVisibility(View.VISIBLE);
            musicCollectAdapter.addData(musicColletData, keyword);
            if (noMoreText.getVisibility() == View.GONE) {
                noMoreText.setVisibility(View.VISIBLE);
            }
        } else {
            duetsLine.setVisibility(View.GONE);
            soundsLayout.setVisibility(View.GONE);
        }
        // without users, the first visible section needs no divider above it
        if (datas.size() == 0) {
            // Example: no users or invests, 3 duets and 2 sounds. eventsLine is shown above, then
            // hidden here, while duetsLine stays visible between duets and sounds.
            if (investData.size() > 0) {
                line.setVisibility(View.GONE);
            } else if (duetsData.size() > 0) {
                eventsLine.setVisibility(View.GONE);
            } else if (musicColletData.size() > 0) {
                duetsLine.setVisibility(View.GONE);
            }
        }
        // When every list is empty, all dividers are hidden and the empty view alone is shown.
        if (datas.size() == 0 && investData.size() == 0 && musicColletData.size() == 0 && duetsData.size() == 0) {
            eventsLine.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            duetsLine.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.VISIBLE);
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, true));
        } else {
            // Any non-empty section hides the empty view left over from a previous empty result.
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, false));
            noContentLayout.setVisibility(View.GONE);
        }
    }

    protected SearchResultPresenter newPresenter() {
        return new SearchResultPresenter();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_user) {
            // The page switch runs in the callback handed to ViewAnimator together with the
            // lifecycle, not directly in the click.
            ViewAnimator.startClickAnimation(v, getLifecycle(), (view, animator) -> openUserTab(view, animator));
        } else if (id == R.id.tv_activets) {
            ViewAnimator.startClickAnimation(v, getLifecycle(), (view, animator) -> openInvestTab(view, animator));
        } else if (id == R.id.tv_duets) {
            ViewAnimator.startClickAnimation(v, getLifecycle(), (view, animator) -> openDuetsTab(view, animator));
        } else if (id == R.id.tv_sounds) {
            ViewAnimator.startClickAnimation(v, getLifecycle(), (view, animator) -> openSoundsTab(view, animator));
        }
    }

    private void openUserTab(View v, Animator animator) {
        // Titles map to SearchActivity pages 1 to 4 in the order users, invests, duets, sounds;
        // with any other host the tap only animates.
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).selectPage(1);
        }
    }

    private void openInvestTab(View v, Animator animator) {
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).selectPage(2);
        }
    }

    private void openDuetsTab(View v, Animator animator) {
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).selectPage(3);
        }
    }

    private void openSoundsTab(View v, Animator animator) {
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).selectPage(4);
        }
    }

    @Override
    public void onUserClick(View v, AfUserInfo userInfo) {
        PersonActivity.startPersonPage(getContext(), userInfo);
    }

    @Override
    public void onItemTagClick(View v, Object obj) {
        if (obj instanceof AfMusicColletInfo) {
            MusicCollectActivity.start(getContext(), (AfMusicColletInfo) obj);
        } else if (obj instanceof AfInvestInfo) {
            InvestDetailActivity.startFromInvest(getContext(), (AfInvestInfo) obj);
        } else if (obj instanceof AfDuetInfo) {
            InvestDetailActivity.startFromDuet(getContext(), (AfDuetInfo) obj);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        // LogInfoModel comes from the host activity when it is one of the two base activity types,
        // and otherwise from the fragment itself.
        LogInfoModel logInfoModel;
        if (getActivity() instanceof BaseActivity2) {
            logInfoModel = ((BaseActivity2) getActivity()).getLogInfoModel();
        } else if (getActivity() instanceof BaseSupportActivity) {
            logInfoModel = ((BaseSupportActivity) getActivity()).getLogInfoModel();
        } else {
            logInfoModel = getLogInfoModel();
        }
        HashMap<String, String> map = new HashMap<>();
        // Only non-empty fields are added, each under its own fixed key.
        if (!TextUtils.isEmpty(logInfoModel.getSourceId())) {
            map.put("source_app", logInfoModel.getSourceId());
        }
        if (!TextUtils.isEmpty(logInfoModel.getPageName())) {
            map.put("source_url", logInfoModel.getPageName());
        }
        if (!TextUtils.isEmpty(logInfoModel.getExtra())) {
            map.put("source_message_id", logInfoModel.getExtra());
        }
        // Returns null rather than an empty map when no field is set.
        if (map.size() > 0) {
            return map;
        }
        return null;
    }

    @Override
    public void onUserActionClick(View v, AfUserInfo userInfo) {
    }

    @Override
    public String getClsName() {
        return "GeneralFragment";
    }

    @Override
    public int getPageId() {
        return 78;
    }

    @Override
    public String logGetTabId() {
        return "780";
    }

    @Override
    public int logPageType() {
        return 3;
    }

    @Override
    protected boolean isLogEnabled() {
        // Logging is always on for this page; onShowMessage also calls setLogEnabled(true).
        return true;
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    /**
     * Left empty because this view shows one fixed first page per keyword.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }
}
