/*
 * Writes and reads one token through the push repository, using a single key that both methods
 * share.
 */
package com.transsion.push.utils;

import android.text.TextUtils;

import com.transsion.push.config.PushRepository;

/**
 * Keeps the FCM token of this device in the push repository ("push_token").
 */
public final class PushTokenManager {

    public static void saveToken(String token) {
        // A null or empty token is only logged, and the token stored before stays in place.
        if (TextUtils.isEmpty(token)) {
            PushLogUtils.LOG.w("saveToken, token empty");
            return;
        }
        PushLogUtils.LOG.i("saveToken token:" + token);
        PushRepository.getInstance().putSpValue("push_token", token);
    }

    public static String getToken() {
        return PushRepository.getInstance().getSpValue("push_token", "");
    }
}
