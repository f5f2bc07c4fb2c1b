/*
 * Shows one kind of notice (likes, comments, mentions, followers or duets) as a paged list and
 * handles taps, clearing and read reporting for it. onCreateView reads the kind from the
 * arguments, builds the adapter and controller, then calls reloadNotices; requestNotices and
 * fetchNotices ask the controller for 50 notices older than the adapter's oldest id, and
 * applyNotices appends them and reports the newest id as viewed. A failed fetch either loops
 * through a type-10 retry that re-enters fetchNotices via onRefreshData, or goes to onFailure. The
 * requesting flag blocks overlapping fetches until applyNotices or onFailure clears it. The
 * toolbar action asks for confirmation, then deleteNotices and clearLocal empty the list on the
 * server reply.
 */
package com.talriza.chat.ui.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.interaction.NoticeController;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.request.Spare;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerAdapter;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.talriza.chat.widget.afrecyclerview.RecyclerItemClickListener;

import java.util.List;

public class NoticeFragment extends BaseFragment3 implements View.OnClickListener, NoticeController.FollowListener, AfRecyclerView.LoadingListener, AfRecyclerAdapter.OnItemClickListener<NoticeInfo> {

    /**
     * Argument keys written by newInstance and read back in onCreateView; the type is stored by
     * enum name and restored with valueOf.
     */
    private static final String BUNDLE_KEY_TYPE = "notice_type";
    private static final String ATTR_TOOL_TITLE_RES_ID = "notice_title_res_id";

    private static final String TAG = "NoticeFragment";
    /**
     * View ids inside each row kind that report taps; getTouchIds hands one array to the adapter,
     * and handleItemClick compares the tapped id against these same ids.
     */
    private static final int[] commentTouchIds = new int[]{R.id.notice_comment_avatar, R.id.notice_comment_user_name, R.id.notice_comment_detail};
    private static final int[] likeTouchIds = new int[]{R.id.notice_like_avatar, R.id.notice_like_user_name, R.id.notice_like_video_cover, R.id.notice_like_detail};
    private static final int[] duetTouchIds = new int[]{R.id.notice_duet_avatar, R.id.notice_duet_user_name, R.id.notice_duet_video_cover, R.id.notice_duet_detail};
    private static final int[] followTouchIds = new int[]{R.id.notice_follow_action_button, R.id.notice_follower_detail};
    private static final int[] atMeTouchIds = new int[]{R.id.notice_at_me_content};
    private static final int[] emptyTouchIds = new int[]{};
    /**
     * Set in onCreateView, falling back to LIKE when no type argument was given; getPageId,
     * getClsName and every controller call depend on it.
     */
    private NoticeInfo.NoticeType noticeType;

    private TextView remoteCountView;

    private View rootView;

    private NoticeAdapter adapter;
    private AfRecyclerView recyclerView;
    private NoticeController presenter;
    private TextView actionView;
    /**
     * Becomes true once any page has been applied; onDestroyView clears the unread count only in
     * that case, so leaving before a result keeps the badge.
     */
    private boolean loaded = false;
    /**
     * Guards against overlapping fetches: set in requestNotices, kept through retries, cleared
     * only by applyNotices or onFailure.
     */
    private boolean requesting = false;

    // 最后已读id,当前页评论默认已读
    private long lastReadTime = 0;


    /**
     * Delegates to handleItemClick, whose boolean tells the touch listener whether the tap was
     * consumed.
     */
    @Override
    public boolean onItemClick(View view, int viewType, NoticeInfo data, int position) {
        return handleItemClick(view, viewType, data, position);
    }

    /**
     * The title is a string resource id shown in the toolbar; without arguments onCreateView falls
     * back to R.string.notice and LIKE.
     */
    public static NoticeFragment newInstance(NoticeInfo.NoticeType type, int title) {
        NoticeFragment fragment = new NoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_TYPE, type.name());
        bundle.putInt(ATTR_TOOL_TITLE_RES_ID, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view from an earlier call is still held: it is detached from its old parent so it can
        // be attached again, and its list is refetched rather than rebuilt.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            reloadNotices();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            onViewReady();
            return rootView;
        }
        // Unregistered only in onDestroy, so a view recreated before then (rootView is dropped in
        // onDestroyView) finds the fragment still registered and does not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // From here on, the first build of the view for this fragment instance, or after
        // onDestroyView has dropped rootView.
        rootView = inflater.inflate(R.layout.fragment_notice_items, container, false);
        rootView.setBackgroundColor(
                ContextCompat.getColor(getContext(),R.color.white));
        rootView.findViewById(R.id.toolbar_back_btn).setOnClickListener(this);
        remoteCountView = rootView.findViewById(R.id.notice_remote_count);
        actionView = rootView.findViewById(R.id.toolbar_action);
        actionView.setOnClickListener(this);

        int titleRes = R.string.notice;
        String type = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleRes = bundle.getInt(ATTR_TOOL_TITLE_RES_ID, R.string.notice);
            type = bundle.getString(BUNDLE_KEY_TYPE);
        }
        TextView toolTitle = rootView.findViewById(R.id.toolbar_title);
        toolTitle.setText(titleRes);

        recyclerView = rootView.findViewById(R.id.notice_items_recycler_view);
        if (type != null) {
            noticeType = NoticeInfo.NoticeType.valueOf(type);
        } else {
            noticeType = NoticeInfo.NoticeType.LIKE;
        }
        adapter = new NoticeAdapter(noticeType);
        adapter.setTagIds(getTouchIds(noticeType));
        recyclerView.setAdapter(adapter);

        // Taps on the ids given to setTagIds reach onItemClick with that view id as viewType.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener<>(getActivity(), adapter, this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(this);
        // Pull-to-refresh is off; only scrolling to the end triggers onLoadMore.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);

        recyclerView.setEmptyView(R.layout.fragment_empty_notice);
        recyclerView.setLoadingViewEnable(true);

        // The clear action is shown only while there are rows; applyNotices, onFailure and
        // clearLocal keep it in step later.
        actionView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        presenter = new NoticeController(this);
        reloadNotices();
        // While nothing is listed the empty layout stays off; applyNotices or clearLocal switch it
        // on once a result is known to be empty.
        if (adapter.isEmpty()) {
            recyclerView.setEmptyViewEnabled(false);
        } else {
            onViewReady();
        }
        return decorateView(rootView);
    }

    private void requestNotices(boolean refresh, boolean more) {
        // Returns silently before the controller exists or while a fetch is in flight; a refresh
        // empties the list before fetching so the oldest id becomes 0.
        if (presenter == null) {
            return;
        }
        if (requesting) {
            LannetroLog.logInfoWithTag(TAG, "request notice is going ...");
            return;
        }
        requesting = true;
        if (refresh) {
            resetRecycler();
        }
        fetchNotices();
    }

    private void fetchNotices() {
        if (presenter != null) {
            // The oldest id already shown is the paging cursor; an empty adapter gives 0, meaning
            // the newest page.
            long messageId = adapter != null ? adapter.getOldestMessageId(0) : 0;
            // Results go to handleNotices with the cursor that was used, so applyNotices can tell
            // a first page (0) from a later one.
            presenter.fetchNotices(noticeType, 50, messageId, notices -> handleNotices(messageId, notices), (errorCode, message) -> onRequestError(errorCode, message));
        }
    }

    private void handleNotices(long messageId, List<NoticeInfo> list) {
        applyNotices(messageId, list);
    }

    private void onRequestError(int errorCode, String errorMsg) {
        // Only error codes flagged by CommonUtils, while the network is up, are retried; anything
        // else ends the request in onFailure.
        if (DeviceUtils.isNetworkAvailable() && CommonUtils.isErrorCode(errorCode)) {
            loopRetry(new LoopRetryBean(10));
        } else {
            onFailure(errorCode, errorMsg);
        }
    }

    /**
     * 处理拉取到的通知
     */
    private void applyNotices(long messageId, List<NoticeInfo> list) {
        // Cleared before the destroyed-view check so a late reply after onDestroyView still
        // unlocks later fetches.
        requesting = false;
        // rootView is nulled in onDestroyView, so a reply arriving after that is dropped here.
        if (rootView == null || adapter == null || recyclerView == null) {
            LannetroLog.logDebugWithPrefix(TAG, "NoticeFragment is already destroyed.");
            return;
        }
        loaded = true;
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        cancelRequest();
        boolean more = false;
        // An empty or null page shows the empty layout and hides clear; more stays false, so
        // paging stops.
        if (list == null || list.size() == 0) {
            actionView.setVisibility(View.GONE);
            recyclerView.setEmptyViewEnabled(true);
        } else {
            // A full page means more may exist: 50 rows enables load-more, while 37 rows marks the
            // end.
            more = list.size() == 50;
            actionView.setVisibility(View.VISIBLE);
            adapter.addItems(list);
            recyclerView.setDeviation(3);
            recyclerView.setSegmentLoad(more);
        }
        adapter.setLoadMoreEnabled(more);
        // Only the first page (cursor 0) holds the newest notice, so only then is the viewed
        // position reported.
        if (messageId == 0) {
            loadNewerNotices();
        }
    }

    // fetch again once the retry of type 10 reports back
    @Override
    public void onRefreshData(LoopRetryBean bean) {
        // Matches the LoopRetryBean(10) posted by onRequestError; other retry types and non-retry
        // beans are ignored.
        if (bean != null && bean.getRetry() && 10 == bean.getType()) {
            fetchNotices();
        }
    }

    private void resetRecycler() {
        if (recyclerView != null) {
            // Empty view is cleared by id and by view before the rows are dropped, so no empty
            // layout appears during the reload.
            recyclerView.setEmptyView(0);
            recyclerView.setEmptyView(null);
            recyclerView.clear();
            recyclerView.reset();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void reloadNotices() {
        requestNotices(true, false);
    }

    /**
     * Any type outside the five listed gets an empty array, so its rows report no taps.
     */
    private int[] getTouchIds(NoticeInfo.NoticeType type) {
        if (type == NoticeInfo.NoticeType.COMMENTS) {
            return commentTouchIds;
        } else if (type == NoticeInfo.NoticeType.LIKE) {
            return likeTouchIds;
        } else if (type == NoticeInfo.NoticeType.AT_ME) {
            return atMeTouchIds;
        } else if (type == NoticeInfo.NoticeType.FOLLOWER) {
            return followTouchIds;
        } else if (type == NoticeInfo.NoticeType.DUET) {
            return duetTouchIds;
        }
        Log.e("NoticeFragment", "getTouchId unknown type.");
        return emptyTouchIds;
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
    public int getPageId() {
        // Each notice kind maps to its own page id; AT_ME and any other kind share the default.
        switch (noticeType) {
            case FOLLOWER:
                return 24;
            case COMMENTS:
                return 23;
            case LIKE:
                return 22;
            case DUET:
                return 50;
            default:
                return 9;
        }
    }

    @Override
    public String getClsName() {
        // The default branch names AT_ME, so any kind not listed is reported under that name too.
        switch (noticeType) {
            case FOLLOWER:
                return "NoticeFragment_FOLLOWER";
            case COMMENTS:
                return "NoticeFragment_COMMENTS";
            case LIKE:
                return "NoticeFragment_LIKE";
            case DUET:
                return "NoticeFragment_DUET";
            default:
                return "NoticeFragment_AT_ME";
        }
    }

    public boolean handleItemClick(View parent, int type, NoticeInfo noticeInfo, int pos) {
        // Taps are refused (not consumed) while the controller has a request running, such as a
        // follow.
        if (presenter.isRequesting()) {
            Log.i(TAG, "process http request ... ");
            return false;
        }
        // A second tap on the same view within 500 ms is consumed without acting.
        if (DeviceUtils.isFastDoubleClick(parent, 500)) {
            return true;
        }
        // The row is marked read and redrawn before leaving the screen; onDestroyView later
        // flushes the read state.
        adapter.markRead(noticeInfo);
        adapter.notifyItemChanged(pos);
        switch (noticeType) {
            case LIKE:
                if (type == R.id.notice_like_avatar || type == R.id.notice_like_user_name) {
                    PersonActivity.startPersonPage(getActivity(), noticeInfo.getUserInfo());
                } else {
                    Intent intent = new Intent(getActivity(), PlayVideoListActivity.class);
                    intent.putExtra("resource_creation_id", noticeInfo.getVideoId());
                    // SINGLE_TOP reuses the player activity if it is already on top instead of
                    // stacking another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case COMMENTS:
                if (type == R.id.notice_comment_avatar || type == R.id.notice_comment_user_name) {
                    PersonActivity.startPersonPage(getActivity(), noticeInfo.getUserInfo());
                } else {
                    Intent intent = new Intent(getActivity(), PlayVideoListActivity.class);
                    intent.putExtra("resource_creation_id", noticeInfo.getVideoId());
                    // Also passes the comment id and asks the player to open its comment list.
                    intent.putExtra("sticky_comment_id", noticeInfo.getCommentId());
                    intent.putExtra("show_comment", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case FOLLOWER:
                if (type == R.id.notice_follow_action_button) {
                    // Following needs a signed-in user; otherwise login opens with a source tag
                    // for this button.
                    if (UserPreferences.getInstance().hasUserInfo()) {
                        presenter.followUser(noticeInfo, pos);
                    } else {
                        LoginLauncher.startLogin(getContext(), "notice_follow_back");
                    }
                    // Reported whether the follow went ahead or login was opened.
                    EventReporter.reportTypedEvent(100068, "14");
                } else {
                    PersonActivity.startPersonPage(getActivity(), noticeInfo.getUserInfo());
                }
                break;
            case DUET:
                if (type == R.id.notice_duet_avatar || type == R.id.notice_duet_user_name) {
                    PersonActivity.startPersonPage(getActivity(), noticeInfo.getUserInfo());
                } else {
                    Intent intent = new Intent(getActivity(), PlayVideoListActivity.class);
                    intent.putExtra("resource_creation_id", noticeInfo.getVideoId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        Activity activity;
        switch (v.getId()) {
            case R.id.toolbar_back_btn:
                activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            case R.id.toolbar_action:
                activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Without an activity or fragment manager the dialog is not shown.
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) {
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.showMessageById(getActivity(),
                        0, R.string.confirm_clear_notice, R.string.no,
                        R.string.yes, AutoPlayStrings.CONFIRM_DIALOG_OPTION,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick() {
                                // The delete request starts before the dialog closes; the list
                                // itself is emptied only on the server reply, in clearLocal.
                                deleteNotices();
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void loadNewerNotices() {
        // Reports the newest id only if it is newer than the last reported one: with lastReadTime
        // 0 and newest 1200 it is sent, and after the reply a later first page topped by 1200
        // sends nothing.
        long messageId = adapter.getLatestMessageId(0);
        if (lastReadTime < messageId) {
            presenter.reportViewed(noticeType, messageId, response -> onMarkedRead(messageId, response));
        }
    }

    private void onMarkedRead(long messageId, String response) {
        // The reply body is ignored; reaching this callback is enough to move the read position.
        lastReadTime = messageId;
    }

    private void deleteNotices() {
        // An empty list gives 0, so nothing is sent and the list is left as is.
        long messageId = adapter.getLatestMessageId(0);
        if (messageId > 0) {
            presenter.reportClicked(noticeType, messageId, response -> onClearDone(response));
        }
    }

    private void onClearDone(String response) {
        clearLocal();
    }

    private void clearLocal() {
        if (recyclerView == null || adapter == null) {
            return;
        }
        // Clears the stored notices, empties the adapter, hides clear and cancels system
        // notifications of this kind, so all views agree.
        NoticesManager.getInstance().clearNotices(noticeType);
        recyclerView.setEmptyViewEnabled(true);
        adapter.clearItems();
        actionView.setVisibility(View.GONE);
        NotificationUtil.cancelNoticeType(getContext(), noticeType);
        onViewReady();
    }

    @Override
    public void onDestroyView() {
        // Unsaved read marks from taps are written out before the view goes.
        super.onDestroyView();
        if (adapter != null) {
            adapter.flushReadState();
        }
        LannetroLog.logErrorWithTag(TAG, "destroy view");
        // After a page was shown, this kind's unread count is zeroed and listeners are told it
        // changed.
        if (loaded) {
            NoticesManager.getInstance().clearUnreadCount(noticeType);
            NoticesManager.getInstance().onUnreadChanged();
        }
        // Posted on every view teardown, whether or not anything loaded.
        EventBus.getDefault().post(new Spare());
        GlideUtil.clear(rootView);
        // Dropping the view is what applyNotices and the reuse branch in onCreateView check for.
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the isRegistered check in onCreateView; registration lasts from the first
        // view to the end of the fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFollowResult(NoticeInfo data, int pos) {
        // The follow result updates rows only while the screen is resumed; the row index is not
        // used, so every row of that user changes.
        if (adapter != null && DeviceUtils.isLifecycleResumed(getLifecycle()) && data != null) {
            adapter.updateFollowState(data.getUserId(), true);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        requesting = false;
        // These two codes end paging and zero the unread count, but rows already shown stay.
        if (code == 110005 || code == 110006) {
            if (adapter != null) {
                adapter.setLoadMoreEnabled(false);
                recyclerView.setSegmentLoad(false);
                NoticesManager.getInstance().clearUnreadCount(noticeType);
            }
        }
        if (adapter != null && adapter.isEmpty()) {
            actionView.setVisibility(View.GONE);
        }
        // Shared base handling decides the error or empty state for the list.
        handleListResult(recyclerView, adapter, code, msg, 64);
    }

    @Override
    public void onRefresh() {
        // Same as the initial load but marked as a refresh; with refresh disabled in onCreateView
        // this is not reached from the pull gesture.
        requestNotices(true, true);
    }

    @Override
    public void onLoadMore() {
        // With paging ended, the loading footer is closed right away instead of fetching.
        if (adapter.isLoadMoreEnabled()) {
            requestNotices(false, true);
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onVisible() {
        // Refetches only when nothing is listed, so returning to a filled list keeps its position.
        if (adapter != null && adapter.isEmpty()) {
            reloadNotices();
        }
    }

    @Override
    public void onInvisible() {
    }

    /**
     * Delivered on the main thread by EventBus naming; a set request type updates the follow state
     * of that user's rows, using isZeroReqType as the new state.
     */
    public void onEventMainThread(RequestParams event) {
        if (event == null) {
            return;
        }
        if (event.isReqTypeSet()) {
            if (adapter != null) {
                adapter.updateFollowState(event.getUserId(), event.isZeroReqType());
            }
        }
    }

    private void onViewReady() {
    }
}
