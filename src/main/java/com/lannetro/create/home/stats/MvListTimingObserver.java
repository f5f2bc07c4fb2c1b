/*
 * Times a request and reports the duration as a statistics event. The clock starts when the
 * subscription arrives and is read again in onComplete, which sends start, end and elapsed
 * milliseconds to StatisticsSdk as the event "skill_mvlist_request_time".
 */
package com.lannetro.create.home.stats;

import com.lannetro.net.ApiCallback;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;

import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import java.util.HashMap;

@Metadata
public abstract class MvListTimingObserver<T> extends ApiCallback<T> {
    private long startTime;

    @Override
    public void onSubscribe(Disposable d) {
        Intrinsics.checkParameterIsNotNull(d, "d");
        super.onSubscribe(d);
        // Taken after super.onSubscribe, so the base class's subscribe work is not part of the
        // measured time.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        reportRequestTime();
    }

    /**
     * Reports how long the MV list request took.
     */
    private void reportRequestTime() {
        long endTime = System.currentTimeMillis();
        // Example: start 1000 and end 1350 give duration "350"; all three values are sent as
        // decimal strings.
        long timeSpent = endTime - startTime;
        StatisticsEvent event = new StatisticsEvent();
        event.setEventName("skill_mvlist_request_time");
        HashMap params = new HashMap<String, String>();
        params.put("request_begin_timestamp", "" + startTime);
        params.put("request_end_timestamp", "" + endTime);
        params.put("duration", "" + timeSpent);
        event.setEventParams(params);
        StatisticsSdk.INSTANCE.add(event);
    }
}
