/*
 * Keeps a paged list of duet search results for one keyword. A keyword arrives through
 * onShowMessage, which resets paging and asks SearchResultPresenter for page 1. Each response
 * reaches onSearchResult, which replaces or appends items, updates hasMore, switches between the
 * list and the empty view, posts a PairFlags event and sets the next page number. onLoadMore
 * requests the stored page while hasMore holds, and onSearchError either hands network failures to
 * loopRetry (re-run through onRefreshData) or ends paging. keyword, page and hasMore are shared by
 * all these callbacks, and initViews must run before any callback that touches the views.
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
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.discover.common.bean.TimestampedItem;
import com.talriza.chat.discover.common.click.ItemClickListener;
import com.talriza.chat.discover.common.protocal.SearchResultView;
import com.talriza.chat.discover.common.protocal.impl.SearchResultPresenter;
import com.talriza.chat.discover.adapter.DuetAdapter;
import com.talriza.chat.request.PairFlags;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.talriza.chat.widget.afrecyclerview.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class DuetsSearchFragment extends BasePresenterDialogFragment implements ItemClickListener, SearchResultView,
        AfRecyclerView.LoadingListener {

    private DuetAdapter duetsAdapter;
    private RelativeLayout noContentLayout;
    private AfRecyclerView recyclerView;
    private TextView noMoreText;
    /**
     * Starts empty, so the first non-empty keyword always counts as a change in onShowMessage;
     * load-more and retries reuse it.
     */
    private String keyword = "";
    /**
     * Backing list handed to DuetAdapter in initViews; the adapter is built over this list.
     */
    private List<AfDuetInfo> duets = new ArrayList<>();
    /**
     * Page sent with the next search: reset to 1 for a new keyword, then taken from the response's
     * timestamp plus one; page 1 in onSearchResult means replace rather than append.
     */
    private int page = 1;
    /**
     * Cleared by a short page or by code 110005; once false, onLoadMore only closes the loading
     * footer.
     */
    private boolean hasMore = true;

    @Override
    protected BasePresenter createPresenter() {
        // The casts to SearchResultPresenter in this class rely on newPresenter returning that
        // type, including in any override.
        return newPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_fragment_activets, null);
        // Views are wired before loadInitialData runs, which here does nothing; the first search
        // waits for onShowMessage.
        initViews(view);
        loadInitialData();
        return view;
    }

    protected void initViews(View view) {
        noContentLayout = view.findViewById(R.id.layout_no_content);
        noMoreText = view.findViewById(R.id.tv_nomorecomment);
        recyclerView = view.findViewById(R.id.activets_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        duetsAdapter = new DuetAdapter(duets, getContext(), getLifecycle());
        duetsAdapter.setClickListener(this);
        recyclerView.setAdapter(duetsAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL, 1,
                ContextCompat.getColor(getContext(), R.color.color_d9d9d9)));
        recyclerView.setLoadingListener(this);
        // Only load-more is active, which matches the empty onRefresh.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
    }

    protected void loadInitialData() {
    }

    @Override
    public void onShowMessage(String keyword) {
        setLogEnabled(true);
        // An empty keyword is ignored completely: no search and no PairFlags event.
        if(TextUtils.isEmpty(keyword)) return;
        boolean isChange;
        // Example: "abc" arriving twice with items already loaded gives isChange false, so the
        // else branch only posts an event and no request is sent.
        if(!this.keyword.equals(keyword)){
            this.keyword = keyword;
            isChange =  true;
        } else {
            isChange =  false;
        }
        // search again only for a new keyword or when nothing has been loaded yet
        if((presenter != null && duetsAdapter != null && duetsAdapter.getItemCount() < 1) || isChange) {
            // Reset before searching so onSearchResult treats the reply as page 1 and clears the
            // old keyword's items.
            page = 1;
            hasMore = true;
            if(recyclerView!=null)
                recyclerView.setLoadMoreEnabled(true);
            if(noMoreText!=null)
                noMoreText.setVisibility(View.GONE);
            if(presenter != null && !TextUtils.isEmpty(keyword))
                ((SearchResultPresenter) presenter).search(keyword, 5, 10, page);
        } else {
            // No request is sent here, so the event is posted directly with the same flags a
            // non-empty result uses.
            de.greenrobot.event.EventBus.getDefault().post(new PairFlags(true, false));
        }
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    @Override
    public void onItemTagClick(View v, Object obj) {
        // Dispatches on the runtime type of the tapped object; any other type is ignored.
        if (obj instanceof AfMusicColletInfo) {
            MusicCollectActivity.start(getContext(), (AfMusicColletInfo) obj);
        } else if (obj instanceof AfInvestInfo) {
            InvestDetailActivity.startFromInvest(getContext(), (AfInvestInfo) obj);
        } else if (obj instanceof AfDuetInfo) {
            InvestDetailActivity.startFromDuet(getContext(), (AfDuetInfo) obj);
        }
    }

    protected SearchResultPresenter newPresenter() {
        return new SearchResultPresenter();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if(hasMore){
            if(NetworkUtils.isConnected(getContext())) {
                if (presenter != null && !TextUtils.isEmpty(keyword))
                    ((SearchResultPresenter) presenter).search(keyword, 5, 10, page);
                else {
                    // Without a keyword or presenter, load-more is switched off so further
                    // scrolling stops firing this callback.
                    recyclerView.setLoadMoreEnabled(false);
                    showToast(R.string.discover_search_null);
                    recyclerView.loadMoreComplete();
                }
            } else {
                showToast(R.string.base_network_unavailable);
                // Every path that sends no request ends with loadMoreComplete so the footer does
                // not stay in its loading state.
                recyclerView.loadMoreComplete();
            }
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public boolean isVisibleNow() {
        return super.isVisibleNow();
    }

    @Override
    public void onRefreshData(LoopRetryBean refreshBean) {
        // Only a retry bean of type 50 triggers a request; page advances only in onSearchResult,
        // so the page that failed is asked for again.
        if (refreshBean != null && refreshBean.getRetry() && refreshBean.getType() == 50 && presenter != null) {
            ((SearchResultPresenter) presenter).search(keyword, 5, 10, page);
        }
    }

    @Override
    public void onSearchError(int type, int code, String msg, Object obj) {
        // A network error while the device is online goes to loopRetry and returns early, leaving
        // the footer and the event for the retried call.
        if (DeviceUtils.isNetworkAvailable() && NetworkUtils.isNetworkError(code)) {
            loopRetry(new LoopRetryBean(type));
            return;
        }
        // 110005: the server has no more results
        if (code == 110005) {
            hasMore = false;
            recyclerView.setLoadMoreEnabled(false);
            noMoreText.setVisibility(View.VISIBLE);
            showToast(R.string.no_more_data);
        } else if(code == -99) {
            // This toast is shown only while the fragment is marked visible to the user.
            if(getUserVisibleHint())
                showToast(R.string.base_network_unavailable);
        } else {
            showToastMessage(msg);
        }
        if(recyclerView!=null)
            recyclerView.loadMoreComplete();
        // Every error that is not retried ends with PairFlags(false, true).
        de.greenrobot.event.EventBus.getDefault().post(new PairFlags(false, true));
    }

    @Override
    public void onSearchResult(List<AfUserInfo> datas, List<AfInvestInfo> investData, List<AfMusicColletInfo> musicColletData, List<AfDuetInfo> duetsData, Object obj) {
        // Page 1 replaces whatever the previous keyword or search left in the adapter.
        if (page == 1) {
            if(duetsAdapter != null && duetsAdapter.getItemCount() > 0) {
                duetsAdapter.clearData();
            }
        }
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
        // An empty page 1 shows the empty view, while an empty later page still takes this branch,
        // ends paging and appends nothing. Example: page 3 returning 4 items appends them and
        // disables load-more.
        if (duetsData.size() != 0 || page != 1) {
            // A full page of 10 keeps paging open, so a last page of exactly 10 costs one more
            // request, whose empty reply then ends paging.
            if (duetsData.size() == 10) {
                hasMore = true;
            } else {
                hasMore = false;
                recyclerView.setLoadMoreEnabled(false);
                noMoreText.setVisibility(View.VISIBLE);
            }
            duetsAdapter.addData(duetsData, keyword);
            de.greenrobot.event.EventBus.getDefault()
                    .post(new PairFlags(true, false));
            noContentLayout.setVisibility(View.GONE);
        } else {
            noContentLayout.setVisibility(View.VISIBLE);
            de.greenrobot.event.EventBus.getDefault()
                    .post(new PairFlags(true, true));
        }
        // the next page follows the one just returned
        if (obj instanceof TimestampedItem) {
            // Example: a timestamp of 2 gives page 3 for the next load-more. If obj is not
            // TimestampedItem, page stays the same and the same page would be requested again.
            page = (int) (((TimestampedItem) obj).getTimestamp() + 1L);
        }
    }

    @Override
    public int getPageId() {
        return 65;
    }

    @Override
    public String getClsName() {
        return "DuetsFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
