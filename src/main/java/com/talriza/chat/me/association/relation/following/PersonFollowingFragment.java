/*
 * Shows a paged list of the users a given user follows, with the same layout, adapter and paging
 * scheme as the follower screen but backed by PersonFollowingPresenter. Each page reaches
 * showFollowingList, which shows the merged list at once and, when logged in, resets the follow
 * flags and asks the presenter which users are followed, showing the list again in
 * showFollowedIds. Follow results from onFollowResult are posted on EventBus. onEventMainThread
 * receives each RequestParams event and adds or removes rows through updateFollowItem when the
 * viewed list is the logged-in user's own.
 */
package com.talriza.chat.me.association.relation.following;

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
import com.talriza.chat.me.association.relation.following.protocol.FollowingView;
import com.talriza.chat.me.association.relation.following.protocol.impl.PersonFollowingPresenter;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class PersonFollowingFragment extends BasePresenterDialogFragment<FollowingView, PersonFollowingPresenter> implements FollowActionView, FollowingView, AfRecyclerView.LoadingListener {
    private AfRecyclerView recyclerView;
    private FollowAdapter adapter;
    /**
     * 0 asks for the first page; after each shown page it holds CommonUtils.getEarliestFollowTime
     * of the list, and onLoadMore sends one less.
     */
    private long cursor = 0;
    /**
     * Starts as an empty string so updateFollowItem can call equals before an id is set; setUserId
     * never stores an empty id.
     */
    private String userId = "";
    /**
     * Users of the latest page held while the follow check runs; showFollowedIds marks these
     * objects and shows them.
     */
    private ArrayList<AfUserInfo> followings;
    private boolean hasMore;
    private String loginUserId;

    @Override
    protected PersonFollowingPresenter createPresenter() {
        return buildPresenter();
    }

    public static Fragment newInstance(String userId) {
        BasePresenterDialogFragment<FollowingView, PersonFollowingPresenter> fragment = new PersonFollowingFragment();
        Bundle args = new Bundle();
        args.putString("BundleUserId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    protected PersonFollowingPresenter buildPresenter() {
        // This presenter is constructed with the fragment itself.
        return new PersonFollowingPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so RequestParams events reach onEventMainThread until
        // onDestroy unregisters the fragment.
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
        // Order matters: setUserId inside initList uses recyclerView.
        initRecyclerView(view);
        initList();
        return view;
    }

    private void initList() {
        setUserId(getUserId());
        // The follow button is shown when not logged in, when no user id was set, or when the list
        // belongs to another user; only the logged-in user's own list hides it.
        boolean hasFollowBtn = !UserPreferences.getInstance().hasUserInfo() || (TextUtils.isEmpty(userId) || !userId.equals(loginUserId));
        adapter = new FollowAdapter(getActivity(), this, lifecycleHelper, hasFollowBtn, "8", getPageId());
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setEmptyView(R.layout.fragment_empty_follow);
        recyclerView.setLoadingViewEnable(true);
    }

    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Only the first request is made here, and only once a presenter exists.
        if (cursor == 0 && presenter != null) {
            presenter.loadFollowing(cursor, userId);
            recyclerView.setEmptyViewEnabled(false);
        }
        this.userId = userId;
        loginUserId = UserPreferences.getInstance().getMyUserId();
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.follow_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void reload() {
        if (presenter != null) {
            if (userId != null) {
                // Restarts at cursor 0 and resets the list states; the adapter's users are not
                // cleared, so the first page is passed to mergeFollowFlags with the rows still
                // shown.
                cursor = 0;
                resetList();
                presenter.loadFollowing(cursor, userId);
            }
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
        // Every branch returns 61.
        if (TextUtils.isEmpty(loginUserId)) {
            return 61;
        }
        if (!TextUtils.isEmpty(userId) && userId.equals(loginUserId)) {
            return 61;
        }
        return 61;
    }

    @Override
    public String getClsName() {
        // _Me only when both ids are non-empty and equal; otherwise _Other.
        if (TextUtils.isEmpty(loginUserId)) {
            return "PersonFollowingFragment_Other";
        }
        if (!TextUtils.isEmpty(userId) && userId.equals(loginUserId)) {
            return "PersonFollowingFragment_Me";
        }
        return "PersonFollowingFragment_Other";
    }

    @Override
    public int logPageType() {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //更新关注
    public void updateFollowItem(RequestParams params) {
        // Does nothing until the view has been created.
        if (adapter == null || recyclerView == null) {
            return;
        }
        // A zero request type adds the event's user, and only on the logged-in user's own list;
        // the empty view is hidden first if the list was empty.
        if (params.isZeroReqType()) {
            if (adapter.getItemCount() == 0) {
                recyclerView.setEmptyViewEnabled(false);
            }
            if (userId.equals(loginUserId)) {
                adapter.addUser(params.getUserInfo());
            }
        } else {
            // Otherwise the user is removed from the logged-in user's own list; if a row was
            // removed, the empty view shows when none remain, the list is redrawn and onLoadMore
            // asks for a next page if hasMore is set.
            if (userId.equals(loginUserId)
                    && adapter.removeUser(params.userId)) {
                if (adapter.getItemCount() == 0) {
                    recyclerView.setEmptyViewEnabled(true);
                }
                adapter.notifyDataSetChanged();
                onLoadMore();
            }
        }
    }

    private void resetList() {
        if (recyclerView != null) {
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
            // Example: cursor 1000 from the last page sends 999 here.
            cursor--;
            presenter.loadFollowing(cursor, userId);
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onRefreshData(LoopRetryBean bean) {
        // Handles type 10 retries scheduled by showError, repeating the request at the unchanged
        // cursor.
        if (bean != null && bean.getRetry() && 10 == bean.getType()) {
            if (presenter != null) {
                presenter.loadFollowing(cursor, userId);
            }
        }
    }

    @Override
    public void showError(int errCode, String errMsg) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        // Code 110005 ends paging.
        if (errCode == 110005) {
            hasMore = false;
        }
        // A code flagged by CommonUtils while online schedules a type 10 retry instead of showing
        // the error.
        if (CommonUtils.isErrorCode(errCode) && DeviceUtils.isNetworkAvailable()) {
            loopRetry(new LoopRetryBean(10));
            return;
        }
        handleListResult(recyclerView, adapter, errCode, errMsg, 64);
    }

    @Override
    public void showFollowingList(List<AfUserInfo> followingList) {
        if (followings == null) {
            followings = new ArrayList<>();
        }
        // The footer is stopped and more pages are assumed before the page is inspected.
        recyclerView.loadMoreComplete();
        hasMore = true;
        cancelRequest();
        List<AfUserInfo> localCache = adapter.getUsers();
        // Merged with the rows already shown; the result replaces the adapter's whole list.
        List<AfUserInfo> users = CommonUtils.mergeFollowFlags(localCache, followingList);
        // The list is shown here whether or not a user is logged in.
        if (users.size() > 0) {
            recyclerView.setEmptyViewEnabled(false);
            cursor = CommonUtils.getEarliestFollowTime(users);
            adapter.setUsers(users);
        } else if (adapter.getItemCount() == 0) {
            recyclerView.setEmptyViewEnabled(true);
            adapter.appendUsers(users);
        }

        if (UserPreferences.getInstance().hasUserInfo()) {
            // logged in: reset the follow flags and ask which of these users are followed
            ArrayList<String> userIds = new ArrayList<>();
            followings.clear();
            for (AfUserInfo user : users) {
                userIds.add(user.userid);
                user.cancelFollow();
                followings.add(user);
            }
            // The answer arrives in showFollowedIds, which sets flags on these same objects and
            // shows the list again.
            presenter.updateFollowedIds(userIds);
        } else {
            // Not logged in: the list shown above is set again with the same cursor.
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
    public void showFollowedIds(List<String> followedIds) {
        recyclerView.loadMoreComplete();
        hasMore = true;
        for (String followedId : followedIds) {
            // Each id is compared with every held user, n times m comparisons; ids not in the list
            // are ignored.
            for (AfUserInfo followingUser : followings) {
                if (followingUser.userid.equals(followedId)) {
                    followingUser.setFollowed();
                }
            }
        }

        List<AfUserInfo> users = followings;
        // A non-empty list is shown and moves the cursor; an empty one enables the empty view only
        // when nothing is displayed.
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
    public void onFollowResult(String jsonResult) {
        RequestParams params = RequestParams.fromJson(jsonResult);
        // Posted before the network check, so every registered subscriber, this fragment included,
        // updates its rows even when offline.
        EventBus.getDefault().post(params);
        if (CommonUtils.isNetworkConnected(getActivity())) {
            recyclerView.loadMoreComplete();
            recyclerView.setEmptyViewEnabled(false);
            // When the raw result string equals loginUserId the list is cleared and reloaded from
            // cursor 0; otherwise only the matching row's flag is set from the request type.
            if (TextUtils.equals(jsonResult, loginUserId)) {
                adapter.clearUsers();
                cursor = 0;
                presenter.loadFollowing(cursor, userId);
            } else {
                AfUserInfo user = adapter.findUserInList(params.userId);
                if (user != null) {
                    user.updateFollowFlag(params.isZeroReqType());
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // Offline: only a toast is shown and the list is left as it is.
            showToast(R.string.base_network_unavailable);
        }
    }

    @Override
    public void setFollowState(String userId, boolean follow) {
        presenter.setFollowState(userId, follow);
    }


    public void onEventMainThread(RequestParams params) {
        // Rows are added or removed only for events with a request type set; the state update
        // below runs for every event once the view exists.
        if (params.isReqTypeSet()) {
            updateFollowItem(params);
        }
        if (adapter != null && recyclerView != null) {
            adapter.updateFollowState(params.getUserId(), params.isZeroReqType());
        }
    }

    @Override
    public void onVisible() {
        // Reloads only when nothing is shown yet, posting the reload to the UI thread through
        // runOnUi.
        if (adapter == null || adapter.isEmpty()) {
            runOnUi(() -> reload());
        }
    }

    @Override
    public void showToast(String toastMsg) {
        showToastMessage(toastMsg);
    }
}
