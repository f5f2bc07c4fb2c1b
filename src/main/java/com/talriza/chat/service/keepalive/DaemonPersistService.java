/*
 * Keeps a background daemon path alive. When created, the service posts a foreground notification
 * and enqueues a unique periodic WorkManager job that runs WatchDog. Each WatchDog run calls
 * startDaemonIfNeeded, which scans the running processes. If the named process is found, it
 * cancels the notification and returns. Otherwise it hands over to startDaemonAboveO on API 26 and
 * above, or to DaemonManager.startDaemonService below that. onDestroy cancels the notification
 * again.
 */
package com.talriza.chat.service.keepalive;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.drarivio.sdk.core.DaemonManager;
import com.drarivio.sdk.core.DaemonNotificationUtils;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DaemonPersistService extends Service {
    private static final String TAG = "KA-DaemonPersistService";

    private BroadcastReceiver daemonReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground notification is posted before the job is scheduled, so the service is in
        // the foreground from creation; onDestroy cancels it.
        DaemonNotificationUtils.startForegroundNotification(this);
        scheduleWatchDog(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "onStartCommand|action=" + action);
            if ("startDaemon".equals(action)) {
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        if (daemonReceiver != null) {
            unregisterReceiver(daemonReceiver);
            daemonReceiver = null;
        }
        DaemonNotificationUtils.cancelForegroundNotification(this);
        super.onDestroy();
    }

    /**
     * Enqueues WatchDog every 15 minutes, the shortest period WorkManager accepts, with the first
     * run 15 seconds later. The unique name with REPLACE means each onCreate swaps out any pending
     * job of that name instead of adding a second one.
     */
    private void scheduleWatchDog(Context context) {
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(
                WatchDog.class, 15, TimeUnit.MINUTES)
                .addTag("KA-WatchDog")
                .setInitialDelay(15, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("msfWork", ExistingPeriodicWorkPolicy.REPLACE, workRequest);
    }

    /**
     * If startForegroundNotification returns true, the method stops at once. Otherwise a null
     * context is replaced by the application instance before the process list is read.
     */
    private static void startDaemonIfNeeded(Context context) {
        if (DaemonNotificationUtils.startForegroundNotification(context)) {
            Log.d(TAG, "forbidden run startDaemon");
            return;
        }

        if (context == null) {
            context = VshowApplication.getInstance();
        }

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (am == null) {
            Log.d(TAG, "can not get am");
            return;
        }

        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // If a process named "com.lannetro.status" is running, the notification is cancelled and
        // nothing is started.
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if ("com.lannetro.status".equals(info.processName)) {
                DaemonNotificationUtils.cancelForegroundNotification(context);
                Log.d(TAG, "main process still exist");
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= 26) {
            startDaemonAboveO(context);
        } else {
            DaemonManager.startDaemonService(context, false, TAG);
        }

    }

    private static void startDaemonAboveO(Context context) {
    }

    public static class WatchDog extends Worker {

        public WatchDog(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        public ListenableWorker.Result doWork() {
            LannetroLog.logErrorWithPrefix("KA-WatchDog", "Run Initialize worker!");
            startDaemonIfNeeded(null);
            return ListenableWorker.Result.success();
        }
    }
}
