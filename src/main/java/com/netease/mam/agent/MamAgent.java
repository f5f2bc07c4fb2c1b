package com.netease.mam.agent;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.mam.agent.android.tracing.MamSignalStrengthManager;
import com.netease.mam.agent.db.DataStore;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.trace.LooperMonitor;
import com.netease.mam.agent.util.DebugLogger;
import com.netease.mam.agent.util.LocationUtils;
import com.netease.mam.agent.util.NetworkMonitor;
import com.netease.mam.agent.util.NetworkUtils;

import java.util.UUID;

/**
 * Entry of the NetEase MAM agent: MamAgent.setProductKey(key).withUserId(id).withDebugMode(b)
 * .start(context) sets up the store, the uploader, the network monitor, the main-looper monitor
 * and (when enabled) location, then marks the agent started so the HTTP tracing records.
 */
public class MamAgent {
    private static volatile MamAgent instance;

    private final AgentConfig config;
    private final Context context;
    private NetworkMonitor networkMonitor;

    private MamAgent(Context context, AgentConfig config) {
        this.context = context;
        this.config = config;
    }

    /** The started agent, or null before start. */
    public static MamAgent get() {
        return instance;
    }

    public AgentConfig getConfig() {
        return config;
    }

    public Context getAgentContext() {
        return context;
    }

    public static Builder setProductKey(String productKey) {
        return new Builder(productKey);
    }

    public static class Builder {
        private final String productKey;
        private String userId;
        private boolean debug;

        Builder(String productKey) {
            this.productKey = productKey;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withDebugMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void start(Context context) {
            if (context == null || TextUtils.isEmpty(productKey)) {
                DebugLogger.warn("MamAgent not started: context or product key missing");
                return;
            }
            synchronized (MamAgent.class) {
                if (instance != null) {
                    return;
                }
                Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
                AgentConfig config = new AgentConfig();
                config.setProductKey(productKey);
                config.setProductUserId(userId);
                config.setDebug(debug);
                config.setDeviceId(deviceId(app));
                instance = new MamAgent(app, config);
                instance.startAgent();
            }
        }

        private static String deviceId(Context context) {
            String id = null;
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
            }
            return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
        }
    }

    private void startAgent() {
        DataStore store = new DataStore(context);
        config.setDbManager(store);
        DataHandler dataHandler = new DataHandler(config, store);
        config.setDataHandler(dataHandler);
        NetworkUtils.refreshNetworkState(context);
        networkMonitor = new NetworkMonitor();
        networkMonitor.start(context);
        LocationUtils.init(context, config);
        try {
            MamSignalStrengthManager.getInstance().setPhoneStateListener(context);
        } catch (Exception e) {
            DebugLogger.warn("signal strength listener: " + e.getMessage());
        }
        Looper mainLooper = Looper.getMainLooper();
        mainLooper.setMessageLogging(new LooperMonitor("main", mainLooper.getThread()));
        AgentConfig.setStarted(true);
        dataHandler.start();
        DebugLogger.info("MamAgent started, sdk " + AgentConfig.getSdkVersion());
    }

    /** Stops uploads and monitoring; recorded data stays in the store. */
    public static synchronized void stop() {
        MamAgent agent = instance;
        if (agent == null) {
            return;
        }
        AgentConfig.setStarted(false);
        agent.config.getDataHandler().stop();
        agent.networkMonitor.stop();
        Looper.getMainLooper().setMessageLogging(null);
        instance = null;
    }
}
