/*
 * Runs a bottom-sheet comment panel for one video in a feed. It opens and closes the sheet in
 * response to LiveData events from two view models, pages top-level comments and per-comment
 * replies through PlayListViewModel.loadComments, and posts, likes, copies and deletes comments.
 * The event handlers, adapter callbacks and dialogs all read and reset shared fields: the request
 * parameters, the reply target, the paging times and the detail-mode flag. Opening goes through
 * applyEventState and then openCommentSheet, which builds the dialog, binds views, raises the
 * panel's own LifecycleRegistry to RESUMED and loads the first page; closing lowers it to
 * DESTROYED. A separate reply dialog holds the text input, mirrors it into the sheet and submits
 * on Enter or the post button, while posting, liking and deleting also send analytics events.
 */
package com.talriza.chat.recommend.popular.share;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.appsflyer.AppsFlyerLib;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galviza.recommend.manager.IProfileInfoService;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.statistics.open.PageTracker;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.AbstractStatPage;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DensityUtil2;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.recommend.popular.adapter.CommentAdapter;
import com.talriza.chat.recommend.popular.adapter.HeaderFooterAdapter;
import com.talriza.chat.recommend.popular.adapter.SubCommentAdapter;
import com.talriza.chat.recommend.popular.viewmodel.PlayListViewModel;
import com.talriza.chat.recommend.popular.viewmodel.PopularViewModel;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;
import com.talriza.chat.request.KeyTime;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.SoftKeyboardObserver;
import com.talriza.chat.ui.customview.menu.ActionMenuDialog;
import com.talriza.chat.ui.customview.menu.ActionMenuItem;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.DateUtil;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.ViewAnimator;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PopularView 评论区域
 */
public class
CommentPanel extends FragmentDelegate implements
        View.OnClickListener,
        LifecycleOwner,
        CommentAdapter.CommentActionListener,
        SubCommentAdapter.SubCommentItemListener,
        ActionMenuDialog.ActionMenuListener,
        AfRecyclerView.LoadingListener {

    // 当前是否处于评论回复页面
    private boolean inDetail = false;

    // 主评论列表
    private CommentAdapter commentAdapter;
    // 子评论列表
    private SubCommentAdapter subCommentAdapter;
    // 主评论 Adapter
    private HeaderFooterAdapter commentListAdapter;
    // 子评论 Adapter
    private HeaderFooterAdapter subCommentListAdapter;
    // 评论详情
    private AfCommentInfo detailComment;
    // 评论列表Layout
    private LinearLayout commentListContainer;
    // 评论详情Layout
    private RelativeLayout commentDetailContainer;
    // 主评论列表
    private AfRecyclerView commentList;
    // 子评论列表
    private AfRecyclerView subCommentList;
    // 评论列表的头部
    private ImageView backIcon;
    /**
     * Header views of the detail page, filled from detailComment by showCommentDetail. Like every
     * view field here, they are looked up again from each new sheet in bindSheetViews, so they
     * always point into the most recently created dialog.
     */
    private AfHeadView detailHeadView;
    private ImageView detailFlagIcon;
    private TextView detailCreatorText;
    private TextView detailNameText;
    private TextView detailTimeText;
    private TextView detailContentText;
    // 评论数
    private TextView totalCountText;
    // 评论提示
    private ImageView commentTipsIcon;
    /**
     * Area around the sheet's input; a click on it, like a click on the input itself, opens the
     * reply dialog instead of editing inside the sheet.
     */
    private RelativeLayout commentInputContainer;
    // 发送按钮
    private Button postButton;
    // 评论输入框
    private EditText commentInput;
    // 剩余字数提示
    private TextView tipsText;
    // bottom sheet
    private BottomSheetDialog commentSheet;
    /**
     * Video whose comments are shown. Every open, post or reply event replaces it through
     * applyEventState, and its comment_count is changed locally after a post (plus one) or a
     * delete (value returned by the adapter) without reloading.
     */
    private AfVideoInfo videoInfo;
    // 是否同一视频
    private boolean sameVideo;

    /**
     * Subtitle of the last event. It is the fallback post content when neither input exists, and
     * when non-empty it overwrites the reply input each time the reply dialog opens.
     */
    private String prefillText;
    /**
     * Kept as a field so the scroll listener can read the first visible position of the top-level
     * list.
     */
    private LinearLayoutManager commentLayoutManager;
    /**
     * Whether the long-press hint has been seen. It is read from UserPreferences for each new
     * sheet, and set and persisted once the list scrolls past position 1 or the long-press menu
     * opens.
     */
    private boolean guideShown = false;

    /**
     * Source of every comment request and owner of the list, post, delete and report LiveData
     * observed in the constructor.
     */
    private PlayListViewModel viewModel;
    /**
     * Set after any non-empty top-level page and cleared when a page brings fewer than 10 items;
     * onLoadMore requests another page only while it is true.
     */
    private boolean hasMoreComments;

    /**
     * Long-press menu while it is on screen, or null once it is dismissed; setPanelVisible
     * forwards visibility changes to it.
     */
    private ActionMenuDialog actionMenu;
    // 点击要回复的Item
    private String replyToId = "";
    /**
     * Name, icon and comment of the reply target, set together by startReply or a long press and
     * cleared together by resetReplyState. A non-null replyToComment switches posting into the
     * reply branch and makes onCommentPosted insert the result as a sub-comment.
     */
    private String replyToName = "";
    private String replyToIconUrl = "";
    /**
     * Comment text captured on long press, used only by the Copy menu item; resetReplyState does
     * not clear it.
     */
    private String copyText = "";
    private AfCommentInfo replyToComment;

    /**
     * Reply dialog. Only one exists at a time, because showReplyDialog returns early while it is
     * showing.
     */
    private Dialog editDialog;
    // 评论时长限制
    private static final int COMMENT_TIME_DURATION = 5000;
    /**
     * Time of the last accepted post, in milliseconds, shared by the post button path and the
     * Enter-key path for the 5000 ms limit.
     */
    private long lastPostTime;

    /**
     * Cursor taken from the event title. It is sent only with the first top-level page of an open,
     * and set to null when the sheet closes.
     */
    private String pageCursor;

    // 一级评论时间
    private long lastCommentTime = 0;
    // 二级评论时间
    private long lastSubCommentTime = 0;

    private EditText replyInput;
    // 回复字数提示
    private TextView replyCounterText;
    // 回复发送
    private Button replyPostButton;

    /**
     * -1 means no keyboard request is pending. showReplyDialog sets it to 0 and the layout
     * listener counts failed showSoftInput attempts, giving up once it reaches 10.
     */
    private int keyboardRetries = -1;

    private String pendingText = "";

    /**
     * All observers are bound to the parent fragment's lifecycle, not to this panel's registry, so
     * events arrive while the sheet is closed too. The play-list model feeds loaded pages, posted
     * comments, report results and deleted ids. The popular model feeds open, close, error, reply,
     * post and retry events, each carrying a position checked against this panel's index.
     */
    public CommentPanel(Fragment parent, PlayListViewModel playListViewModel, PopularViewModel popularViewModel) {
        this.viewModel = playListViewModel;
        this.fragment = parent;
        viewModel.getCommentListLive().observe(parent, this::onCommentsLoaded);
        viewModel.getCommentLive().observe(parent, this::onCommentPosted);
        viewModel.getGuideLive().observe(parent, this::onReportResult);
        viewModel.getCommentTextLive().observe(parent, this::onCommentDeleted);
        popularViewModel.getHotVideos().observe(parent, this::onCommentPanelOpen);
        popularViewModel.getLatestVideos().observe(parent, this::onCloseRequested);
        popularViewModel.getFollowVideos().observe(parent, this::onErrorEvent);
        popularViewModel.getRecommendVideos().observe(parent, this::onReplyRequested);
        popularViewModel.getErrorState().observe(parent, this::onPostRequested);
        popularViewModel.loopRetryLiveData().observe(parent, this::onPageVisible);
    }

    /**
     * Re-sends the last stored request only when a retry event is flagged, its type equals this
     * panel's index, the panel lifecycle is RESUMED (between openCommentSheet and
     * closeCommentSheet) and the sheet is visible.
     */
    private void onPageVisible(LoopRetryBean loopRetryBean) {
        if (loopRetryBean != null && loopRetryBean.getRetry() &&
                index == loopRetryBean.getType() &&
                DeviceUtils.isLifecycleResumed(getLifecycle()) && isSheetShowing()) {
            requestComments();
        }
    }

    /**
     * Uses the parameters stored by loadCommentPage, so a retry repeats exactly the last page
     * request; with no view model it shows the load-error view.
     */
    private void requestComments() {
        if (viewModel != null) {
            viewModel.loadComments(videoIdStr, rootCommentId, requestCursor, pageSize, requestTime);
        } else {
            showLoadError();
        }
    }

    private void onCommentPanelOpen(PopularItem commentPanelEvent) {
        // Each of these three handlers first records the event's video and position; a true result
        // means the payload carried no AfVideoInfo, and the action is skipped.
        boolean apply = applyEventState(commentPanelEvent);
        if (apply) return;
        openCommentSheet();
    }

    private void onPostRequested(PopularItem errorEvent) {
        boolean apply = applyEventState(errorEvent);
        if (apply) return;
        sendComment();
    }

    private void onReplyRequested(PopularItem commentReplyEvent) {
        boolean apply = applyEventState(commentReplyEvent);
        if (apply) return;
        // Exceptions thrown while building the reply dialog are printed and dropped, so a bad
        // event cannot break the observer.
        try {
            showReplyDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean applyEventState(PopularItem popularItem) {
        // A null event returns false without touching any state, so the caller goes on with the
        // previous video.
        if (popularItem == null) {
            return false;
        }
        AfVideoInfo videoInfo = null;
        if (popularItem.payload instanceof AfVideoInfo) {
            videoInfo = (AfVideoInfo) popularItem.payload;
        }

        // sameVideo needs both the same position and the same vid as the previous video: position
        // 3 with vid "v1" twice gives true, while position 4 with "v1" after position 3 gives
        // false.
        if (this.index == popularItem.position && this.videoInfo != null && videoInfo != null && TextUtils.equals(videoInfo.vid, this.videoInfo.vid)) {
            sameVideo = true;
        } else {
            sameVideo = false;
        }
        prefillText = popularItem.subtitle;
        this.videoInfo = videoInfo;
        this.index = popularItem.position;
        pageCursor = popularItem.title;
        // The stored request parameters are cleared to empty ids, page size 10 and time 0, and
        // stay so until the next loadCommentPage call fills them.
        videoIdStr = "";
        rootCommentId = "";
        requestCursor = "";
        pageSize = 10;
        requestTime = 0;
        // True when the payload was missing or not an AfVideoInfo, in which case this.videoInfo
        // has just been set to null.
        return this.videoInfo == null;
    }

    private void onCloseRequested(PopularItem popularItem) {
        if (popularItem == null) {
            return;
        }
        // Closes only when the event names the same position and vid as the open panel, so close
        // events for other feed cells are ignored.
        int position = popularItem.position;
        AfVideoInfo videoInfo = null;
        if (popularItem.payload instanceof AfVideoInfo) {
            videoInfo = (AfVideoInfo) popularItem.payload;

            if (this.index == position && this.videoInfo != null && TextUtils.equals(videoInfo.vid, this.videoInfo.vid)) {
                closeCommentSheet();
            }
        }
    }

    private void onErrorEvent(PopularItem errorEvent) {
        if (errorEvent == null) {
            return;
        }
        // Only failures for this panel's position count. Type -99 shows the load-error view, and
        // every matching event makes the reply post button clickable again after posting disabled
        // it.
        int position = errorEvent.position;
        int type = errorEvent.type;
        if (this.index != position) {
            return;
        }
        if (type == -99) {
            showLoadError();
        }
        if (replyPostButton != null) {
            replyPostButton.setClickable(true);
        }
    }

    // 显示评论区域
    private void openCommentSheet() {
        // Opening needs a video, a live activity and no sheet already showing; a second open event
        // while the sheet is up does nothing.
        if (videoInfo == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        if (isSheetShowing()) {
            return;
        }
        // For a different video the previous reply target is dropped; for the same video it
        // survives, so an unfinished reply keeps its target.
        if (!sameVideo) {
            // 清理回复目标
            resetReplyState();
        }
        // A new dialog is built on every open, so the views and adapters bound below are fresh and
        // earlier pages are not kept.
        createSheet();
        bindSheetViews(commentSheet);
        this.commentListContainer.setVisibility(View.VISIBLE);
        this.commentDetailContainer.setVisibility(View.GONE);
        this.backIcon.setVisibility(View.GONE);
        updateCommentCount(false);
        inDetail = false;
        // Leftover input text is cleared for a different video; for the same video, existing text
        // makes the post button visible and enabled.
        if (!sameVideo && commentInput != null &&
                commentInput.getText() != null &&
                commentInput.getText().length() > 0) {
            commentInput.setText("");
        } else {
            if (postButton != null && commentInput != null && commentInput.getText() != null
                    && commentInput.getText().length() > 0) {
                postButton.setVisibility(View.VISIBLE);
                postButton.setEnabled(true);
            }
        }
        // Setting 0 makes the page that arrives next act as a first page: it clears the adapter
        // and may show the hint.
        lastCommentTime = 0;
        if (commentList != null) {
            commentList.setLoadingViewEnable(true);
        }
        loadCommentPage("", true, lastCommentTime);
        if (commentSheet != null) {
            // The panel's own lifecycle is raised to RESUMED before the sheet shows; the comment
            // adapter is given this registry and the retry check in onPageVisible reads it.
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            commentSheet.show();
            startExposureTimer();
        }
    }

    private void bindSheetViews(BottomSheetDialog commentSheet) {
        // Must run after createSheet has set the content view. commentInput, postButton, tipsText,
        // commentList, subCommentList and backIcon are used without null checks, so the layout has
        // to contain those ids.
        guideShown = UserPreferences.getInstance().isLongClickShown();
        // 绑定view
        commentInputContainer = commentSheet.findViewById(R.id.input_box_area);
        postButton = commentSheet.findViewById(R.id.btn_post);
        commentInput = commentSheet.findViewById(R.id.tv_comment_edit);
        ImageView closeIcon = commentSheet.findViewById(R.id.iv_close);
        totalCountText = commentSheet.findViewById(R.id.tv_total);
        commentTipsIcon = commentSheet.findViewById(R.id.iv_comment_tips);
        commentList = commentSheet.findViewById(R.id.rv_comment);
        tipsText = commentSheet.findViewById(R.id.tv_tips);

        commentListContainer = commentSheet.findViewById(R.id.sv_comment_list);
        commentDetailContainer = commentSheet.findViewById(R.id.sv_comment_detail);
        backIcon = commentSheet.findViewById(R.id.icon_back);
        detailHeadView = commentSheet.findViewById(R.id.img_comment_head);
        detailFlagIcon = commentSheet.findViewById(R.id.iv_commment_flag);
        detailCreatorText = commentSheet.findViewById(R.id.tv_comment_creator);
        detailContentText = commentSheet.findViewById(R.id.tv_content);
        detailNameText = commentSheet.findViewById(R.id.tv_comment_name);
        detailTimeText = commentSheet.findViewById(R.id.tv_time);
        subCommentList = commentSheet.findViewById(R.id.rv_sub_comment);
        if (commentInputContainer != null) {
            commentInputContainer.setOnClickListener(this);
        }
        commentInput.setOnClickListener(this);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input disables posting. Non-empty input shows the counter and button but
                // enables posting only if some non-space character exists, so "   " stays
                // disabled.
                if (s.length() < 1) {
                    postButton.setEnabled(false);
                } else {
                    if (tipsText.getVisibility() != View.VISIBLE) {
                        tipsText.setVisibility(View.VISIBLE);
                    }
                    if (postButton.getVisibility() != View.VISIBLE) {
                        postButton.setVisibility(View.VISIBLE);
                    }
                    if (s.toString().trim().length() > 0) {
                        postButton.setEnabled(true);
                    } else {
                        postButton.setEnabled(false);
                    }
                }

                // Shows the characters left out of 100, so 37 typed characters display 63.
                tipsText.setText(String.valueOf(100 - s.length()));
            }
        });
        if (closeIcon != null) {
            closeIcon.setOnClickListener(this);
        }

        // Posting starts disabled until the watcher sees real text.
        postButton.setEnabled(false);
        postButton.setOnClickListener(this);

        commentLayoutManager = new LinearLayoutManager(getActivity());
        commentList.setLayoutManager(commentLayoutManager);
        List<AfCommentInfo> list = new ArrayList<>();
        // The adapter starts empty and receives the video author's two ids, the context and this
        // panel's lifecycle; the first loaded page fills it.
        commentAdapter = new CommentAdapter(list, videoInfo.mUserinfo.id, videoInfo.mUserinfo.userid, getContext(), getLifecycle());
        commentAdapter.setActionListener(this);
        commentListAdapter = new HeaderFooterAdapter(commentAdapter);
        commentList.setAdapter(commentListAdapter);
        commentList.setDeviation(1);
        commentList.setRefreshEnabled(false);
        commentList.setLoadMoreEnabled(true);
        commentList.setLoadingListener(this);
        commentList.setEmptyLayout(R.layout.fragment_empty_notice, View.GONE, 0);

        backIcon.setOnClickListener(this);

        // The reply list gets its loading listener here and again in showCommentDetail, where its
        // adapter is set.
        subCommentList.setRefreshEnabled(false);
        subCommentList.setLoadMoreEnabled(true);
        subCommentList.setLoadingListener(this);
        commentList.setDeviation(1);
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The first scroll that leaves position 1 behind marks the long-press hint as
                // seen, persists that and hides the hint icon.
                int position = commentLayoutManager.findFirstVisibleItemPosition();
                if (position > 1 && !guideShown) {
                    UserPreferences.getInstance().markLongClickShown();
                    guideShown = true;
                    if (commentTipsIcon != null) {
                        commentTipsIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private boolean isSheetShowing() {
        // True only while a sheet exists and is on screen; the open, retry, error and visibility
        // paths all use this guard.
        return commentSheet != null && commentSheet.isShowing();
    }

    /**
     * Parameters of the last comment request, stored so that onRefresh and requestComments can
     * repeat it exactly.
     */
    private String videoIdStr;
    private String rootCommentId;
    private String requestCursor;
    private int pageSize;
    private long requestTime;

    // 开始加载评论
    private void loadCommentPage(String rootCommentId, boolean first, long requestTime) {
        // Requests one page of 10 comments for the current video. An empty root id asks for
        // top-level comments and a comment id asks for its replies, while requestTime is the
        // paging time of the previous page (0 for the first). The stored cursor is sent only when
        // first is true, so load-more and reply pages send an empty cursor.
        String pageCursor = "";
        if (first) {
            pageCursor = this.pageCursor;
        }
        // The arguments are saved before the request goes out, so a retry or refresh repeats this
        // exact page.
        this.videoIdStr = videoInfo.vid;
        this.rootCommentId = rootCommentId;
        this.requestCursor = pageCursor;
        this.pageSize = 10;
        this.requestTime = requestTime;
        viewModel.loadComments(videoInfo.vid, rootCommentId, pageCursor, 10, requestTime);
    }

    // 关闭评论区域
    private void closeCommentSheet() {
        // The exposure timer stops only if the sheet was still showing, but the lifecycle is
        // lowered through PAUSE, STOP and DESTROY in every case.
        if (isSheetShowing()) {
            commentSheet.dismiss();
            stopExposureTimer();
        }
        // Clearing the cursor keeps a later first load from reusing it; the next open event sets
        // it again from its title.
        pageCursor = null;
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    private void stopExposureTimer() {
        // Ends exposure timing for the comment page descriptor; called on close, cancel, dismiss
        // and when the panel is hidden.
        exposureTimer.onPageEnd(commentTask);
    }

    // 埋点系列
    private PageTracker exposureTimer = new PageTracker();
    /**
     * Exposure page descriptor for the comment dialog. getPanelId multiplies the page id by 100,
     * so a page id of 10 would give "1000".
     */
    private StatPage commentTask = new AbstractStatPage(10,
            "commentDialog", 1) {
        @Override
        public String getPanelId() {
            return (getPageId() * 100) + "";
        }
    };

    private void startExposureTimer() {
        // Starts exposure timing; called when the sheet opens and whenever the panel becomes
        // visible again while the sheet shows.
        exposureTimer.onPageStart(commentTask);
    }

    /**
     * 设置评论面板可见性
     */
    public void setPanelVisible(boolean visible) {
        // Menu visibility follows the panel even when the sheet is closed, but exposure timing
        // changes only while the sheet is on screen.
        if (actionMenu != null) {
            actionMenu.setMenuVisible(visible);
        }
        if (commentSheet == null || !commentSheet.isShowing()) {
            return;
        }
        if (visible) {
            startExposureTimer();
        } else {
            stopExposureTimer();
        }
    }

    private void createSheet() {
        // Builds the sheet dialog with the widget_comment layout and attaches the key, cancel and
        // dismiss listeners before the peek height is set.
        commentSheet = new BottomSheetDialog(getContext(), R.style.BottomDialog);

        Window window = commentSheet.getWindow();
        if (window != null) {
            // ADJUST_NOTHING keeps the sheet's window from resizing when the keyboard opens;
            // typing happens in the separate reply dialog.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        commentSheet.setContentView(R.layout.widget_comment);
        commentSheet.setOnKeyListener(this::onSheetKey);
        commentSheet.setOnCancelListener(this::onSheetCancel);
        commentSheet.setOnDismissListener(this::onSheetDismiss);
        if (window != null) {
            try {
                // Sets the collapsed height to 440 dp. If the design_bottom_sheet view cannot be
                // used, the exception is swallowed and the default peek height stays.
                BottomSheetBehavior behavior = BottomSheetBehavior.from(window.findViewById(R.id.design_bottom_sheet));
                behavior.setPeekHeight(DensityUtil2.dipToPx(440.0F));
            } catch (Exception e) {
                return;
            }
        }
    }

    private boolean onSheetKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back pressed in detail mode closes the detail page and consumes the key; in every other
        // case false lets the dialog handle back itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (commentSheet.isShowing()) {
                // 如果当前处于详情，动画关闭
                if (inDetail) {
                    closeDetailView();
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private void onSheetCancel(DialogInterface dialog) {
        // Cancel and dismiss both end exposure timing, so closing by swipe, outside tap or back is
        // counted the same as the close button.
        stopExposureTimer();
    }

    private void onSheetDismiss(DialogInterface dialog) {
        stopExposureTimer();
    }

    private void closeDetailView() {
        // Returns from the detail page to the list. The list container was hidden 301 ms after
        // detail opened, so it is shown again before the out-animation runs, and
        // updateCommentCount(false) restores the header count.
        commentListContainer.setVisibility(View.VISIBLE);
        commentDetailContainer.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.base_anim_out);
        commentDetailContainer.startAnimation(animation);
        inDetail = false;
        updateCommentCount(false);
    }

    private void updateCommentCount(boolean inSubComment) {
        // The header text is set unless inSubComment is true, and the formatted count is always
        // pushed to the view model for this index. Counts of 0 or 1 use comment_count and larger
        // ones use comment_counts, each with {$commentcount} replaced, so 5 becomes the plural
        // template with "5".
        if (totalCountText != null && videoInfo != null && !inSubComment) {
            String comment = getString(R.string.comment_count);
            String comments = getString(R.string.comment_counts);
            String commentStr = videoInfo.comment_count > 1 ?
                    comments.replace("{$commentcount}", "" + videoInfo.comment_count) :
                    comment.replace("{$commentcount}", "" + videoInfo.comment_count);
            totalCountText.setText(commentStr);
        }
        if (viewModel != null && videoInfo != null) {
            viewModel.updateCommentCount(CommonUtils.formatCount(videoInfo.comment_count), index, videoInfo.vid);
        }
    }

    private void onCommentsLoaded(List<AfCommentInfo> comments) {
        // Routes a page to the list chosen by inDetail. When the matching paging time is 0 the
        // page replaces existing items, otherwise it appends. comments must not be null, since its
        // size is read before any check.
        if (commentList == null) {
            return;
        }
        if (!inDetail) {
            if (comments.size() > 0) {
                // A non-empty first page clears whatever the adapter held, such as items from a
                // previous load.
                if (lastCommentTime == 0 && commentAdapter != null) {
                    int itemCount = commentAdapter.getItemCount();
                    // 清理
                    if (itemCount > 0) {
                        commentAdapter.clearComments();
                    }
                }
                // 加载第一页并且没有阅读过，显示Tips
                if (lastCommentTime == 0 && commentAdapter != null && comments.size() > 0 && !guideShown) {
                    if (commentTipsIcon != null) {
                        commentTipsIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (commentTipsIcon != null) {
                        commentTipsIcon.setVisibility(View.GONE);
                    }
                }
                commentList.finishRefresh();
                commentList.finishLoadMore();
                commentAdapter.addComments(comments);
                // The next top-level page continues from the last positive creation time in this
                // page.
                lastCommentTime = findLastCreatedTime(comments);
                hasMoreComments = true;
                commentListAdapter.notifyDataSetChanged();
            } else {
                // Here the page is empty, so the size test below always fails and an unseen hint
                // is hidden.
                if (!guideShown) {
                    if (lastCommentTime == 0 && commentAdapter != null &&
                            comments.size() > 0) {
                        if (commentTipsIcon != null) {
                            commentTipsIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (commentTipsIcon != null) {
                            commentTipsIcon.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // A short page ends paging: 7 comments are appended, load-more is disabled and a
            // no-more footer is added, while exactly 10 leave load-more on.
            if (comments.size() < 10) {
                hasMoreComments = false;
                commentList.finishRefresh();
                commentList.finishLoadMore();
                commentList.setLoadMoreEnabled(false);
                // The footer count check keeps repeated short pages from adding a second no-more
                // footer.
                if (commentListAdapter.getFooterCount() == 0) {
                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.nomorecontent_item, null);
                    commentListAdapter.addFooter(footerView);
                }
            }
        } else {
            // Reply pages page by lastSubCommentTime, which CommonUtils.getEarliestCommentTime
            // derives from the page. An empty reply page changes no items but still counts as a
            // short page and ends paging.
            if (comments.size() > 0) {
                if (lastSubCommentTime == 0 && subCommentAdapter != null) {
                    int itemCount = subCommentAdapter.getItemCount();
                    if (itemCount > 0) {
                        subCommentAdapter.clearComments();
                    }
                }
                subCommentList.finishRefresh();
                subCommentList.finishLoadMore();
                subCommentAdapter.addComments(comments);
                // 更新lastSubCommentTime
                lastSubCommentTime = CommonUtils.getEarliestCommentTime(comments);
                hasMoreSubComments = true;
                subCommentListAdapter.notifyDataSetChanged();
            }

            if (comments.size() < 10) {
                hasMoreSubComments = false;
                subCommentList.finishRefresh();
                subCommentList.finishLoadMore();
                subCommentList.setLoadMoreEnabled(false);
                if (subCommentListAdapter.getFooterCount() == 0) {
                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.nomorecontent_item, null);
                    subCommentListAdapter.addFooter(footerView);
                }
            }
        }
    }

    private long findLastCreatedTime(List<AfCommentInfo> comments) {
        // Scans from the end for the last item with a positive created_time. [500, 400, 0] gives
        // 400, while an empty list or all zeros give 0, which makes the next page load as a first
        // page and clear the list.
        if (comments == null || comments.isEmpty()) {
            return 0;
        }
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i) != null && comments.get(i).created_time > 0) {
                return comments.get(i).created_time;
            }
        }
        return 0;
    }

    // 二级评论是否还有更多
    private boolean hasMoreSubComments;
    @Override
    public void onClick(View view) {
        // Clicks within 1000 ms of the previous one are dropped. The sheet's and the reply
        // dialog's post buttons share the btn_post id, so both lead to sendComment.
        if (DeviceUtils.isFastDoubleClick(view, 1000)) {
            return;
        }
        switch (view.getId()) {
            // 展开键盘
            case R.id.input_box_area:
            case R.id.tv_comment_edit:
                showReplyDialog();
                break;
            case R.id.btn_post:
                sendComment();
                break;
            case R.id.iv_close:
                // Closing the sheet and leaving the detail page both wait for the click animation
                // on the tapped view to end.
                ViewAnimator.animateThen(view, this::onCloseAnimEnd);
                break;
            case R.id.icon_back:
                ViewAnimator.animateThen(view, this::onDetailBackAnimEnd);
                break;
            default:
                break;
        }
    }

    private void onCloseAnimEnd(View view, Animator animator) {
        closeCommentSheet();
    }

    private void onDetailBackAnimEnd(View view, Animator animator) {
        closeDetailView();
    }

    // 发布评论
    private void sendComment() {
        // Allows at most one post per 5000 ms. lastPostTime is updated before the network and
        // login checks, so a failed attempt also starts the wait: with the last post at 10000, a
        // click at 14000 gives 4000 and the wait toast, while 15001 proceeds.
        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastPostTime) > COMMENT_TIME_DURATION) {
            lastPostTime = nowTime;
            if (CommonUtils.isNetworkConnected(getContext())) {
                if (UserPreferences.getInstance().hasUserInfo()) {
                    // The sheet input is read first, then the reply input, and prefillText is used
                    // only when neither exists; the result is trimmed.
                    String content = prefillText;
                    if (commentInput != null) {
                        content = commentInput.getText().toString().trim();
                    } else {
                        if (replyInput != null) {
                            content = replyInput.getText().toString().trim();
                        }
                    }
                    // 发布二级评论
                    if (replyToComment != null) {
                        // Replies always attach to a top-level comment: a reply to a sub-comment
                        // whose parent_id is "A" uses "A", and a reply to top-level comment "B"
                        // with an empty parent_id uses "B".
                        String parentId = !TextUtils.isEmpty(replyToComment.parent_id) ?
                                replyToComment.parent_id : replyToComment.comment_id;
                        // The analytics event is sent as the request goes out, before any server
                        // result.
                        reportCommentPost(true, null, parentId);
                        viewModel.postComment(videoInfo.vid, parentId, replyToId, replyToName, content);
                        // The reply button is hidden and made unclickable until onCommentPosted or
                        // a matching error event makes it clickable again.
                        if (replyPostButton != null) {
                            replyPostButton.setClickable(false);
                            replyCounterText.setVisibility(View.GONE);
                            replyPostButton.setVisibility(View.GONE);
                        }
                    } else {
                        // 发布一级评论
                        if (inDetail) {
                            // In detail mode without a chosen target, the post becomes a reply to
                            // the open comment's thread, addressed to its author.
                            String parentId = !TextUtils.isEmpty(detailComment.parent_id) ?
                                    detailComment.parent_id : detailComment.comment_id;
                            reportCommentPost(true, null, parentId);
                            viewModel.postComment(videoInfo.vid, parentId, detailComment.user_id, detailComment.name, content);
                            if (replyPostButton != null) {
                                replyPostButton.setClickable(false);
                                replyCounterText.setVisibility(View.GONE);
                                replyPostButton.setVisibility(View.GONE);
                            }
                        } else {
                            reportCommentPost(true, null, null);
                            // Top-level posts send empty parent and reply-to values.
                            viewModel.postComment(videoInfo.vid, "", "", "", content);
                            if (replyPostButton != null) {
                                replyPostButton.setClickable(false);
                                replyCounterText.setVisibility(View.GONE);
                                replyPostButton.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // Without user info, a login prompt is shown that names a reply or a post.
                    showMessage(replyToComment != null ? "video_commit_reply" : "video_commit_post");
                }
            } else {
                showToastRes(R.string.base_network_unavailable);
            }
        } else {
            // Inside the wait window, logged-in users get the wait toast and others the login
            // prompt.
            if (UserPreferences.getInstance().hasUserInfo()) {
                showToastRes(R.string.wait_minutes);
            } else {
                showMessage(replyToComment != null ? "video_commit_reply" : "video_commit_post");
            }
        }
    }

    private void startReply(String replyTo, String replyToName, String replyToIcon, AfCommentInfo comment) {
        // The dialog is opened or reused first, and its prefill runs before the target is
        // recorded. The hint reads Reply:name, falls back to the id when there is no name, and
        // stays unchanged when both are empty.
        showReplyDialog();
        replyToComment = comment;
        this.replyToId = replyTo;
        this.replyToName = replyToName;
        this.replyToIconUrl = replyToIcon;
        if (!TextUtils.isEmpty(replyToName)) {
            replyInput.setHint(getContext().getResources().getString(R.string.reply) + ":" + replyToName);
            replyInput.requestFocus();
        } else {
            if (!TextUtils.isEmpty(replyTo)) {
                replyInput.setHint(getContext().getResources().getString(R.string.reply) + ":" + replyTo);
                replyInput.requestFocus();
            }
        }
    }

    ///---------------------------------------------接口回调开始------------------------------------------------------------

    // 一级评论显示Item点击
    @Override
    public void onItemClick(View view, String paramString, String toName, String toIconUrl, AfCommentInfo afCommentInfo, int position) {
        // Tapping a top-level item, a sub-comment or a Reply button all start a reply to the
        // tapped comment through startReply.
        startReply(paramString, toName, toIconUrl, afCommentInfo);
    }

    // 长按事件
    @Override
    public void onItemLongClick(View view, String replyTo, String toName, String toIconUrl, AfCommentInfo afCommentInfo, String content) {
        // A long press records the comment as reply target and copy source before the menu opens,
        // so each menu action works on it.
        this.replyToId = replyTo;
        this.replyToName = toName;
        this.replyToIconUrl = toIconUrl;
        this.copyText = content;
        this.replyToComment = afCommentInfo;
        showCommentMenu();
    }

    // 子Item的点击
    @Override
    public void onSubCommentReply(SubCommentAdapter.SubCommentViewHolder viewHolder, String replyTo, String toName, String toIconUrl, AfCommentInfo comment) {
        startReply(replyTo, toName, toIconUrl, comment);
    }

    // 一级评论的Reply
    @Override
    public void onReplyClick(CommentAdapter.CommentViewHolder viewHolder, String replyTo, String toName, String toIconUrl, AfCommentInfo comment) {
        startReply(replyTo, toName, toIconUrl, comment);
    }

    // 一级评论的查看更多
    @Override
    public void onViewMoreClick(CommentAdapter.CommentViewHolder viewHolder, AfCommentInfo comment) {
        // Opens the detail page only for a non-null comment, since showCommentDetail dereferences
        // it.
        if (comment != null) {
            showCommentDetail(comment);
        }
    }

    // 点赞
    @Override
    public void onLikeChanged(boolean likeState, String commentId) {
        // likeComment receives 1 to like and 2 to unlike, and the analytics event follows the
        // request right away; without user info only the login prompt appears.
        if (UserPreferences.getInstance().hasUserInfo()) {
            viewModel.likeComment(commentId, likeState ? 1 : 2);
            reportCommentLike(likeState, commentId);
        } else {
            showMessage("video_commit_like");
        }
    }

    // 刷新评论数据
    @Override
    public void onRefresh() {
        // Repeats the last stored request. An empty stored root id means the top-level list is
        // active, otherwise the reply list is, and that list shows its refresh state first.
        if (viewModel != null && commentList != null) {
            if (TextUtils.isEmpty(rootCommentId)) {
                commentList.autoRefresh();
                commentAdapter.notifyDataSetChanged();
                commentListAdapter.notifyDataSetChanged();
            } else {
                subCommentList.autoRefresh();
                subCommentAdapter.notifyDataSetChanged();
                subCommentListAdapter.notifyDataSetChanged();
            }
            viewModel.loadComments(videoIdStr, rootCommentId, requestCursor, pageSize, requestTime);
        }
    }

    // 加载更多评论
    @Override
    public void onLoadMore() {
        // 一级评论
        if (!inDetail) {
            // Top-level pages continue from lastCommentTime and reply pages from
            // lastSubCommentTime for the open detail comment. When offline or out of pages, only
            // the loading indicator is stopped.
            if (hasMoreComments) {
                if (CommonUtils.isNetworkConnected(getContext())) {
                    loadCommentPage("", false, lastCommentTime);
                } else {
                    showToastRes(R.string.base_network_unavailable);
                    commentList.finishLoadMore();
                }
            } else {
                commentList.finishLoadMore();
                if (subCommentList != null) {
                    subCommentList.finishLoadMore();
                }
            }
        } else {
            if (hasMoreSubComments) {
                if (CommonUtils.isNetworkConnected(getContext())) {
                    loadCommentPage(detailComment.comment_id, false, lastSubCommentTime);
                } else {
                    showToastRes(R.string.base_network_unavailable);
                    subCommentList.finishLoadMore();
                }
            } else {
                subCommentList.finishLoadMore();
            }
        }
    }
    ///-----------------------------------------------接口回调完毕----------------------------------------------------------

    /**
     * 显示回复弹出框,发评论显示
     */
    private void showReplyDialog() {
        // Builds a fresh bottom dialog each time one is not already showing, tied to the host
        // activity; it returns with no dialog if the activity is null, finishing or destroyed.
        FragmentActivity activity = getActivity();
        if (editDialog != null && editDialog.isShowing()) {
            return;
        }
        if (activity != null
                && !activity.isFinishing()) {
            if (activity.isDestroyed()) {
                return;
            }
        } else {
            return;
        }

        editDialog = new BottomSheetDialog(getActivity(), R.style.BottomDialog);
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_commet, null);
        // With no sheet on screen the dialog is drawn transparent with a divider, and the input
        // text is set to white further down.
        if (commentSheet == null || !commentSheet.isShowing()) {
            dialogView.setBackgroundColor(getResources().getColor(R.color.transparent));
            dialogView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editDialog.setContentView(dialogView, layoutParams);
        WindowManager vmWm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Window window = editDialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog window spans the full display width and sits at the bottom with its own
            // animation.
            params.width = vmWm.getDefaultDisplay().getWidth();
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottom_dialog_animation);
        }

        // The counter and post button stay hidden until the text watcher sees input.
        replyCounterText = dialogView.findViewById(R.id.tv_tips);
        replyCounterText.setVisibility(View.GONE);
        replyPostButton = dialogView.findViewById(R.id.btn_post);
        replyPostButton.setEnabled(false);
        replyCounterText.setVisibility(View.GONE);
        replyPostButton.setOnClickListener(this);
        replyInput = dialogView.findViewById(R.id.tv_comment_edit);
        if (commentSheet == null || !commentSheet.isShowing()) {
            replyInput.setTextColor(getResources().getColor(R.color.white));
        }
        // Watches the keyboard for the activity. A shown keyboard ends the show retries, and a
        // hidden keyboard closes the dialog.
        SoftKeyboardObserver.observe(getActivity(), new SoftKeyboardObserver.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardSize) {
                keyboardRetries = -1;
            }

            @Override
            public void onKeyboardHidden(int keyboardSize) {
                // If the sheet input is empty when the keyboard hides, the reply target is dropped
                // and the default hint returns, so the next post is top-level.
                if (commentInput != null) {
                    if (TextUtils.isEmpty(commentInput.getText())) {
                        tipsText.setVisibility(View.INVISIBLE);
                        postButton.setVisibility(View.INVISIBLE);
                        replyToId = "";
                        replyToName = "";
                        replyToIconUrl = "";
                        replyToComment = null;
                        commentInput.setHint(R.string.hint_commet);
                    }
                }

                if (viewModel != null) {
                    // The view model learns the keyboard size for this panel's index on every
                    // hide.
                    viewModel.onKeyboardStateChanged(keyboardSize, index);
                }

                // Dismissal follows every keyboard hide, so closing the keyboard also closes the
                // dialog.
                if (editDialog.isShowing()) {
                    editDialog.dismiss();
                }
            }
        });

        // The 100-character limit here matches the remaining-count display below.
        replyInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        replyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Editable editableText = replyInput.getText();
                // Reacts to one inserted newline. If the whole text is just "\n" it is stripped
                // and the cursor moved back one place; otherwise the newline stays and the trimmed
                // text is posted, so Enter after "hi" posts "hi".
                if (count == 1 && charSequence.toString().substring(start, start + 1).equals("\n")) {
                    if (charSequence.toString().equals("\n")) {
                        String text = editableText.toString().replace("\n", "");
                        int selection = replyInput.getSelectionStart();
                        pendingText = text;
                        replyInput.setText(pendingText);
                        if (selection > 0) {
                            replyInput.setSelection(selection - 1);
                        }
                    }
                    String content = replyInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        if (CommonUtils.isNetworkConnected(getContext())) {
                            if (UserPreferences.getInstance().hasUserInfo()) {
                                // The same 5000 ms limit applies, but here it is checked after
                                // network and login, so a failed check does not start the wait.
                                long nowTime = System.currentTimeMillis();
                                if ((nowTime - lastPostTime) > COMMENT_TIME_DURATION) {
                                    lastPostTime = nowTime;
                                    // Same three branches as sendComment: a chosen target, the
                                    // open detail comment's thread, or a top-level post.
                                    if (replyToComment != null) {
                                        String parentId = !TextUtils.isEmpty(replyToComment.parent_id) ?
                                                replyToComment.parent_id : replyToComment.comment_id;
                                        reportCommentPost(true, null, parentId);
                                        viewModel.postComment(videoInfo.vid, parentId, replyToId, replyToName, content);
                                        if (replyPostButton != null) {
                                            replyPostButton.setClickable(false);
                                            replyPostButton.setVisibility(View.GONE);
                                            replyCounterText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (inDetail) {
                                            String parentId = !TextUtils.isEmpty(detailComment.parent_id) ?
                                                    detailComment.parent_id : detailComment.comment_id;
                                            reportCommentPost(true, null, parentId);
                                            viewModel.postComment(videoInfo.vid, parentId, detailComment.user_id, detailComment.name, content);
                                            if (replyPostButton != null) {
                                                replyPostButton.setClickable(false);
                                                replyPostButton.setVisibility(View.GONE);
                                                replyCounterText.setVisibility(View.GONE);
                                            }
                                        } else {
                                            reportCommentPost(true, null, null);
                                            viewModel.postComment(videoInfo.vid, "", "", "", content);
                                            if (replyPostButton != null) {
                                                replyPostButton.setClickable(false);
                                                replyPostButton.setVisibility(View.GONE);
                                                replyCounterText.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    showToastRes(R.string.wait_minutes);
                                }
                            } else {
                                showMessage("video_commit_post");
                            }
                        } else {
                            showToastRes(R.string.base_network_unavailable);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only text hides and disables the post button and hides the
                // counter, so the dialog shows them only for postable text.
                if (s.length() < 1) {
                    replyPostButton.setEnabled(false);
                    replyPostButton.setVisibility(View.GONE);
                    replyCounterText.setVisibility(View.GONE);
                } else {
                    if (replyCounterText.getVisibility() != View.VISIBLE) {
                        replyCounterText.setVisibility(View.VISIBLE);
                    }
                    if (replyPostButton.getVisibility() != View.VISIBLE) {
                        replyPostButton.setVisibility(View.VISIBLE);
                    }
                    if (s.toString().trim().length() > 0) {
                        replyPostButton.setEnabled(true);
                        replyPostButton.setVisibility(View.VISIBLE);
                        replyCounterText.setVisibility(View.VISIBLE);
                    } else {
                        replyPostButton.setEnabled(false);
                        replyPostButton.setVisibility(View.GONE);
                        replyCounterText.setVisibility(View.GONE);
                    }
                }

                replyCounterText.setText(String.valueOf(100 - s.length()));
                // 同步同一内容
                if (commentInput != null && !commentInput.getText().equals(s)) {
                    commentInput.setText(s);
                }
                if (viewModel != null) {
                    // The trimmed text is saved as a draft for this panel's index on every change.
                    viewModel.saveDraft(s.toString().trim(), index);
                }
            }
        });

        // Prefill order is the sheet input first, then prefillText, which wins whenever it is
        // non-empty; the cursor goes to the end.
        if (commentInput != null && !TextUtils.isEmpty(commentInput.getText().toString())) {
            String content = commentInput.getText().toString();
            replyInput.setText(content);
            try {
                replyInput.setSelection(content.length());
            } catch (Exception e) {
                LannetroLog.logException(e);
            }
        }

        if (!TextUtils.isEmpty(prefillText)) {
            String content = prefillText;
            replyInput.setText(content);
            try {
                replyInput.setSelection(content.length());
            } catch (Exception e) {
                LannetroLog.logException(e);
            }
        }


        // On each layout pass while keyboardRetries is between 0 and 9, showSoftInput is tried.
        // Success, a missing service or a missing context sets -1, and a failure adds one, so two
        // failures and then a success end at -1.
        replyInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (keyboardRetries < 0 || keyboardRetries >= 10) {
                    return;
                }
                if (getContext() != null) {
                    InputMethodManager service = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (service == null || replyInput == null) {
                        keyboardRetries = -1;
                    } else {
                        if (service.showSoftInput(replyInput, 0)) {
                            keyboardRetries = -1;
                        } else {
                            // 小于10次则请求弹框
                            keyboardRetries += 1;
                        }
                    }
                } else {
                    keyboardRetries = -1;
                }
            }
        });
        // Arms the retries just before showing, and focuses the input so the first attempt has a
        // target.
        keyboardRetries = 0;
        if (replyInput != null) {
            replyInput.requestFocus();
        }
        editDialog.show();
    }

    /**
     * 显示删除评论的弹出框
     */
    private void showDeleteCommentDialg() {

        // Climbs to the topmost parent activity and builds the confirm dialog there, provided it
        // is not finishing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        for (; activity.getParent() != null; activity = activity.getParent());
        if (activity != null && !activity.isFinishing()) {
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setMessage(R.string.delete_video_notice)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        // Confirming sends a delete report (panel 1001, result -1) and asks the
                        // view model to delete; the list changes only when onCommentDeleted
                        // receives the id.
                        if (replyToComment != null && !TextUtils.isEmpty(replyToComment.comment_id)) {
                            reportCommentPost(false, replyToComment.comment_id, null);
                            viewModel.deleteComment(replyToComment.comment_id);
                        } else {
                            // Without a usable target, the network toast appears and the reply
                            // state is cleared.
                            showToastRes(R.string.base_network_unavailable);
                            resetReplyState();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), CommentPanel::ignoreDialogClick)
                    .show();
        }
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        // do nothing
    }

    private void onCommentPosted(AfCommentInfo afCommentInfo) {
        // Applies a successful post locally instead of reloading: it increments comment_count,
        // passes the video to the profile service found by route, fills fields the server left
        // empty, inserts the comment into the visible list, then resets input and reply state.
        if (afCommentInfo == null || videoInfo == null) {
            return;
        }

        videoInfo.comment_count = videoInfo.comment_count + 1;
        IProfileInfoService service = (IProfileInfoService)ARouter.getInstance().build("/recommend/profileinfo_manager").navigation();
        service.updateProfileInfo(this.videoInfo);
        // 如果是二级评论，动态把评论增加到List中
        String parentId;
        // Reply results are completed from the cached user and the recorded reply target, so the
        // new row has author, icon, reply-to and parent data even if the server returned only some
        // fields.
        if (replyToComment != null) {
            if (TextUtils.isEmpty(afCommentInfo.video_id)) {
                afCommentInfo.video_id = videoInfo.vid;
            }
            if (afCommentInfo.created_time <= 0) {
                // A missing creation time is filled with System.nanoTime().
                afCommentInfo.created_time = System.nanoTime();
            }
            if (TextUtils.isEmpty(afCommentInfo.user_id)) {
                afCommentInfo.user_id = CacheManager.getInstance().getUserInfo().userid;
            }
            if (TextUtils.isEmpty(afCommentInfo.name)) {
                afCommentInfo.name = CacheManager.getInstance().getUserInfo().name;
            }
            if (TextUtils.isEmpty(afCommentInfo.replyed_user_name)) {
                afCommentInfo.replyed_user_name = replyToName;
            }
            if (TextUtils.isEmpty(afCommentInfo.activity_icon_item_id)) {
                afCommentInfo.activity_icon_item_id = CacheManager.getInstance().getUserInfo().invest_icon_id;
            }
            if (TextUtils.isEmpty(afCommentInfo.activity_icon_item_url)) {
                afCommentInfo.activity_icon_item_url = CacheManager.getInstance().getUserInfo().invest_icon_url;
            }
            if (TextUtils.isEmpty(afCommentInfo.replyed_user_id)) {
                afCommentInfo.replyed_user_id = replyToId;
            }
            if (TextUtils.isEmpty(afCommentInfo.replyed_activity_icon_item_url)) {
                afCommentInfo.replyed_activity_icon_item_url = replyToIconUrl;
            }
            if (TextUtils.isEmpty(afCommentInfo.replyed_user_short_id)) {
                afCommentInfo.replyed_user_short_id = replyToComment.user_short_id;
            }
            if (TextUtils.isEmpty(afCommentInfo.content)) {
                // Missing content falls back to the sheet input, which mirrors the reply dialog
                // text through its watcher.
                afCommentInfo.content = commentInput.getText().toString().trim();
            }
            if (TextUtils.isEmpty(afCommentInfo.avatar_url)) {
                afCommentInfo.avatar_url = CacheManager.getInstance().getUserInfo().getSmallAvatarUrl();
            }
            if (TextUtils.isEmpty(afCommentInfo.parent_id)) {
                afCommentInfo.parent_id = replyToComment.comment_id;
            }
            // Outside detail the reply goes under its root comment in the main list and the header
            // count is refreshed; in detail it goes into the reply list.
            if (!inDetail) {
                parentId = !TextUtils.isEmpty(replyToComment.parent_id) ?
                        replyToComment.parent_id : replyToComment.comment_id;
                commentAdapter.addSubComment(parentId, afCommentInfo);
                commentListAdapter.notifyDataSetChanged();
                String comment = getString(R.string.comment_count);
                String comments = getString(R.string.comment_counts);
                String commentStr = videoInfo.comment_count > 1 ?
                        comments.replace("{$commentcount}", "" + videoInfo.comment_count) :
                        comment.replace("{$commentcount}", "" + videoInfo.comment_count);
                totalCountText.setText(commentStr);
            } else {
                subCommentAdapter.addComment(afCommentInfo);
                subCommentListAdapter.notifyDataSetChanged();
            }
        } else {
            // 处理一级评论
            if (commentInput != null && !TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                if (TextUtils.isEmpty(afCommentInfo.video_id)) {
                    afCommentInfo.video_id = videoInfo.vid;
                }
                if (afCommentInfo.created_time <= 0) {
                    afCommentInfo.created_time = System.nanoTime();
                }
                if (TextUtils.isEmpty(afCommentInfo.user_id)) {
                    afCommentInfo.user_id = CacheManager.getInstance().getUserInfo().userid;
                }
                if (TextUtils.isEmpty(afCommentInfo.name)) {
                    afCommentInfo.name = CacheManager.getInstance().getUserInfo().name;
                }
                if (TextUtils.isEmpty(afCommentInfo.avatar_url)) {
                    afCommentInfo.avatar_url = CacheManager.getInstance().getUserInfo().getSmallAvatarUrl();
                }
                if (TextUtils.isEmpty(afCommentInfo.content)) {
                    afCommentInfo.content = commentInput.getText().toString().trim();
                }
                if (TextUtils.isEmpty(afCommentInfo.activity_icon_item_id)) {
                    afCommentInfo.activity_icon_item_id = CacheManager.getInstance().getUserInfo().invest_icon_id;
                }
                if (TextUtils.isEmpty(afCommentInfo.activity_icon_item_url)) {
                    afCommentInfo.activity_icon_item_url = CacheManager.getInstance().getUserInfo().invest_icon_url;
                }

                if (!inDetail) {
                    commentAdapter.addComment(afCommentInfo);
                    commentListAdapter.notifyDataSetChanged();
                    String comment = getString(R.string.comment_count);
                    String comments = getString(R.string.comment_counts);
                    String commentStr = videoInfo.comment_count > 1 ?
                            comments.replace("{$commentcount}", "" + videoInfo.comment_count) :
                            comment.replace("{$commentcount}", "" + videoInfo.comment_count);
                    totalCountText.setText(commentStr);
                    // 位置改变，自动滚到顶部
                    commentList.scrollToPosition(0);
                } else {
                    subCommentAdapter.addComment(afCommentInfo);
                    subCommentListAdapter.notifyDataSetChanged();
                    subCommentList.scrollToPosition(0);
                }
            }
        }

        // This cleanup runs for both kinds of result: the sheet input is emptied and made
        // non-focusable, and the reply dialog closes.
        if (commentInput != null) {
            commentInput.setText("");
            commentInput.setFocusable(false);
        }
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
        // Any EventBus subscriber receives the video id and its new comment count.
        EventBus.getDefault().post(new KeyTime(videoInfo.vid, videoInfo.comment_count));
        if (replyPostButton != null) {
            replyPostButton.setClickable(true);
        }
        if (viewModel != null) {
            viewModel.markCommentPosted(index);
        }
        showToastRes(R.string.comment_success);
        // In detail mode the header keeps its detail title, and only the view model gets the new
        // count.
        updateCommentCount(inDetail);
        resetReplyState();
    }

    private void showLoadError() {
        // Acts only while the sheet shows with a bound list. The empty view type is 256 when
        // DeviceUtils reports the network available and 0 otherwise; loading indicators stop and
        // the reply target is cleared.
        if (!isSheetShowing() || commentAdapter == null || commentList == null) {
            return;
        }
        showToastRes(R.string.base_network_unavailable);
        if (DeviceUtils.isNetworkAvailable()) {
            commentList.setEmptyViewType(256);
        } else {
            commentList.setEmptyViewType(0);
        }
        commentList.finishLoadMore();
        commentList.finishRefresh();
        commentList.setDefaultView(true);
        commentListAdapter.notifyDataSetChanged();
        resetReplyState();
    }

    private void onCommentDeleted(String commentId) {
        // An empty id means no deletion happened and is ignored.
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        showToastRes(R.string.delete_success);
        if (!inDetail) {
            // 从主评论列表删除
            if (replyToComment != null && !TextUtils.isEmpty(replyToComment.parent_id)) {
                videoInfo.comment_count = commentAdapter.removeComment(replyToComment.parent_id, commentId, videoInfo.comment_count);
            } else {
                videoInfo.comment_count = commentAdapter.removeComment(commentId, "", videoInfo.comment_count);
            }
            commentListAdapter.notifyDataSetChanged();
            // The cached video stats receive the new comment count alongside the unchanged view,
            // like and share counts.
            CacheManager.getInstance().updateVideoStats(videoInfo.vid, videoInfo.viewcount, videoInfo.likecount, videoInfo.sharecount, videoInfo.comment_count);
        } else {
            // 删除二级评论
            videoInfo.comment_count = subCommentAdapter.removeComment(commentId, videoInfo.comment_count);
            subCommentListAdapter.notifyDataSetChanged();
            commentListAdapter.notifyDataSetChanged();
            CacheManager.getInstance().updateVideoStats(videoInfo.vid, videoInfo.viewcount, videoInfo.likecount, videoInfo.sharecount, videoInfo.comment_count);
        }
        // The header is updated only outside detail, and the reply target is cleared after every
        // deletion.
        updateCommentCount(inDetail);
        resetReplyState();
    }

    /**
     * 显示评论详情
     *
     * @param rootComment 评论
     */
    private void showCommentDetail(AfCommentInfo rootComment) {
        // 初始化时间
        lastSubCommentTime = 0;
        // Switches the sheet to the detail page for rootComment, which must not be null. It resets
        // reply paging, fills the header, builds a new reply adapter seeded with the comment's
        // embedded replies, sets inDetail and requests the first reply page.
        this.detailComment = rootComment;
        commentDetailContainer.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.base_anim_in);
        commentDetailContainer.startAnimation(animation);
        backIcon.setVisibility(View.VISIBLE);
        // While detail is open, the header shows the detail title instead of the count.
        totalCountText.setText(R.string.comment_detail);
        // detail 显示
        GlideUtil.loadAvatar(detailHeadView.getHeadView(), detailComment.avatar_url);
        detailHeadView.setUserType(detailComment == null ? 0 : detailComment.userType, AfHeadView.DEFAULT_STYLE);
        if (detailComment != null && detailComment.userType == 0) {
            detailHeadView.getFlagView().setVisibility(View.GONE);
        }
        detailHeadView.setOnClickListener(this::onDetailAvatarClick);
        // The flag icon shows only when the comment's user has an invest icon URL.
        if (!TextUtils.isEmpty(detailComment.getUser().invest_icon_url)) {
            GlideUtil.loadQuick(detailFlagIcon, detailComment.getUser().invest_icon_url, 0);
            detailFlagIcon.setVisibility(View.VISIBLE);
        } else {
            detailFlagIcon.setVisibility(View.GONE);
        }
        // 是否是视频创建者
        if (isCommentOwner(detailComment.user_short_id, detailComment.user_id)) {
            detailCreatorText.setVisibility(View.VISIBLE);
        } else {
            detailCreatorText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(detailComment.content)) {
            detailContentText.setText(detailComment.content);
        } else {
            detailContentText.setText("");
        }
        if (!TextUtils.isEmpty(detailComment.name)) {
            detailNameText.setText(detailComment.name);
        } else {
            detailNameText.setText("");
        }
        detailNameText.setOnClickListener(this::onDetailNameClick);
        // created_time is divided by 1,000,000 before formatting, so 1,700,000,000,000,000,000
        // becomes 1,700,000,000,000.
        detailTimeText.setText(DateUtil.formatDateTime(Long.valueOf((long) (detailComment.created_time / 1E06))));
        subCommentAdapter = new SubCommentAdapter(detailComment, detailComment.subcommentInfoList, videoInfo.mUserinfo.id, videoInfo.mUserinfo.userid, getContext());
        subCommentAdapter.setItemListener(this);
        subCommentListAdapter = new HeaderFooterAdapter(subCommentAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        subCommentList.setLayoutManager(layoutManager);
        subCommentList.setAdapter(subCommentListAdapter);
        subCommentList.setRefreshEnabled(false);
        subCommentList.setLoadMoreEnabled(true);
        subCommentList.setLoadingListener(this);
        inDetail = true;
        // 加载二级评论
        loadCommentPage(detailComment.comment_id, false, lastSubCommentTime);
        // The main list container is hidden 301 ms later and stays visible beneath while the
        // detail animation begins.
        new Handler().postDelayed(this::hideCommentList, 301);
    }

    private void onDetailAvatarClick(View view) {
        // Tapping the avatar or the name opens the author's profile, except for the current user's
        // own comments.
        if (!TextUtils.equals(detailComment.user_id, CacheManager.getInstance().getUserUid())) {
            PersonActivity.startPersonPage(getContext(), detailComment.getUser());
        }
    }

    private void onDetailNameClick(View view) {
        if (!TextUtils.equals(detailComment.user_id, CacheManager.getInstance().getUserUid())) {
            PersonActivity.startPersonPage(getContext(), detailComment.getUser());
        }
    }

    private void hideCommentList() {
        commentListContainer.setVisibility(View.GONE);
    }

    /**
     * 评论者是否是视频作者
     *
     * @param userId 评论的user id
     * @return true/false
     */
    private boolean isCommentOwner(String shortId, String userId) {
        // True when the commenter matches the video author by short id or by user id;
        // TextUtils.equals counts two nulls as equal.
        return TextUtils.equals(videoInfo.mUserinfo.id, shortId) ||
                TextUtils.equals(videoInfo.mUserinfo.userid, userId);
    }

    // 长按之后显示的ActionMenu
    private void showCommentMenu() {
        // Opening the menu also counts as having seen the long-press hint.
        if (!guideShown) {
            UserPreferences.getInstance().markLongClickShown();
            guideShown = true;
            if (commentTipsIcon != null) {
                commentTipsIcon.setVisibility(View.GONE);
            }
        }

        // Reply, Copy and Cancel are always listed. Delete is added only for a logged-in user and
        // a target with an id, when that user owns the video or wrote the comment.
        List<ActionMenuItem> list = new ArrayList<>();
        list.add(new ActionMenuItem(R.string.reply, 0));

        if (UserPreferences.getInstance().hasUserInfo()) {
            if (replyToComment != null && !TextUtils.isEmpty(replyToComment.comment_id)) {
                if (UserPreferences.isCurrentUser(videoInfo.mUserinfo) || UserPreferences.getInstance().getMyUserId().equals(replyToComment.user_id)) {
                    list.add(new ActionMenuItem(R.string.comment_delete, 0));
                }
            }
        }
        list.add(new ActionMenuItem(R.string.copy, 0));
        list.add(new ActionMenuItem(R.string.cancel, 0));

        // A new menu is built each time; its dismiss listener sets the field back to null.
        actionMenu = new ActionMenuDialog(getActivity(), list, replyToName);
        actionMenu.setOnDismissListener(this::onMenuDismissed);
        if (actionMenu != null) {
            actionMenu.setActionListener(this);
            actionMenu.show();
        }
    }

    private void onMenuDismissed(DialogInterface dialogInterface) {
        actionMenu = null;
    }

    // 长按菜单的处理
    @Override
    public void onMenuItemClick(ActionMenuItem actionItem) {
        // Actions are chosen by the item's title resource. Reply checks for a login token rather
        // than user info before opening the dialog, and the hint shows the stored name or, without
        // one, the id.
        switch (actionItem.getTitleRes()) {
            case R.string.reply:
                if (TextUtils.isEmpty(UserPreferences.getInstance().getLoginToken())) {
                    showMessage("video_commit_reply");
                } else {
                    // 发送回复
                    showReplyDialog();
                    if (!TextUtils.isEmpty(replyToName)) {
                        replyInput.setHint(getContext().getResources().getString(R.string.reply) + ":" + replyToName);
                        replyInput.requestFocus();
                    } else {
                        if (!TextUtils.isEmpty(replyToId)) {
                            replyInput.setHint(getContext().getResources().getString(R.string.reply) + ":" + replyToId);
                            replyInput.requestFocus();
                        }
                    }
                }
                break;

            case R.string.copy:
                // Only non-empty text is copied to the clipboard; a toast confirms the copy and
                // the reply target is cleared.
                if (!TextUtils.isEmpty(copyText)) {
                    ClipData clip = ClipData.newPlainText("Simple test", copyText);
                    ClipboardManager clipMgr = (ClipboardManager) VshowApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipMgr != null) {
                        clipMgr.setPrimaryClip(clip);
                    }
                    showToastRes(R.string.copy_success);
                    resetReplyState();
                }
                break;

            case R.string.comment_delete:
                // Delete requires a network, user info and a target with an id before the confirm
                // dialog; otherwise the target is cleared.
                if (CommonUtils.isNetworkConnected(getActivity())) {
                    if (UserPreferences.getInstance().hasUserInfo()
                            && replyToComment != null && !TextUtils.isEmpty(replyToComment.comment_id)) {
                        // 删除当前评论
                        showDeleteCommentDialg();
                    } else {
                        showMessage("");
                        resetReplyState();
                    }
                } else {
                    showToastRes(R.string.base_network_unavailable);
                    resetReplyState();
                }
                break;

            // The video actions clear the reply target first, then delete after confirmation,
            // dislike, or report with code 1.
            case R.string.delete:
                resetReplyState();
                if (CommonUtils.isNetworkConnected(getActivity())) {
                    if (UserPreferences.getInstance().hasUserInfo()) {
                        // 删除视频
                        showDeleteVideoDialog();
                    } else {
                        showMessage("");
                    }
                } else {
                    showToastRes(R.string.base_network_unavailable);
                }
                break;

            case R.string.video_dislike:
                resetReplyState();
                viewModel.dislike(videoInfo.vid);
                break;

            case R.string.video_report:
                resetReplyState();
                viewModel.reportVideo(videoInfo.vid, 1);
                break;

            case R.string.cancel:
                resetReplyState();
                break;

            default:
                break;
        }
    }

    private void showDeleteVideoDialog() {
        // Confirms on the topmost parent activity; only the positive button calls deleteVideo for
        // the current video.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        for (; activity.getParent() != null; activity = activity.getParent());
        if (activity != null && !activity.isFinishing()) {
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setMessage(R.string.delete_video_notice)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> viewModel.deleteVideo(videoInfo.vid))
                    .setNegativeButton(getString(R.string.cancel), CommentPanel::ignoreDialogCancel)
                    .show();
        }
    }

    private static void ignoreDialogCancel(DialogInterface dialog, int which) {
        // do nothing
    }

    private void resetReplyState() {
        // Clears all four reply-target fields together; copyText is left as it is.
        replyToId = "";
        replyToName = "";
        replyToComment = null;
        replyToIconUrl = "";
    }

    public void dismissAll() {
        // Closes the reply dialog and then the sheet, which also lowers the panel lifecycle.
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
        closeCommentSheet();
    }

    private void onReportResult(Boolean reported) {
        // A null or false result shows nothing.
        if (reported != null && reported) {
            showToastRes(R.string.report_succeed);
        }
    }

    // 生命周期&LiveEvent Observer
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        // Returns the registry that the panel raises and lowers itself, so a RESUMED check is true
        // only between opening and closing the sheet.
        return lifecycleRegistry;
    }

    /**
     * 点赞上报
     *
     * @param success 是否点赞
     */
    private void reportCommentLike(boolean success, String commentId) {
        // Builds one click_like_comment_panel event with: the impression stamp when present; the
        // video id, creation type and comment id; like_result 1 for like and -1 for unlike;
        // anchors for panel 1000 and page 10 with the stored previous page; and any non-empty
        // recommender fields.
        if (videoInfo == null) {
            return;
        }

        StatisticsEvent eventNew = new StatisticsEvent();
        eventNew.setEventName("click_like_comment_panel");
        eventNew.setPageType(4);

        if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("impression_stamp", videoInfo.exposure_tag);
            eventNew.setEventParams(params);
        }

        HashMap<String, String> eventObjId = new HashMap<>();
        eventObjId.put("creation_id", videoInfo.vid);
        eventObjId.put("creation_type", videoInfo.creationType + "");
        if (!TextUtils.isEmpty(commentId)) {
            eventObjId.put("comment_id", commentId);
        }

        eventNew.setEventObjectId(eventObjId);

        HashMap<String, String> eventStatus = new HashMap<>();
        eventStatus.put("like_result", success ? "1" : "-1");
        eventNew.setEventResultSet(eventStatus);

        HashMap<String, String> anchors = new HashMap<>();
        anchors.put("panel", "1000");
        anchors.put("page_id", "10");
        anchors.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue("10"));
        eventNew.setEventAnchors(anchors);

        if (videoInfo.rec != null) {
            HashMap<String, String> recommender = new HashMap<>();
            if (!TextUtils.isEmpty(videoInfo.rec.getAlg())) {
                recommender.put("alg", videoInfo.rec.getAlg());
            }

            if (!TextUtils.isEmpty(videoInfo.rec.getRecId())) {
                recommender.put("rec_id", videoInfo.rec.getRecId());
            }

            if (!TextUtils.isEmpty(videoInfo.rec.getWeight())) {
                recommender.put("weight", videoInfo.rec.getWeight());
            }

            eventNew.setEventRecommender(recommender);
        }

        StatisticsSdk.INSTANCE.add(eventNew);
    }

    /**
     * 评论上报
     *
     * @param success 是否为发布评论（false 为删除）
     */
    private void reportCommentPost(boolean success, String deleteCommentId, String commentId) {
        // success true means a post and false a delete, which sets the panel anchor to 1000 or
        // 1001 and comment_result to 1 or -1. deleteCommentId fills comment_id and commentId fills
        // parent_comment_id, and empty ones are left out.
        if (videoInfo == null) {
            return;
        }
        StatisticsEvent eventNew = new StatisticsEvent();
        eventNew.setEventName("click_comment_panel");
        eventNew.setPageType(4);
        if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("impression_stamp", videoInfo.exposure_tag);
            eventNew.setEventParams(params);
        }

        HashMap<String, String> eventObjIds = new HashMap<>();
        eventObjIds.put("creation_id", videoInfo.vid);
        eventObjIds.put("creation_type", videoInfo.creationType + "");
        if (!TextUtils.isEmpty(deleteCommentId)) {
            eventObjIds.put("comment_id", deleteCommentId);
        }

        if (!TextUtils.isEmpty(commentId)) {
            eventObjIds.put("parent_comment_id", commentId);
        }
        eventNew.setEventObjectId(eventObjIds);

        HashMap<String, String> eventResults = new HashMap<>();
        eventResults.put("comment_result", success ? "1" : "-1");
        eventNew.setEventResultSet(eventResults);

        HashMap<String, String> eventAnchors = new HashMap<>();
        eventAnchors.put("panel", (1000 + (success ? 0 : 1)) + "");
        eventAnchors.put("page_id", "10");
        eventAnchors.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue("10"));
        eventNew.setEventAnchors(eventAnchors);

        if (videoInfo.rec != null) {
            HashMap<String, String> recommender = new HashMap<>();
            if (!TextUtils.isEmpty(videoInfo.rec.getAlg())) {
                recommender.put("alg", videoInfo.rec.getAlg());
            }

            if (!TextUtils.isEmpty(videoInfo.rec.getRecId())) {
                recommender.put("rec_id", videoInfo.rec.getRecId());
            }

            if (!TextUtils.isEmpty(videoInfo.rec.getWeight())) {
                recommender.put("weight", videoInfo.rec.getWeight());
            }

            eventNew.setEventRecommender(recommender);
        }
        StatisticsSdk.INSTANCE.add(eventNew);
        // Posts are also logged as "comment" to AppsFlyer and Firebase Analytics, using the
        // application context.
        if (success) {
            // appsFlyer上报
            AppsFlyerLib.getInstance().logEvent(getContext().getApplicationContext(), "comment", null);
            FirebaseAnalytics.getInstance(getContext().getApplicationContext()).logEvent("comment", null);
        }
    }

}
