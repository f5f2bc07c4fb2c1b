package com.talriza.chat.base.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import f.f.b.DefaultConstructorMarker;
import f.f.b.Intrinsics;
import f.Metadata;

import com.talriza.chat.base.fragment.IntentHelper;

/**
 * Each start overload only prepares the intent; it never launches anything, so the caller must
 * still start the activity.
 */
@Metadata
public final class IntentLauncher {
    public static final Companion companion = new Companion(null);

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context, Intent intent) {
            Intrinsics.c(context, "context");
            Intrinsics.c(intent, "intent");
            IntentHelper.INSTANCE.prepareIntent(context, intent);
        }

        /**
         * The options bundle is accepted but not used, so preparation does not depend on it.
         */
        public final void start(Context context, Intent intent, Bundle bundle) {
            Intrinsics.c(context, "context");
            Intrinsics.c(intent, "intent");
            IntentHelper.INSTANCE.prepareIntent(context, intent);
        }

        /**
         * The request code and bundle are ignored; only the activity, as a Context, reaches the
         * helper.
         */
        public final void start(Activity activity, Intent intent, int requestCode, Bundle bundle) {
            Intrinsics.c(activity, "activity");
            Intrinsics.c(intent, "intent");
            IntentHelper.INSTANCE.prepareIntent((Context) activity, intent);
        }

        public final void start(Fragment fragment, Intent intent, Bundle bundle) {
            Intrinsics.c(fragment, "fragment");
            Intrinsics.c(intent, "intent");
            IntentHelper.INSTANCE.prepareIntent(fragment, intent);
        }

        public final void start(Fragment fragment, Intent intent, int requestCode, Bundle bundle) {
            Intrinsics.c(fragment, "fragment");
            Intrinsics.c(intent, "intent");
            IntentHelper.INSTANCE.prepareIntent(fragment, intent);
        }
    }
}
