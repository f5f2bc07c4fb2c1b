/*
 * Shows one user's duets as a paged list with pull-to-refresh. The fragment requests pages from
 * DuetViewModel and observes its three LiveData streams. Results are merged into duetList, which
 * DuetAdapter holds by reference, so the fragment changes that list and then notifies the adapter.
 * page and isRefreshing decide which page is requested and whether a result replaces or extends
 * the rows; onRefresh, onLoadMore, onVisible and the retry path set them before calling loadDuets.
 * The user id must come from newInstance, because onCreate throws without arguments.
 */
package com.talriza.chat.me.association.duet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.me.association.duet.adapter.DuetAdapter;
import com.talriza.chat.me.common.bean.AfMeDuetInfo;
import com.talriza.chat.net.response.UserDuetResponse;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.image.adapter.GridSpacingItemDecoration;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PersonDuetFragment extends BaseFragment3 implements AfRecyclerView.LoadingListener {

    private static final String TAG = "a";
    private static final String USER_ID = "user_id";

    private AfRecyclerView recyclerView;
    private DuetViewModel viewModel;
    private DuetAdapter adapter;
    /**
     * Shared with the adapter, which reads its rows straight from this list.
     */
    private ArrayList<AfMeDuetInfo> duetList;
    /**
     * Page number of the latest request, starting at 1; onLoadMore advances it before the request
     * is sent.
     */
    private int page = 1;
    /**
     * True after a refresh or first load, so the next result clears the rows before adding;
     * onLoadMore sets it false so results are appended.
     */
    private boolean isRefreshing = false;
    private String userId;

    public static Fragment newInstance(String userId) {
        PersonDuetFragment fragment = new PersonDuetFragment();
        Bundle args = new Bundle();
        args.putString(USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString(USER_ID);
        } else {
            throw new RuntimeException("Please use method newInstance()!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_association_fragment_person_duet, container, false);
        initRecyclerView(view);
        initList();
        // initListeners needs the adapter created in initList, so this order has to stay.
        initListeners();
        return view;
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.duets_recyclerview);
    }

    private void initList() {
        duetList = new ArrayList<>();
        // The adapter keeps this same list object, so later clear and addAll calls appear once
        // notifyDataSetChanged runs.
        adapter = new DuetAdapter(getContext(), duetList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyViewEnabled(false);
        recyclerView.setEmptyView(R.layout.fragment_duet_empty_view);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(0, 0, 0, DeviceUtils.dipToPx(getContext(), 5), false));
        recyclerView.setLoadingViewEnable(true);
        // Load-more stays off until a response reports a next page.
        setHasNext(false);

        viewModel = ViewModelProviders.of(this).get(DuetViewModel.class);
        // Observers are bound to the view, so those of an earlier view are removed when
        // onCreateView runs again.
        viewModel.getDuetResult().observe(getViewLifecycleOwner(), this::onDuetResponse);
        viewModel.getErrorResult().observe(getViewLifecycleOwner(), this::handleError);
        viewModel.loopRetryLiveData().observe(getViewLifecycleOwner(), this::loopRetry);

        // initModel has to come before loadDuets, which uses the data source it creates.
        viewModel.initModel();
        viewModel.loadDuets(page, userId);
    }

    @Override
    public void onRefreshData(LoopRetryBean loopRetryBean) {
        // 97 is the retry type posted by DuetViewModel when a request fails
        if (loopRetryBean != null && loopRetryBean.getRetry()) {
            int reqType = loopRetryBean.getType();
            if (reqType == 97) {
                if (viewModel != null) {
                    // Reloads the current page without touching isRefreshing, so the retried
                    // result is merged the way the failed one would have been.
                    viewModel.loadDuets(page, userId);
                }
            }
        }
    }

    private void initListeners() {
        adapter.setOnItemClickListener(this::openDuetDetail);
        recyclerView.setLoadingListener(this);
    }

    private void openDuetDetail(String duetVideoid) {
        AfDuetInfo info = new AfDuetInfo();
        info.duetVideoid = duetVideoid;
        InvestDetailActivity.startFromDuet(getContext(), info);
    }

    public void onDuetResponse(UserDuetResponse response) {
        recyclerView.setRefreshEnabled(true);
        List<AfMeDuetInfo> data = response.getData();

        setHasNext(response.hasNext());

        // Example: with 10 rows shown, a refresh returning 5 leaves 5 rows, while a load-more
        // returning 5 leaves 15.
        if (isRefreshing) {
            duetList.clear();
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }

        // A null data list still completes the refresh or load-more and updates the empty view.
        if (data != null) {
            duetList.addAll(data);
        }
        // The empty view shows only when no rows remain after merging.
        recyclerView.setEmptyViewEnabled(duetList.size() == 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the empty view and the refresh and load-more states; the null checks make it do
     * nothing while no view exists.
     */
    private void resetRecyclerView() {
        if (recyclerView != null) {
            recyclerView.setEmptyView(0);
            recyclerView.setEmptyView(null);
            recyclerView.resetRefreshState();
            recyclerView.resetLoadMoreState();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private void handleError(DuetViewModel.ResultResponse response) {
        // Hands the list, adapter, error code and message to the base class's handleListResult to
        // show the failure.
        handleListResult(recyclerView, adapter, response.getCode(), response.getMsg(), 64);
    }


    /**
     * noMore and loadMoreEnabled are always set opposite to each other; nothing happens before the
     * RecyclerView exists.
     */
    public void setHasNext(boolean hasNext) {
        if (recyclerView != null) {
            recyclerView.setNoMore(!hasNext);
            recyclerView.setLoadMoreEnabled(hasNext);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getPageId() {
        // The current user's own profile and other users' profiles report different page ids
        if (UserPreferences.isCurrentUserId(userId)) {
            return 79;
        }
        return 80;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // page goes back to 1 and isRefreshing is set, so the coming result replaces all rows
        // instead of appending.
        isRefreshing = true;
        page = 1;
        resetRecyclerView();
        viewModel.loadDuets(page, userId);
    }

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        // If this request fails and is retried, onRefreshData asks for this same advanced page
        // again.
        page++;
        viewModel.loadDuets(page, userId);
    }

    @Override
    public void onVisible() {
        // A reload happens only while nothing has been shown yet. The list is reset only if no
        // page past the first was requested, and a page-1 result then replaces the rows.
        if (duetList.isEmpty()) {
            if (page == 1) {
                resetRecyclerView();
                isRefreshing = true;
            }
            viewModel.loadDuets(page, userId);
        }
    }

    @Override
    public String getClsName() {
        return "PersonDuetFragment";
    }
}
