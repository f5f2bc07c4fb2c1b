package com.drarivio.sdk.core.provider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.drarivio.leoric.LeoricEnv;
import com.drarivio.sdk.core.AliveLog;
import com.drarivio.sdk.core.service.FakeService;

/**
 * Provider of the keep-alive process (":alive"). A ping (from the job service or an incoming FCM
 * message) brings that process up and binds FakeService there, which then keeps itself in the
 * foreground and asks the main process to sync.
 */
public class KeepAliveProvider extends ContentProvider {
    private static final String TAG = "KA-KeepAliveProvider";
    private static final String METHOD_PING = "ping";
    private static ServiceConnection fakeConnection;

    public static void startPing(Context context) {
        if (context == null) {
            return;
        }
        try {
            Uri uri = Uri.parse("content://" + context.getPackageName() + ".KeepAliveProvider");
            context.getContentResolver().call(uri, METHOD_PING, null, null);
        } catch (Throwable throwable) {
            AliveLog.logException(TAG, "startPing", throwable);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_PING.equals(method)) {
            onPing(getContext());
        }
        return null;
    }

    private static synchronized void onPing(Context context) {
        AliveLog.debug(TAG, "ping");
        if (context == null || fakeConnection != null || !LeoricEnv.isEnabled(context)) {
            return;
        }
        fakeConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof FakeService.ServiceBinder) {
                    ((FakeService.ServiceBinder) service).notifyServiceBound();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                AliveLog.debug(TAG, "FakeService disconnected");
            }
        };
        try {
            context.getApplicationContext().bindService(new Intent(context, FakeService.class),
                    fakeConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable throwable) {
            fakeConnection = null;
            AliveLog.logException(TAG, "bind FakeService", throwable);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
