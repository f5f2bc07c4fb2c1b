/*
 * Shows the user results of a keyword search as a list that pages only by load-more, requesting
 * batches of 10 with type code 2 from a SearchResultPresenter. onShowMessage resets paging for a
 * new or not-yet-loaded keyword, onLoadMore asks for the next page, and onSearchResult and
 * onSearchError update the list, the empty layout and the no-more text. The shared fields keyword,
 * page and hasMore carry paging from one callback to the next, and page advances only from the
 * TimestampedItem attached to a result. Every outcome posts a PairFlags event on the default
 * EventBus. For analytics, logging is forced on and eventObjectId gathers source fields from a
 * LogInfoModel.
 */
package com.talriza.chat.discover.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseActivity2;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.discover.common.bean.TimestampedItem;
import com.talriza.chat.discover.common.protocal.SearchResultView;
import com.talriza.chat.discover.common.protocal.impl.SearchResultPresenter;
import com.talriza.chat.discover.adapter.RecommendAdapter2;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.request.PairFlags;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.talriza.chat.widget.afrecyclerview.DividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter, the list and the search results all call back into this one instance for clicks,
 * paging and results.
 */
public class UserFragment extends BasePresenterDialogFragment implements RecommendAdapter2.RecommendClickListener, SearchResultView, AfRecyclerView.LoadingListener {

    private AfRecyclerView recyclerView;
    private RecommendAdapter2 adapter;
    private RelativeLayout emptyLayout;
    /**
     * The empty start value makes the first non-empty keyword count as a change.
     */
    private String keyword = "";
    private List<AfUserInfo> users = new ArrayList<>();
    /**
     * Page sent with the next search: 1 after a keyword reset, then the last result's timestamp
     * plus one.
     */
    private int page = 1;
    /**
     * When false, onLoadMore only ends the list's loading state; cleared by a short batch or error
     * code 110005.
     */
    private boolean hasMore = true;
    private TextView noMoreText;


    /**
     * The casts to SearchResultPresenter later on depend on createSearchPresenter returning that
     * type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createSearchPresenter();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_fragment_users, null);
        initViews(view);
        initData();
        return view;
    }

    /**
     * Disables refresh and enables load-more, so paging requests come only through onLoadMore.
     */
    protected void initViews(View view) {
        emptyLayout = view.findViewById(R.id.layout_no_content);
        noMoreText = view.findViewById(R.id.tv_nomorecomment);
        recyclerView = view.findViewById(R.id.user_recyclerview);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        adapter = new RecommendAdapter2(users, getContext());
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), 1, 1,
                ContextCompat.getColor(getContext(), R.color.color_d9d9d9)));
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
    }

    protected void initData() {

    }


    /**
     * Example: calling again with the keyword already shown and items present requests nothing and
     * posts PairFlags(true, false); a different keyword, or an empty adapter, restarts at page 1.
     */
    @Override
    public void onShowMessage(String keyword) {
        setLogEnabled(true);
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        boolean hasChange = false;
        if (!this.keyword.equals(keyword)) {
            this.keyword = keyword;
            hasChange = true;
        }
        // Because && binds tighter than ||, a changed keyword enters this branch even with a null
        // presenter or adapter; the null checks inside keep that from failing.
        if (presenter != null && adapter != null && adapter.getItemCount() < 1 || hasChange) {
            // Resetting page first lets onSearchResult clear the old users when the first batch
            // arrives.
            page = 1;
            hasMore = true;
            if (recyclerView != null) {
                recyclerView.setLoadMoreEnabled(true);
            }
            if (noMoreText != null) {
                noMoreText.setVisibility(View.GONE);
            }

            if (presenter != null) {
                SearchResultPresenter searchPresenter = (SearchResultPresenter) presenter;
                searchPresenter.search(keyword, 2, 10, page);
            }
        } else {
            // Posts the same signal as a successful result, since the shown list is still current.
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, false));
        }
    }

    protected SearchResultPresenter createSearchPresenter() {
        return new SearchResultPresenter();
    }

    /**
     * Uses page as left by the last onSearchResult; the non-search branches call loadMoreComplete
     * so the list leaves its loading state.
     */
    @Override
    public void onLoadMore() {

        if (hasMore) {
            if (CommonUtils.isNetworkConnected(getContext())) {
                if (!TextUtils.isEmpty(keyword)) {
                    ((SearchResultPresenter) presenter).search(keyword, 2, 10, page);

                } else {
                    // Paging stays disabled until a later onShowMessage re-enables it.
                    recyclerView.setLoadMoreEnabled(false);
                    showToast(R.string.discover_search_null);
                    recyclerView.loadMoreComplete();
                }
            } else {
                showToast(R.string.base_network_unavailable);
                recyclerView.loadMoreComplete();
            }
        } else {
            recyclerView.loadMoreComplete();
        }

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean isVisibleNow() {
        getParentFragment();
        return super.isVisibleNow();
    }

    /**
     * Sends the same keyword and page again, only when the retry flag is set and the bean's type
     * equals 50.
     */
    @Override
    public void onRefreshData(LoopRetryBean loopRetryBean) {
        if (loopRetryBean != null && loopRetryBean.getRetry() && loopRetryBean.getType() == 50
                && presenter != null) {
            ((SearchResultPresenter) presenter).search(keyword, 2, 10, page);
        }
    }

    /**
     * With the network up and a code accepted by CommonUtils.isErrorCode, control goes to
     * loopRetry and returns before any toast, loadMoreComplete or PairFlags(false, true).
     */
    @Override
    public void onSearchError(int type, int code, String msg, Object obj) {
        if (DeviceUtils.isNetworkAvailable() && CommonUtils.isErrorCode(code)) {
            loopRetry(new LoopRetryBean(type));
            return;
        }
        // Code 110005 closes paging the same way a batch under 10 does.
        if (code == 110005) {
            hasMore = false;
            recyclerView.setLoadMoreEnabled(false);
            noMoreText.setVisibility(View.VISIBLE);
            showToast(R.string.no_more_data);
        } else if (code == -99) {
            showToast(R.string.base_network_unavailable);
        } else {
            showToastMessage(msg);
        }
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
        }
        de.greenrobot.event.EventBus.getDefault().post(new PairFlags(false, true));
    }

    /**
     * Reads only userInfoList; the other three lists are ignored.
     */
    @Override
    public void onSearchResult(List<AfUserInfo> userInfoList, List<AfInvestInfo> investInfoList, List<AfMusicColletInfo> musicColletInfoList, List<AfDuetInfo> duetInfoList, Object obj) {

        // On page 1 the previous keyword's users are removed before the new batch is appended.
        if (page == 1 && adapter != null && adapter.getItemCount() > 0) {
            adapter.clearUsers();
        }
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
        // An empty page after the first skips the empty layout, adds no users and ends paging
        // through the else branch.
        if (userInfoList.size() == 0 && page == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, true));
        } else {
            // Exactly 10 users, the batch size requested, keeps load-more on; for example, 4 users
            // disable it and show the no-more text.
            if (userInfoList.size() == 10) {
                hasMore = true;
            } else {
                hasMore = false;
                recyclerView.setLoadMoreEnabled(false);
                noMoreText.setVisibility(View.VISIBLE);
            }
            adapter.appendUsers(userInfoList, keyword);
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, false));
            emptyLayout.setVisibility(View.GONE);
        }
        // For example, timestamp 2 sets page to 3; a result without a TimestampedItem leaves page
        // unchanged, so the next load asks for it again.
        if (obj instanceof TimestampedItem) {
            TimestampedItem timestampedItem = (TimestampedItem) obj;
            page = (int) (timestampedItem.getTimestamp() + 1L);
        }

    }

    /**
     * Opens the tapped user's profile; follow taps do nothing here.
     */
    @Override
    public void onUserClick(View view, AfUserInfo user) {
        PersonActivity.startPersonPage(getContext(), user);
    }

    @Override
    public void onFollowClick(View view, AfUserInfo user) {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Uses the host activity's LogInfoModel when the host is a BaseActivity2 or
     * BaseSupportActivity, otherwise the fragment's own. Example: a model with only a page name
     * yields {source_url=name}; one with no non-empty field yields null rather than an empty map.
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
        HashMap<String, String> extValueMap = new HashMap<>();
        if (!TextUtils.isEmpty(logInfoModel.getSourceId())) {
            extValueMap.put("source_app", logInfoModel.getSourceId());
        }
        if (!TextUtils.isEmpty(logInfoModel.getPageName())) {
            extValueMap.put("source_url", logInfoModel.getPageName());
        }
        if (!TextUtils.isEmpty(logInfoModel.getExtra())) {
            extValueMap.put("source_message_id", logInfoModel.getExtra());
        }
        return extValueMap.size() > 0 ? extValueMap : null;
    }

    @Override
    protected boolean  isLogEnabled() {
        return true;
    }

    @Override
    public int logPageType() {
        return 3;
    }

    @Override
    public String logGetTabId() {
        return "781";
    }

    @Override
    public String getClsName() {
        return "UserFragment";
    }

    @Override
    public int getPageId() {
        return 78;
    }
}
