/*
 * Queues one work item on a JobIntentService background queue through startIndexing; handling that
 * work only writes a debug log line under the AppIndex tag.
 */
package com.talriza.chat.service.appindex;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class AppIndexingService extends JobIntentService {

    public static void startIndexing(Context context) {
        // 42 is the job id of this service's work queue
        enqueueWork(context, AppIndexingService.class, 42, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("AppIndex", "AppIndexingService, onHandleWork");
    }
}
