package com.drarivio.sdk.core.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivio.leoric.alive.StickyService;
import com.drarivio.sdk.core.AliveLog;
import com.drarivio.sdk.core.PermanentNotifyManager;
import com.melvirex.sdk.model.PushSharePreferences;
import com.melvirex.sdk.model.StatusViewModel;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadgeList;
import com.talriza.chat.data.SyncManager;

import java.lang.ref.WeakReference;

public class KLPermanentIntentService extends StickyService {
    private PermanentServiceStub permanentStub = null;
    private static volatile int currentStyle = -1;

    public KLPermanentIntentService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return permanentStub;
    }

    public void keepAlive() {
        PermanentNotifyManager.getInstance().startForegroundWithExit(this);
    }


    public static void startPermanentService(Context context) {
        AliveLog.debug("KLPermanentIntentService", "startService KLPermanentIntentService currentStyle=" + currentStyle);
        Intent intent = new Intent(context, KLPermanentIntentService.class);
        try {
            if (currentStyle == 1) {
                StatusViewModel model = SyncManager.getInstance().getPushModel();
                AliveLog.debug("KLPermanentIntentService", "loadPermanentStyle1DataRemote");
                model.loadAppBadges();
            } else if (currentStyle == 2) {
                StatusViewModel model = SyncManager.getInstance().getPushModel();
                AliveLog.debug("KLPermanentIntentService", "loadPermanentStyle2DataRemote");
                model.loadMvPermanentNotify();
            } else {
                context.startService(intent);
            }
        } catch (Throwable throwable) {
            AliveLog.logException("KLPermanentIntentService", throwable.getMessage(), throwable);
        }
    }

    public static void startServiceUpdateStyle1(Context context, AppBadgeList badgeList) {
        boolean doNotUpdate = badgeList == AppBadgeList.EMPTY_RANDOM;
        if (doNotUpdate) {
            AliveLog.debug("KLPermanentIntentService", "startServiceUpdateStyle1 doNotUpdate");
            return;
        }
        Intent intent = new Intent(context, KLPermanentIntentService.class);
        intent.putExtra("style", 1);
        intent.putExtra("count_wa", badgeList.getWaAppBadge().getBadgeCount());
        intent.putExtra("count_ins", badgeList.getInsAppBadge().getBadgeCount());
        intent.putExtra("count_fb", badgeList.getFacebookAppBadge().getBadgeCount());
        intent.putExtra("count_tw", badgeList.getTwitterAppBadge().getBadgeCount());
        try {
            context.startService(intent);
        } catch (Throwable throwable) {
            AliveLog.logException("KLPermanentIntentService", throwable.getMessage(), throwable);
        }
    }


    public static void startServiceUpdateStyle2(Context context, int mvCount, int scannedFileCount) {
        boolean doNotUpdate = mvCount == 0 && scannedFileCount == 0;
        if (doNotUpdate) {
            AliveLog.debug("KLPermanentIntentService", "startServiceUpdateStyle2 doNotUpdate");
            return;
        }
        Intent intent = new Intent(context, KLPermanentIntentService.class);
        intent.putExtra("style", 2);
        intent.putExtra("count_mv", mvCount);
        intent.putExtra("count_pending_download", scannedFileCount);
        try {
            context.startService(intent);
        } catch (Throwable throwable) {
            AliveLog.logException("KLPermanentIntentService", throwable.getMessage(), throwable);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        AliveLog.debug("KLPermanentIntentService", "onCreate");
        permanentStub = new PermanentServiceStub(this);
    }

    @Override
    public void onDestroy() {
        permanentStub = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AliveLog.debug("KLPermanentIntentService", "onStartCommand ");
        if (intent == null) {
            AliveLog.debug("KLPermanentIntentService", "onStartCommand intent == null");
            PermanentNotifyManager.getInstance().startForegroundWithExit(this);
            return START_STICKY;
        }
        int defStyleCount = PushSharePreferences.getInstance().getStyleCount(-1);
        int style = intent.getIntExtra("style", defStyleCount);
        AliveLog.debug("KLPermanentIntentService", "onStartCommand style=" + style + " currentStyle=" + currentStyle);

        switch (style) {
            case 1:
                AppBadgeList sampleBadgeList = AppBadgeList.EMPTY_RANDOM;
                int waCount = intent.getIntExtra("count_wa", sampleBadgeList.getWaAppBadge().getBadgeCount());
                int insCount = intent.getIntExtra("count_ins", sampleBadgeList.getInsAppBadge().getBadgeCount());
                int fbCount = intent.getIntExtra("count_fb", sampleBadgeList.getFacebookAppBadge().getBadgeCount());
                int twCount = intent.getIntExtra("count_tw", sampleBadgeList.getTwitterAppBadge().getBadgeCount());
                showStyle1Notification(new AppBadgeList(waCount, fbCount, insCount, twCount));
                break;
            case 2:
                int mvCount = intent.getIntExtra("count_mv", 0);
                int pendingCount = intent.getIntExtra("count_pending_download", 0);
                showStyle2Notification(mvCount, pendingCount);
                break;
            default:
                PermanentNotifyManager.getInstance().startForegroundWithExit(this);
                break;
        }
        return START_STICKY;
    }

    private void showStyle1Notification(AppBadgeList badgeList) {
        try {
            currentStyle = 1;
            PushSharePreferences.getInstance().setStyleCount(currentStyle);
            Notification notification = PermanentNotifyManager.getInstance().buildBadgeNotification(this, badgeList, true);
            startForeground(PermanentNotifyManager.NOTIFICATION_ID, notification);
            AliveLog.debug("KLPermanentIntentService", "showStatusStyle1DaemonNotification " + badgeList);
        } catch (Throwable throwable) {
            AliveLog.logException("KLPermanentIntentService", "startForeground3", throwable);
        }
    }

    private void showStyle2Notification(int mvCount, int scannedFileCount) {
        try {
            currentStyle = 2;
            PushSharePreferences.getInstance().setStyleCount(currentStyle);
            Notification notification = PermanentNotifyManager.getInstance().buildStyledNotification(this, mvCount, scannedFileCount, true);
            startForeground(PermanentNotifyManager.NOTIFICATION_ID, notification);
            AliveLog.debug("KLPermanentIntentService", "showStatusStyle2DaemonNotification mvCount" + mvCount + " scannedFileCount=" + scannedFileCount);
        } catch (Throwable throwable) {
            AliveLog.logException("KLPermanentIntentService", "startForeground4", throwable);
        }
    }

    private static class PermanentServiceStub extends RemotePermanentService.RemotePermanentServiceStub {
        private WeakReference<KLPermanentIntentService> serviceRef;

        public PermanentServiceStub(KLPermanentIntentService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void keepAlive() throws RemoteException {
            KLPermanentIntentService service = serviceRef.get();
            if (service == null) return;
            service.keepAlive();
        }
    }
}
