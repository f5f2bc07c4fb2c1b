package com.galviza.lannetro.duet;

import android.app.Application;
import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

@Metadata
public final class DuetApplication extends Application {
    /**
     * Holds the application-wide context in a static field; it stays unset until setMInstance is
     * called.
     */
    public static final DuetApplication.Companion Companion = new DuetApplication.Companion((DefaultConstructorMarker)null);
    public static Context mInstance;

    @Metadata
    public static final class Companion {
        public final Context getMInstance() {
            Context context = DuetApplication.mInstance;
            // Reading before setMInstance has run reaches
            // Intrinsics.throwUninitializedPropertyAccessException with the property name instead of
            // returning a context.
            if(context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mInstance");
            }

            return context;
        }

        public final void setMInstance(Context context) {
            // A null context is passed to Intrinsics.checkNotNullParameter together with the setter's
            // parameter name.
            Intrinsics.checkNotNullParameter(context, "<set-?>");
            DuetApplication.mInstance = context;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
