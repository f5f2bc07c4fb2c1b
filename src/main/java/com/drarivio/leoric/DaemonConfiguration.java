/*
 * Mutable settings holder that DaemonManager reads when it schedules the job.
 */
package com.drarivio.leoric;

/**
 * Settings of the keep-alive daemon: how often the ping job runs and who hears of its start.
 */
public class DaemonConfiguration {
    /**
     * Fifteen minutes (900000 ms), used as the job period unless replaced.
     */
    public long jobIntervalMillis = 15 * 60 * 1000L;
    public JobServiceCreateCallback jobServiceCreateCallback;

    public DaemonConfiguration() {
    }

    public DaemonConfiguration(long jobIntervalMillis, JobServiceCreateCallback jobServiceCreateCallback) {
        this.jobIntervalMillis = jobIntervalMillis;
        this.jobServiceCreateCallback = jobServiceCreateCallback;
    }
}
