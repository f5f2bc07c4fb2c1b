/*
 * Shows a three-page first-run guide, then routes to the home tab the way LaunchActivity does.
 * initListener either leaves at once when the first-open flag is clear, or rewrites that flag,
 * builds the pager and indicator dots, and fetches tabs through LaunchViewModel. Pages advance by
 * swipe, by the next button, or by a tap on a page image through onEvent. Moving past the third
 * page leaves; status saver type 3 instead goes through a storage-permission request first. On the
 * last page the handler schedules an automatic leave after autoPlayDelay, except for type 3.
 * leaveGuide rebuilds the referrer and log model from this activity's intent, which LaunchActivity
 * copied from the launch.
 */
package com.talriza.chat.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melvirex.sdk.model.PushSharePreferences;
import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.home.prefs.LaunchPrefs;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.core.ChatBaseHelper;
import com.talriza.chat.base.core.PermissionUtils;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.fragment.EventCallback;
import com.talriza.chat.base.fragment.PageLogDelegate;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.GuideSettings;
import com.talriza.chat.base.util.NoDoubleClickListener;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.message.IntentHandler;
import com.talriza.chat.ui.launchguide.LaunchGuideAdapter;
import com.talriza.chat.ui.notification.NotificationUtil;

/**
 * Implements EventCallback so LaunchGuideAdapter can report image taps, which advance the guide
 * like the next button.
 */
public class LaunchGuideActivity extends BaseActivity implements EventCallback {

    /**
     * Set only in initListener's first-open branch. They stay null when the guide is skipped,
     * which onDestroy checks for viewPager.
     */
    ViewPager2 viewPager;
    TextView nextButton;
    LinearLayout indicatorLayout;

    LaunchGuideAdapter adapter;

    /**
     * Index the guide treats as current. The next button and onEvent increment it before acting,
     * and scrolling overwrites it with the scrolled position. Any value of 3 or more means the
     * guide is done.
     */
    int currentPage;
    /**
     * Milliseconds the last page waits before leaving by itself; 5000 is five seconds.
     */
    int autoPlayDelay = 5000;

    private Handler handler;
    private LaunchViewModel viewModel;

    public LaunchGuideActivity() {
        // A Handler made in the constructor uses the main looper; any message it receives leaves
        // the guide through leaveGuide().
        handler = new Handler(this::onHandlerMessage);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    /**
     * Set in initListener only for type 3, and refreshed before and after the permission request.
     * For other types it stays false.
     */
    private boolean storageGranted = false;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    @Override
    protected void initListener(Bundle savedInstanceState) {
        // Only type 3 checks storage permission up front. For other types the result would not
        // matter, because the first-open flag is then cleared regardless.
        if (GuideSettings.INSTANCE.getStatusSaverType() == 3) {
            storageGranted = PermissionUtils.hasStoragePermissions(this);
            if (storageGranted) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                    StatisticsSdk.INSTANCE.updateDeviceInfo(this);
                }
            }
        }

        if (LaunchPrefs.INSTANCE.isFirstOpenApp()) {
            // The flag is written before the guide is shown, so quitting midway does not bring the
            // guide back on the next launch. Only type 3 without storage permission keeps it true.
            // Example: type 3, not granted gives true; type 2 gives false.
            LaunchPrefs.INSTANCE.setFirstOpenApp(GuideSettings.INSTANCE.getStatusSaverType() == 3 && !storageGranted);
            setContentView(R.layout.activity_launch);
            viewPager = findViewById(R.id.vp_guide);
            nextButton = findViewById(R.id.tv_next);
            indicatorLayout = findViewById(R.id.ll_indicator);
            adapter = new LaunchGuideAdapter(this, this);
            viewPager.setAdapter(adapter);
            // A limit of 2 on each side keeps all three pages created and bound at once.
            viewPager.setOffscreenPageLimit(2);
            viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    currentPage = position;
                    updateIndicator();
                }
            });

            nextButton.setOnClickListener(new NoDoubleClickListener(null) {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Example: on page 1 a click makes currentPage 2 and shows the last page. On
                    // page 2 it becomes 3 and the guide ends.
                    currentPage++;
                    if (currentPage < 3) {
                        viewPager.setCurrentItem(currentPage);
                    } else {

                        if (GuideSettings.INSTANCE.getStatusSaverType() == 3) {
                            // Type 3 leaves only with storage permission; otherwise it is asked
                            // for, and the answer decides.
                            requestStorageThenLeave();
                        } else {
                            leaveGuide();
                        }
                    }
                }
            });

            // The dots must exist before updateIndicator runs, because it only recolours existing
            // children.
            initIndicators();
            viewPager.setCurrentItem(currentPage);

            // Tabs are fetched only when the guide is actually shown. The ViewModel stores the
            // result in settings; nothing here reads it.
            viewModel = new ViewModelProvider(this).get(LaunchViewModel.class);
            viewModel.fetchTabs();
        }else {
            leaveGuide();
        }
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getPageId() {
        return 81;
    }

    /**
     * Any message leaves, whatever its what value; updateIndicator is the only sender, with what
     * 0. leaveGuide has already run when false is returned.
     */
    private boolean onHandlerMessage(Message message) {
        leaveGuide();
        return false;
    }

    /**
     * Repeats LaunchActivity's routing with this activity's intent: the referrer comes from the
     * calling package, and the page name from the data URI or the buildTargetUrl fallback. Unlike
     * LaunchActivity, the log extra is the notification id as text rather than the message id, and
     * this method reports no click or foreground event.
     */
    private void leaveGuide() {
        String launchPkg = getReferrerPackage();
        final String deepLinkAndPkg = DeviceUtils.buildTargetUrl(getIntent(), launchPkg);
        final Uri referrer = deepLinkAndPkg != null ? Uri.parse(deepLinkAndPkg) : null;
        Log.v("LaunchGuideActivity", "cls:" + getClass().getSimpleName()
                + ", threadId:" + Thread.currentThread().getId()
                + ", method:referrer = " + (referrer != null ? referrer.toString() : "")
                + ", launchPkg = " + launchPkg
                + ", deepLinkAndPkg = " + deepLinkAndPkg);

        Uri uri = getIntent().getData();

        final LogInfoModel logInfo = new LogInfoModel(EntryFrom.UNKNOWN);
        logInfo.setSourceId(launchPkg);
        String src = uri != null ? uri.toString() : null;
        if (TextUtils.isEmpty(src)) {
            src = DeviceUtils.buildTargetUrl(getIntent(), null);
        }
        logInfo.setPageName(src);
        int notificationId = getIntent().getIntExtra("extra_notification_id", -1);
        // Example: a notification id of 7 gives the extra "7"; the -1 default gives null.
        logInfo.setExtra(notificationId != -1 ? (notificationId + "") : null);

        // Home first, then UriRouter, in the same order and with the same log-model rule as
        // LaunchActivity.dispatchLaunch.
        startHomeTab(referrer, UriRouter.isLannetroUri(uri) ? null : logInfo);
        UriRouter.openUri(uri, logInfo);
    }

    /**
     * Leaves at once when permission is already held. Otherwise it asks with request code 1002,
     * and onRequestPermissionsResult decides whether to leave.
     */
    private void requestStorageThenLeave() {
        storageGranted = ChatBaseHelper.hasStoragePermissions(this);
        if (storageGranted) {
            leaveGuide();
        } else {
            ChatBaseHelper.requestStoragePermissions(this, 1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1002 is handled here, so the answer to the code-14 request below passes
        // through without effect.
        if (requestCode == 1002) {
            storageGranted = ChatBaseHelper.hasStoragePermissions(this);
            // The flag is rewritten from the new result, so a denial under type 3 brings the guide
            // back on the next launch.
            LaunchPrefs.INSTANCE.setFirstOpenApp(GuideSettings.INSTANCE.getStatusSaverType() == 3 && !storageGranted);
            if (storageGranted) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                    StatisticsSdk.INSTANCE.updateDeviceInfo(this);
                }
                // leaveGuide finishes this activity. The file observer service is then bound
                // against the application instance, not this activity.
                leaveGuide();
                // start observer service
                FileObserverService.launcher.bind(VshowApplication.getInstance());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // After a denial on API 23 or higher, it asks again with code 14 only when
                // shouldShowRequestPermissionRationale is false for the first permission. In every
                // denied case the guide stays on its last page.
                if (!shouldShowRequestPermissionRationale(permissions.length > 0 ? permissions[0] : "")) {
                    ChatBaseHelper.requestStoragePermissions(this, 14);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending auto-advance so leaveGuide() cannot run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // viewPager is null when the guide was skipped, in which case no callback was registered.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    /**
     * Runs on every scroll event and does nothing past the last page. On page 2 it restarts the
     * auto-leave timer, so the delay counts from the latest scroll event; type 3 never leaves on a
     * timer. Any other page cancels a pending leave, so swiping back stops it.
     */
    private void updateIndicator() {
        if (currentPage > 2) {
            return;
        }
        if (currentPage == 2) {
            if (GuideSettings.INSTANCE.getStatusSaverType() != 3) {
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(0, autoPlayDelay);
            }
        } else {
            handler.removeCallbacksAndMessages(null);
        }

        nextButton.setText(currentPage == 2 ? R.string.start : R.string.ugc_record_next);

        // Highlights the dot whose index equals currentPage. It casts every child to ImageView,
        // which holds because initIndicators creates only ImageViews.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            imageView.setImageResource(i == currentPage ? R.drawable.bg_indicator_black : R.drawable.bg_indicator_gray);
        }
    }

    /**
     * Builds three 6dp dots with a 5dp right margin, the first one black, to match the pager's
     * three pages. dipToPx scales these values for screen density.
     */
    private void initIndicators() {
        indicatorLayout.removeAllViews();

        for (int i = 0; i < 3; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DeviceUtils.dipToPx(this, 6), DeviceUtils.dipToPx(this, 6));

            layoutParams.rightMargin = DeviceUtils.dipToPx(this, 5);

            imageView.setImageResource(i == 0 ? R.drawable.bg_indicator_black : R.drawable.bg_indicator_gray);

            indicatorLayout.addView(imageView, layoutParams);
        }
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    /**
     * Same as LaunchActivity.getLaunchPackage: null below API 22, where getReferrer() is not
     * available.
     */
    private String getReferrerPackage() {
        String launchPkg = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            launchPkg = DeviceUtils.getAppLaunchTarget(getReferrer());
        }
        return launchPkg;
    }

    /**
     * Matches LaunchActivity.startHomeTab except in two ways: IntentHandler first receives the
     * launching intent and referrer, and the postcard gets no RAW_URI.
     */
    private void startHomeTab(final Uri referrer, LogInfoModel logInfoModel) {
        Intent intent = new Intent(this, HomeTabActivity.class);
        Intent currentIntent = getIntent();
        IntentHandler.getInstance().handleIntent(currentIntent, referrer);

        if (currentIntent.getAction() != null) {
            intent.setAction(currentIntent.getAction());
        }
        if (currentIntent.getType() != null) {
            intent.setType(currentIntent.getType());
        }
        intent.putExtras(currentIntent);

        Uri data = currentIntent.getData();
        if (data != null) {
            intent.setData(data);
        }

        int notificationId = getIntent().getIntExtra("extra_notification_id", Integer.MIN_VALUE);
        scheduleNotification(getApplicationContext(), notificationId);

        if (referrer != null) {
            intent.putExtra("referrer", referrer.toString());
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PageLogDelegate.params.putComeFromToIntent(intent, logComeFrom());

        PushSharePreferences.getInstance().setProducerIncentiveOpen(true);

        Postcard postcard = ARouter.getInstance().build("/home/home_tab");
        // The intent built above gives the postcard its flags and extras (referrer, come-from).
        postcard.with(intent.getExtras());
        postcard.withFlags(intent.getFlags());
        if (logInfoModel != null) {
            postcard.withSerializable("LOG_INFO_MODEL", logInfoModel);
        }
        if (currentIntent.getExtras() != null) {
            postcard.withBundle("IN_INTENT", currentIntent.getExtras());
        }
        postcard.navigation();
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Same rules as LaunchActivity.scheduleNotification: 98 and a missing id are skipped, and any
     * other id is cancelled on the default executor.
     */
    private void scheduleNotification(Context context, int notificationId) {
        if (context == null) {
            LannetroLog.logError("bad parameter.");
            return;
        }

        if (notificationId == 98) {
            return;
        } else

            if (notificationId != Integer.MIN_VALUE) {
                ExecutorManager.getInstance().getDefaultExecutor().submit(() -> showNotification(context, notificationId));
            }
    }

    private static void showNotification(Context context, int notificationId) {
        NotificationUtil.cancelNotification(context, notificationId);
    }

    @Override
    public void onEvent(int eventCode, int eventValue, Object eventData) {
        currentPage++;
        if (currentPage >= 3) {
            leaveGuide();
        } else {
            viewPager.setCurrentItem(currentPage);
        }
    }
}
