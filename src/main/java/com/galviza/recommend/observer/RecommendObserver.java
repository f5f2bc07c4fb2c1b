/*
 * Extends ApiCallback so that each request it observes is timed. onSubscribe stamps the start
 * time, and onComplete, after the parent's handling, sends a statistics event with the begin time,
 * end time and duration.
 */
package com.galviza.recommend.observer;

import com.lannetro.net.ApiCallback;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;

import io.reactivex.disposables.Disposable;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

@Metadata
public abstract class RecommendObserver<T> extends ApiCallback<T> {

    private long requestBeginTime;

    public final long getRequestBeginTime() {
        return requestBeginTime;
    }

    public final void setRequestBeginTime(long requestBeginTime) {
        this.requestBeginTime = requestBeginTime;
    }

    @Override
    public void onSubscribe(Disposable d) {
        Intrinsics.checkNotNullParameter(d, "d");
        super.onSubscribe(d);
        // Stamped after super.onSubscribe so the parent's setup is not counted;
        // setRequestBeginTime can overwrite the value before completion.
        requestBeginTime = System.currentTimeMillis();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        addSkillTimeEvent();
    }

    private final void addSkillTimeEvent() {
        long end = System.currentTimeMillis();
        // Milliseconds between subscription and completion, e.g. a begin of 1000 and an end of
        // 1350 give "350"; all three values are sent as decimal strings.
        long duration = end - requestBeginTime;

        StatisticsEvent event = new StatisticsEvent();
        event.setEventName("skill_foryoulist_request_time");
        HashMap<String, String> params = new HashMap<>();
        params.put("request_begin_timestamp", requestBeginTime + "");
        params.put("request_end_timestamp", end + "");
        params.put("duration", duration + "");
        event.setEventParams(params);
        StatisticsSdk.INSTANCE.add(event);
    }
}
