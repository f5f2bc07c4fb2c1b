/*
 * Activity base that owns an optional presenter, a connectivity watcher and an on-screen upload
 * tip for video posts. Upload events come in through handleUploadVideo, which dispatches on
 * tempState to the start, progress, success and error handlers. These all go through
 * setUploadStatus, which inflates the tip on first use from one of two layouts chosen by
 * isPublishTypeA. An UploadHandler schedules delayed steps: sliding the tip's content out or back
 * in, hiding the tip and cancelling a failed post. Connectivity changes are relayed through
 * LiveData, so subclass callbacks run on the main thread.
 */
package com.talriza.chat.base.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.net.ConnectivitySniffer;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.score.internal.ScoreManager;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.camera.recorder.common.util.ComposeUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.UploadVideoManager;
import com.talriza.chat.data.cache.TempVideoCache;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.share.SharePostManager;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.widget.YuanProgressBar;

import java.lang.ref.WeakReference;

public abstract class BaseUploadActivity<V,T extends BasePresenter<V>> extends BaseActivity{
    protected T presenter;
    protected SharePostManager shareHelper;
    private ImageView progressIcon;
    private ProgressBar circleProgress;
    private TextView titleText;
    private TextView contentText;
    private TextView progressText;
    private ImageView taskButton;
    private ImageView failImage;
    private RelativeLayout contentContainer;
    private YuanProgressBar uploadProgressBar;
    private ImageView retryImage;
    private View tipView;
    private boolean isPublishTypeA;
    private String lastPicFile;
    protected ClickFilter clickGuard;
    private Handler handler;

    private ConnectivitySniffer netManager = null;
    private MutableLiveData<Boolean> connectivityData2 =null;

    /**
     * Set by the first setUploadStatus and never cleared in this class, so the tip is inflated at
     * most once per activity.
     */
    private volatile boolean isUploading = false;
    /**
     * Stays UPLOAD_UNKNOWN until the first setUploadStatus; uploadProgress uses that to show the
     * tip when progress arrives before a start event.
     */
    private int uploadStatus = UPLOAD_UNKNOWN;
    public static final int UPLOAD_UNKNOWN = 0;
    public static final int UPLOAD_ON = 1;
    public static final int UPLOAD_RETRY = 2;
    public static final int UPLOAD_DONE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created, like the presenter, before super.onCreate, so both exist while the base
        // activity's own creation runs.
        clickGuard = new ClickFilter(getLifecycle());
        // providePresenter() is the subclass's presenter factory. A null result means the activity runs
        // without a presenter, and the attach and detach steps are skipped.
        this.presenter = providePresenter();
        if (presenter != null) {
            ((BasePresenter) presenter).attachView(this);
            getLifecycle().addObserver(presenter);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.detachView();
            getLifecycle().removeObserver(presenter);
        }
        if (handler != null) {
            // Drops every pending slide, draft, hide, cancel and progress task so none of them
            // touches views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if(shareHelper != null){
            shareHelper.release(this,null,true);
        }
        unregisterConnectivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Default hook that defers to createPresenter; a subclass may override either one.
     */
    protected T providePresenter() {
        return createPresenter();
    }

    /** The presenter factory for subclasses that do not override providePresenter(); null runs without one. */
    protected T createPresenter() {
        return null;
    }

    private com.talriza.chat.base.net.NetworkConnectionErrorView networkErrorView;

    /** Covers the page with the network error view; its retry goes through onConnectivityAvailable. */
    protected void showNetworkErrorView() {
        // The view is built once and laid over the content root at full size; later calls only
        // make it visible again.
        if (networkErrorView == null) {
            networkErrorView = new com.talriza.chat.base.net.NetworkConnectionErrorView(this);
            networkErrorView.setLoadingListener(this::onConnectivityAvailable);
            ((android.view.ViewGroup) findViewById(android.R.id.content)).addView(networkErrorView,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }
        networkErrorView.setVisibility(View.VISIBLE);
    }

    protected void hideErrorView() {
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hooks for subclasses, called from showFollowStatus and, for the available case, from
     * the error view's retry.
     */
    @Override
    public void onConnectivityAvailable() {

    }

    @Override
    public void onConnectivityUnAvailable() {

    }

    @Override
    protected void registerConnectivity() {
        // Sniffer and LiveData are reused across calls, and the observer is added only when the
        // LiveData is created, so repeated registration does not duplicate showFollowStatus.
        if(netManager == null){
            netManager = new ConnectivitySniffer();
        }
        if(connectivityData2 == null){
            connectivityData2 = new MutableLiveData<>();
            connectivityData2.observe(this, this::showFollowStatus);
        }
        // postValue moves the result onto the main thread, delivered only while the activity is at
        // least started; quick successive values may arrive as just the last one.
        netManager.register(getBaseContext(),this::postConnectivity,getLifecycle());
    }

    private void postConnectivity(Boolean r){
        connectivityData2.postValue(r);
    }

    @Override
    protected void unregisterConnectivity() {
        if (netManager != null) {
            netManager.unregister(getBaseContext());
            // Nulling the sniffer makes the next registerConnectivity create a fresh one, while
            // the LiveData and its observer are kept.
            netManager = null;
        }
    }
    private void showFollowStatus(boolean r) {
        if (r) {
            onConnectivityAvailable();
        } else {
            onConnectivityUnAvailable();
        }
        // The global flag is updated after the subclass hook has run.
        CommonUtils.setNetworkAvailable(r);
    }


    /**
     * Each call first cancels all pending handler work, then either hides the tip (UPLOAD_DONE) or
     * shows it and redraws it for the current layout. For example, a first call with UPLOAD_RETRY
     * on the non-A layout inflates the tip, shows it and binds retry to this video.
     */
    public void setUploadStatus(int status, AfUploadVideoInfo videoInfo) {
        if (!isUploading) {
            isUploading = true;
            initTipView();
        }
        uploadStatus = status;
        if (handler != null) {
            // This also drops a still-pending 100 ms progress update and any delayed cancel from
            // updateTipState.
            handler.removeCallbacksAndMessages(null);
        } else {
            handler = new UploadHandler(this);
        }
        if (status == UPLOAD_DONE) {
            showDone();
            // Returns before videoInfo is used, which is why callers can pass null with
            // UPLOAD_DONE.
            return;
        }
        tipView.setVisibility(View.VISIBLE);
        if (isPublishTypeA) {
            updateTipState(status, videoInfo);
        } else {
            if (status == UPLOAD_ON) {
                onUploadStart(videoInfo);
            }
            // Any status other than done rebinds retry to this video, replacing the earlier
            // listener.
            bindRetryClick(videoInfo);
        }
    }

    private void bindRetryClick(AfUploadVideoInfo videoInfo) {
        retryImage.setOnClickListener(view -> onRetryClick(videoInfo,view));
    }

    private void onRetryClick(AfUploadVideoInfo videoInfo,View view) {
        // Clicks are ignored while the retry icon is hidden during an active upload.
        if (retryImage.getVisibility() == View.GONE) {
            return;
        }
        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
            // With network, the content slides out at once and the same video is uploaded again.
            // Without it, a single 10 second hide timer is restarted and a toast is shown.
            handler.sendEmptyMessage(UploadHandler.MSG_SHOW_PROGRESS_STATUS);
            UploadVideoManager.getInstance().uploadVideo(getApplicationContext(), videoInfo,false);
            EventReporter.reportEventDefault(100089);
        } else {
            handler.removeMessages(UploadHandler.MSG_SET_UPLOAD_DONE);
            handler.sendEmptyMessageDelayed(UploadHandler.MSG_SET_UPLOAD_DONE, UploadHandler.DONE_DELAY);
            showToast(getString(R.string.base_network_unavailable));
        }
    }

    private void initTipView() {
        // Read only on first inflation; since initTipView runs once, later config changes do not
        // switch this activity's layout.
        isPublishTypeA = HttpTimeOutConfig.getInstance().isPublishTypeA();

        ViewStub viewStub = findViewById(R.id.base_upload_video_tip_stub);
        // The stub exists only until inflated, so its lookup is null on any later call.
        if (viewStub != null) {
            if (isPublishTypeA) {
                viewStub.setLayoutResource(R.layout.base_dialog_video_post_progress_a);
            } else {
                viewStub.setLayoutResource(R.layout.base_dialog_video_post_progress);
            }
            viewStub.inflate();
        }

        tipView = findViewById(R.id.base_upload_video_tip);
        titleText = findViewById(R.id.base_upload_title_text);
        contentText = findViewById(R.id.base_upload_content_text);

        tipView.setOnClickListener(clickListener);

        progressIcon = findViewById(R.id.base_upload_progress_icon);
        showUpdated();
    }

    /**
     * Binds only the views of the chosen layout, so the other layout's fields stay null;
     * setProgressValue relies on this to choose its progress view.
     */
    private void showUpdated() {
        if (isPublishTypeA) {
            circleProgress = findViewById(R.id.base_upload_progress);
            progressText = findViewById(R.id.base_upload_progress_text);
            taskButton = findViewById(R.id.base_upload_task_btn);

            circleProgress.setOnClickListener(clickListener);
            progressText.setOnClickListener(clickListener);
            taskButton.setOnClickListener(clickListener);
        } else {
            failImage = findViewById(R.id.base_upload_progress_fail_image);
            uploadProgressBar = findViewById(R.id.base_upload_progress_progress_bar);
            uploadProgressBar.setPadding(-5, -5, -5, -5);
            contentContainer = findViewById(R.id.base_upload_content_container);
            retryImage = findViewById(R.id.base_upload_retry_image);

            progressIcon.setOnClickListener(clickListener);
            uploadProgressBar.setOnClickListener(clickListener);
            failImage.setOnClickListener(clickListener);
        }
    }

    private void onUploadStart(AfUploadVideoInfo videoInfo) {
        uploadProgressBar.setVisibility(View.VISIBLE);
        contentText.setText(R.string.base_upload_content_tip);

        // Uses the save variant of the title when the video is also being saved locally.
        titleText.setText(videoInfo.needSave ? R.string.base_upload_title_with_save_tip : R.string.base_upload_title_tip);
        failImage.setVisibility(View.GONE);
        retryImage.setVisibility(View.GONE);

        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        contentContainer.setVisibility(View.VISIBLE);
        // After 3 seconds MSG_SHOW_PROGRESS_STATUS slides the content out and makes the tip
        // unclickable.
        handler.sendEmptyMessageDelayed(UploadHandler.MSG_SHOW_PROGRESS_STATUS, UploadHandler.PROGRESS_DELAY);
    }

    /**
     * On the A layout, UPLOAD_ON shows circular progress and disables the task button. Any other
     * status shows the failure, turns the task button into retry and schedules a hide after 10
     * seconds, which the next setUploadStatus cancels.
     */
    private void updateTipState(int status, AfUploadVideoInfo videoInfo) {
        if (status == UPLOAD_ON) {
            taskButton.setImageResource(R.drawable.base_arr_posing);
            taskButton.setOnClickListener(null);
            circleProgress.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);

            titleText.setText(R.string.base_upload_tip);
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            taskButton.setImageResource(R.drawable.base_refresh);
            circleProgress.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);

            titleText.setText(R.string.base_post_failed);
            titleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.base_login_error_tip, 0, 0, 0);
            taskButton.setOnClickListener(view -> onTaskClick(videoInfo,view));
            if (handler == null) {
                handler = new UploadHandler(this);
            }
            handler.postDelayed(() -> onUploadCancel(videoInfo), UploadHandler.CANCEL_DELAY);
        }
    }

    private void onTaskClick(AfUploadVideoInfo videoInfo,View view) {
        if (clickGuard.isFastClick(view)) {
            return;
        }
        if(ComposeUtils.getInstance().isComposing()){//当前正在合并本次草刚点击重传，直接return
            return;
        }
        // Hides the tip before re-uploading; the new upload's events show it again.
        setUploadStatus(UPLOAD_DONE, videoInfo);
        UploadVideoManager.getInstance().uploadVideo(getApplicationContext(), videoInfo,false);
        EventReporter.reportEventDefault(100089);
    }

    private void onUploadCancel(AfUploadVideoInfo videoInfo) {
        setUploadStatus(UPLOAD_DONE, videoInfo);
    }

    private void showDone() {
        tipView.setVisibility(View.GONE);
        // Only MSG_SHOW_DRAFT_STATUS puts the tip listener back, and only on the non-A layout.
        tipView.setOnClickListener(null);
    }

    /**
     * Swaps progress for the failure and retry icons, cancels a pending slide-out, slides the
     * content back in at once and hides the tip after 10 seconds.
     */
    private void showNetworkError() {
        failImage.setVisibility(View.VISIBLE);
        uploadProgressBar.setVisibility(View.GONE);
        retryImage.setVisibility(View.VISIBLE);

        titleText.setText(R.string.base_upload_title_network_error_tip);
        contentText.setText(R.string.base_upload_content_draft_tip);
        handler.removeMessages(UploadHandler.MSG_SHOW_PROGRESS_STATUS);
        handler.sendEmptyMessage(UploadHandler.MSG_SHOW_DRAFT_STATUS);
        handler.sendEmptyMessageDelayed(UploadHandler.MSG_SET_UPLOAD_DONE, UploadHandler.DONE_DELAY);
    }

    /**
     * Same sequence as showNetworkError, with the general failure title.
     */
    private void showOtherError() {
        failImage.setVisibility(View.VISIBLE);
        uploadProgressBar.setVisibility(View.GONE);
        retryImage.setVisibility(View.VISIBLE);

        titleText.setText(R.string.base_upload_title_other_error_tip);
        contentText.setText(R.string.base_upload_content_draft_tip);

        handler.removeMessages(UploadHandler.MSG_SHOW_PROGRESS_STATUS);
        handler.sendEmptyMessage(UploadHandler.MSG_SHOW_DRAFT_STATUS);
        handler.sendEmptyMessageDelayed(UploadHandler.MSG_SET_UPLOAD_DONE, UploadHandler.DONE_DELAY);
    }

    /**
     * Set up at construction, so it is ready before initTipView attaches it.
     */
    View.OnClickListener clickListener = this::onTipClick;

    private void onTipClick(View view) {
        if (clickGuard.isFastClick(view)) {
            return;
        }
        openUploadPage();
    }

    /**
     * true slides the content left by its own width over 500 ms and then hides it; false slides it
     * back in. The early returns skip animating when the content is already in the target state.
     */
    private void slideTip(boolean hideState) {
        if (hideState) {
            if (contentContainer.getVisibility() == View.GONE) {
                return;
            }
            TranslateAnimation slideLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideLeft.setDuration(500);
            contentContainer.startAnimation(slideLeft);
            contentContainer.setVisibility(View.GONE);

        } else {
            if (contentContainer.getVisibility() == View.VISIBLE) {
                return;
            }
            TranslateAnimation slideRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideRight.setDuration(500);
            contentContainer.startAnimation(slideRight);
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    protected void setProgressValue(int progress) {
        if (uploadProgressBar != null) {
            uploadProgressBar.setProgress(progress);
            uploadProgressBar.setText(progress + "%");
        } else if (circleProgress != null) {
            circleProgress.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }

    protected void openUploadPage() {
        // Without stored user info the click does nothing.
        if (UserPreferences.getInstance().hasUserInfo()) {
            ARouter.getInstance().build("/main/upload").navigation();
        }
    }

    public void handleUploadVideo(EventBeanUploadVideo event, String from) {
        if (event == null) {
            return;
        }
        AfUploadVideoInfo videoInfo = event.videoInfo;
        if (videoInfo == null) {
            return;
        }
        // A null from accepts every source; otherwise the event must come from the same camera
        // source.
        if ((from != null) && (!TextUtils.equals(videoInfo.camera_from, from))) {
            return;
        }
        // 0 is success, 1 is start, 2 is progress and -1 is error; other states are ignored.
        switch (event.tempState) {
            case 0:
                uploadVideoSuccess(videoInfo, event.getVideoId());
                break;
            case 1:
                onStartUpload(videoInfo);
                showFirstUploadVideoDialog(this);
                break;
            case 2:
                uploadProgress(event.progress, videoInfo);
                break;
            case -1:
                onError(event.code, event.msg, videoInfo);
                break;
            default:
                break;
        }
    }

    /**
     * The flag is 0 until the dialog is first shown, becomes 1 when it is shown and 2 once either
     * button is handled, so the dialog appears at most once.
     */
    public static void showFirstUploadVideoDialog(Context context) {
        if ((UserPreferences.getInstance().getFirstUploadVideo() == 0) &&
                (context instanceof FragmentActivity)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.showMessageById(context,
                    0,
                    R.string.record_first_upload_dialog_msg,
                    R.string.cancel,
                    R.string.learn_more,
                    AutoPlayStrings.FIRST_UPLOAD_TAG,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onLeftClick() {
                            UserPreferences.getInstance().setFirstUploadVideo(2);
                        }

                        @Override
                        public void onRightClick() {
                            // With no network the flag stays at 1 and the rules page is not
                            // opened.
                            if (!CommonUtils.isNetworkAvailable(context)) {
                                ToastHelper.getInstance().showToast(context, R.string.base_network_unavailable);
                                return;
                            }

                            try {
                                UserPreferences.getInstance().setFirstUploadVideo(2);
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("bannerhtmlurl", UserPreferences.getInstance().getUploadVideoRulesUrl());
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // A missing web activity is swallowed.
                                e.getMessage();
                            }
                        }
                    });
            UserPreferences.getInstance().setFirstUploadVideo(1);
            confirmDialog.show();
        }
    }

    /**
     * Code 110000 only shows a toast and calls onSetup, leaving the tip alone. Any other code
     * first shows the tip in retry state if no upload was shown yet (or returns when videoInfo is
     * null). Then -99 and other codes split by layout. For example, on the A layout with no prior
     * upload, setUploadStatus runs twice and the second call reschedules the first call's cancel.
     */
    public void onError(int errorCode, String msg, AfUploadVideoInfo videoInfo) {
        if (errorCode != 110000 && !isUploading) {
            if (videoInfo == null) {
                return;
            }
            setUploadStatus(UPLOAD_RETRY, videoInfo);
        }
        if (errorCode == 110000) {
            showToast(getString(R.string.base_token_expired));
            VshowApplication.getInstance().onSetup();
        } else if (errorCode == -99) {
            if (isPublishTypeA) {
                if (videoInfo != null) {
                    setUploadStatus(UPLOAD_RETRY, videoInfo);
                }
            } else {
                showNetworkError();
            }
        } else {
            if (isPublishTypeA) {
                if (videoInfo != null) {
                    setUploadStatus(UPLOAD_RETRY, videoInfo);
                }
            } else {
                showOtherError();
            }
        }
    }

    public void onStartUpload(AfUploadVideoInfo videoInfo) {
        if (videoInfo != null) {
            setUploadStatus(UPLOAD_ON, videoInfo);
            // Resumes from the progress stored on the video, so a restarted upload shows its last
            // known percent.
            setProgressValue(videoInfo.getPostProgress());
            onUploadFinish(videoInfo);
        }
    }

    /**
     * Reloads the thumbnail, with corners rounded by 4 dp, only when the picture file changes, so
     * repeated progress events do not reload it.
     */
    private void onUploadFinish(AfUploadVideoInfo videoInfo) {
        if (lastPicFile == null || !lastPicFile.equals(videoInfo.picFile)) {
            lastPicFile = videoInfo.picFile;
            GlideUtil.loadRoundCornerWithCenterCrop(progressIcon, videoInfo.picFile,
                    R.color.black_90_p,
                    CommonUtils.dpToPx(getApplicationContext(),4f));
        }
    }

    public void uploadVideoSuccess(AfUploadVideoInfo videoInfo, String videoId) {
        setProgressValue(100);
        // Hides the tip and cancels all pending handler work before sharing.
        setUploadStatus(UPLOAD_DONE, null);
        // Sharing, upload scoring and caching happen only when user info is stored.
        if (UserPreferences.getInstance().hasUserInfo()) {
            if (shareHelper == null) {
                shareHelper = new SharePostManager();
            }
            shareHelper.startShare(this, videoInfo, videoId);
            ScoreManager.getInstance().recordUpload();

            // Caches the server video id against the local video file.
            TempVideoCache.companion.getInstance().putVideo(videoInfo.videoFile, videoId);
        }
    }

    public void uploadProgress(int progress, AfUploadVideoInfo videoInfo) {
        // A progress event that arrives before any start still puts the tip in the uploading
        // state.
        if (uploadStatus == UPLOAD_UNKNOWN) {
            setUploadStatus(UPLOAD_ON, videoInfo);
        }
        if (videoInfo != null) {
            videoInfo.setPostProgress(progress);
            if (handler == null) {
                handler = new UploadHandler(this);
            }
            // Each event posts its own display update after 100 ms; any later setUploadStatus
            // clears those still pending.
            handler.postDelayed(() -> postProgressUpdate(progress), 100);
            onUploadFinish(videoInfo);
        }
    }

    private void postProgressUpdate(int progress) {
        setProgressValue(progress);
    }

    /**
     * Handler bound to the looper of the thread that creates it. Its message ids drive the tip's
     * timed states: slide-out 3 seconds after start, hide 10 seconds after an error, and cancel of
     * an A-layout failure after 10 seconds.
     */
    static class UploadHandler extends Handler {
        private static final int MSG_SHOW_PROGRESS_STATUS = 0;
        private static final int MSG_SHOW_DRAFT_STATUS = 1;
        private static final int MSG_SET_UPLOAD_DONE = 2;

        private static final int PROGRESS_DELAY = 3000;
        private static final int DONE_DELAY = 10000;
        private static final int CANCEL_DELAY = 10000;

        WeakReference<BaseUploadActivity> activityRef;
        BaseUploadActivity activity;

        UploadHandler(BaseUploadActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS_STATUS:
                    // Progress status slides the content out and, on the non-A layout, makes the
                    // tip unclickable; draft status reverses this and restores the tip's listener.
                    activity.slideTip(true);
                    if (!activity.isPublishTypeA) {
                        activity.tipView.setClickable(false);
                    }
                    break;
                case MSG_SHOW_DRAFT_STATUS:
                    activity.slideTip(false);
                    if (!activity.isPublishTypeA) {
                        activity.tipView.setOnClickListener(activity.clickListener);
                    }
                    break;
                case MSG_SET_UPLOAD_DONE:
                    activity.showDone();
                    break;
                default:
                    break;
            }
        }
    }
}
