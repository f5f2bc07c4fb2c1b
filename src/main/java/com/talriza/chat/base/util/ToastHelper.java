/*
 * A lazily created singleton funnels every show, showToast, showMessage and showText overload into
 * show(Context, String, int) or showTips. Both build a runnable that cancels the current toast and
 * shows a new one. The runnable runs at once on the main thread or is posted to it otherwise, so
 * current is only touched from the main thread. Resource ids are resolved with the given context,
 * and the lifecycle overloads first drop the call when that lifecycle is destroyed.
 */
package com.talriza.chat.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

/**
 * Shows one toast at a time on the main thread. A new toast cancels the one still showing. The
 * lifecycle forms show nothing once the given lifecycle is destroyed.
 */
public class ToastHelper {

    private static volatile ToastHelper instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast current;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        // Double-checked locking: the volatile field keeps a second thread from seeing a
        // half-built instance.
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper();
                }
            }
        }
        return instance;
    }

    public void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public void show(Context context, int resId, int duration) {
        // Checked here because getString is called on context before the String overload could
        // reject a null.
        if (context == null) {
            return;
        }
        show(context, context.getString(resId), duration);
    }

    public void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration a Toast length constant, or a time in ms (over 2000 ms shows a long toast)
     */
    public void show(Context context, String message, int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The application context keeps a caller's activity from being held by the toast; the
        // fallback covers a context whose application context is null.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Example: LENGTH_LONG or 2500 gives a long toast; LENGTH_SHORT, 0 or 1500 gives a short
        // one, since 2000 itself is not over the limit.
        final int length = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable r = () -> {
            // Cancelling first keeps toasts from queueing, so only the newest message shows.
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(app, message, length);
            current.show();
        };
        // On the main thread the toast shows inline, with no round trip; from other threads the
        // handler keeps the order of posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public void show(Lifecycle lifecycle, Context context, String message) {
        show(lifecycle, context, message, Toast.LENGTH_SHORT);
    }

    public void show(Lifecycle lifecycle, Context context, String message, int duration) {
        if (isDestroyed(lifecycle)) {
            return;
        }
        show(context, message, duration);
    }

    public void show(Lifecycle lifecycle, Context context, int resId) {
        if (isDestroyed(lifecycle)) {
            return;
        }
        show(context, resId);
    }

    public void showToast(Context context, int resId) {
        show(context, resId);
    }

    public void showToast(Context context, String message) {
        show(context, message);
    }

    public void showToast(Lifecycle lifecycle, Context context, int resId) {
        show(lifecycle, context, resId);
    }

    public void showToast(Lifecycle lifecycle, Context context, String message) {
        show(lifecycle, context, message);
    }

    public void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public void showText(Context context, String message) {
        show(context, message);
    }

    public void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    /**
     * A tip near the top of the screen, offset by xOffset and yOffset pixels.
     */
    public void showTips(Lifecycle lifecycle, Context context, String message, int duration, int xOffset, int yOffset) {
        if (isDestroyed(lifecycle) || context == null || TextUtils.isEmpty(message)) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final int length = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable r = () -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(app, message, length);
            // Top gravity with horizontal centring, shifted by the offsets in pixels, e.g. (0,
            // 200) sits 200 px below the top edge.
            current.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
            current.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private static boolean isDestroyed(Lifecycle lifecycle) {
        // A null lifecycle is never treated as destroyed, so those calls still show.
        return lifecycle != null && lifecycle.getCurrentState() == Lifecycle.State.DESTROYED;
    }
}
