/*
 * Static entry point, through one companion instance, for recording the caller's page path on an
 * outgoing Intent. Every overload rejects null arguments and then hands the intent, with its
 * context or fragment, to PageLogDelegate.params. None of them starts anything, so the caller must
 * launch the intent afterwards, as BaseApplication does.
 */
package com.talriza.chat.base.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import com.talriza.chat.base.fragment.PageLogDelegate;

@Metadata
public final class IntentLauncher {
    public static final Companion companion = new Companion(null);

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        /**
         * Synthetic constructor used to build the single companion instance; the marker argument
         * is ignored.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context, Intent intent) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            PageLogDelegate.params.putPathIdFromContext(context, intent);
        }

        public final void start(Context context, Intent intent, Bundle bundle) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            PageLogDelegate.params.putPathIdFromContext(context, intent);
        }

        /**
         * The request code and bundle do not affect what is recorded; only the activity and intent
         * reach PageLogDelegate.
         */
        public final void start(Activity activity, Intent intent, int requestCode, Bundle bundle) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            PageLogDelegate.params.putPathIdFromContext(activity, intent);
        }

        /**
         * The fragment overloads use the fragment lookup rather than the context one.
         */
        public final void start(Fragment fragment, Intent intent, Bundle bundle) {
            Intrinsics.checkParameterIsNotNull(fragment, "fragment");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            PageLogDelegate.params.putPathIdFromFragment(fragment, intent);
        }

        public final void start(Fragment fragment, Intent intent, int requestCode, Bundle bundle) {
            Intrinsics.checkParameterIsNotNull(fragment, "fragment");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            PageLogDelegate.params.putPathIdFromFragment(fragment, intent);
        }
    }
}
