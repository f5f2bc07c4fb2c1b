/*
 * Singleton that registers itself as UpdateManager's listener and runs one upgrade check at a
 * time. It parses the reply with Gson and posts result codes, plus the offer when it is newer, to
 * every registered callback on the main looper. checkUpdate sets the requesting flag and either
 * response method clears it, so a check must end before another can start.
 */
package org.peldelin.version;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talriza.chat.base.app.BaseApplication;

import org.peldelin.channel.ChannelReader;
import org.peldelin.http.ResponseCallback;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the upgrade check through UpdateManager and tells every registered callback the outcome on
 * the main thread. The response is {"code":0,"data":VersionBean}; an offer counts as new when it
 * says hasUpdate and its versionCode is above this build's.
 */
public class VersionChecker implements ResponseCallback {
    private static final String TAG = "VersionChecker";
    /**
     * This build's code; an offer counts as new only if its versionCode is strictly greater.
     */
    static final long CURRENT_VERSION_CODE = 21051900L;
    private static volatile VersionChecker instance;
    /**
     * Copy-on-write, so main-thread dispatch iterates over a snapshot while listeners are added or
     * removed elsewhere.
     */
    private final List<VersionUpdater.UpdateCallback> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean requesting;

    static class UpgradeResponse {
        /**
         * Starts at -1, so a reply without a code field is treated as a failure.
         */
        int code = -1;
        VersionBean data;
    }

    private VersionChecker() {
        Context context = BaseApplication.getInstance();
        if (context != null) {
            // The channel is read from the installed APK's META-INF; an absent or empty value
            // falls back to a fixed default.
            String channel = ChannelReader.readValue(new File(context.getPackageCodePath()), "channel");
            UpdateManager.getInstance().init(context, TextUtils.isEmpty(channel) ? "google" : channel);
        }
        UpdateManager.getInstance().setListener(this);
    }

    public static VersionChecker getInstance() {
        if (instance == null) {
            synchronized (VersionChecker.class) {
                if (instance == null) {
                    instance = new VersionChecker();
                }
            }
        }
        return instance;
    }

    public void addListener(VersionUpdater.UpdateCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VersionUpdater.UpdateCallback listener) {
        listeners.remove(listener);
    }

    public synchronized void checkUpdate() {
        // A second call while a check is running doesn't queue another check; it only tells the
        // callbacks -2.
        if (requesting) {
            dispatchResult(-2);
            return;
        }
        requesting = true;
        UpdateManager.getInstance().setListener(this);
        UpdateManager.getInstance().checkUpdate();
    }

    @Override
    public void onSuccess(String response) {
        requesting = false;
        UpgradeResponse result = null;
        try {
            // Gson returns null for a null or empty string, so an empty reply also ends as -1.
            result = new Gson().fromJson(response, UpgradeResponse.class);
        } catch (Exception e) {
            Log.e(TAG, "bad upgrade response: " + e.getMessage());
        }
        if (result == null || result.code != 0) {
            dispatchResult(-1);
            return;
        }
        final VersionBean bean = result.data;
        // For example, a versionCode equal to CURRENT_VERSION_CODE, or hasUpdate false, reports 1
        // (already the newest).
        if (bean == null || !bean.hasUpdate() || bean.getVersionCode() <= CURRENT_VERSION_CODE) {
            dispatchResult(1);
            return;
        }
        // The offer is stored before the posts, so getVersionBean already returns it when
        // callbacks show the dialog.
        VersionUpdater.getInstance().setVersionBean(bean);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VersionUpdater.UpdateCallback listener : listeners) {
                    listener.showUpdateDialog(bean);
                }
            }
        });
        // Both runnables go to the same main looper, so every showUpdateDialog call runs before
        // any onUpdateResult(0).
        dispatchResult(0);
    }

    @Override
    public void onFailure(int code, String message) {
        requesting = false;
        Log.e(TAG, "upgrade check failed " + code + " " + message);
        dispatchResult(-1);
    }

    private void dispatchResult(final int resultCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VersionUpdater.UpdateCallback listener : listeners) {
                    listener.onUpdateResult(resultCode);
                }
            }
        });
    }
}
