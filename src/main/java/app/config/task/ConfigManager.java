/*
 * Counts app and global config requests and submits them as tasks to a TaskExecutor whose handler
 * runs on the caller's looper; the tasks reach back into this class through the package-visible
 * counter, source, listener and save methods. requestGlobalConfig stores its arguments so that a
 * MSG_RETRY_GLOBAL message on that handler can replay the same request. The counter goes up before
 * each submission, and nothing in this class ever lowers it.
 */
package app.config.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.transsion.athena.core.data.model.ReportBatch;
import com.transsion.athena.core.data.model.ReportConfig;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.ConfigCallback;
import app.config.task.source.ConfigSource;
import app.report.task.TaskExecutor;

/**
 * Fetches app and global configs on the "Athena Network" queue and applies the results on the
 * given looper: saved into the source, the store's schedule reset, the listener told the source's
 * new state. A global fetch that fails with -1 is retried once after five minutes (message 298).
 */
public class ConfigManager {
    /**
     * Handled only by the handler built in the constructor, which replays the last stored global
     * request.
     */
    static final int MSG_RETRY_GLOBAL = 298;
    private static final long DEFAULT_TIMEOUT = 15000L;

    public interface StatusListener {
        void onUpdate(int state);
    }

    /**
     * Raised on every request here and never lowered in this class; package visibility lets other
     * code in the package change it.
     */
    final AtomicInteger pendingCount = new AtomicInteger();
    final StatusListener statusListener;
    final ConfigSource source;
    private final TaskExecutor executor;
    private String globalUrl;
    private ReportConfig globalConfig;
    private ConfigCallback globalCallback;

    public ConfigManager(ConfigSource source, Looper looper, StatusListener statusListener) {
        this.source = source;
        this.statusListener = statusListener;
        Handler handler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // With no stored url (no global request made yet), the message is left unhandled
                // by returning false.
                if (msg.what == MSG_RETRY_GLOBAL && globalUrl != null) {
                    // The replay goes through requestGlobalConfig, so the counter rises again and
                    // the same arguments are stored once more.
                    requestGlobalConfig(globalUrl, globalConfig, globalCallback);
                    return true;
                }
                return false;
            }
        });
        this.executor = new TaskExecutor(handler);
    }

    public void requestAppConfig(int type, String url, ReportBatch store, int maxRetries, long ttlMillis, ConfigCallback callback) {
        pendingCount.incrementAndGet();
        executor.submit(new AppConfigTask(this, type, url, DEFAULT_TIMEOUT, store, maxRetries, ttlMillis, callback));
    }

    public void requestGlobalConfig(String url, ReportConfig config, ConfigCallback callback) {
        // Stored before submission so a later retry message reuses exactly these values; a newer
        // call replaces them.
        globalUrl = url;
        globalConfig = config;
        globalCallback = callback;
        pendingCount.incrementAndGet();
        executor.submit(new GlobalConfigTask(this, url, DEFAULT_TIMEOUT, config, callback));
    }

    public int getPendingCount() {
        return pendingCount.get();
    }

    void saveConfig(ReportBatch store, String data) {
        // The key is "app_" plus the store's type; type 3, for example, gives "app_3", which
        // AppConfig.getAppConfig(3) reads back.
        source.put("app_" + store.getType(), data);
    }

    void saveGlobalConfig(String data) {
        source.put("global", data);
    }

    /**
     * Everything the source holds, by key ("global", "app_&lt;type&gt;").
     */
    public static Map<String, String> loadConfig(ConfigSource source) {
        // The source hands back a copy, so saves made later do not change the returned map.
        return source.snapshot();
    }
}
