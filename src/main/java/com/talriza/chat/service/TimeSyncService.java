/*
 * Estimates the offset between the device clock and NTP time on a background executor. syncTime
 * submits a task that queries the listed pool servers in order, passing the client a timeout of
 * 10000 for each request. The task stops at the first server that answers. The saved offset is the
 * NTP-derived epoch time minus System.currentTimeMillis, and if every server fails, nothing is
 * saved.
 */
package com.talriza.chat.service;

import android.os.SystemClock;
import android.util.Log;

import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.util2.UserPreferences;

import java.util.Date;

public class TimeSyncService {

    private static final String[] NTP_SERVERS = new String[] {
            "0.pool.ntp.org",
            "1.pool.ntp.org",
            "2.pool.ntp.org",
            "3.pool.ntp.org"
    };

    public void syncTime() {
        ExecutorManager.getInstance().getAppExecutor().submit(new SyncTask());
    }

    private static class SyncTask implements Runnable {

        @Override
        public void run() {
            NtpClient ntpClient = new NtpClient();
            for (String ntpServer : NTP_SERVERS) {
                Log.d("TimeSynchronizeService", "sync time with " + ntpServer);
                long tmpNtpTime;
                long tmpElapsedRealtime;
                long tmpEpochTimeElapsedRealtime;
                long epochTime = 0L;
                // A failed request moves on to the next server in the list.
                if (!ntpClient.requestTime(ntpServer, 10000)) continue;
                tmpNtpTime = ntpClient.getNtpTime();
                tmpElapsedRealtime = SystemClock.elapsedRealtime();
                tmpEpochTimeElapsedRealtime = ntpClient.getNtpTimeReference();
                // NTP time advanced by the uptime elapsed since the response was received
                epochTime = ntpClient.getNtpTime() + SystemClock.elapsedRealtime() - ntpClient.getNtpTimeReference();
                // For example, an NTP-derived time of 1,000,500 ms against a device reading of
                // 1,000,000 ms stores 500, meaning the device clock runs 500 ms behind.
                long timeDiff = epochTime - System.currentTimeMillis();
                UserPreferences.getInstance().setAdjustTimeDiff(timeDiff);
                Log.d("TimeSynchronizeService",
                        String.format("Host:%s -> ntpTime = %s, elapsedRealtime = %s, ntpTimeReference = %s. Date %s",
                                ntpServer, tmpNtpTime, tmpElapsedRealtime, tmpEpochTimeElapsedRealtime, new Date(epochTime)));
                // The loop stops after the first successful server, so a later server never
                // replaces its result.
                break;
            }
        }
    }
}
