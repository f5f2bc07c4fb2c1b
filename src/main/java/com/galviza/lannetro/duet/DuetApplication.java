package com.galviza.lannetro.duet;

import android.app.Application;
import android.content.Context;

import f.f.b.g_2;
import f.f.b.k;
import f.n;

@n
public final class DuetApplication extends Application {
    /**
     * Holds the application-wide context in a static field; it stays unset until setMInstance is
     * called.
     */
    public static final DuetApplication.Companion Companion = new DuetApplication.Companion((g_2)null);
    public static Context mInstance;

    @n
    public static final class Companion {
        public final Context getMInstance() {
            Context context = DuetApplication.mInstance;
            // Reading before setMInstance has run reaches k.b with the property name instead of
            // returning a context.
            if(context == null) {
                k.b("mInstance");
            }

            return context;
        }

        public final void setMInstance(Context context) {
            // A null context is passed to k.c together with the setter's parameter name.
            k.c(context, "<set-?>");
            DuetApplication.mInstance = context;
        }

        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }
}
