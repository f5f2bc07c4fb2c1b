/*
 * Chooses the context for a Glide request: a finishing or destroyed Activity is swapped for its
 * application context, so the request follows the application's lifecycle instead of failing, and
 * any other context goes straight to Glide.
 */
package com.talriza.chat.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide.with that does not fail on a finished Activity: such a context falls back to the
 * application context.
 */
public final class GlideWith {
    private GlideWith() {
    }

    public static RequestManager with(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return Glide.with(activity.getApplicationContext());
            }
        }
        return Glide.with(context);
    }

    /**
     * Goes through the view's context, so the finished-activity check applies to views too.
     */
    public static RequestManager with(View view) {
        return with(view.getContext());
    }
}
