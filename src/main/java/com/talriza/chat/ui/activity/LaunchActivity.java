/*
 * Routes an app launch either to the first-run guide or to the home tab, and records where the
 * launch came from. onCreate first ends a repeated launcher start. It then builds a referrer URI
 * from the calling package and the intent, fills a LogInfoModel from the intent's data and
 * notification extras, reports it, and starts the launch-config request in LaunchViewModel. On
 * first open it copies the intent's action, type, extras and data into a LaunchGuideActivity
 * start. Otherwise dispatchLaunch navigates to home through ARouter and then hands the data URI to
 * UriRouter. On every path that leaves onCreate, this activity calls finish().
 */
package com.talriza.chat.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melvirex.sdk.model.PushSharePreferences;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.home.prefs.LaunchPrefs;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.core.ChatBaseHelper;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.fragment.PageLogDelegate;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.AppStatisticsHelper;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.util2.OnlineStatistics;

/**
 * App launch;
 * Promotion distribution statistics ;
 */
public class LaunchActivity extends BaseSupportActivity {

    /**
     * Obtained from ViewModelProvider, so the launch-config request started in onCreate is owned
     * by this activity's ViewModel scope.
     */
    private LaunchViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not its task's root and was started by a MAIN/LAUNCHER intent, it
        // finishes at once so the task's existing screens stay in front. Intents without that
        // pair, such as ones carrying a deep link, continue through the flow.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())){
                finish();
                return;
            }
        }

        // clear all flag reported event
        OnlineStatistics.getInstance().clearReportedBackground();

        // launchPkg is null below API 22. buildTargetUrl then gets a null package, and referrer
        // stays null whenever buildTargetUrl returns null.
        String launchPkg = getLaunchPackage();
        final String deepLinkAndPkg = DeviceUtils.buildTargetUrl(getIntent(), launchPkg);
        final Uri referrer = deepLinkAndPkg != null ? Uri.parse(deepLinkAndPkg) : null;
        Log.v("LaunchActivity", "cls:" + getClass().getSimpleName()
                + ", threadId:" + Thread.currentThread().getId()
                + ", method:referrer = " + (referrer != null ? referrer.toString() : "")
                + ", launchPkg = " + launchPkg
                + ", deepLinkAndPkg = " + deepLinkAndPkg);


        Uri uri = getIntent().getData();

        final LogInfoModel logInfo = new LogInfoModel(EntryFrom.UNKNOWN);
        logInfo.setSourceId(launchPkg);
        String uriString = uri != null ? uri.toString() : null;
        // The page name prefers the intent's data URI. When that is null or empty, it falls back
        // to buildTargetUrl with no package.
        logInfo.setPageName(TextUtils.isEmpty(uriString) ? DeviceUtils.buildTargetUrl(getIntent(), null) : uriString);

        // The message id is read only when a notification id other than the -1 default is present,
        // and the source only when a message id was found. A launch without notification extras
        // therefore calls reportClickNotification with both values null.
        int notificationId = getIntent().getIntExtra("extra_notification_id", -1);
        String messageId = notificationId != -1 ? getIntent().getStringExtra("extra_message_id") : null;
        String messageSource = messageId != null ? getIntent().getStringExtra("extra_source") : null;

        logInfo.setExtra(messageId);
        // report click notification
        EventReporter.reportClickNotification(messageId, messageSource);

        // report page event
        AppStatisticsHelper.INSTANCE.onForeground(logInfo);

        // Device info is refreshed only with storage permission, API 24 or higher, and overlay
        // permission. The version test short-circuits before Settings.canDrawOverlays, which needs
        // API 23.
        if (ChatBaseHelper.hasStoragePermissions(this) && Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            StatisticsSdk.INSTANCE.updateDeviceInfo(this);
        }

        viewModel = new ViewModelProvider(this).get(LaunchViewModel.class);
        viewModel.fetchLaunchConfig();
        // On first open the guide receives a copy of this intent, so it can route the same deep
        // link or notification when it ends. LaunchGuideActivity reads and rewrites the same flag.
        if (LaunchPrefs.INSTANCE.isFirstOpenApp()){
            Intent intent = new Intent(this, LaunchGuideActivity.class);

            if (getIntent().getAction() != null) {
                intent.setAction(getIntent().getAction());
            }
            if (getIntent().getType() != null) {
                intent.setType(getIntent().getType());
            }
            intent.putExtras(getIntent());

            Uri data = getIntent().getData();
            if (data != null) {
                intent.setData(data);
            }
            startActivity(intent);
            finish();
        }else {
            dispatchLaunch(referrer, uri, logInfo);
        }
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    /**
     * Starts home first, then passes the data URI, which may be null, to UriRouter. UriRouter
     * always gets the log model; only the home tab's copy is dropped for URIs UriRouter claims.
     */
    private void dispatchLaunch(final Uri referrer, final Uri uri, final LogInfoModel logInfoModel) {

        // A lannetro URI is passed without the log model here, so the home tab does not record the
        // entry that UriRouter records.
        startHomeTab(referrer, UriRouter.isLannetroUri(uri) ? null : logInfoModel);
        UriRouter.openUri(uri, logInfoModel);
    }

    /**
     * Activity.getReferrer() exists from API 22, so older devices get null.
     */
    private String getLaunchPackage() {
        String launchPkg = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            launchPkg = DeviceUtils.getAppLaunchTarget(getReferrer());
        }

        return launchPkg;
    }

    /**
     * The Intent built here is only a carrier. Its extras and flags are copied into an ARouter
     * postcard, and the postcard, not this intent, is what gets launched.
     */
    private void startHomeTab(final Uri referrer, LogInfoModel logInfoModel) {
        Intent intent = new Intent(this, HomeTabActivity.class);
        Intent currentIntent = getIntent();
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

        // Here an absent id defaults to Integer.MIN_VALUE, which scheduleNotification treats as
        // "no notification".
        int notificationId = getIntent().getIntExtra("extra_notification_id", Integer.MIN_VALUE);
        scheduleNotification(getApplicationContext(), notificationId);

        if (referrer != null) {
            intent.putExtra("referrer", referrer.toString());
        }

        // CLEAR_TOP with SINGLE_TOP reuses an existing home tab instance and removes activities
        // above it, instead of stacking another home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PageLogDelegate.params.putComeFromToIntent(intent, logComeFrom());

        PushSharePreferences.getInstance().setProducerIncentiveOpen(true);

        Postcard postcard = ARouter.getInstance().build("/home/home_tab");
        // The intent built above gives the postcard its flags and extras (referrer, come-from).
        postcard.with(intent.getExtras());
        // And its link, whose query names home's tab (a notification's deep link).
        postcard.withString(ARouter.RAW_URI, data != null ? data.toString() : null);
        postcard.withFlags(intent.getFlags());
        if (logInfoModel != null) {
            // Attached only when dispatchLaunch passed a model, that is, for URIs UriRouter does
            // not claim.
            postcard.withSerializable("LOG_INFO_MODEL", logInfoModel);
        }
        // The launching extras also travel as one nested bundle under IN_INTENT, in addition to
        // being merged flat through with().
        if (currentIntent.getExtras() != null) {
            postcard.withBundle("IN_INTENT", currentIntent.getExtras());
        }
        // finish() follows navigation so this transparent screen leaves the back stack.
        // overridePendingTransition(0, 0) suppresses its exit animation, matching
        // FLAG_ACTIVITY_NO_ANIMATION on entry.
        postcard.navigation();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public int getPageId() {
        return 0;
    }


    /**
     * Cancels the launching notification off the main thread through the default executor. An id
     * of 98 is left in place, and Integer.MIN_VALUE (no id in the intent) does nothing. Any other
     * id, including -1 or 0, is cancelled.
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

    /**
     * Cancels, rather than shows, the notification with this id.
     */
    private static void showNotification(Context context, int notificationId) {
        NotificationUtil.cancelNotification(context, notificationId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
