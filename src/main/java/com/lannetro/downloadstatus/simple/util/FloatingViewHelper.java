/*
 * Drives one process-wide floating download button tied to a URL. Callers set the URL and an
 * optional click listener on the singleton, then call show. show attaches the button through
 * FloatingViewShowUtil, either straight to the WindowManager or inside a Presentation dialog, and
 * reports a notification event instead when overlays are not allowed. Either way, a hide is posted
 * five seconds later. floatView, presentation and layoutParams are shared between the show and
 * hide paths, and a receiver registered at construction hides the button on notification click or
 * cancel actions.
 */
package com.lannetro.downloadstatus.simple.util;

import com.talriza.chat.base.util.NetworkUtils;
import android.app.NotificationManager;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.status.R;
import com.lannetro.downloadstatus.report.DownloadStatsReporter;
import com.lannetro.downloadstatus.simple.remote.ParserRegistry;
import com.lannetro.downloadstatus.simple.widget.FABBatchDownload;
import com.lannetro.downloadstatus.simple.widget.animation.AnimationRunner;
import com.lannetro.downloadstatus.simple.widget.animation.AnimationType;
import com.talriza.chat.base.app.BaseApplication;

public class FloatingViewHelper {
    public Context context;
    public WindowManager windowManager;
    /**
     * Non-null while a button exists; showFloatView refuses to build another until a hide clears
     * it.
     */
    public View floatView;
    public WindowManager.LayoutParams layoutParams;
    public Handler handler;
    public View.OnClickListener clickListener;
    public String url;
    public Presentation presentation;

    public NotificationManager notificationManager;

    /**
     * -1 means there is nothing to cancel; cancelNotification puts it back to -1 after cancelling.
     */
    public int notificationId = -1;

    /**
     * True after the view was added directly to the WindowManager; every hideWindowView run resets
     * it.
     */
    private volatile boolean useWindowView = false;
    public BroadcastReceiver receiver = new ClipReceiver();

    public static FloatingViewHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FloatingViewHelper() {
        init();
    }

    public FloatingViewHelper setUrl(String url) {
        this.url = url;
        return this;
    }

    public FloatingViewHelper setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Does nothing without a URL. Each call posts its own delayed hide and none are removed, so a
     * hide posted by an earlier call still runs. The result of showFloatView is not used here.
     */
    public void show() {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        boolean canShowFloatView = FloatingViewShowUtil.canShowFloatView(context, windowManager);
        //support float
        if (canShowFloatView) {
            showFloatView();
        } else {
            AppLogger.info("FloatingViewHelper", "showFloatView canShowFloatView false");
            reportFloatNotify(this.url);
        }
        scheduleHide();
    }

    /**
     * Holds the application context and registers the receiver here, once for the singleton's
     * lifetime. The handler runs on the main looper, so delayed hides touch views on the UI
     * thread.
     */
    private void init() {
        context = BaseApplication.getInstance();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CLIP_NOTIFICATION_CLICK");
        intentFilter.addAction("ACTION_CLIP_NOTIFICATION_CANCEL");
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Returns early while floatView is set, which keeps a second button from stacking on the
     * first. layoutParams is built once and reused, so its type field carries whatever
     * addWindowView or addFloatView last wrote into it.
     */
    private boolean showFloatView() {
        if (floatView != null) {
            AppLogger.info("FloatingViewHelper", "showFloatView this.floatView != null");
            return false;
        }

        floatView = View.inflate(context, R.layout.status_view_fab_download, null);
        FABBatchDownload fabBatchDownload = floatView.findViewById(R.id.fab_download);
        fabBatchDownload.setDownloadCountText(context.getString(R.string.status_download));
        fabBatchDownload.setCloseButtonVisibility(View.GONE);
        AnimationRunner.AnimationBuilder builder = AnimationRunner.createAnimation(
                AnimationType.SHAKE);
        builder.setDuration(1300);
        builder.setInterpolator(new DecelerateInterpolator());
        builder.playOn(fabBatchDownload);
        floatView.setOnClickListener(new FloatClickListener());
        if (layoutParams == null) {
            layoutParams = FloatingViewShowUtil.createLayoutParams(context);
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            layoutParams.windowAnimations = R.style.FloatWindowExitAnimation;
        }
        try {
            if (isViewAttached(floatView)) {
                AppLogger.info("FloatingViewHelper", "isAttachedToWindow true");
                return true;
            } else {
                // The direct window is tried first, and the view goes into a Presentation only
                // when that returns false. An impression is reported after either attach.
                useWindowView = FloatingViewShowUtil.addWindowView(context, windowManager, floatView, layoutParams);
                if (useWindowView) {
                    AppLogger.info("FloatingViewHelper", "useWindowFloatView");
                    DownloadStatsReporter.reportDropzoneDownloadImpression(url);
                    return true;
                }
                presentation = FloatingViewShowUtil.addFloatView(context, windowManager, floatView, layoutParams);
                AppLogger.info("FloatingViewHelper", "showDialogView");
                DownloadStatsReporter.reportDropzoneDownloadImpression(url);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            AppLogger.error("FloatingViewHelper", e.getMessage(), e);
            // Clearing floatView on failure lets the next show start over instead of hitting the
            // early return.
            floatView = null;
            return false;
        }

        // When the dialog path yields null, floatView stays set, so further shows return early
        // until the scheduled hide clears it through hideWindowView.
        return presentation != null;
    }

    private static boolean isViewAttached(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        } else {
            return view.getWindowToken() != null;
        }
    }

    private void cancelNotification() {
        if (notificationManager != null && notificationId != -1) {
            notificationManager.cancel(notificationId);
            notificationId = -1;
        }
    }

    private final void scheduleHide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("FloatingViewHelper", "hide");
                hide();
            }
        }, 5000);
    }

    /**
     * Order matters. On the dialog path, hideDialogView already nulls floatView, so hideWindowView
     * then returns early instead of removing a view the WindowManager never received.
     */
    public void hide() {
        hideDialogView();
        hideWindowView();
    }

    private void hideDialogView() {
        if (presentation == null) {
            AppLogger.debug("FloatingViewHelper", "hideDialogView floatDialog == null");
            return;
        }
        AppLogger.debug("FloatingViewHelper", "hideDialogView");
        presentation.hide();
        presentation.dismiss();
        floatView = null;
        presentation = null;
    }

    private void hideWindowView() {
        if (floatView == null) {
            AppLogger.debug("FloatingViewHelper", "hideWindowView floatView == null");
            return;
        }

        try {
            // removeView runs only for an attached view. floatView is cleared only if that did not
            // throw, while useWindowView is reset in every case.
            if (isViewAttached(floatView)) {
                windowManager.removeView(floatView);
            }
            floatView = null;
        } catch (Exception e) {
            AppLogger.error("FloatingViewHelper", "HideViewException1", e);
        } finally {
            useWindowView = false;
        }
    }

    /**
     * Reads the URL and listener from the singleton at click time and forwards the click only when
     * both are present. It always hides the button and cancels any tracked notification.
     */
    private static class FloatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(FloatingViewHelper.getInstance().url)
                    && FloatingViewHelper.getInstance().clickListener != null) {
                FloatingViewHelper.getInstance().clickListener.onClick(v);
            }
            FloatingViewHelper.getInstance().hide();
            FloatingViewHelper.getInstance().cancelNotification();
        }
    }

    private static class InstanceHolder {
        private static final FloatingViewHelper INSTANCE = new FloatingViewHelper();
    }

    /**
     * Both actions hide the button. A click action with a non-empty EXTRA_URL returns after
     * hiding, and a click action without one matches neither branch and is ignored.
     */
    private static class ClipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.equals(intent.getAction(), "ACTION_CLIP_NOTIFICATION_CLICK")) {
                    String url = intent.getStringExtra("EXTRA_URL");
                    if (!TextUtils.isEmpty(url)) {
                        String tag = "onReceive: " + url;
                        FloatingViewHelper.getInstance().hide();
                        return;
                    }
                }
                if (TextUtils.equals(intent.getAction(), "ACTION_CLIP_NOTIFICATION_CANCEL")) {
                    FloatingViewHelper.getInstance().hide();
                }
            }
        }
    }

    /**
     * Runs only with a network connection and does nothing unless the router path resolves to an
     * IMainCommonService. That service then receives the URL with its source type from
     * ParserRegistry, and a notification impression is reported.
     */
    private void reportFloatNotify(String url) {
        boolean netWorkIsConnected = NetworkUtils.isNetworkAvailable(context);
        if (netWorkIsConnected) {
            Object provider = ARouter.getInstance().build("/main/common_service").navigation();
            if (provider instanceof IMainCommonService) {
                ((IMainCommonService) provider).setLoginStateWithMessage(ParserRegistry.getInstance().getSourceType(url), url);
                DownloadStatsReporter.reportNotificationImpression();
                AppLogger.debug("FloatingViewHelper", "logShowFloatNotifyEvent");
            }
        }
    }

}
