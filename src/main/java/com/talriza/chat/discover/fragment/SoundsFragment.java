/*
 * Shows the music results of a keyword search as a list that pages only by load-more. A keyword
 * arrives through onShowMessage, which resets paging and asks the SearchResultPresenter for the
 * first batch with type code 4 and batch size 10. Results come back through onSearchResult and
 * failures through onSearchError. Paging state lives in keyword, page and hasMore, which
 * onShowMessage, onLoadMore and onRefreshData share; page moves forward only from the
 * TimestampedItem sent with a result. Each outcome posts a PairFlags event on the default
 * EventBus: (true, false) when data is shown or kept, (true, true) for an empty first page, and
 * (false, true) after an error.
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
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.discover.common.bean.TimestampedItem;
import com.talriza.chat.discover.common.click.ItemClickListener;
import com.talriza.chat.discover.common.protocal.SearchResultView;
import com.talriza.chat.discover.common.protocal.impl.SearchResultPresenter;
import com.talriza.chat.discover.adapter.MusicCollectAdapter;
import com.talriza.chat.request.PairFlags;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.talriza.chat.widget.afrecyclerview.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, search-result and load-more listener, so the adapter, the list and the
 * search results all call back into this instance.
 */
public class SoundsFragment extends BasePresenterDialogFragment implements ItemClickListener, SearchResultView,
        AfRecyclerView.LoadingListener {


    private AfRecyclerView recyclerView;
    private MusicCollectAdapter adapter;
    private RelativeLayout emptyLayout;
    /**
     * Starts empty, so the first non-empty keyword passed to onShowMessage always counts as a
     * change and starts a search.
     */
    private String keyword = "";
    private List<AfMusicColletInfo> musicList = new ArrayList<>();
    /**
     * Next page to request; reset to 1 for a new keyword, otherwise set from the last result's
     * timestamp plus one.
     */
    private int page = 1;
    /**
     * Gates onLoadMore; cleared when a batch has fewer than 10 items or the error code is 110005.
     */
    private boolean hasMore = true;
    private TextView noMoreText;


    /**
     * Delegates to createSearchPresenter; the casts below rely on presenter being a
     * SearchResultPresenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createSearchPresenter();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_fragment_activets, null);
        initViews(view);
        initData();
        return view;
    }

    /**
     * Refresh is turned off and load-more on, so onLoadMore is the only paging trigger from the
     * list.
     */
    protected void initViews(View view) {
        emptyLayout = view.findViewById(R.id.layout_no_content);
        noMoreText = view.findViewById(R.id.tv_nomorecomment);
        recyclerView = view.findViewById(R.id.activets_recyclerview);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        adapter = new MusicCollectAdapter(musicList, getContext(),getLifecycle());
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
     * Example: if "a" is already loaded with items shown, a second "a" skips the search and only
     * posts PairFlags(true, false); "b", or "a" with an empty adapter, resets paging and requests
     * page 1.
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
        // && binds tighter than ||, so a changed keyword takes this branch even when presenter or
        // adapter is null; the search itself is still guarded below.
        if (presenter != null && adapter != null && adapter.getItemCount() < 1 || hasChange) {
            // Reset before searching so that onSearchResult sees page 1 and clears the previous
            // keyword's items.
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
                if (!TextUtils.isEmpty(keyword)) {
                    searchPresenter.search(keyword, 4, 10, page);
                }
            }
        } else {
            // Nothing is requested again, so listeners get the same signal a successful result
            // posts.
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, false));
        }
    }

    protected SearchResultPresenter createSearchPresenter() {
        return new SearchResultPresenter();
    }

    /**
     * Requests the page already advanced by the last onSearchResult; each branch that does not
     * search calls loadMoreComplete so the list leaves its loading state.
     */
    @Override
    public void onLoadMore() {

        if (hasMore) {
            if (CommonUtils.isNetworkConnected(getContext())) {
                if (!TextUtils.isEmpty(keyword)) {
                    ((SearchResultPresenter) presenter).search(keyword, 4, 10, page);
                } else {
                    // Without a keyword, paging stays off until onShowMessage turns it back on.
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
    public void onItemClick(View view, int position) {

    }

    @Override
    public boolean isVisibleNow() {
        getParentFragment();
        return super.isVisibleNow();
    }

    /**
     * Repeats the request for the current keyword and page, but only when the bean's retry flag is
     * set and its type equals 50.
     */
    @Override
    public void onRefreshData(LoopRetryBean loopRetryBean) {
        if (loopRetryBean != null && loopRetryBean.getRetry() && loopRetryBean.getType() == 50
                && presenter != null) {
            ((SearchResultPresenter) presenter).search(keyword, 4, 10, page);
        }
    }

    /**
     * While the network is up, codes that CommonUtils.isErrorCode accepts go to loopRetry and
     * return early, skipping the toast, loadMoreComplete and the final PairFlags(false, true).
     */
    @Override
    public void onSearchError(int type, int code, String msg, Object obj) {
        if (DeviceUtils.isNetworkAvailable() && CommonUtils.isErrorCode(code)) {
            loopRetry(new LoopRetryBean(type));
            return;
        }
        // Code 110005 ends paging for this keyword, the same way a short batch does in
        // onSearchResult.
        if (code == 110005) {
            hasMore = false;
            recyclerView.setLoadMoreEnabled(false);
            noMoreText.setVisibility(View.VISIBLE);
            showToast(R.string.no_more_data);
        } else if (code == -99) {
            // The offline toast appears only while this tab's user-visible hint is set.
            if (getUserVisibleHint()) {
                showToast(R.string.base_network_unavailable);
            }
        } else {
            showToastMessage(msg);
        }
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
        }
        de.greenrobot.event.EventBus.getDefault().post(new PairFlags(false, true));
    }

    /**
     * Only the music list is used; the user, invest and duet lists are ignored.
     */
    @Override
    public void onSearchResult(List<AfUserInfo> userList, List<AfInvestInfo> investList, List<AfMusicColletInfo> musicColletInfoList, List<AfDuetInfo> duetInfoList, Object obj) {

        // A first-page result replaces whatever the previous keyword left in the adapter.
        if (page == 1 && adapter != null && adapter.getItemCount() > 0) {
            adapter.clearData();
        }
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
        // An empty later page goes to the else branch, so it adds nothing and ends paging instead
        // of showing the empty layout.
        if (musicColletInfoList.size() == 0 && page == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, true));
        } else {
            // A full batch of 10, the size requested, keeps paging open; for example, 7 items end
            // paging and show the no-more text.
            if (musicColletInfoList.size() == 10) {
                hasMore = true;
            } else {
                hasMore = false;
                recyclerView.setLoadMoreEnabled(false);
                noMoreText.setVisibility(View.VISIBLE);
            }
            adapter.addData(musicColletInfoList, keyword);
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, false));
            emptyLayout.setVisibility(View.GONE);
        }
        // For example, timestamp 1 gives page 2; without a TimestampedItem, page keeps its value
        // and the next load requests it again.
        if (obj instanceof TimestampedItem) {
            TimestampedItem timestampedItem = (TimestampedItem) obj;
            page = (int) (timestampedItem.getTimestamp() + 1L);
        }

    }

    /**
     * Opens a detail screen chosen by the item's runtime type; items of any other type are
     * ignored.
     */
    @Override
    public void onItemTagClick(View view, Object item) {
        if (item instanceof AfMusicColletInfo) {
            MusicCollectActivity.start(getContext(), (AfMusicColletInfo) item);
        } else if (item instanceof AfInvestInfo) {
            InvestDetailActivity.startFromInvest(getContext(), (AfInvestInfo) item);
        } else if (item instanceof AfDuetInfo) {
            InvestDetailActivity.startFromDuet(getContext(), (AfDuetInfo) item);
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
    public String getClsName() {
        return "SoundsFragment";
    }

    @Override
    public int getPageId() {
        return 36;
    }
}
