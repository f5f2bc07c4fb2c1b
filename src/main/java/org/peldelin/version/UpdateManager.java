/*
 * Checks with a remote endpoint whether an upgrade is available, and opens a store or browser page
 * where the user can get it. checkUpdate builds a signed VersionReq from a fixed package name and
 * version code, the channel given to init and the current network type, then queues it on
 * HttpManager. The reply goes to whichever listener was set when the request was built. openStore
 * sends Play Store links to the Play Store app when one resolves, and any other link to a browser
 * with a timestamp parameter added.
 */
package org.peldelin.version;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.talriza.chat.base.log.LannetroLog;

import org.peldelin.http.HttpManager;
import org.peldelin.http.ResponseCallback;
import org.peldelin.util.network.NetworkUtils;

import java.util.List;

/**
 * Process-wide singleton; init must run before checkUpdate, which uses the stored
 * context.
 */
public class UpdateManager {
    private static final String TAG = "c";
    private static UpdateManager instance = null;
    private Context context;
    private String channel;
    private ResponseCallback listener;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void init(Context context, String channel) {
        // Keeps the application context rather than the caller's, so a passed Activity is not held
        // by the process-wide singleton.
        this.context = context.getApplicationContext();
        this.channel = channel;
    }

    public synchronized void checkUpdate() {
        requestUpgrade(channel);
    }

    private void requestUpgrade(final String channel) {
        VersionReq versionReq = new VersionReq("com.lannetro.status", Integer.toString(21051900), channel, getNetType());
        // The listener is read at this moment, so a later setListener or clearListener does not
        // affect a request already queued; if none is set, the request carries a null callback.
        CheckUpgradeRequest request = new CheckUpgradeRequest("https://api.updates.example/vms/app/upgrade/check", versionReq, listener);
        HttpManager.getInstance().add(request);
    }

    // Maps the network type reported by NetworkUtils to the server's netType code
    private String getNetType() {
        int netWorkType = NetworkUtils.getNetworkType(context);
        switch (netWorkType) {
            case NetworkUtils.NETWORK_WIFI:
                return "2";
            case NetworkUtils.NETWORK_MOBILE:
                return "3";
            // Any type other than wifi or mobile, as NetworkUtils reports it, maps to "1".
            default:
                return "1";
        }
    }

    public void openStore(Context context, String openUrl) {
        if (context == null) {
            return;
        }
        // Both launch paths add FLAG_ACTIVITY_NEW_TASK, which starting an activity from this
        // non-Activity context requires.
        context = context.getApplicationContext();
        if (TextUtils.isEmpty(openUrl)) {
            openUrl = "market://" + context.getPackageName();
        }
        if (isStoreUrl(openUrl)) {
            // Failures such as no activity handling the intent are logged and swallowed instead of
            // reaching the caller.
            try {
                launchPlayStore(context, openUrl);
            } catch (Exception e) {
                LannetroLog.logException(e);
            }
        } else {
            openInBrowser(context, openUrl);
        }
    }

    private void openInBrowser(Context context, String openUrl) {
        if (TextUtils.isEmpty(openUrl)) {
            return;
        }
        String pathAppend = "t=" + System.currentTimeMillis();
        String newUrl;
        if (!openUrl.contains("?")) {
            newUrl = openUrl + "?" + pathAppend;
        } else if (openUrl.endsWith("&")) {
            newUrl = openUrl + pathAppend;
        } else {
            newUrl = openUrl + "&" + pathAppend;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    private boolean isStoreUrl(String openUrl) {
        if (TextUtils.isEmpty(openUrl)) {
            return false;
        }

        // Only these two prefixes count as store links; a play.google.com URL in any other form
        // goes to the browser.
        if (openUrl.startsWith("https://play.google.com/store/apps/details?id=")) {
            return true;
        }
        if (openUrl.startsWith("market://")) {
            return true;
        }
        return false;
    }

    private void launchPlayStore(Context context, String openUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
        // Lists every activity that can view this URL and takes the first one from
        // com.android.vending, setting it as the explicit component so it is launched directly.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolve : resolveInfoList) {
            if (!resolve.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                continue;
            }

            ActivityInfo activity = resolve.activityInfo;
            intent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        // Reached when no Play Store activity resolved: opens this app's own Play Store web page,
        // which differs from openUrl if that named another package.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
