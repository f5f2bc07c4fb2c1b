/*
 * Records the timeline and facts of one HTTP transaction. The nested Builder is filled step by
 * step while the request runs: phase methods such as dnsStart, tcpConnectStart or responseEnd
 * stamp the current wall-clock time into a field, and the setters store values the caller measured
 * elsewhere. build wraps that same Builder in a TransactionState. The state keeps the Builder
 * itself rather than copying its fields, so anything set on the Builder after build still shows up
 * in the getters and in toJSONObject. toJSONObject turns the collected values into one flat JSON
 * record and derives the DNS, TCP and SSL durations from their stamps.
 */
package com.netease.mam.agent.tracer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Timings and facts of one HTTP transaction (all times in ms since the epoch, 0 = not reached).
 */
public class TransactionState {
    /**
     * Shared with the Builder, not a snapshot; later Builder calls change what this state reports.
     */
    private final Builder b;

    private TransactionState(Builder builder) {
        this.b = builder;
    }

    public String getUrl() {
        return b.url;
    }

    public int getStatusCode() {
        return b.statusCode;
    }

    public Exception getException() {
        return b.exception;
    }

    /**
     * Serialises the current Builder values. Timestamps go out as absolute epoch milliseconds, and
     * only the three phase durations are differences. The exception and header keys are added only
     * when there is something to write, so a reader must treat them as optional.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", b.url);
        json.put("library", b.httpLibrary);
        json.put("hashCode", b.hashCode);
        json.put("statusCode", b.statusCode);
        json.put("fetchStart", b.fetchStart);
        json.put("dnsTime", b.getDnsTime());
        json.put("tcpTime", b.getTcpConnectTime());
        // Reported only when both stamps were taken. For example, begin 1000 and end 1040 give 40.
        // An unreached handshake, with either stamp still 0, gives 0 instead of a meaningless
        // difference.
        json.put("sslTime", b.sslEnd > 0 && b.sslBegin > 0 ? b.sslEnd - b.sslBegin : 0);
        json.put("requestStart", b.requestStart);
        json.put("requestEnd", b.requestEnd);
        json.put("firstPackage", b.firstPackage);
        json.put("responseEnd", b.responseEnd);
        json.put("readEnd", b.readEnd);
        json.put("sendBytes", b.sendBytes);
        json.put("receivedBytes", b.receivedBytes);
        json.put("ips", String.valueOf(b.ips));
        json.put("serverIp", b.serverIp);
        json.put("httpDns", b.httpDns);
        json.put("proxy", b.httpProxy);
        json.put("protocol", b.protocolVersion);
        json.put("connectionReuse", b.connectionReuse);
        if (b.exception != null) {
            // Keeps only the class name and message, e.g. "java.net.SocketTimeoutException:
            // timeout"; the stack trace is not sent.
            json.put("exception", b.exception.getClass().getName() + ": " + b.exception.getMessage());
        }
        if (!b.requestHeaders.isEmpty()) {
            json.put("requestHeaders", new JSONObject(b.requestHeaders));
        }
        if (!b.responseHeaders.isEmpty()) {
            json.put("responseHeaders", new JSONObject(b.responseHeaders));
        }
        return json;
    }

    /**
     * Collects the facts while the transaction runs.
     */
    public static class Builder {
        private String url;
        private String httpLibrary;
        private int hashCode;
        private int statusCode;
        private long fetchStart;
        private long dnsStart;
        private long dnsTime;
        private long tcpStart;
        private long tcpEnd;
        private int connectFd;
        private long sslBegin;
        private long sslEnd;
        private long requestStart;
        private long requestHeaderEnd;
        private long requestBodyStart;
        private long requestEnd;
        private long firstPackage;
        private long headersEnd;
        private long responseBodyStart;
        private long responseEnd;
        private long readEnd;
        private long connectionAcquireTime;
        private long sendBytes;
        private long receivedBytes;
        /**
         * ip skips nulls and repeats, so this list holds distinct addresses in first-seen order
         * until clearIp empties it.
         */
        private final List<String> ips = new ArrayList<>();
        private String serverIp;
        private boolean httpDns;
        private int httpProxy;
        private String protocolVersion;
        private boolean connected;
        private boolean connectionReuse;
        private Exception exception;
        /**
         * Insertion-ordered. A repeated header name keeps its first position but takes the latest
         * value, so only one value per name is kept.
         */
        private final Map<String, String> requestHeaders = new LinkedHashMap<>();
        private final Map<String, String> responseHeaders = new LinkedHashMap<>();

        /**
         * Wall-clock milliseconds, the same epoch the absolute JSON timestamps use.
         */
        private static long now() {
            return System.currentTimeMillis();
        }

        public Builder fetchStart() {
            fetchStart = now();
            return this;
        }

        public long getFetchStartTime() {
            return fetchStart;
        }

        public Builder hashCode(int hashCode) {
            this.hashCode = hashCode;
            return this;
        }

        public int getHashCode() {
            return hashCode;
        }

        public Builder setHttpLibrary(String library) {
            this.httpLibrary = library;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public Builder dnsStart() {
            dnsStart = now();
            return this;
        }

        /** Ends the DNS phase started by dnsStart. */
        public Builder dnsTime() {
            // Without a prior dnsStart this leaves dnsTime as it was, either 0 or a value from
            // dnsTime(long). For example, dnsStart at 5000 and this call at 5030 give 30.
            if (dnsStart > 0) {
                dnsTime = now() - dnsStart;
            }
            return this;
        }

        /** DNS time measured elsewhere, in ms. */
        public Builder dnsTime(long millis) {
            // Overwrites any value measured by dnsTime(); whichever of the two is called last
            // wins.
            dnsTime = millis;
            return this;
        }

        public long getDnsTime() {
            return dnsTime;
        }

        public Builder clearIp() {
            ips.clear();
            return this;
        }

        public Builder ip(String ip) {
            // Null and already-listed addresses are ignored; contains scans the list linearly.
            if (ip != null && !ips.contains(ip)) {
                ips.add(ip);
            }
            return this;
        }

        public List<String> getIps() {
            // Returns the live list, not a copy, so a caller that changes it changes what
            // toJSONObject writes.
            return ips;
        }

        public Builder setConnected(boolean connected) {
            this.connected = connected;
            return this;
        }

        public Builder tcpConnectStart() {
            tcpStart = now();
            return this;
        }

        public Builder tcpConnectEnd() {
            tcpEnd = now();
            return this;
        }

        public long getTcpConnectTime() {
            // Zero unless start was stamped and end is not earlier. For example, 2000 to 2045
            // gives 45. A start with no end (tcpEnd 0) or an end with no start gives 0.
            return tcpStart > 0 && tcpEnd >= tcpStart ? tcpEnd - tcpStart : 0;
        }

        public Builder connectFd(int fd) {
            this.connectFd = fd;
            return this;
        }

        public Builder serverIP(String ip) {
            this.serverIp = ip;
            return this;
        }

        public String getServerIP() {
            return serverIp;
        }

        public Builder httpDns(boolean httpDns) {
            this.httpDns = httpDns;
            return this;
        }

        public Builder httpProxy(int flag) {
            this.httpProxy = flag;
            return this;
        }

        public Builder sslHandShakeBegin() {
            sslBegin = now();
            return this;
        }

        public Builder sslHandShakeEnd() {
            sslEnd = now();
            return this;
        }

        public Builder protocolVersion(String protocol) {
            this.protocolVersion = protocol;
            return this;
        }

        public Builder setConnectionAcquireTime(long time) {
            this.connectionAcquireTime = time;
            return this;
        }

        public Builder exception(Exception e) {
            this.exception = e;
            return this;
        }

        public Exception getException() {
            return exception;
        }

        public Builder setConnectionReuse(boolean reuse) {
            this.connectionReuse = reuse;
            return this;
        }

        public boolean isConnectionReuse() {
            return connectionReuse;
        }

        public Builder requestStart() {
            requestStart = now();
            return this;
        }

        public Builder setRequestHeaderEndTime(long time) {
            // Takes a time chosen by the caller instead of stamping now(), like the other
            // set...Time/set...Start methods.
            requestHeaderEnd = time;
            return this;
        }

        public Builder setRequestBodyStart(long time) {
            requestBodyStart = time;
            return this;
        }

        public Builder requestEnd() {
            requestEnd = now();
            return this;
        }

        public long getRequestEndTime() {
            return requestEnd;
        }

        public Builder sendBytes(long bytes) {
            sendBytes = bytes;
            return this;
        }

        public Builder firstPackage() {
            firstPackage = now();
            return this;
        }

        public Builder finishHeaders() {
            headersEnd = now();
            return this;
        }

        public Builder statusCode(int code) {
            statusCode = code;
            return this;
        }

        public Builder requestHeader(String key, String value) {
            if (key != null) {
                requestHeaders.put(key, value);
            }
            return this;
        }

        public Builder responseHeader(String key, String value) {
            if (key != null) {
                responseHeaders.put(key, value);
            }
            return this;
        }

        public Builder setResponseBodyStart(long time) {
            responseBodyStart = time;
            return this;
        }

        public Builder responseEnd() {
            responseEnd = now();
            return this;
        }

        public Builder receivedBytes(long bytes) {
            receivedBytes = bytes;
            return this;
        }

        public Builder readEnd() {
            readEnd = now();
            return this;
        }

        /**
         * Wraps this Builder itself, so reusing one Builder for a second transaction would also
         * change the state already built from it.
         */
        public TransactionState build() {
            return new TransactionState(this);
        }
    }
}
