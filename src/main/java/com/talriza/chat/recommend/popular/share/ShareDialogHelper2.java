/*
 * Shows and drives a bottom-sheet share and action menu for one video in a feed fragment. A feed
 * event hands an AfVideoInfo to setVideo, which closes any open sheet and builds a new one. All
 * buttons except cancel and pin go through onClick, which picks a URL-based handler set or an
 * AfVideoInfo-based handler set. Each chosen action runs in a click-animation callback. Outcomes
 * return asynchronously, either through LiveData observers registered in the constructor or
 * through IShareDialogListener callbacks that close the sheet. videoInfo, index and pinView are
 * set when a sheet is built and read by every later callback, and exposure tracking runs from show
 * until dismiss or cancel.
 */
package com.talriza.chat.recommend.popular.share;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lannetro.common.main.service.IShareDialogListener;
import com.lannetro.common.main.service.IVideoShareHandler;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.statistics.open.PageTracker;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.fragment.AbstractStatPage;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.LocalStatusManager;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.recommend.popular.viewmodel.PermissionViewModel;
import com.talriza.chat.recommend.popular.viewmodel.PlayListViewModel;
import com.talriza.chat.recommend.popular.viewmodel.PopularVideoViewModel;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;
import com.talriza.chat.recommend.popular.viewmodel2.SelectionList;
import com.talriza.chat.recommend.quality.dialog.QualitySwitchDialog;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.VideoRestrictions;
import com.talriza.chat.util2.ViewAnimator;

import java.util.HashMap;
import java.util.List;

/**
 * Relies on the fragment and index fields and the context, toast, string and fragment-manager
 * helpers it gets from FragmentDelegate, since none of them is declared here. The constructor
 * assigns fragment before anything else uses it.
 */
public class ShareDialogHelper2 extends FragmentDelegate implements View.OnClickListener {

    /**
     * The sheet most recently built. It is null until the first showShareDialog and kept after
     * dismissal, so every check pairs it with isShowing().
     */
    private BottomSheetDialog shareDialog = null;
    /**
     * Video of the latest setVideo call; null when setVideo received null. Click, report and
     * result handlers read it directly, so they assume a sheet was shown for a non-null video.
     */
    private AfVideoInfo videoInfo;
    /**
     * elapsedRealtime stamp taken by downloadVideo and read by onSaveResult as the start of the
     * reported download duration.
     */
    long startTime;
    /**
     * Assigned once in the constructor to a new ShareDialogHelper, so it is non-null for the life
     * of this object; the null guards below never fail after construction.
     */
    private final IVideoShareHandler shareService;
    private PlayListViewModel playListViewModel;
    private PermissionViewModel permissionViewModel;
    /**
     * Pairs onPageStart and onPageEnd calls for shareExposure, so exposure is measured only while
     * the sheet is visible.
     */
    private PageTracker eventTracker = new PageTracker();
    /**
     * Pin label of the latest sheet. Both ownership branches set it GONE, but its text, icon and
     * click listener are still kept up to date.
     */
    private TextView pinView;
    private PopularVideoViewModel popularViewModel;

    /**
     * Call once per fragment. Each instance registers its own four lifecycle-bound observers, so
     * two helpers on one fragment would both react to every result.
     */
    public ShareDialogHelper2(Fragment fragment, PlayListViewModel playListViewModel, PermissionViewModel permissionViewModel) {
        this.playListViewModel = playListViewModel;
        this.fragment = fragment;
        this.permissionViewModel = permissionViewModel;
        // The field has no initializer, so this branch always runs. ViewModelProviders returns the
        // fragment-scoped instance, shared with any other code using the same fragment.
        if (popularViewModel == null) {
            popularViewModel = ViewModelProviders.of(fragment).get(PopularVideoViewModel.class);
        }

        playListViewModel.getGuideLive().observe(fragment,
                this::onReportResult);
        popularViewModel.getPinResult().observe(fragment,
                this::onPinResult);
        popularViewModel.getCheckResult().observe(fragment,
                this::onSaveResult);

        // Permission results from PermissionViewModel, such as the request made in useTemplate,
        // are forwarded to the share service.
        permissionViewModel.getPermissionResult().observe(fragment, this::shareWithResult);
        // Created after the observers are registered; they only dereference it when they fire,
        // which is after the constructor returns.
        shareService = new ShareDialogHelper(fragment);
    }

    /**
     * Unpacks the count, names and ids of a SelectionList into the share service's
     * onRequestPermissionsResult arguments.
     */
    private void shareWithResult(SelectionList result) {
        if (shareService != null) {
            shareService.onRequestPermissionsResult(result.count, result.names, result.ids);
        }
    }

    /**
     * Ignores null events and payloads that are not AfVideoInfo. The tab index reaches the share
     * service only after setVideo has already shown the sheet.
     */
    public void onShareEvent(PopularItem event) {
        if (event == null) {
            return;
        }
        int pos = event.position;
        if (event.payload instanceof AfVideoInfo) {
            setVideo((AfVideoInfo) event.payload, pos);
            if (shareService != null) {
                shareService.setTabIndex(event.tabIndex);
            }
        }
    }

    /**
     * Dismissing first matters because showShareDialog refuses to build while a sheet is showing.
     * index is updated even when info is null, but then no sheet appears.
     */
    public void setVideo(AfVideoInfo info, int pos) {
        dismissDialog();
        videoInfo = info;
        index = pos;
        if (videoInfo == null) return;

        showShareDialog(fragment, info);
    }

    /**
     * Exposure page for the sheet. If getPageId() returns 10, the panel id is 10 * 100 + 2 =
     * "1002", the same panel_id that reportShare and reportDownloadResult hard-code.
     */
    private StatPage shareExposure = new AbstractStatPage(10, "ShareDialog", 1) {
        @Override
        public String getPanelId() {// panel id = page id * 100 + panel index
            return String.valueOf(((getPageId() * 100) + 2));
        }
    };

    private void stopExposure() {
        eventTracker.onPageEnd(shareExposure);
    }

    private void startExposure() {
        eventTracker.onPageStart(shareExposure);
    }

    /**
     * Only acts while the sheet is showing, so hiding and re-showing the host restarts exposure
     * without starting it for a sheet that is not on screen.
     */
    public void onVisibilityChanged(boolean visible){
        if(shareDialog != null && shareDialog.isShowing()){
            if(visible){
                startExposure();
            } else {
                stopExposure();
            }
        }
    }


    /**
     * Shows nothing when the fragment is detached, when the top-level activity is finishing, or
     * when a sheet is already on screen. setVideo closes any open sheet first, so a new video
     * always gets its own dialog.
     */
    private void showShareDialog(Fragment fragment, AfVideoInfo info) {

        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // Climbs getParent() to the top-level activity; that activity's finishing state decides
        // whether a dialog can still be attached, and its inflater and window service are used
        // below.
        Activity parentActivity = activity;
        while (parentActivity.getParent() != null) {
            parentActivity = parentActivity.getParent();
        }

        if (parentActivity.isFinishing()) {
            return;
        }

        if (shareDialog != null && shareDialog.isShowing()) {
            return;
        }

        // The dialog uses the delegate's context while the content view is inflated from the
        // top-level activity. A null root means the explicit layout params below set the sheet's
        // size.
        shareDialog = new BottomSheetDialog(getContext(), R.style.BottomDialog);
        View view = LayoutInflater.from(parentActivity).inflate(R.layout.dialog_share_video, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDialog.setContentView(view, layoutParams);

        Window window = shareDialog.getWindow();

        // 调整底部对话框展开后的大小
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager windowManager = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the window width to the full display width so the sheet spans the screen instead of
        // using the theme's default width.
        lp.width = display.getWidth(); // 设置宽度
        window.setAttributes(lp);


        // Cancel only closes the sheet; every other button listed here is dispatched by view id in
        // onClick.
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClick(v));
        view.findViewById(R.id.share_whatsapp).setOnClickListener(this);
        view.findViewById(R.id.share_facebook).setOnClickListener(this);
        view.findViewById(R.id.share_instagram_feed).setOnClickListener(this);
        view.findViewById(R.id.share_instagram_story).setOnClickListener(this);
        view.findViewById(R.id.share_xender).setOnClickListener(this);
        view.findViewById(R.id.share_xshare).setOnClickListener(this);
        view.findViewById(R.id.tv_report).setOnClickListener(this);
        view.findViewById(R.id.tv_dislike).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        view.findViewById(R.id.share_copy_link).setOnClickListener(this);
        view.findViewById(R.id.tv_download).setOnClickListener(this);
        view.findViewById(R.id.tv_quality).setOnClickListener(this);
        view.findViewById(R.id.share_more).setOnClickListener(this);

        pinView = view.findViewById(R.id.tv_pin);
        // On the signed-in user's own video, delete is shown and report/dislike are hidden; on
        // anyone else's video it is the reverse. Pin is hidden in both cases.
        if (UserPreferences.getInstance().hasUserInfo() && UserPreferences.isCurrentUser(info.mUserinfo)) {
            view.findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_report).setVisibility(View.GONE);
            view.findViewById(R.id.tv_dislike).setVisibility(View.GONE);
            pinView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tv_delete).setVisibility(View.GONE);
            view.findViewById(R.id.tv_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_dislike).setVisibility(View.VISIBLE);
            pinView.setVisibility(View.GONE);
        }
        // Passes "not pinned" as canFix, so an unpinned video shows the pin-to-top label and a
        // pinned one shows unpin. videoInfo equals info here because setVideo assigned it.
        updatePinLabel(!videoInfo.isPined());
        bindPinClick(info);

        // These two share buttons are shown only when their VshowApplication flags are on.
        if (VshowApplication.isLoggingEnabled) {
            view.findViewById(R.id.share_xender).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.share_xender).setVisibility(View.GONE);
        }

        if (VshowApplication.isNetworkEnabled) {
            view.findViewById(R.id.share_xshare).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.share_xshare).setVisibility(View.GONE);
        }

        //[VideoEdit] begin
        final View recorderContainer = view.findViewById(R.id.share_recorder_container);
        final TextView recorderText = (TextView) view.findViewById(R.id.share_recorder);
        final ImageView newFlagView = (ImageView) view.findViewById(R.id.share_recorder_new_flag);
        if (VideoRestrictions.isStickerVideo(info)) {
            recorderContainer.setVisibility(View.VISIBLE);
            recorderContainer.setOnClickListener(this);
            if (LocalStatusManager.getInstance().isCameraSet()) {
                newFlagView.setVisibility(View.GONE);
            }
        } else if (VideoRestrictions.isTemplateVideo(info)) {
            recorderContainer.setVisibility(View.VISIBLE);
            recorderContainer.setOnClickListener(this);
            recorderText.setText(R.string.use_mv_template);
            recorderText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_use_mv, 0, 0);

            if (LocalStatusManager.getInstance().isFlag2Set()) {
                newFlagView.setVisibility(View.GONE);
            }
        }
        //[VideoEdit] end
        boolean qualityEnabled = QualityManagerImpl.getInstance().isQualityEnabled();
        view.findViewById(R.id.tv_quality).setVisibility(qualityEnabled? View.VISIBLE : View.GONE);

        // Dismiss and cancel both end exposure, balancing the startExposure call made right after
        // show().
        shareDialog.setOnDismissListener(dialog -> onDialogDismiss(dialog));
        shareDialog.setOnCancelListener(dialog -> onDialogCancel(dialog));
        shareDialog.show();

        startExposure();
    }

    private void onCancelClick(View v) {
        dismissDialog();
    }


    private void onDialogDismiss(DialogInterface dialog) {
        stopExposure();
    }

    private void onDialogCancel(DialogInterface dialog) {
        stopExposure();
    }

    private void bindPinClick(final AfVideoInfo info) {
        if (pinView != null) {
            pinView.setOnClickListener(v -> onPinClick(info, v));
        }
    }

    private void onPinClick(final AfVideoInfo info, View view) {
        ViewAnimator.playClickAnimation(view, (v, animation) -> pinVideo(info, v, animation));
    }

    /**
     * Requests the opposite of the current pinned state and closes the sheet at once; the server
     * outcome arrives later in onPinResult.
     */
    private void pinVideo(final AfVideoInfo info, View view, Animator animation) {
        setPinned(info.vid, !info.isPined());
        dismissDialog();
    }

    /**
     * Only code 0 and 210210 are handled; any other code is ignored without feedback.
     */
    private void onPinResult(Integer code) {
        if (code == 0) {
            // Runs before the flag is flipped. Example: isPined() false gives the pin-success
            // toast and the unpin label, then pinned becomes 1.
            showToastRes(!videoInfo.isPined() ? R.string.me_pin_to_top_success_tip : R.string.me_un_pin_to_top_success_tip);
            updatePinLabel(videoInfo.isPined());

            videoInfo.pinned = videoInfo.isPined() ? 0 : 1;

            // Posts a RequestParams(true) on the default greenrobot EventBus for subscribers
            // elsewhere, then reloads this video's detail with 0 as the second argument.
            RequestParams eventParams = new RequestParams(true);
            de.greenrobot.event.EventBus.getDefault().post(eventParams);

            playListViewModel.loadVideoDetail(videoInfo.vid, 0);

        } else if (code == 210210) {
            showToastRes(R.string.me_pin_to_top_exceed_tip);
        }
    }

    /**
     * true shows the pin-to-top text and icon; false shows the unpin text and icon.
     */
    private void updatePinLabel(boolean canFix) {
        if (pinView != null) {
            pinView.setText(canFix ? R.string.share_video_pin_to_top : R.string.share_video_unpin);
            pinView.setCompoundDrawablesWithIntrinsicBounds(null, canFix ? ContextCompat.getDrawable(getContext(), R.drawable.ic_share_pin_to_top) : ContextCompat.getDrawable(getContext(), R.drawable.ic_share_unpin), null, null);
        }
    }


    /**
     * Acts only on a showing sheet. IllegalArgumentException, which WindowManager throws when the
     * window is no longer attached, is swallowed so late callbacks cannot crash. A successful
     * dismiss fires onDialogDismiss.
     */
    private void dismissDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            try {
                shareDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }


    /**
     * Builds one statistics event per button press. Params hold the impression stamp when present
     * plus the button type and name. The object id holds vid and creation type, and anchors use
     * fixed page "10" and panel "1002" with the previous page stored under "10". Recommender
     * fields are added only when non-empty. Requires a non-null videoInfo.
     */
    private void reportShare(String shareType, String btnName) {
        StatisticsEvent statisticsEvent = new StatisticsEvent();
        statisticsEvent.setEventName("click_button_foryouplayershare_panel");
        HashMap<String, String> eventParam = new HashMap<>();
        if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
            eventParam.put("impression_stamp", videoInfo.exposure_tag);
        }
        eventParam.put("button_type", shareType);//1=share, 2=download, 3=copylink, 4=report/settings, 5=dislike, 6=delete
        eventParam.put("button_name", btnName);
        statisticsEvent.setEventParams(eventParam);

        HashMap<String, String> eventObjectId = new HashMap<>();
        eventObjectId.put("creation_id", videoInfo.vid);
        eventObjectId.put("creation_type", "" + videoInfo.creationType);
        statisticsEvent.setEventObjectId(eventObjectId);

        HashMap<String, String> eventAnchor = new HashMap<>();
        eventAnchor.put("page_id", "10");
        eventAnchor.put("panel_id", "1002");
        eventAnchor.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue("10"));
        statisticsEvent.setEventAnchors(eventAnchor);

        if (videoInfo.rec != null) {
            HashMap<String, String> eventRecommender = new HashMap<>();

            if (!TextUtils.isEmpty(videoInfo.rec.getAlg())) {
                eventRecommender.put("alg", videoInfo.rec.getAlg());
            }

            if (!TextUtils.isEmpty(videoInfo.rec.getRecId())) {
                eventRecommender.put("rec_id", videoInfo.rec.getRecId());
            }

            if (!TextUtils.isEmpty(videoInfo.rec.getWeight())) {
                eventRecommender.put("weight", videoInfo.rec.getWeight());
            }

            statisticsEvent.setEventRecommender(eventRecommender);
        }

        StatisticsSdk.INSTANCE.add(statisticsEvent);

        // Only share-type presses ("1") are mirrored to AppsFlyer and Firebase Analytics as a
        // "share" event.
        if (TextUtils.equals(shareType,"1")) {
            AppsFlyerLib.getInstance().logEvent(getContext().getApplicationContext(), "share", null);
            FirebaseAnalytics.getInstance(getContext().getApplicationContext()).logEvent("share", null);
        }

    }


    @Override
    public void onClick(View v) {
        // A repeat click that DeviceUtils flags within 2000 ms is dropped before anything is
        // logged or run.
        if (DeviceUtils.isFastDoubleClick(v, 2000L)) {
            return;
        }
        String url = videoInfo.getUrl();
        boolean mightBeFragile = videoInfo != null && videoInfo.creationType == 2 && videoInfo.getCreationStatus() == 1
                && !TextUtils.isEmpty(url) && !url.startsWith("http");
        if (mightBeFragile) {
            handleShareClick(v);
        } else {
            handleShareAnimClick(v);
        }
    }

    /**
     * Each case logs via reportShare first, then runs the action in the click-animation callback.
     * The recorder case logs inside useTemplate, and quality uses button type "6" like delete.
     */
    private void handleShareAnimClick(View v) {
        switch (v.getId()) {
            case R.id.share_whatsapp:
                reportShare("1", "WhatsApp");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareToChat(target, animation));
                break;
            case R.id.share_facebook:
                reportShare("1", "Facebook");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareToFriends(target, animation));
                break;
            case R.id.share_instagram_feed:
                reportShare("1", "Instagram");
                // The clicked view itself is passed along in addition to the animation target.
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareToTwitter(v, target, animation));
                break;
            case R.id.share_instagram_story:
                reportShare("1", "Stories");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareToStatus(target, animation));
                break;
            case R.id.share_xender:
                reportShare("1", "Xender");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareToPlatform(target, animation));
                break;
            case R.id.share_xshare:
                reportShare("1", "Xshare");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareToMessenger(target, animation));
                break;
            case R.id.tv_download:
                reportShare("2", "Download");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareToSocial(target, animation));
                break;
            case R.id.share_copy_link:
                reportShare("3", "Copy link");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareToStories(target, animation));
                break;
            case R.id.tv_report:
                reportShare("4", "Report");
                ViewAnimator.playClickAnimation(v, (target, animation) -> openReport(target, animation));
                break;
            case R.id.tv_dislike:
                reportShare("5", "Dislike");
                ViewAnimator.playClickAnimation(v, (target, animation) -> sendDislike(target, animation));
                break;
            case R.id.tv_delete:
                reportShare("6", "Delete");
                ViewAnimator.playClickAnimation(v, (target, animation) -> confirmDelete(target, animation));
                break;
            case R.id.tv_quality:
                reportShare("6", "Video quality");
                ViewAnimator.playClickAnimation(v, (target, animation) -> showQualityDialog(target, animation));
                break;
            //[VideoEdit] begin
            case R.id.share_recorder_container:
                ViewAnimator.playClickAnimation(v, (target, animation) -> useTemplate(target, animation));
                break;
            //[VideoEdit] end
            case R.id.share_more:
                reportShare("1", "More");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareToMore(target, animation));
                break;
            default:
                break;
        }
    }

    /**
     * The URL is read once here, so every animation callback acts on the URL present at click
     * time. Copy link, report, dislike, delete, quality and recorder ignore it and run the same
     * actions as the other path.
     */
    private void handleShareClick(View v) {
        if (shareService == null) return;
        String url = videoInfo.getUrl();
        switch (v.getId()) {
            case R.id.share_whatsapp:
                reportShare("1", "WhatsApp");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareWhatsapp(url, target, animation));
                break;
            case R.id.share_facebook:
                reportShare("1", "Facebook");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareFacebook(url, target, animation));
                break;
            case R.id.share_instagram_feed:
                reportShare("1", "Instagram");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareInstagramFeed(url, target, animation));
                break;
            case R.id.share_instagram_story:
                reportShare("1", "Stories");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareInstagramStory(url, target, animation));
                break;
            case R.id.share_xender:
                reportShare("1", "Xender");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareXender(url, target, animation));
                break;
            case R.id.share_xshare:
                reportShare("1", "Xshare");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareXshare(url, target, animation));
                break;
            case R.id.tv_download:
                reportShare("2", "Download");
                ViewAnimator.playClickAnimation(v, (target, animation) -> downloadVideo(url, target, animation));
                break;
            case R.id.share_copy_link:
                reportShare("3", "Copy link");
                ViewAnimator.playClickAnimation(v, (target, animation) -> copyLink(target, animation));
                break;
            case R.id.tv_report:
                reportShare("4", "Report");
                ViewAnimator.playClickAnimation(v, (target, animation) -> reportVideo(target, animation));
                break;
            case R.id.tv_dislike:
                reportShare("5", "Dislike");
                ViewAnimator.playClickAnimation(v, (target, animation) -> dislikeVideo(target, animation));
                break;
            case R.id.tv_delete:
                reportShare("6", "Delete");
                ViewAnimator.playClickAnimation(v, (target, animation) -> deleteVideo(target, animation));
                break;
            case R.id.tv_quality:
                reportShare("6", "Video quality");
                ViewAnimator.playClickAnimation(v, (target, animation) -> chooseQuality(target, animation));
                break;
            //[VideoEdit] begin
            case R.id.share_recorder_container:
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareRecorder(target, animation));
                break;
            //[VideoEdit] end
            case R.id.share_more:
                reportShare("1", "More");
                ViewAnimator.playClickAnimation(v, (target, animation) -> shareMore(url, target, animation));
                break;
            default:
                break;
        }
    }


    /**
     * The URL-based share calls pass the local url, the constant 2 and shareListener to the
     * matching share-service method.
     */
    private void shareWhatsapp(String url, View target, Animator animation) {
        shareService.shareToWhatsApp(url, 2, shareListener);
    }

    private void shareFacebook(String url, View target, Animator animation) {
        shareService.shareToFacebook(url, 2, shareListener);
    }

    private void shareInstagramFeed(String url, View target, Animator animation) {
        shareService.shareToInstagram(url, 2, shareListener);
    }

    private void shareInstagramStory(String url, View target, Animator animation) {
        shareService.shareToInstagramStory(url, 2, shareListener);
    }

    private void shareXender(String url, View target, Animator animation) {
        shareService.shareToXender(url, 2, shareListener);
    }

    private void shareXshare(String url, View target, Animator animation) {
        shareService.shareToXshare(url, 2, shareListener);
    }

    /**
     * Download here goes through popularViewModel instead of the share service; the outcome comes
     * back through onSaveResult, which measures duration from startTime.
     */
    private void downloadVideo(String url, View target, Animator animation) {
        startTime = SystemClock.elapsedRealtime();
        popularViewModel.checkInputAsync(url);
    }

    /**
     * No listener is passed, so the share-service callbacks do not dismiss the sheet on this path.
     */
    private void shareMore(String url, View target, Animator animation) {
        shareService.shareToMore(url, 2);
    }

    /**
     * The quality dialog is shown through the fragment manager before the share sheet is closed.
     * Its title is the log label from getQualityTitle.
     */
    private void showQualityDialog() {
        String title = getQualityTitle();//for data report
        QualitySwitchDialog qualityDialog = QualitySwitchDialog.newInstance(title, getString(R.string.share_video_quality_hide_tips), videoInfo);
        if (qualityDialog != null) {
            qualityDialog.show(getFragmentManager(), "QualitySelectDialog");
        }
        dismissDialog();
    }
    /**
     * Finds the definition type of the entry whose URL equals the playing URL, then that type's
     * log title. Examples: a null list gives "none0"; two entries with no match give "none2"; a
     * match while the quality config is null gives "configNull"; a match with no equal definition
     * type keeps "noneN".
     */
    private String getQualityTitle() {
        String url = videoInfo == null ? null : videoInfo.getUrl();
        List<AfVideoInfo.VideoUrlList> dataList = videoInfo == null ? null : videoInfo.getVideoUrlList();
        String result = "none" + (dataList == null ? 0 : dataList.size());
        int definitionType = -1;
        if (dataList != null && url != null) {
            for (AfVideoInfo.VideoUrlList item : dataList) {
                if (item != null && TextUtils.equals(url, item.getUrl())) {
                    definitionType = item.getType();
                    break;
                }
            }
        }

        if (definitionType != -1) {
            List<Quality> list = QualityManagerImpl.getInstance().getQualityList();
            if (list != null) {
                for (Quality quality : list) {
                    if (quality != null && definitionType == quality.getDefinitionType()) {
                        result = quality.getTitleForLog();
                        break;
                    }
                }
            } else {
                result = "configNull";
            }
        }
        return result;
    }

    /**
     * Copy link is carried out by shareToStories, which calls the service's copy-link method with
     * shareListener.
     */
    private void copyLink(View target, Animator animation) {
        shareToStories();
    }

    private void reportVideo(View target, Animator animation) {
        openReport();
    }

    private void dislikeVideo(View target, Animator animation) {
        sendDislike();
    }

    private void deleteVideo(View target, Animator animation) {
        confirmDelete();
    }

    private void chooseQuality(View target, Animator animation) {
        showQualityDialog();
    }

    /**
     * Sets the toggle state to true at the position saved by setVideo; called only when
     * checkPermissions returns true in useTemplate.
     */
    private void notifyPinnedDuet() {
        if (playListViewModel != null) {
            playListViewModel.setToggleState(true, index);
        }
    }

    /**
     * The 100170 event is logged only when pinning, not unpinning. Without network only a toast
     * appears, yet pinVideo still closes the sheet.
     */
    private void setPinned(String vid, boolean isPin) {
        if (isPin) {
            EventReporter.reportEventWithVideo(100170, "1", null, null, false, vid);
        }
        if (CommonUtils.isNetworkAvailable(getContext())) {
            popularViewModel.pinVideo(vid, isPin? 1 : 0);
        } else {
            showToastRes(R.string.base_network_unavailable);
        }
    }

    /**
     * Shared listener for service shares: dismissal, success and failure close the sheet, while
     * cancel leaves it open so another option can be picked.
     */
    private final IShareDialogListener shareListener = new IShareDialogListener() {
        @Override
        public void onDismissDialog() {
            dismissDialog();
        }

        @Override
        public void onShareSuccess(int frId) {
            dismissDialog();
        }

        @Override
        public void onShareFailed(int frId) {
            dismissDialog();
        }

        @Override
        public void onShareCancel(int frId) {
        }
    };

    /**
     * Needs network and a non-empty vid before asking playListViewModel to dislike; the sheet is
     * not closed here.
     */
    private void sendDislike() {
        if (videoInfo == null) {
            LannetroLog.logErrorWithPrefix("ShareDialogHelper", "error:shareToDislike");
            return;
        }
        if (CommonUtils.isNetworkAvailable(VshowApplication.getInstance())) {
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
                playListViewModel.dislike(videoInfo.vid);
            }
        } else {
            showToastRes(R.string.base_network_unavailable);
        }
    }

    private void confirmDelete() {
        if (videoInfo == null) {
            LannetroLog.logErrorWithPrefix("ShareDialogHelper", "error:shareToDelete");
            return;
        }

        // Order of checks: network, then a stored user, then a live top-level activity. The
        // confirm dialog appears only when all three pass.
        if (CommonUtils.isNetworkAvailable(getContext())) {
            if (UserPreferences.getInstance().hasUserInfo()) {
                Activity parentActivity = getActivity();
                while (parentActivity != null && parentActivity.getParent() != null) {
                    parentActivity = parentActivity.getParent();
                }

                if (parentActivity != null && !parentActivity.isFinishing()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(parentActivity);
                    confirmDialog.showMessageById(parentActivity, 0, R.string.delete_video_notice, R.string.cancel, R.string.ok,
                            AutoPlayStrings.CONFIRM_DIALOG_TAG, new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onRightClick() {
                                    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
                                        playListViewModel.deleteVideo(videoInfo.vid);
                                    }
                                    if (confirmDialog.isShowing()) {
                                        confirmDialog.dismiss();
                                    }
                                    dismissDialog();
                                }

                                @Override
                                public void onLeftClick() {
                                    if (confirmDialog.isShowing()) {
                                        confirmDialog.dismiss();
                                    }
                                }
                            });
                    confirmDialog.show();
                }
            } else {
                showMessage("");
            }
        } else {
            showToastRes(R.string.base_network_unavailable);
        }
    }

    /**
     * Only a true result closes the sheet and shows the success toast; false and null are ignored.
     */
    private void onReportResult(Boolean result) {
        if (result != null && result) {
            dismissDialog();
            showToastRes(R.string.report_succeed);
        }
    }

    /**
     * pageX and pageY are passed as the request and result codes of an activity result. A
     * non-Intent payload leaves the intent null.
     */
    public void onDownloadEvent(PopularItem event) {
        if (event == null) { return; }
        Intent intent = null;
        if (event.payload instanceof Intent) {
            intent = (Intent) event.payload;
        }
        forwardResult(event.pageX, event.pageY, intent);
    }

    private void forwardResult(int request, int result, Intent intent) {
        if (shareService != null) {
            shareService.onActivityResult(request, result, intent);
        }
    }

    /**
     * Records one download result. The impression stamp goes into event params, while code,
     * message, timings, tab id, vid and creation type go into the object id map. Anchors and
     * recommender data mirror reportShare. Requires a non-null videoInfo.
     */
    private void reportDownloadResult(int result, String resultMsg, long end, long start) {
        StatisticsEvent statisticsEvent = new StatisticsEvent();
        statisticsEvent.setEventName("local_download_result_foryouplayer_page");
        statisticsEvent.setPageType(4);


        if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
            HashMap<String, String> impressionStamp = new HashMap<>();
            impressionStamp.put("impression_stamp", videoInfo.exposure_tag);
            statisticsEvent.setEventParams(impressionStamp);
        }

        HashMap<String, String> eventParam = new HashMap<>();
        eventParam.put("download_result_code", "" + result);
        if (resultMsg != null) {
            eventParam.put("download_result_msg", "" + resultMsg);
        }
        eventParam.put("download_duration", "" + (end - start));
        eventParam.put("download_start", "" + start);
        eventParam.put("download_end", "" + end);
        // Example: logTabId 0 gives tapId 100 and "request_tab_id" "100". A negative logTabId
        // omits the field, but tapId still picks the event name below.
        int tapId = (videoInfo.logTabId + 100);
        if (videoInfo.logTabId >= 0) {
            eventParam.put("request_tab_id", tapId + "");//tap id +100
        }
        if (!TextUtils.isEmpty(videoInfo.vid)) {
            eventParam.put("creation_id", videoInfo.vid);
        }
        eventParam.put("creation_type", videoInfo.creationType + "");
        statisticsEvent.setEventObjectId(eventParam);

        HashMap<String, String> eventAnchor = new HashMap<>();
        eventAnchor.put("page_id", "10");
        eventAnchor.put("panel_id", "1002");
        eventAnchor.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue("10"));
        statisticsEvent.setEventAnchors(eventAnchor);

        if (videoInfo.rec != null) {
            HashMap<String, String> eventRecommender = new HashMap<>();

            if (!TextUtils.isEmpty(videoInfo.rec.getAlg())) {
                eventRecommender.put("alg", videoInfo.rec.getAlg());
            }

            if (!TextUtils.isEmpty(videoInfo.rec.getRecId())) {
                eventRecommender.put("rec_id", videoInfo.rec.getRecId());
            }

            if (!TextUtils.isEmpty(videoInfo.rec.getWeight())) {
                eventRecommender.put("weight", videoInfo.rec.getWeight());
            }

            statisticsEvent.setEventRecommender(eventRecommender);
        }

        StatisticsSdk.INSTANCE.add(statisticsEvent);


        // Only successes are mirrored. Example: creationType 2 with logTabId 3 (tapId 103) gives
        // "foryou_other_tab_video_download". Any creationType other than 1 or 2 also falls to that
        // last name.
        if (result == 0) {
            String eventName;
            if (videoInfo.creationType == 1 && tapId == 100) {
                eventName = "foryou_hot_tab_picture_download";
            } else if (videoInfo.creationType == 1 && tapId != 100) {
                eventName = "foryou_other_tab_picture_download";
            } else if (videoInfo.creationType == 2 && tapId == 100) {
                eventName = "foryou_hot_tab_video_download";
            } else {
                eventName = "foryou_other_tab_video_download";
            }

            AppsFlyerLib.getInstance().logEvent(getContext().getApplicationContext(), eventName, null);
            FirebaseAnalytics.getInstance(getContext().getApplicationContext()).logEvent(eventName, null);
        }

    }

    /**
     * true logs a success with the duration since startTime and toasts saved; false toasts already
     * downloaded. The sheet closes either way.
     */
    private void onSaveResult(boolean isSave) {
        if (isSave) {
            reportDownloadResult(0, null, SystemClock.elapsedRealtime(), startTime);
            showToastRes(R.string.save_to_phone);
        } else {
            showToastRes(R.string.have_been_video_downloaded);
        }
        dismissDialog();
    }

    /**
     * These adapters fit the animation callback signature, drop the target and animation, and call
     * the no-argument action.
     */
    private void shareToFriends(View target, Animator animation) {
        shareToFriends();
    }

    private void shareToChat(View target, Animator animation) {
        shareToChat();
    }

    private void shareToTwitter(View v, View target, Animator animation) {
        shareToTwitter(v);
    }

    private void shareToStatus(View target, Animator animation) {
        shareToStatus();
    }

    private void shareToPlatform(View target, Animator animation) {
        shareToPlatform();
    }

    private void shareToMessenger(View target, Animator animation) {
        shareToMessenger();
    }

    private void shareToSocial(View target, Animator animation) {
        shareToSocial();
    }

    private void shareToStories(View target, Animator animation) {
        shareToStories();
    }

    private void openReport(View target, Animator animation) {
        openReport();
    }

    private void sendDislike(View target, Animator animation) {
        sendDislike();
    }

    private void confirmDelete(View target, Animator animation) {
        confirmDelete();
    }

    private void showQualityDialog(View target, Animator animation) {
        showQualityDialog();
    }

    private void shareToMore(View target, Animator animation) {
        shareToMore();
    }

    private void useTemplate(View target, Animator animation) {
        useTemplate();
    }

    /**
     * The AfVideoInfo-based shares pass the whole video and shareListener to the matching
     * share-service method when the service exists.
     */
    private void shareToFriends() {
        if (shareService != null) {
            shareService.shareToFacebook(videoInfo, shareListener);
        }
    }

    private void shareToChat() {
        if (shareService != null) {
            shareService.shareToWhatsApp(videoInfo, shareListener);
        }
    }

    private void shareToTwitter(View v) {
        if (shareService != null) {
            shareService.shareToInstagram(videoInfo, shareListener);
        }
    }

    private void shareToStatus() {
        if (shareService != null) {
            shareService.shareToInstagramStory(videoInfo, shareListener);
        }
    }

    private void shareToPlatform() {
        if (shareService != null) {
            shareService.shareToXender(videoInfo, shareListener);
        }
    }

    private void shareToMessenger() {
        if (shareService != null) {
            shareService.shareToXshare(videoInfo, shareListener);
        }
    }

    /**
     * Uses its own listener so that a download can be timed from this click. Success with frId 0
     * logs code 0, and onShareResult with frId 0 logs the given code and message. Only dismiss and
     * success close the sheet; failure and cancel leave it open.
     */
    private void shareToSocial() {
        if (shareService != null) {
            // start time of the download, used for the duration report
            final long start = SystemClock.elapsedRealtime();
            shareService.shareToDownload(videoInfo, new IShareDialogListener() {
                @Override
                public void onDismissDialog() {
                    dismissDialog();
                }

                @Override
                public void onShareSuccess(int frId) {
                    if (frId == 0) {
                        reportDownloadResult(0, null, SystemClock.elapsedRealtime(), start);
                    }
                    dismissDialog();
                }

                @Override
                public void onShareResult(int frId, int code, String message) {
                    if (frId == 0) {
                        reportDownloadResult(code, message, SystemClock.elapsedRealtime(), start);
                    }
                }

                @Override
                public void onShareCancel(int frId) {
                }

                @Override
                public void onShareFailed(int frId) {
                }
            });
        }
    }

    private void shareToStories() {
        if (shareService != null) {
            shareService.shareToCopyLink(videoInfo, shareListener);
        }
    }

    /**
     * The sheet closes only after the report screen is launched; without network just a toast
     * appears.
     */
    private void openReport() {
        if (videoInfo == null) {
            LannetroLog.logErrorWithPrefix("ShareDialogHelper", "error:shareToReport");
            return;
        }
        if (CommonUtils.isNetworkAvailable(VshowApplication.getInstance())) {
            SettingsActivity.launchForReport(getContext(), videoInfo.vid);
            dismissDialog();
        } else {
            showToastRes(R.string.base_network_unavailable);
        }
    }

    private void shareToMore() {
        if (shareService != null) {
            shareService.shareToMore(videoInfo, shareListener);
        }
    }

    //[VideoEdit] begin
    private void shareRecorder(View target, Animator animation) {
        useTemplate();
    }

    /**
     * Sticker videos log, set the camera flag that hides the badge on later sheets and request
     * video-edit permissions with code 41. If checkPermissions returns true, the toggle state is
     * set at once; otherwise the result is forwarded through the permission observer to the share
     * service. Template videos only log and set their flag. The sheet always closes.
     */
    private void useTemplate() {
        if (videoInfo == null) {
            LannetroLog.logErrorWithPrefix("ShareDialogHelper", "error:shareToDuet");
            return;
        }

        if (VideoRestrictions.isStickerVideo(videoInfo)) {
            reportShare("6", "Use this sticker");

            LocalStatusManager.getInstance().setCameraSet();
            //request video_edit permissions
            if (permissionViewModel.checkPermissions(PermissionUtils.VIDEO_EDIT_PERMISSIONS, 41)) {
                notifyPinnedDuet();
            }
        } else if (VideoRestrictions.isTemplateVideo(videoInfo)) {
            reportShare("6", "Use this template");
            LocalStatusManager.getInstance().setFlag2Set();
        }

        dismissDialog();
    }
    //[VideoEdit] end

}
