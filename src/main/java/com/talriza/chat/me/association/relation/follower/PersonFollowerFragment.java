/*
 * Shows a paged list of the users who follow a given user, inside a dialog fragment backed by
 * PersonFollowerPresenter. onCreateView builds the list and setUserId sends the first request.
 * Later pages come from onLoadMore, keyed by the cursor field. Each page reaches
 * onFollowersLoaded; when logged in, the page is held in followers until the presenter reports
 * which ids are followed, and only then is it shown in onFollowStateChanged. Follow results are
 * posted on EventBus as RequestParams and come back through onEventMainThread.
 */
package com.talriza.chat.me.association.relation.follower;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.me.association.relation.adapter.FollowAdapter;
import com.talriza.chat.me.association.relation.follower.protocol.FollowActionView;
import com.talriza.chat.me.association.relation.follower.protocol.PersonFollowerView;
import com.talriza.chat.me.association.relation.follower.protocol.impl.PersonFollowerPresenter;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class PersonFollowerFragment extends BasePresenterDialogFragment<PersonFollowerView, PersonFollowerPresenter> implements FollowActionView, PersonFollowerView, AfRecyclerView.LoadingListener {
    private String userId;
    private AfRecyclerView recyclerView;
    private FollowAdapter adapter;
    /**
     * Paging position sent with each request: 0 asks for the first page, after a shown page it
     * holds CommonUtils.getEarliestFollowTime of the list, and onLoadMore lowers it by one before
     * the next request.
     */
    private long cursor = 0;
    /**
     * Users of the latest page held while the follow-state check is pending; onFollowStateChanged
     * sets flags on these same objects and then shows them.
     */
    private ArrayList<AfUserInfo> followers;
    /**
     * Set true after each shown page and false on error code 110005; while false, onLoadMore only
     * ends the loading footer.
     */
    private boolean hasMore;
    /**
     * Id from UserPreferences, read in setUserId; compared with userId to choose the adapter tag
     * and the getClsName result.
     */
    private String loginUserId;

    @Override
    protected PersonFollowerPresenter createPresenter() {
        return buildPresenter();
    }

    public static Fragment newInstance(String userId) {
        BasePresenterDialogFragment<PersonFollowerView, PersonFollowerPresenter> fragment = new PersonFollowerFragment();
        Bundle args = new Bundle();
        args.putString("BundleUserId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    protected PersonFollowerPresenter buildPresenter() {
        return new PersonFollowerPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so RequestParams events reach onEventMainThread from
        // creation until onDestroy unregisters the fragment.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_association_fragment_person_following, container, false);
        // initRecyclerView must run first, because initList calls setUserId, which uses
        // recyclerView to hide the empty view.
        initRecyclerView(view);
        initList();
        return view;
    }

    private void initList() {
        setUserId(getUserId());
        // The adapter tag is "7" when the viewed user equals loginUserId and "9" otherwise,
        // including when userId stayed null because setUserId got an empty id.
        adapter = new FollowAdapter(getActivity(), this, lifecycleHelper, true, (TextUtils.isEmpty(userId) || !userId.equals(loginUserId)) ? "9" : "7", getPageId());
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setEmptyView(R.layout.fragment_empty_follow);
        recyclerView.setLoadingViewEnable(true);
    }

    public void setUserId(String userId) {
        // An empty id leaves userId, loginUserId and cursor unchanged and sends no request.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Requests only while no page has been loaded (cursor 0); the argument is used because
        // this.userId is assigned only below.
        if (cursor == 0 && presenter != null) {
            presenter.loadFollowers(cursor, userId);
            recyclerView.setEmptyViewEnabled(false);
        }
        this.userId = userId;
        loginUserId = UserPreferences.getInstance().getMyUserId();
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
        // Every branch returns 62, whoever is logged in.
        if (TextUtils.isEmpty(loginUserId)) {
            return 62;
        }
        if (!TextUtils.isEmpty(userId) && userId.equals(loginUserId)) {
            return 62;
        }
        return 62;
    }

    @Override
    public String getClsName() {
        // The _Me name is returned only when both ids are non-empty and equal; an empty login id
        // or another viewed user gives _OTHER.
        if (TextUtils.isEmpty(loginUserId)) {
            return "PersonFollowerFragment_OTHER";
        }
        if (!TextUtils.isEmpty(userId) && userId.equals(loginUserId)) {
            return "PersonFollowerFragment_Me";
        }
        return "PersonFollowerFragment_OTHER";
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.follow_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }


    private void resetList() {
        if (recyclerView != null) {
            // Both setEmptyView overloads are called, then the load-more and refresh states are
            // reset and the adapter is redrawn.
            recyclerView.setEmptyView(0);
            recyclerView.setEmptyView(null);
            recyclerView.resetLoadMore();
            recyclerView.resetRefresh();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            // Example: a page whose earliest follow time is 1000 leaves cursor at 1000, so this
            // request is sent with 999.
            cursor--;
            presenter.loadFollowers(cursor, userId);
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    public void reload() {
        if (presenter != null) {
            if (userId != null) {
                // Starts over at cursor 0 with the adapter cleared; the empty view is enabled so
                // an empty first page can show it.
                cursor = 0;
                recyclerView.setEmptyViewEnabled(true);
                adapter.clearUsers();
                resetList();
                presenter.loadFollowers(cursor, userId);
            }
        }
    }

    @Override
    public void onRefreshData(LoopRetryBean bean) {
        // Handles only retries of type 10, which onError schedules; the request repeats at the
        // unchanged cursor, so the failed page is fetched again.
        if (bean != null && bean.getRetry() && 10 == bean.getType()) {
            if (presenter != null) {
                presenter.loadFollowers(cursor, userId);
            }
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        dismissLoadingDialog();
        if (recyclerView == null || adapter == null) {
            return;
        }
        // Code 110005 stops further paging.
        if (errCode == 110005) {
            hasMore = false;
        }
        // When CommonUtils flags the code and the device is online, a type 10 retry is scheduled
        // and the normal error display is skipped.
        if (CommonUtils.isErrorCode(errCode) && DeviceUtils.isNetworkAvailable()) {
            loopRetry(new LoopRetryBean(10));
            return;
        }
        handleListResult(recyclerView, adapter, errCode, errMsg, 64);
    }

    @Override
    public void onFollowersLoaded(List<AfUserInfo> followerList) {
        if (followers == null) {
            followers = new ArrayList<>();
        }

        dismissLoadingDialog();
        cancelRequest();
        List<AfUserInfo> localCache = adapter.getUsers();
        // The new page is combined with the rows already in the adapter by
        // CommonUtils.mergeFollowFlags, and the result becomes the whole list.
        List<AfUserInfo> users = CommonUtils.mergeFollowFlags(localCache, followerList);
        if (UserPreferences.getInstance().hasUserInfo()) {
            // logged in: reset the follow flags and ask which of these users are followed
            ArrayList<String> userIds = new ArrayList<>();
            followers.clear();
            for (AfUserInfo user : users) {
                userIds.add(user.userid);
                user.cancelFollow();
                followers.add(user);
            }
            // Nothing is shown yet; the list appears in onFollowStateChanged once the followed ids
            // come back.
            presenter.updateFollowStates(userIds);
        } else {
            // Not logged in: the merged list is shown at once and the cursor moves to its earliest
            // follow time.
            if (users.size() > 0) {
                recyclerView.loadMoreComplete();
                hasMore = true;
                recyclerView.setEmptyViewEnabled(false);
                cursor = CommonUtils.getEarliestFollowTime(users);
                adapter.setUsers(users);
            } else if (adapter.getItemCount() == 0) {
                recyclerView.setEmptyViewEnabled(true);
                adapter.appendUsers(users);
            }
        }
    }

    @Override
    public void onFollowStateChanged(List<String> followedIds) {
        dismissLoadingDialog();
        recyclerView.loadMoreComplete();
        hasMore = true;
        // Each followed id is compared with every held user, so n users and m ids take n times m
        // comparisons; ids not in the list are ignored.
        for (String followedId : followedIds) {
            for (AfUserInfo followingUser : followers) {
                if (followingUser.userid.equals(followedId)) {
                    followingUser.setFollowed();
                }
            }
        }

        List<AfUserInfo> users = followers;
        if (users.size() > 0) {
            recyclerView.setEmptyViewEnabled(false);
            cursor = CommonUtils.getEarliestFollowTime(users);
            adapter.setUsers(users);
        } else if (adapter.getItemCount() == 0) {
            recyclerView.setEmptyViewEnabled(true);
            adapter.appendUsers(users);
        }
    }

    @Override
    public void onUnfollowSuccess(String jsonResult) {
        // Called by the presenter with a follow action's JSON result, which is parsed, given the
        // matching row's user info, and posted on EventBus, which also delivers it to
        // onEventMainThread here.
        RequestParams params = RequestParams.fromJson(jsonResult);
        recyclerView.loadMoreComplete();
        recyclerView.setEmptyViewEnabled(false);
        params.setUserInfo(adapter.findUserInList(params.userId));
        EventBus.getDefault().post(params);
    }

    @Override
    public int logPageType() {
        return 0;
    }

    @Override
    public void setFollowState(String userId, boolean follow) {
        presenter.setFollowState(userId, follow);
    }

    /**
     * EventBus calls this on the main thread for each posted RequestParams; events without a
     * request type are ignored, otherwise the matching row's state is set from isZeroReqType.
     */
    public void onEventMainThread(RequestParams params) {
        if (params != null && params.isReqTypeSet()) {
            if (adapter != null) {
                adapter.updateFollowState(params.getUserId(), params.isZeroReqType());
            }
        }
    }

    @Override
    public void onVisible() {
        if (presenter == null || recyclerView == null) {
            return;
        }

        // Loads the first page only when nothing is shown yet, at the current cursor.
        if (adapter == null || adapter.isEmpty()) {
            runOnUi(() -> loadFirstPage());
        }
    }

    private void loadFirstPage() {
        presenter.loadFollowers(cursor, userId);
        recyclerView.setLoadingViewEnable(true);
    }
}
