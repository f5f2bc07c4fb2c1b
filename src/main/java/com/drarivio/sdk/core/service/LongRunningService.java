package com.drarivio.sdk.core.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivio.sdk.core.AliveLog;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.service.keepalive.KeepAliveAidlInterface;

public class LongRunningService extends Service {

    private static final String TAG = "KA-LRService";

    private Handler handler;

    private IBinder binder;
    private DaemonServiceConnection daemonConnection;
    private KeepAliveAidlInterface remoteService;

    public static void startLongRunning(Context context, String method) {
        Intent intent = new Intent(context, LongRunningService.class);
        try {
            context.startService(intent);
            AliveLog.debug(TAG, "Start LongRunningService " + method);
        } catch (SecurityException e) {
            AliveLog.logError(TAG, "Process is bad");
        } catch (IllegalStateException e) {
            AliveLog.logError(TAG, "Process is bad java.lang.IllegalStateException");
        } catch (Throwable ignore) {
            LannetroLog.logException(ignore);
        }
    }

    public LongRunningService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AliveLog.debug(TAG, "onCreate LongRunningService");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }

        AliveLog.debug(TAG, "LongRunningService onCreate");

        binder = new RemoteStub();
        handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> LongRunningService.this.updateNotification(), 3000);

        try {
            bindDaemonService();
        } catch (Exception e) {
            AliveLog.logError(TAG, "startDaemonService is bad");
        }
    }

    private void updateNotification() {
        String command = SyncManager.getInstance().doSync();
        notifyRemote(command);
    }

    @Override
    public void onDestroy() {
        AliveLog.debug(TAG, "destroy");

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (daemonConnection != null) {
            unbindService(daemonConnection);
            daemonConnection = null;
        }

        remoteService = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AliveLog.debug(TAG, "LongRunningService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    private void bindDaemonService() throws RemoteException {
        try {
            if (daemonConnection == null) {
                daemonConnection = new DaemonServiceConnection();
            }
            Context context = getApplicationContext();
            bindService(new Intent(context, DaemonService.class), daemonConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } catch (SecurityException e) {
            AliveLog.logError(TAG, "startDaemonService is bad");
        } catch (IllegalStateException e) {
            AliveLog.logError(TAG, "startDaemonService is bad java.lang.IllegalStateException");
        }
    }

    private void notifyRemote(String command) {
        if (command == null || command.isEmpty()) {
            command = " do nothing";
        }
        try {
            if (remoteService != null) {
                remoteService.notifyKeepAlive("Local " + command);
            }
            AliveLog.debug(TAG, command);
        } catch (RemoteException e) {
            AliveLog.logError(TAG, "echo " + e.getMessage());
        }
    }

    class DaemonServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AliveLog.debug(TAG, "DaemonService connected!");

            remoteService = KeepAliveAidlInterface.KeepAliveStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AliveLog.debug(TAG, "DaemonService disconnected.");
            remoteService = null;

            Context context = getApplicationContext();
            final boolean lowMemoryPhone = DeviceUtils.isLowMemoryPhone(context);
            if (lowMemoryPhone) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                bindDaemonService();
                            } catch (RemoteException e) {
                                AliveLog.logError(TAG, "startDaemonService is bad");
                            }
                        }
                    }, 1000);
                }
            } else {
                try {
                    bindDaemonService();
                } catch (RemoteException e) {
                    AliveLog.logError(TAG, "startDaemonService is bad");
                }
            }
        }
    }

    private class RemoteStub extends KeepAliveAidlInterface.KeepAliveStub {
        @Override
        public void notifyKeepAlive(String description) throws RemoteException {
            AliveLog.debug(TAG, description + " call local work!");
        }
    }

}
