/*
 * Fragment listing recommended users. The list first shows the followed users held in FollowCache,
 * and the presenter can then load recommendations into the RecommendListAdapter. Tapping follow
 * plays a Lottie animation and asks the presenter to follow. When the presenter reports the id
 * through onUserIdReceived, the fragment posts a RequestParams event on EventBus, and each
 * registered subscriber, this one included, applies the change one second later. EventBus
 * registration runs from onCreate to onDestroy, so events still arrive while no view exists.
 */
package com.talriza.chat.me.association.relation.recommend;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.me.association.relation.adapter.RecommendListAdapter;
import com.talriza.chat.me.association.relation.recommend.contract.RelationContract;
import com.talriza.chat.me.association.relation.recommend.presenter.RelationPresenter;
import com.talriza.chat.me.common.cache.FollowCache;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerAdapter;
import com.talriza.chat.widget.afrecyclerview.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class RecommendFragment extends BaseFragment implements RelationContract.RelationView {

    private RecyclerView recyclerView;
    private RecommendListAdapter adapter;
    private RelationPresenter presenter;
    private LottieAnimationView followAnimationView = null;
    private boolean logPv = false;
    private String sourceFrom;

    /**
     * needUpdate is stored under "Metadata"; when true, onCreateView starts loading
     * recommendations at once.
     */
    public static RecommendFragment newInstance(boolean showTitle, boolean needUpdate, boolean logPv, String from){
        RecommendFragment personFragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_header", showTitle);
        bundle.putBoolean("args_log_pv", logPv);
        bundle.putBoolean("Metadata", needUpdate);
        if(from!=null){
            bundle.putString("from", from);
        }
        personFragment.setArguments(bundle);
        return personFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        presenter = new RelationPresenter(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the adapter makes delayed follow updates and late presenter callbacks skip the
        // list after destruction.
        adapter = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Context context = getContext();

        View view = inflater.inflate(R.layout.me_association_fragment_follow_recommend_list, container, false);
        recyclerView = view.findViewById(R.id.recommend_listview);
        if (context != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        Bundle arguments = getArguments();
        boolean showHeader = false;
        boolean updateNow = false;
        if (arguments != null) {
            showHeader = arguments.getBoolean("show_header");
            updateNow = arguments.getBoolean("Metadata");
            logPv = arguments.getBoolean("args_log_pv");
            sourceFrom = arguments.getString("from");
        }

        // Without a header the list's padding is removed.
        if(!showHeader){
            recyclerView.setPadding(0, 0, 0, 0);
        }
        adapter = new RecommendListAdapter(FollowCache.getInstance().getFollowedUsers(), showHeader, false);

        // These are the two view ids that onItemClick below tells apart.
        adapter.setHighlightIds(new int[]{R.id.follow_animation_view, R.id.recommend_item});

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener<>(getContext(), adapter, new AfRecyclerAdapter.OnItemClickListener<AfUserInfo>() {
            @Override
            public boolean onItemClick(View view, int id, AfUserInfo info, int position) {
                // Any tap cancels an animation still running from an earlier follow tap.
                if (followAnimationView != null) {
                    followAnimationView.cancelAnimation();
                    followAnimationView = null;
                }
                // mDoubleClick is the fast-click filter from BaseFragment; filtered taps are
                // consumed.
                if (mDoubleClick.isFastClick(view)) {
                    return true;
                }

                if (id == R.id.follow_animation_view) {

                    // Only users not yet followed start a follow. Tapping the follow view of a
                    // followed user returns false and leaves the event unhandled.
                    if (!info.isFollow()) {
                        EventReporter.reportTypedEvent(100068, sourceFrom);
                        followAnimationView = view.findViewById(R.id.follow_animation_view);
                        followAnimationView.setAnimation("animation_follow_data.json");
                        followAnimationView.playAnimation();
                        presenter.followUser(info.getUserId(), true);
                        return true;

                    }
                } else if (id == R.id.recommend_item) {
                    PersonActivity.startPersonPage(getActivity(), info);
                    return true;
                }
                return false;
            }
        }));

        // The loading row stays until onUsersLoaded or onFailure clears it.
        if (updateNow) {
            presenter.loadRecommendUsers(false);
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
        }

        return view;
    }

    /**
     * greenrobot EventBus delivers onEventMainThread on the main thread, so the Handler here posts
     * to the main looper. Events without a request type are ignored; others update the adapter
     * after 1000 ms with the user id and the isZeroReqType flag.
     */
    public void onEventMainThread(final RequestParams event) {
        if (event == null || !event.isReqTypeSet())
            return;
        // Apply the follow change to the list after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        if (adapter != null)
            adapter.onFollowChanged(event.getUserId(), event.isZeroReqType());
            }
        }, 1000);
    }

    @Override
    public void showFollowingCount(int count) {
    }

    @Override
    public void onUserIdReceived(String uid) {
        // Each new follow is sent out as a RequestParams event, so this list and other open lists update
        // through the same path.
        RequestParams event = RequestParams.forUser(uid, true);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onUsersLoaded(List<AfUserInfo> users, boolean resetList) {
        // The loaded users are stored in FollowCache as well as shown; resetList is not used, so
        // each load replaces the list.
        FollowCache.getInstance().updateUserList(users);
        if (adapter != null) {
            adapter.setUsers(users, false);
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVideosLoaded(ArrayList<AfVideoInfo> videos, boolean loadFirstPage) {

    }

    @Override
    public void onCreationIdsLoaded(List<String> ids) {

    }

    @Override
    public void onFollowedIdsLoaded(List<String> ids) {

    }

    @Override
    public void onFailure(int errorType, String error) {
        // 110000 shows base_token_expired and -99 shows base_network_unavailable; any other code
        // shows the error text itself.
        if (errorType == 110000) {
            showToast(R.string.base_token_expired);
        }else if (errorType == -99) {
            showToast(R.string.base_network_unavailable);
        } else {
            showToast(error);
        }
        if (adapter != null) {
            // After an error the loading row is cleared.
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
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
    protected boolean needPvLog() {
        // UserRelationActivity creates this fragment with logPv true, so page views are logged
        // there.
        return logPv;
    }

    @Override
    public String getClsName() {
        return "PersonRecommendFragment";
    }

    @Override
    public int getPageId() {
        return 53;
    }
}
