package com.lannetro.status.testing;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * Android creates each content provider of the manifest (FirebaseInitProvider, CommonConfigProvider, …) when
 * the process starts; Robolectric creates one only when it is first asked for. This asks for each, as the
 * start of a process would.
 */
public final class Providers {

    private Providers() {
    }

    public static void start(Application app) throws PackageManager.NameNotFoundException {
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
            if (client != null) {
                client.close();
            }
        }
    }
}
