package com.drarivio.sdk.core.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.drarivio.leoric.alive.StickyService;
import com.drarivio.sdk.core.AliveLog;
import com.drarivio.sdk.core.PermanentNotifyManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FakeService extends StickyService {
    private static String authority;
    private ServiceBinder binder = new ServiceBinder();
    private ScheduledThreadPoolExecutor executor;
    private ScheduledFuture<?> scheduledTask;
    private int restartCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onBindServiceConnected() {
        AliveLog.debug("FakeService", "onBindServiceConnected");
        PermanentNotifyManager.getInstance().startForegroundWithExit(this);
        startExecutor();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        authority = getPackageName() + ".MainProcessProvider";
        AliveLog.debug("FakeService", "onCreate " + authority);
    }

    @Override
    public void onDestroy() {
        shutdownExecutor();
        restartCount = 0;
        super.onDestroy();
    }

    private void shutdownExecutor() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private void startExecutor() {
        executor = new ScheduledThreadPoolExecutor(1);
        scheduleSync();
    }

    private void scheduleSync() {
        if (executor == null) {
            return;
        }
        scheduledTask = executor.scheduleWithFixedDelay(new SyncTask(this), 1, 1, TimeUnit.MINUTES);
    }

    public void doSync() {
        try {
            AliveLog.debug("FakeService", "doSync");
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            Uri uri = Uri.parse("content://" + authority + "/doSync");
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            AliveLog.logException("FakeService", e.getMessage(), e);
        }
    }

    private static class SyncTask implements Runnable {
        WeakReference<FakeService> serviceRef;

        public SyncTask(FakeService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void run() {
            FakeService service = serviceRef.get();
            if (service == null) {
                return;
            }
            service.doSync();
        }
    }

    public class ServiceBinder extends Binder {
        public FakeService getService() {
            return FakeService.this;
        }

        public void notifyServiceBound() {
            getService().onBindServiceConnected();
        }
    }
}
