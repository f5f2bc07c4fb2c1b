/*
 * Sets up what a fresh app process would: it clears WorkManager's static delegate and default
 * instance, then acquires each of the app's manifest content providers in descending initOrder, so
 * that Robolectric instantiates each one and runs its onCreate. Call it once per test, after the
 * Application exists.
 */
package com.lannetro.status.testing;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Android creates each content provider of the manifest (FirebaseInitProvider, CommonConfigProvider, …) when
 * the process starts; Robolectric creates one only when it is first asked for. This asks for each, as the
 * start of a process would (highest initOrder first). A new process holds no WorkManager yet, while the JVM keeps the last test's in
 * WorkManagerImpl's static fields: they are cleared first, so that WorkManagerInitializer makes this start's.
 */
public final class Providers {

    private Providers() {
    }

    public static void start(Application app) throws PackageManager.NameNotFoundException {
        WorkManagerImpl.setDelegate(null);
        try {
            // The default instance has no public setter, so it is reset by reflection; if the
            // field is absent, the start fails with IllegalStateException instead of keeping the
            // earlier test's instance.
            Field workManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            workManager.setAccessible(true);
            workManager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // in Android's order: the highest initOrder first (FirebaseInitProvider's 100 before CommonConfigProvider)
        Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
        for (ProviderInfo provider : providers) {
            // Acquiring a client is what makes Robolectric create the provider; the client is
            // closed at once because only the creation matters.
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
            if (client != null) {
                client.close();
            }
        }
    }
}
