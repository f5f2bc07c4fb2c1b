/*
 * Receives Firebase Cloud Messaging callbacks for the app. Each incoming message first starts the
 * keep-alive ping. A message that carries data entries is then passed to the push handler, while
 * one with an empty data map stops after logging the sender. A new registration token is handed to
 * SyncManager and saved in user preferences.
 */
package com.talriza.chat.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drarivio.sdk.core.provider.KeepAliveProvider;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.message.PushMessageHandler;
import com.talriza.chat.util2.UserPreferences;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        KeepAliveProvider.startPing(this);

        LannetroLog.logDebugWithPrefix("VMsgSrv", "From: " + remoteMessage.getFrom());
        Map<String, String> msgPayload = remoteMessage.getData();
        // The keep-alive ping has already started at this point, even for messages that are
        // dropped here.
        if (msgPayload.size() <= 0) {
            return;
        }
        LannetroLog.logDebugWithPrefix("VMsgSrv", "Message data payload: " + msgPayload);
        PushMessageHandler.getInstance().handlePush(getApplicationContext(), remoteMessage, msgPayload, false);
    }

    @Override
    public void onNewToken(String token) {
        Log.d("VMsgSrv", "onNewToken");
        SyncManager.getInstance().syncFcmTokenWith(token);
        saveToken(token);
    }

    private void saveToken(String token) {
        // An empty or null token is not saved, although it has already been passed to SyncManager.
        if (!TextUtils.isEmpty(token)) {
            UserPreferences.getInstance().setFirebaseToken(token);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
