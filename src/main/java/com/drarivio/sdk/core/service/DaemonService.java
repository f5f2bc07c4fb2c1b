package com.drarivio.sdk.core.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivio.sdk.core.AliveLog;
import com.talriza.chat.service.keepalive.KeepAliveAidlInterface;

public class DaemonService extends Service {
    private static final String TAG = "KA-DaemonService";
    private ServiceConnection serviceConnection;
    private Handler handler;
    private IBinder binder;

    public DaemonService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AliveLog.debug(TAG, "bindService LongRunningService");

        binder = new DaemonBinder();
        serviceConnection = new LocalServiceConnection();
        handler = new Handler();

        bindService(new Intent(getApplicationContext(), LongRunningService.class), serviceConnection, Context.BIND_ABOVE_CLIENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AliveLog.debug(TAG, "onStartCommand");

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        AliveLog.logError(TAG, "onDestroy");

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        final ServiceConnection connection = serviceConnection;
        if (connection != null) {
            unbindService(connection);
            serviceConnection = null;
        }

        super.onDestroy();
    }

    class LocalServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AliveLog.debug(TAG, "LocalService connected!");
            KeepAliveAidlInterface remoteService = KeepAliveAidlInterface.KeepAliveStub.asInterface(service);
            if (remoteService != null) {
                try {
                    remoteService.notifyKeepAlive("Remote");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AliveLog.debug(TAG, "LocalService disconnect");
            try {
                restartLongRunningService();
            } catch (RemoteException e) {
                AliveLog.logException(TAG, e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                AliveLog.logException(TAG, e.getMessage(), e);
            }
        }

        private void restartLongRunningService() throws RemoteException {
            Context context = getApplicationContext();
            AliveLog.logError(TAG, "startWorkService Connection=" + serviceConnection);
            Intent intent = new Intent(context, LongRunningService.class);
            startService(intent);
            bindService(new Intent(context, LongRunningService.class), serviceConnection, Context.BIND_IMPORTANT);
        }
    }

    class DaemonBinder extends KeepAliveAidlInterface.KeepAliveStub {

        @Override
        public void notifyKeepAlive(String description) throws RemoteException {
            AliveLog.logError(TAG, description);
        }
    }
}
