/*
 * Shows a bottom sheet of share targets for one creation and hands the chosen target to a
 * ShareDialogHelper. showShareDialog must run first: it stores the id and creation type, builds a
 * new helper and dialog, and routes every button to onClick. A target click plays a ViewAnimator
 * click animation, then logs a statistics event and calls the matching helper method. Most of
 * those calls pass dialogCallback, which closes the dialog and relays the outcome to the listener
 * from setShareListener. A PageTracker times the dialog while it is on screen.
 */
package com.talriza.chat.recommend.popular.share;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lannetro.common.main.service.IShareDialogListener;
import com.lannetro.common.main.service.IShareDialogService;
import com.lannetro.common.main.service.IVideoShareHandler;
import com.lannetro.statistics.open.PageTracker;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.AbstractStatPage;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.util2.ViewAnimator;

import java.util.HashMap;

/**
 *
 * 视频分享弹窗
 */

@Route(path = "/main/share_dialog")
public class ShareDialogService implements View.OnClickListener, IShareDialogService {
    private Context context;
    private BottomSheetDialog shareDialog = null;
    private IVideoShareHandler shareHelper = null;
    private String shareId;
    /**
     * Starts at 2 and is replaced by every showShareDialog call, including one that returns early.
     * It is passed to each helper call and logged as creation_type.
     */
    private int creationType = 2;

    private final PageTracker statisticsTracker = new PageTracker();
    private final StatPage statisticsTimer = new AbstractStatPage(20, "StatusShareDialogHelper", 1) {
        @Override
        public String getPanelId() {
            // Panel id is page id times 100 plus 1. For example, a page id of 20 gives "2001", the
            // same panel_id that trackButtonClick hardcodes.
            return "" + (getPageId() *100 + 1);
        }
    };


    /**
     * Dismisses the dialog before notifying shareCallback on dismiss, success and failure. Both
     * steps check for null, so they work with no dialog built and no listener set.
     */
    private final IShareDialogListener dialogCallback = new IShareDialogListener() {
        @Override
        public void onDismissDialog() {
            if (shareDialog != null){
                shareDialog.dismiss();
            }
            if (shareCallback != null) {
                shareCallback.onDismissDialog();
            }
        }

        @Override
        public void onShareSuccess(int to) {
            if (shareDialog != null){
                shareDialog.dismiss();
            }
            if (shareCallback != null) {
                shareCallback.onShareSuccess(to);
            }
        }

        @Override
        public void onShareFailed(int to) {
            if (shareDialog != null){
                shareDialog.dismiss();
            }
            if (shareCallback != null) {
                shareCallback.onShareFailed(to);
            }
        }

        @Override
        public void onShareCancel(int to) {
            // 取消了，不用关闭弹窗，不用回调
        }
    };

    /**
     * Set only through setShareListener and may stay null.
     */
    private IShareDialogListener shareCallback;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void showShareDialog(Fragment fragment, String id, int creationType) {
        // The fragment's context replaces any context given to init. When it is null, the method
        // returns after storing the id and type, and shareHelper keeps its earlier value, which
        // may be null.
        context = fragment.getContext();
        shareId = id;
        this.creationType = creationType;
        if (context == null) {
            return;
        }
        // A new helper is built on each show. onActivityResult forwards to whichever helper the
        // latest completed call built.
        shareHelper = new ShareDialogHelper(fragment);
        shareDialog = new BottomSheetDialog(context, R.style.BottomDialog);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_video, null);
        shareDialog.setContentView(contentView);
        contentView.findViewById(R.id.share_facebook).setOnClickListener(this);
        contentView.findViewById(R.id.share_whatsapp).setOnClickListener(this);
        contentView.findViewById(R.id.share_instagram_feed).setOnClickListener(this);
        contentView.findViewById(R.id.share_instagram_story).setOnClickListener(this);
        contentView.findViewById(R.id.share_xender).setOnClickListener(this);
        contentView.findViewById(R.id.share_xshare).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.share_more).setOnClickListener(this);
        contentView.findViewById(R.id.divider).setVisibility(View.GONE);
        contentView.findViewById(R.id.share_action).setVisibility(View.GONE);
        // Both dismiss and cancel end the page timer that show started.
        shareDialog.setOnDismissListener(dialog -> ShareDialogService.this.onDismiss(dialog));
        shareDialog.setOnCancelListener(dialog -> ShareDialogService.this.onCancel(dialog));

        shareDialog.show();
        // The timer starts only after the dialog is shown, so an early return above starts no
        // timing.
        statisticsTracker.onPageStart(statisticsTimer);
    }


    private void onDismiss(DialogInterface dialog) {
        statisticsTracker.onPageEnd(statisticsTimer);
    }

    private void onCancel(DialogInterface dialog){
        statisticsTracker.onPageEnd(statisticsTimer);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs showShareDialog to have built shareHelper first.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        // Target buttons pass their share step to ViewAnimator.animateClick as a callback instead
        // of sharing at once. btn_cancel dismisses right away, with no animation or statistics
        // event.
        if (view.getId() == R.id.share_facebook) {
            ViewAnimator.animateClick(view, (v, animation) -> animateFacebook(v, animation));
        } else if (view.getId() == R.id.share_whatsapp) {
            ViewAnimator.animateClick(view, (v, animation) -> animateWhatsApp(v, animation));
        } else if (view.getId() == R.id.share_instagram_feed) {
            ViewAnimator.animateClick(view, (v, animation) -> animateInstagram(v, animation));
        } else if (view.getId() == R.id.share_instagram_story) {
            ViewAnimator.animateClick(view, (v, animation) -> animateInstagramStory(v, animation));
        } else if (view.getId() == R.id.share_xender) {
            ViewAnimator.animateClick(view, (v, animation) -> animateXender(v, animation));
        } else if (view.getId() == R.id.share_xshare) {
            ViewAnimator.animateClick(view, (v, animation) -> animateXshare(v, animation));
        } else if (view.getId() == R.id.share_more) {
            ViewAnimator.animateClick(view, (v, animation) -> animateMore(v, animation));
        } else if (view.getId() == R.id.btn_cancel) {
            shareDialog.dismiss();
        }
    }



    /**
     * Each animate method only adapts the animation callback and ignores the view and animator it
     * receives.
     */
    private void animateFacebook(View view, Animator animator) {
        shareFacebook();
    }

    private void animateWhatsApp(View view, Animator animator) {
        shareWhatsApp();
    }

    private void animateInstagram(View view, Animator animator) {
        shareInstagram();
    }

    private void animateInstagramStory(View view, Animator animator) {
        shareInstagramStory();
    }

    private void animateXender(View view, Animator animator) {
        shareXender();
    }

    private void animateXshare(View view, Animator animator) {
        shareXshare();
    }

    private void animateMore(View view, Animator animator) {
        shareMore();
    }


    private void shareFacebook() {
        trackButtonClick("Facebook");
        shareHelper.shareToFacebook(shareId, creationType, dialogCallback);
    }

    private void shareWhatsApp() {
        trackButtonClick("WhatsApp");
        shareHelper.shareToWhatsApp(shareId, creationType, dialogCallback);
    }

    private void shareInstagram() {
        trackButtonClick("Ins");
        shareHelper.shareToInstagram(shareId, creationType, dialogCallback);
    }

    private void shareInstagramStory() {
        trackButtonClick("InsStory");
        shareHelper.shareToInstagramStory(shareId, creationType, dialogCallback);
    }


    private void shareXshare() {
        trackButtonClick("Xshare");
        shareHelper.shareToXshare(shareId, creationType, dialogCallback);
    }

    private void shareXender() {
        trackButtonClick("Xender");
        shareHelper.shareToXender(shareId, creationType, dialogCallback);
    }

    /**
     * Unlike the other targets, this call passes no dialogCallback, so nothing here closes the
     * dialog or tells shareCallback.
     */
    private void shareMore() {
        trackButtonClick("More");
        shareHelper.shareToMore(shareId, creationType);
    }


    /**
     * Builds one click event: button_name comes from the caller and creation_type from the current
     * field. The anchors fix page_id 20 and panel_id 2001 and take previous_page_id from the SDK
     * value stored under key "20".
     */
    private void trackButtonClick(String buttonName) {
        StatisticsEvent event = new StatisticsEvent();
        event.setEventName("click_button_statussaverplayershare_panel");
        HashMap<String, String> params = new HashMap<>();
        params.put("button_name", buttonName);
        event.setEventParams(params);
        HashMap<String, String> objectId = new HashMap<>();
        objectId.put("creation_type", creationType + "");
        event.setEventObjectId(objectId);
        HashMap<String, String> anchors = new HashMap<>();
        anchors.put("page_id", "20");
        anchors.put("panel_id", "2001");
        anchors.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue("20"));
        event.setEventAnchors(anchors);
        StatisticsSdk.INSTANCE.add(event);
    }


    @Override
    public void setShareListener(IShareDialogListener listener) {
        shareCallback = listener;
    }

    @Override
    public void setDialogVisible(boolean visible) {
        // Only moves the page timer while the dialog is built and showing; the dialog itself is
        // not hidden or shown. visible=true restarts timing, and false ends it.
        if (shareDialog == null || !shareDialog.isShowing()) {
            return;
        }
        if (visible) {
            statisticsTracker.onPageStart(statisticsTimer);
        } else {
            statisticsTracker.onPageEnd(statisticsTimer);
        }
    }
}
