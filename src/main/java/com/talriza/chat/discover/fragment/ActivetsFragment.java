/*
 * Shows invest search results for a keyword in a paged, load-more list and reports search state by
 * posting PairFlags on the EventBus. A keyword arrives through onShowMessage, which resets paging
 * and calls the presenter's search. The presenter answers through onSearchResult or onSearchError,
 * and onLoadMore asks for the next page with the same keyword. The page, hasMore and keyword
 * fields hold the state these paths share, and errors may be retried through loopRetry and
 * onRefreshData. Taps on rows open a detail screen chosen by the type of the row's tag.
 */
package com.talriza.chat.discover.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.fragment.BaseActivity2;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.discover.common.bean.TimestampedItem;
import com.talriza.chat.discover.common.click.ItemClickListener;
import com.talriza.chat.discover.common.protocal.SearchResultView;
import com.talriza.chat.discover.common.protocal.impl.SearchResultPresenter;
import com.talriza.chat.discover.adapter.CollectAdapter;
import com.talriza.chat.request.PairFlags;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.talriza.chat.widget.afrecyclerview.DividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivetsFragment extends BasePresenterDialogFragment implements ItemClickListener,
        SearchResultView, AfRecyclerView.LoadingListener {

    private AfRecyclerView followingRecyclerView;
    private List<AfInvestInfo> invests = new ArrayList<>();
    private CollectAdapter adapter;
    private RelativeLayout noContentLayout;
    private TextView noMoreText;
    /**
     * Page to request next. It is reset to 1 for a new keyword and advanced only from the
     * TimestampedItem returned with results.
     */
    private int page = 1;
    private String keyword = "";
    /**
     * Set to false once a page comes back with fewer than ten items or the end-of-results error
     * arrives. After that, onLoadMore stops searching.
     */
    private boolean hasMore = true;

    @Override
    protected BasePresenter createPresenter() {
        return createSearchPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_fragment_activets, null);
        initViews(view);
        initData();
        return view;
    }

    protected void initViews(View view) {
        noContentLayout = (RelativeLayout) view.findViewById(R.id.layout_no_content);
        noMoreText = (TextView) view.findViewById(R.id.tv_nomorecomment);

        followingRecyclerView = (AfRecyclerView) view.findViewById(R.id.activets_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        followingRecyclerView.setLayoutManager(linearLayoutManager);

        adapter = new CollectAdapter(invests, getContext(),getLifecycle());
        adapter.setClickListener(this);
        followingRecyclerView.setAdapter(adapter);
        followingRecyclerView.addItemDecoration(new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL,
                1, ContextCompat.getColor(getContext(), R.color.color_d9d9d9)));
        followingRecyclerView.setLoadingListener(this);
        // Only load-more paging is used here: pull-to-refresh is turned off and onRefresh has no
        // body.
        followingRecyclerView.setRefreshEnabled(false);
        followingRecyclerView.setLoadMoreEnabled(true);
    }

    @Override
    public void onShowMessage(String keyword) {
        // Logging is enabled even when the keyword is empty and nothing is requested.
        setLogEnabled(true);
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        boolean keywordChanged = false;

        if (!this.keyword.equals(keyword)) {
            this.keyword = keyword;
            keywordChanged = true;
        }

        // With an unchanged keyword the existing results are kept, and subscribers get the same
        // PairFlags(true, false) that is posted after a successful search. This also happens when
        // there is no presenter or adapter yet. For example, showing the same keyword twice after
        // results arrived searches only once.
        if ((presenter == null || adapter == null || adapter.getItemCount() >= 1) && !keywordChanged) {
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, false));
            return;
        }

        // A new keyword, or a repeated keyword with an empty list, restarts paging from page 1 and
        // undoes any earlier end-of-list state before searching.
        page = 1;
        hasMore = true;
        if (followingRecyclerView != null) {
            followingRecyclerView.setLoadMoreEnabled(true);
        }
        if (noMoreText != null) {
            noMoreText.setVisibility(View.GONE);
        }
        if (presenter != null && !TextUtils.isEmpty(this.keyword)) {
            ((SearchResultPresenter)presenter).search(this.keyword, 3, 10, page);
        }
    }

    protected SearchResultPresenter createSearchPresenter() {
        return new SearchResultPresenter();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Each branch ends with loadMoreComplete except the search call, which leaves completion
        // to the result callbacks.
        if (hasMore) {
            if (CommonUtils.hasNetwork(getContext())) {
                if (presenter != null && !TextUtils.isEmpty(this.keyword)) {
                    ((SearchResultPresenter) presenter).search(this.keyword, 3, 10, page);
                } else {
                    // Without a presenter or a keyword there is nothing to page, so load more is
                    // switched off.
                    followingRecyclerView.setLoadMoreEnabled(false);
                    showToastMessage(getString(R.string.discover_search_null));
                    followingRecyclerView.loadMoreComplete();
                }
            } else {
                showToastMessage(getString(R.string.base_network_unavailable));
                followingRecyclerView.loadMoreComplete();
            }
        } else {
            followingRecyclerView.loadMoreComplete();
        }
    }


    protected void initData() {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public boolean isVisibleNow() {
        getParentFragment();
        return super.isVisibleNow();
    }

    @Override
    public void onRefreshData(LoopRetryBean retryBean) {
        // Only retries of type 50 are handled, and they repeat the search for the current keyword
        // and page.
        if (retryBean != null && retryBean.getRetry()) {
            if (retryBean.getType() == 50) {
                if (presenter != null) {
                    ((SearchResultPresenter) presenter).search(this.keyword, 3, 10, page);
                }
            }
        }
    }


    @Override
    public void onSearchError(int type, int errorCode, String msg, Object extra) {
        // When the network is up and CommonUtils.isErrorCode accepts the code, the request is
        // retried through loopRetry. The list is left loading, with no toast and no event.
        if (DeviceUtils.isNetworkAvailable() && CommonUtils.isErrorCode(errorCode)) {
            loopRetry(new LoopRetryBean(type));
            return;
        }
        // The code treats 110005 as the end of results. Paging stops until onShowMessage resets
        // it, and the no-more text is shown.
        if (errorCode == 110005) {
            hasMore = false;
            followingRecyclerView.setLoadMoreEnabled(false);
            noMoreText.setVisibility(View.VISIBLE);
            showToast(R.string.no_more_data);
        } else if (errorCode == -99) {
            showToast(R.string.base_network_unavailable);
        } else {
            showToastMessage(msg);
        }
        if (followingRecyclerView != null) {
            followingRecyclerView.loadMoreComplete();
        }
        // Every error that is not retried ends by posting the pair (false, true) on the EventBus.
        de.greenrobot.event.EventBus.getDefault().post(new PairFlags(false, true));
    }

    @Override
    public void onSearchResult(List<AfUserInfo> users, List<AfInvestInfo> invests, List<AfMusicColletInfo> musics, List<AfDuetInfo> duets, Object extra) {
        // A first page replaces whatever an earlier keyword left in the adapter, while later pages
        // are appended.
        if (page == 1 && adapter != null && adapter.getItemCount() > 0) {
            adapter.clearItems();
        }
        followingRecyclerView.loadMoreComplete();
        followingRecyclerView.refreshComplete();
        // An empty first page shows the empty view and posts (true, true). An empty later page
        // falls through to the else branch, which ends paging because it does not hold ten items.
        if (invests.size() == 0 && page == 1) {
            noContentLayout.setVisibility(View.VISIBLE);
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, true));
        } else {
            // A full page of ten, the same size passed to search, means another page may exist.
            // Anything shorter ends paging.
            if (invests.size() == 10) {
                hasMore = true;
            } else {
                hasMore = false;
                followingRecyclerView.setLoadMoreEnabled(false);
                noMoreText.setVisibility(View.VISIBLE);
            }
            this.adapter.appendItems(invests, this.keyword);
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, false));
            noContentLayout.setVisibility(View.GONE);
        }
        // The next page is the timestamp in extra plus one, so a timestamp of 1 makes page 2 the
        // next request. Any other extra value leaves page unchanged.
        if (extra instanceof TimestampedItem) {
            page = (int)(((TimestampedItem) extra).getTimestamp() + 1);
        }
    }
    @Override
    public void onItemTagClick(View view, Object tag) {
        // Tag types are checked in order, and any other tag, including null, is ignored.
        if (tag instanceof AfMusicColletInfo) {
            MusicCollectActivity.start(getContext(),(AfMusicColletInfo) tag);
        } else if (tag instanceof AfInvestInfo) {
            InvestDetailActivity.startFromInvest(getContext(), (AfInvestInfo) tag);
        } else if (tag instanceof AfDuetInfo) {
            InvestDetailActivity.startFromDuet(getContext(), (AfDuetInfo) tag);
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

    //--------------------------LOG----------------------------------
    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        // The log source comes from the host activity when it is one of the two base activity
        // types, and otherwise from this fragment's own model.
        LogInfoModel logInfo = null;
        if (getActivity() instanceof BaseActivity2) {
            logInfo = ((BaseActivity2) getActivity()).getLogInfoModel();
        } else if (getActivity() instanceof BaseSupportActivity) {
            logInfo = ((BaseSupportActivity) getActivity()).getLogInfoModel();
        } else {
            logInfo = getLogInfoModel();
        }
        HashMap<String, String> ids = new HashMap<>();
        if (!TextUtils.isEmpty(logInfo.getSourceId())) {
            ids.put("source_app", logInfo.getSourceId());
        }
        if (!TextUtils.isEmpty(logInfo.getPageName())) {
            ids.put("source_url", logInfo.getPageName());
        }

        if (!TextUtils.isEmpty(logInfo.getExtra())) {
            ids.put("source_message_id", logInfo.getExtra());
        }
        // Returns null rather than an empty map when none of the three fields is set.
        if (ids.size() > 0) {
            return ids;
        }
        return null;
    }

    @Override
    public String getClsName() {
        return "ActivetsFragment";
    }

    @Override
    public int getPageId() {
        return 78;
    }

    @Override
    public int logPageType() {
        return 3;
    }

    @Override
    public String logGetTabId() {
        return "782";
    }
}
