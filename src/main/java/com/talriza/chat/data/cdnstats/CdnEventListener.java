/*
 * Singleton OkHttp EventListener that turns call lifecycle callbacks into three kinds of
 * statistics. Every callback for a CDN call goes through recordEvent, which stamps the event into
 * a timing map keyed by the MD5 of the request's string form. A connectFailed, callEnd or
 * callFailed event closes that map and sends its connect, post-connect and total durations as
 * event 200005. Separately, callStart and responseHeadersEnd keep a start time and status code per
 * call hash code, which reportFailure reads to send event 200009 when a call fails or gets a
 * status of 400 or more. Body sizes are summed per host into stored 200007 rows by ReportTask, and
 * uploadReports releases rows that pass 1 MiB.
 */
package com.talriza.chat.data.cdnstats;

import android.os.SystemClock;
import android.text.TextUtils;

import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.room.event.EventUploader;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * cdn事件监听
 *
 * 200009 cdn拉取失败，buffer_count http状态码，extra_1 错误信息，counter 耗时，extra 失败的url（去掉域名之前的部分）
 * 200007 固定cdn域名下，cdn_host 域名，buffer_time 上传大小和（bytes），counter 下载大小和（bytes）
 * 200005 计算连接 连接耗时(ms) 连接后到响应或失败的耗时(ms) 总耗时(ms)，以及请求的url和各阶段的时间
 */
public final class CdnEventListener extends EventListener {

    /**
     * Single shared listener whose state is all static, so every client that registers it writes
     * into the same maps.
     */
    public static final CdnEventListener INSTANCE = new CdnEventListener();

    //http状态码
    private static final Lazy mapCode = LazyKt.lazy(CodeMapFactory.INSTANCE);

    //请求state开始时间
    private static final Lazy mapStartTime = LazyKt.lazy(StartTimeMapFactory.INSTANCE);

    //耗时统计
    private static final Lazy map = LazyKt.lazy(CallMapFactory.INSTANCE);

    private CdnEventListener() {
    }

    /**
     * The start time is stored for every call, CDN or not, because reportFailure covers all hosts
     * except the two log endpoints; the timing entry is kept only for CDN hosts.
     */
    @Override
    public void callStart(Call call) {
        recordCallStart(call);
        recordEvent(call, "callStart", null);
    }

    /**
     * Sends event 200009 and then drops the call's stored code and start time. A later failure
     * report for the same call therefore finds neither: buffer_count falls back to -2 and the
     * duration to about -1000 ms. A null exception, as passed from recordResponseCode, leaves
     * extra_1 null.
     */
    private final void reportFailure(Call call, IOException e) {
        if (call != null) {
            HttpUrl url = call.request().url();
            if (isReportableUrl(url)) {
                Event1Min flag = EventReporter.getInstance().createEvent(200009);
                flag.cdn_host = getHostKey(call);
                flag.buffer_count = getBufferCount(call.hashCode());
                List<String> list = StringsKt.split((CharSequence) url.toString(), new String[]{url.host()}, false, 0);
                flag.extra = list.get(list.size() - 1);
                // Duration since callStart in elapsed milliseconds; getStartTime supplies the
                // value used when no start was recorded.
                flag.counter = SystemClock.elapsedRealtime() - getStartTime(call.hashCode());
                flag.extra_1 = e != null ? e.getMessage() : null;
                EventReporter.getInstance().onEventStubFlag(flag, false);
            }
            removeCallState(call.hashCode());
        }
    }

    /**
     * False only for the two report-log endpoints, matched as exact full URL strings; any added
     * query string or other path makes the URL reportable.
     */
    private final boolean isReportableUrl(HttpUrl url) {
        return !(TextUtils.equals("https://api.service.example/app/client/report/log", url.toString())
                || TextUtils.equals("https://api.service.example/app/server/report/log", url.toString()));
    }

    /**
     * Removes both per-call entries. It runs after a failure report and at callEnd, so finished
     * calls don't stay in the two maps.
     */
    private final void removeCallState(int callhash) {
        getMapCode().remove(callhash);
        getMapStartTime().remove(callhash);
    }

    /**
     * Stores the status under the call hash. The value -1 stands for a null response, which is
     * distinct from the -2 that getBufferCount returns when nothing was stored.
     */
    private final void recordResponseCode(Call call, okhttp3.Response response) {
        if (call != null) {
            CdnEventListener.INSTANCE.getMapCode().put(call.hashCode(), response != null ? response.code() : -1);
            if (response != null) {
                // Status 400 and above is reported as a failure here, because OkHttp still ends
                // such calls with callEnd rather than callFailed.
                // Below 400 the code and start time stay until callEnd or callFailed, since the
                // body can still fail and its failure report reads them.
                if (response.code() >= 400) {
                    CdnEventListener.INSTANCE.reportFailure(call, null);
                }
            }
        }
    }


    /**
     * Uses elapsedRealtime, the same clock that reportFailure subtracts from, so the duration is
     * unaffected by wall-clock changes.
     */
    private final void recordCallStart(Call call) {
        if (call != null) {
            long now = SystemClock.elapsedRealtime();
            CdnEventListener.INSTANCE.getMapStartTime().put(call.hashCode(), now);
        }
    }

    /**
     * Returns the status code for the call, or -2 when none is stored, for example when the call
     * failed before its response headers or its state was already removed.
     */
    private final int getBufferCount(int callhash) {
        Integer num = getMapCode().get(callhash);
        return num != null ? num : -2;
    }

    /**
     * Without a stored start, returns now plus 1000 ms, so reportFailure's duration comes out near
     * -1000 ms.
     */
    private final long getStartTime(int callhash) {
        Long startTime = getMapStartTime().get(callhash);
        return startTime != null ? startTime : SystemClock.elapsedRealtime() + 1000;
    }

    private final void clearCallState(Call call) {
        if (call != null) {
            removeCallState(call.hashCode());
        }
    }

    /**
     * Records one event for a CDN call and, on a closing event, hands the finished map to
     * reportTimings.
     */
    private final void recordEvent(Call call, String event, String obj) {
        if (call == null || !isCdnHost(call)) {
            return;
        }
        long elapsed = CdnEventListener.INSTANCE.elapsedRealtime();
        long wallTime = CdnEventListener.INSTANCE.wallTimeMillis();
        // Key for the timing table: the MD5 digest of the request's string form, computed anew on
        // each event.
        String callhash = CdnEventListener.INSTANCE.md5Key(call);
        EventTiming timing = new EventTiming(elapsed, wallTime, obj);
        // The first event for this key creates the map and later ones add to it; a repeated event
        // name overwrites the earlier timing.
        if (!CdnEventListener.INSTANCE.getMap().containsKey(callhash)) {
            EventTimingMap newTimings = new EventTimingMap(new HashMap());
            HashMap<String, EventTiming> map = newTimings.getMap();
            if (map != null) {
                map.put(event, timing);
            }
            CdnEventListener.INSTANCE.getMap().put(callhash, newTimings);
        } else {
            EventTimingMap existingTimings = CdnEventListener.INSTANCE.getMap().get(callhash);
            if (existingTimings != null) {
                HashMap<String, EventTiming> map = existingTimings.getMap();
                if (map != null) {
                    map.put(event, timing);
                }
            }
        }
        // connectFailed also closes the map. If OkHttp then tries another route, the following
        // events start a fresh map without callStart, and that map's connect time and duration
        // come out as -2.
        if (isTrackedEvent(event)) {
            CdnEventListener listener = CdnEventListener.INSTANCE;
            // remove returns the map and takes it out in one step, so only one caller gets it and
            // each map is reported at most once.
            EventTimingMap finishedTimings = CdnEventListener.INSTANCE.getMap().remove(callhash);
            listener.reportTimings(call, finishedTimings);
        }
    }

    /**
     * True for the three events that end a timing map, as matched by DeviceUtils.containsString.
     */
    private final boolean isTrackedEvent(String event) {
        return DeviceUtils.containsString(event, new String[]{"connectFailed", "callEnd", "callFailed"});
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        recordEvent(call, "dnsStart", domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        recordEvent(call, "dnsEnd", domainName);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        recordEvent(call, "connectStart", null);
    }

    @Override
    public void secureConnectStart(Call call) {
        recordEvent(call, "secureConnectStart", null);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        recordEvent(call, "secureConnectEnd", null);
    }

    @Override
    public void connectEnd(Call call,
                           InetSocketAddress inetSocketAddress,
                           Proxy proxy,
                           Protocol protocol) {
        recordEvent(call, "connectEnd", null);
    }

    @Override
    public void connectFailed(Call call,
                              InetSocketAddress inetSocketAddress,
                              Proxy proxy,
                              Protocol protocol,
                              IOException ioe) {
        // ioe.toString keeps both the exception class and its message as the event detail.
        recordEvent(call, "connectFailed", ioe.toString());
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        recordEvent(call, "connectionAcquired", null);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        recordEvent(call, "connectionReleased", null);
    }

    @Override
    public void requestHeadersStart(Call call) {
        recordEvent(call, "requestHeadersStart", null);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        recordEvent(call, "requestHeadersEnd", null);
    }

    @Override
    public void requestBodyStart(Call call) {
        recordEvent(call, "requestBodyStart", null);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        recordEvent(call, "requestBodyEnd", null);
        // The request body size feeds the host's 200007 upload total; this runs for all hosts, not
        // only CDN ones.
        addRequestBytes(call, byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        recordEvent(call, "responseHeadersStart", null);
    }

    @Override
    public void responseHeadersEnd(Call call, okhttp3.Response response) {
        // Runs before recordEvent, so for a status of 400 or more the 200009 report is sent before
        // this event reaches the timing map.
        recordResponseCode(call, response);
        recordEvent(call, "responseHeadersEnd", null);
    }

    @Override
    public void responseBodyStart(Call call) {
        recordEvent(call, "responseBodyStart", null);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // The byte count is kept as the event detail string and is also added to the host's
        // download total.
        recordEvent(call, "responseBodyEnd", String.valueOf(byteCount));
        addResponseBytes(call, byteCount);
    }

    @Override
    public void callEnd(Call call) {
        // The event is recorded first, which closes and reports the timing map; the code and start
        // time are dropped afterwards.
        recordEvent(call, "callEnd", null);
        clearCallState(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // The failure is reported first, while the code and start time are still stored.
        // recordEvent then closes the timing map, after reportFailure has already cleared the
        // per-call state.
        reportFailure(call, ioe);
        recordEvent(call, "callFailed", ioe.toString());
    }

    private final long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    private final long wallTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Sends event 200005 with the connect time and post-connect time cast to int, the total
     * duration as a long, the URL, the request tag text and the whole event map as JSON. A null
     * map, as when the key was already closed, sends nothing.
     */
    private final void reportTimings(Call call, EventTimingMap eventMap) {
        if (eventMap != null) {
            long connectTime = computeConnectTime(eventMap);
            long failureTime = computeFailureTime(eventMap);
            long duration = computeCallDuration(eventMap);
            HttpUrl httpUrl = call.request().url();
            String hostKey = getHostKey(call);
            String urlString;
            if (!TextUtils.isEmpty(hostKey)) {
                String url = httpUrl.toString();
                String host = httpUrl.host();
                if (hostKey == null) {
                    throw new NullPointerException();
                } else {
                    urlString = StringsKt.replace(url, host, hostKey, false);
                }
            } else {
                urlString = httpUrl.toString();
            }
            // The request tag is sent as text, or null when the request has none.
            Object tag = call.request().tag();
            EventReporter.reportPlayStats(200005, (int) connectTime, (int) failureTime, duration,
                    urlString, tag != null ? tag.toString() : null, eventMap.toString(), false);
        }
    }

    // Time from callStart to connectFailed, or else to connectionAcquired; -2 without callStart, -3 without an end.
    private final long computeConnectTime(EventTimingMap eventMap) {
        EventTiming start = null;
        EventTiming acquired = null;
        EventTiming failed = null;
        HashMap<String, EventTiming> map = eventMap.getMap();
        if (map != null) {
            // Scans every entry and keeps the timings for the three names it needs; each case also
            // checks equals, so only the exact names match.
            for (Iterator iterator = ((Map) map).entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                switch (key.hashCode()) {
                    case -1528290873:
                        if (key.equals("connectFailed")) {
                            failed = (EventTiming) entry.getValue();
                        }
                        break;
                    case -1402347700:
                        if (key.equals("connectionAcquired")) {
                            acquired = (EventTiming) entry.getValue();
                        }
                        break;
                    case -1057151836:
                        if (key.equals("callStart")) {
                            start = (EventTiming) entry.getValue();
                        }
                        break;
                }
            }
        }
        if (start == null) {
            return -2L;
        }
        if (failed != null) {
            return failed.getStartTime() - start.getStartTime();
        }
        // Example: callStart at 1000 and connectionAcquired at 1120 elapsed ms give 120.
        if (acquired != null) {
            return acquired.getStartTime() - start.getStartTime();
        }
        return -3L;
    }


    // Time from connectionAcquired to callFailed, or else to responseHeadersEnd; -2 without a connection, -3 without an end.
    private final long computeFailureTime(EventTimingMap eventMap) {
        EventTiming start = null;
        EventTiming headersEnd = null;
        EventTiming failed = null;
        HashMap<String, EventTiming> map = eventMap.getMap();
        if (map != null) {
            for (Iterator iterator = ((Map) map).entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                switch (key.hashCode()) {
                    case -1950515562:
                        if (key.equals("responseHeadersEnd")) {
                            headersEnd = (EventTiming) entry.getValue();
                        }
                        break;
                    case -1402347700:
                        if (key.equals("connectionAcquired")) {
                            start = (EventTiming) entry.getValue();
                        }
                        break;
                    case 1198537787:
                        if (key.equals("callFailed")) {
                            failed = (EventTiming) entry.getValue();
                        }
                }
            }
        }
        if (start == null) {
            return -2L;
        }
        // A failure wins over received headers: connectionAcquired at 1120 and callFailed at 2500
        // give 1380, even if responseHeadersEnd was also recorded.
        if (failed != null) {
            return failed.getStartTime() - start.getStartTime();
        }
        if (headersEnd != null) {
            return headersEnd.getStartTime() - start.getStartTime();
        }
        return -3L;
    }


    // Time from callStart to callFailed, or else to callEnd; -2 without callStart, -3 without an end.
    private final long computeCallDuration(EventTimingMap eventMap) {
        EventTiming start = null;
        EventTiming end = null;
        EventTiming failed = null;
        HashMap<String, EventTiming> map = eventMap.getMap();
        if (map != null) {
            for (Iterator iterator = ((Map) map).entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                switch (key.hashCode()) {
                    case -1057151836:
                        if (key.equals("callStart")) {
                            start = (EventTiming) entry.getValue();
                        }
                        break;
                    case 548606365:
                        if (key.equals("callEnd")) {
                            end = (EventTiming) entry.getValue();
                        }
                        break;
                    case 1198537787:
                        if (key.equals("callFailed")) {
                            failed = (EventTiming) entry.getValue();
                        }
                }
            }
        }
        if (start == null) {
            return -2L;
        }
        if (failed != null) {
            return failed.getStartTime() - start.getStartTime();
        }
        // Example: callStart at 1000 and callEnd at 3000 give 2000. A map closed by connectFailed
        // has neither end, so its result is -3.
        if (end != null) {
            return end.getStartTime() - start.getStartTime();
        }
        return -3L;
    }


    /**
     * Digest of Request.toString via UseOkHttp.getStringMD5, used only as the timing-table key.
     */
    private final String md5Key(Call call) {
        String stringMD5 = UseOkHttp.getStringMD5(call.request().toString());
        return stringMD5;
    }

    /**
     * A call counts as CDN when its host ends in .media.example or its URL contains
     * app/v3/videos/popular; only such calls get timing maps and 200005 reports.
     */
    private final boolean isCdnHost(Call call) {
        HttpUrl url = call.request().url();
        return StringsKt.endsWith(url.host(), ".media.example", false)
                || StringsKt.contains((CharSequence) url.toString(), (CharSequence) "app/v3/videos/popular", false);
    }

    /**
     * Non-positive counts queue nothing. Otherwise the size goes to the host's row as upload bytes
     * (buffer_time), with 0 download bytes.
     */
    private final void addRequestBytes(Call call, long byteCount) {
        if (byteCount <= 0) {
            return;
        }
        String cdnHost = CdnEventListener.INSTANCE.getHostKey(call);
        if (cdnHost != null) {
            CdnEventListener.INSTANCE.updateReport(cdnHost, byteCount, 0L);
        }
    }

    /**
     * Same as addRequestBytes, but the size is added as download bytes (counter).
     */
    private final void addResponseBytes(Call call, long byteCount) {
        if (byteCount <= 0) {
            return;
        }
        String cdnHost = CdnEventListener.INSTANCE.getHostKey(call);
        if (cdnHost != null) {
            CdnEventListener.INSTANCE.updateReport(cdnHost, 0L, byteCount);
        }
    }

    /**
     * Database work runs on the cached executor, off the thread that delivered the callback.
     */
    private final void updateReport(String host, long requestSize, long reponsize) {
        ExecutorManager.getInstance().getCachedExecutor()
                .submit(new ReportTask(host, requestSize, reponsize));
    }

    /**
     * Releases pending 200007 rows. Any state-5 row whose upload or download total passes 1048576
     * bytes (1 MiB) is moved to state 4, with client_time set from getStringDate. Because
     * ReportTask adds only to state-5 rows, the host's next bytes then start a new row.
     */
    public final void uploadReports() {
        List<Event1Min> list = EventUploader.getInstance().queryRange(5, 200007);
        if (list != null) {
            boolean changed = false;

            for (Event1Min event : list) {
                if (event.buffer_time > 1048576L || event.counter > 1048576L) {
                    event.uploadState = 4;
                    event.client_time = event.getStringDate();
                    changed = true;
                }
            }

            if (changed) {
                // The whole list is written back, including unchanged rows; nothing is written or
                // flushed when no row passed the limit.
                EventUploader.getInstance().insertList(list);
                EventReporter.getInstance().scheduleFlush();
                return;
            }
        }
    }


    /**
     * Gives the host text used as cdn_host and as the 200007 row key. When safeHost returns null
     * after an exception, the same lookup runs again without the guard.
     */
    private final String getHostKey(Call call) {
        String hostKey = safeHost(call);
        if (hostKey == null) {
            hostKey = call.request().url().host();
        }
        return hostKey;
    }

    private final String safeHost(Call call) {
        String host = null;
        try {
            host = call.request().url().host();
        } catch (Exception e) {
        }
        return host;
    }

    /**
     * The lazy value is built by CodeMapFactory on first access; the two getters below work the
     * same way with their own factories.
     */
    private final ConcurrentHashMap<Integer, Integer> getMapCode() {
        Lazy delegate = mapCode;
        return (ConcurrentHashMap) delegate.getValue();
    }


    private final ConcurrentHashMap<Integer, Long> getMapStartTime() {
        Lazy delegate = mapStartTime;
        return (ConcurrentHashMap) delegate.getValue();
    }

    private final ConcurrentHashMap<String, EventTimingMap> getMap() {
        Lazy delegate = map;
        return (ConcurrentHashMap) delegate.getValue();
    }

}
