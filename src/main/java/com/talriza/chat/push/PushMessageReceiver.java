/*
 * Turns each push message body, a JSON object, into a string map of its top-level fields, adds the
 * SDK message id under "message_id" and passes the map to PushMessageHandler with the application
 * context. Empty bodies, empty objects and malformed JSON are not forwarded; the init callback
 * does nothing.
 */
package com.talriza.chat.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.push.broadcast.IPushBroadcastReceiver;
import com.talriza.chat.message.PushMessageHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushBroadcastReceiver
 */
public class PushMessageReceiver extends IPushBroadcastReceiver {

    @Override
    public void onSdkInitSuccess(Context context, String deviceToken, String pushId) {

    }

    @Override
    public void onMessageReceive(Context context, long messageId, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray jsonArray = jsonObject.names();
            // names() is null for an empty object
            if (jsonArray == null) {
                return;
            }
            int count = jsonArray.length();
            Map<String, String> payloadMap = new HashMap<>();
            for (int i = 0; i < count; i++) {
                String key = (String) jsonArray.get(i);
                if (jsonObject.has(key)) {
                    // getString also accepts non-string values and stores them in string form, so
                    // numbers and nested objects arrive as text.
                    String val = jsonObject.getString(key);
                    payloadMap.put(key, val);
                }
            }

            if (!payloadMap.isEmpty()) {
                // Added after the loop, so it overwrites a payload field of the same name.
                payloadMap.put("message_id", String.valueOf(messageId));
                PushMessageHandler.getInstance().handlePush(context.getApplicationContext(), null, payloadMap, true);
            }
        } catch (JSONException e) {
            Log.e("PushBroadcastReceiver", "onMessageReceive", e);
        }
    }
}
