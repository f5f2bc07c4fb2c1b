package com.drarivio.sdk.core.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

import com.drarivio.leoric.DaemonConfiguration;
import com.drarivio.leoric.DaemonEnvironment;
import com.drarivio.leoric.DaemonManager;
import com.drarivio.leoric.JobServiceCreateCallback;
import com.drarivio.sdk.core.provider.KeepAliveProvider;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KLJobService extends JobService {

    public static long intervalMillis = 15 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        DaemonConfiguration configuration = DaemonManager.getInstance().getConfiguration();
        intervalMillis = configuration.jobIntervalMillis;
        JobServiceCreateCallback onJobServiceCreateCallback = configuration.jobServiceCreateCallback;
        // Only notify when the job service comes up shortly after the daemon was started
        if (onJobServiceCreateCallback != null && System.currentTimeMillis() - DaemonEnvironment.State.startTimeMillis < 5000) {
            onJobServiceCreateCallback.onJobServiceCreate();
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        int jobId = params.getJobId();
        Context context = DaemonEnvironment.State.context;

        KeepAliveProvider.startPing(context);
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        return false;
    }
}
