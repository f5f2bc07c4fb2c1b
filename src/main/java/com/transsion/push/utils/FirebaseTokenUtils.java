/*
 * Fetches the Firebase instance-ID token and hands it to the push layer, either on its own through
 * initFirebase or for a caller through requestToken with a TokenCallback. Both paths first check
 * by reflection that the Firebase classes are on the classpath and return quietly if not. They
 * then initialize FirebaseApp with the application context and wait for the asynchronous
 * getInstanceId task. initFirebase passes the token to PushTokenManager, while requestToken stores
 * it in PushRepository under "push_token" and reports success or failure to the callback.
 */
package com.transsion.push.utils;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.transsion.core.AppContextHolder;
import com.transsion.push.config.PushRepository;

public final class FirebaseTokenUtils {

    /**
     * Set before a fetch starts and cleared when the task completes or the setup throws, so a
     * second initFirebase call while one is pending returns at once.
     */
    private static boolean initializing = false;

    public static void initFirebase() {
        if (!isFirebaseAvailable()) {
            return;
        }
        if (initializing) {
            return;
        }
        initializing = true;
        try {
            FirebaseApp.initializeApp(AppContextHolder.getContext());
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // Cleared first so that every completion, including the failure branches
                    // below, lets the next initFirebase call start a new fetch.
                    initializing = false;
                    if (!task.isSuccessful()) {
                        PushLogUtils.LOG.w("Initialize token，getInstanceId failed" + task.getException());
                        return;
                    }
                    if (task.getResult() == null) {
                        PushLogUtils.LOG.w("Initialize token, result empty");
                        return;
                    }
                    PushTokenManager.saveToken(task.getResult()
                            .getToken());
                }
            });
        } catch (Exception e) {
            // Reset here as well, otherwise a throwing setup would leave the flag set and make
            // every later initFirebase call return early.
            initializing = false;
        }
    }

    public static void requestToken(final TokenCallback callback) {
        // When Firebase is absent the callback is never invoked, neither onSuccess nor onFailure.
        if (!isFirebaseAvailable()) {
            return;
        }
        try {
            FirebaseApp.initializeApp(AppContextHolder.getContext());
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (task == null) {
                        PushLogUtils.LOG.w("Initialize token，task is null");
                        return;
                    }
                    if (!task.isSuccessful()) {
                        PushLogUtils.LOG.w("Initialize token，getInstanceId failed" + task.getException());
                        if (callback != null) callback.onFailure();
                        return;
                    }
                    // A present result with an empty token counts as failure here, unlike
                    // initFirebase, which only checks the result for null.
                    if (task.getResult() == null || TextUtils.isEmpty(task.getResult().getToken())) {
                        PushLogUtils.LOG.w("Initialize token, result empty");
                        if (callback != null) callback.onFailure();
                        return;
                    }
                    String token = task.getResult().getToken();
                    PushLogUtils.LOG.i("updateToken token:" + token);
                    PushRepository.getInstance().putSpValue("push_token", token);
                    if (callback != null) callback.onSuccess();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Looks up both classes by name; if either is missing this returns false and callers skip
     * every Firebase call.
     */
    private static boolean isFirebaseAvailable() {
        try {
            Class.forName("com.google.firebase.FirebaseApp");
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public interface TokenCallback {

        void onSuccess();

        void onFailure();
    }
}
