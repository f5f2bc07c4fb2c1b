/*
 * Creates one shared instance on first use and reads the advertising id from Google Play services
 * on every call. Only the first caller's context is kept, converted to the application context;
 * contexts passed later are ignored.
 */
package com.talriza.chat.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising id. Must be called off the main thread.
 */
public class AdIdHelper {

    /**
     * volatile so that a thread that sees a non-null value also sees the fully built object under
     * double-checked locking.
     */
    private static volatile AdIdHelper instance;
    private final Context context;

    private AdIdHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdIdHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AdIdHelper.class) {
                if (instance == null) {
                    instance = new AdIdHelper(context);
                }
            }
        }
        return instance;
    }

    /** The advertising id, or "" when it cannot be read. */
    public String getAdId() {
        try {
            // Every exception from this call, including the one for running on the main thread,
            // becomes "".
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info != null && info.getId() != null ? info.getId() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
