/*
 * Finishes its bound activity on a locale change, or on an app-exit broadcast addressed to this
 * package. It also finishes it on a camera-pop broadcast when the activity's refresh or camera
 * flag is set. register and unregister track a flag so the receiver is added to and removed from
 * the activity at most once each.
 */
package com.talriza.chat.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.fragment.BaseSupportActivity;

public class CloseReceiver extends BroadcastReceiver {
    private Activity activity;
    private boolean registered = false;

    /**
     * Without an activity, register does nothing and onReceive finishes nothing.
     */
    public CloseReceiver() {
    }

    public CloseReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
            finishActivity();
        } else if ("action_exit_app_chat".equals(action)) {
            // The exit action counts only when the intent names this app's package.
            if (TextUtils.equals(intent.getPackage(), context.getPackageName())) {
                finishActivity();
            }
        } else if ("action_pop_camera_activity".equals(action)) {
            // A BaseSupportActivity that needs a refresh is finished, and the camera-flag check
            // below is skipped.
            if (activity instanceof BaseSupportActivity && ((BaseSupportActivity) activity).needRefresh) {
                finishActivity();
                return;
            }
        }

        // Runs for the camera action whenever the branch above did not return, for example for a
        // BaseActivity with mCameraActivityFlag set.
        if ("action_pop_camera_activity".equals(action)) {
            if (activity instanceof BaseActivity && ((BaseActivity) activity).mCameraActivityFlag) {
                finishActivity();
            }
        }

    }

    private void finishActivity() {
        try {
            // isFinishing prevents a second finish when several broadcasts arrive.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } catch (Exception e) {
        }
    }

    public void register() {
        if (!registered && activity != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            filter.addAction("action_exit_app_chat");
            filter.addAction("action_pop_camera_activity");
            // From Android 13 the receiver is registered as not exported, so other apps cannot
            // deliver to it; system broadcasts such as the locale change still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(this, filter);
            }
            registered = true;
        }
    }

    public void unregister() {
        if (registered && activity != null) {
            try {
                activity.unregisterReceiver(this);
            } catch (Exception e) {
            }
            registered = false;
        }
    }
}
