/*
 * Singleton that keeps a DaemonConfiguration and, on start, records the environment and schedules
 * one periodic job for KLJobService at the configured interval. Set the configuration before
 * start, because the interval is read only while scheduling.
 */
package com.drarivio.leoric;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.drarivio.sdk.core.AliveLog;
import com.drarivio.sdk.core.service.KLJobService;

/**
 * Holds the daemon configuration and schedules the periodic KLJobService ping.
 */
public class DaemonManager {
    private static final String TAG = "KA-DaemonManager";
    /**
     * A fixed id, so scheduling again replaces the earlier job instead of adding another.
     */
    private static final int JOB_ID = 98;
    private static volatile DaemonManager instance;
    /**
     * Starts with defaults so getConfiguration never returns null; setConfiguration ignores null.
     */
    private DaemonConfiguration configuration = new DaemonConfiguration();

    private DaemonManager() {
    }

    public static DaemonManager getInstance() {
        if (instance == null) {
            synchronized (DaemonManager.class) {
                if (instance == null) {
                    instance = new DaemonManager();
                }
            }
        }
        return instance;
    }

    public DaemonConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(DaemonConfiguration configuration) {
        if (configuration != null) {
            this.configuration = configuration;
        }
    }

    public void start(Context context) {
        DaemonEnvironment.init(context);
        scheduleJob(context);
    }

    private void scheduleJob(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler == null) {
                return;
            }
            // The platform enforces a minimum period for periodic jobs, so shorter intervals are
            // raised to it.
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, KLJobService.class))
                    .setPeriodic(configuration.jobIntervalMillis)
                    .setPersisted(false)
                    .build();
            scheduler.schedule(job);
        } catch (Throwable throwable) {
            // Scheduling failures are logged and swallowed, so this step never throws out of
            // start.
            AliveLog.logException(TAG, "scheduleJob", throwable);
        }
    }
}
