/*
 * Collects the timing and metadata of one OkHttp call. Each network event callback stamps a phase
 * on the shared TransactionState.Builder and appends a line to a per-call text log, giving the
 * milliseconds elapsed since the call began. callStart must run first, because it sets the fetch
 * start time that every later log line is measured from. The terminal callbacks callEnd,
 * callFailed and exception all lead into reportTracerInfo. It corrects the recorded URL to the
 * host actually used, writes the whole log at debug level and hands the built state to Tracer.
 */
package com.netease.mam.agent.tracer;

import android.text.TextUtils;

import com.netease.mam.agent.instrumentation.JNIEventBridge;
import com.netease.mam.agent.util.DebugLogger;
import com.netease.mam.agent.util.ProxyUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 每条请求，对应一个记录对象
 *
 */

public class TracerRecordImpl implements ITracerRecord {
    private static final String MS = "ms,";
    private static final String LINE = "\n";
    private static final String CALL_START = "0ms-----------call start : ";
    private static final String TAG = "OKHttpTracer";
    private static final String TRANSMITTER_FIELD = "transmitter";
    private static final String REAL_CALL_CLAZZ = "okhttp3.RealCall";
    /**
     * Supplied by the caller. Apart from the log header in callStart, every callback does nothing
     * when it is null; appendLog and reportTracerInfo assume it is set.
     */
    private TransactionState.Builder builder;
    /**
     * Holds one line per event for this call; reportTracerInfo writes it out as a single debug
     * message.
     */
    private StringBuilder mLogMsg = new StringBuilder();
    /**
     * Host last passed to dnsStart, connectEnd, connectFailed or connectionAcquired; used only
     * when the host cannot be read from the call itself.
     */
    private String domain;

    public TracerRecordImpl(TransactionState.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void callStart(Call call) {
        String url = null;
        if (null != builder && call != null) {
            int hashCode = call.request().hashCode();
            HttpUrl httpUrl = call.request().url();
            if (null != httpUrl) {
                url = httpUrl.toString();
            }

            // fetchStart is stamped first because appendLog measures every later line from this
            // time, so other callbacks give meaningful offsets only after callStart.
            builder.fetchStart();
            builder.hashCode(hashCode);
            builder.setHttpLibrary("okhttp3");
            builder.url(url);
        }

        // The header line is appended even when builder or call is null; url then stays null and
        // prints as "null".
        mLogMsg.append("  ").append(LINE)
                .append(CALL_START).append(url)
                .append(" call : ")
                .append(call).append("-----------")
                .append(LINE);
    }

    @Override
    public void dnsStart(String host) {
        if (null != builder) {
            builder.dnsStart();
            this.domain = host;
            appendLog("dnsStart");
        }
    }

    @Override
    public void dnsEnd(List<InetAddress> addresses) {
        if (null != builder) {
            builder.dnsTime();
            // A null or empty result keeps any IPs already recorded. Otherwise clearIp first, so
            // the list holds only this lookup's addresses, in the order returned.
            if (addresses != null && addresses.size() > 0) {
                builder.clearIp();
                for (InetAddress inetAddress : addresses) {
                    String ipAddress = inetAddress.getHostAddress();
                    builder.ip(ipAddress);
                }
            }
            appendLog("dnsEnd, dns result " + builder.getIps());
        }
    }

    @Override
    public void connectStart(InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (null != builder) {
            // Each connection attempt starts as not connected and with no socket descriptor (-1);
            // callEnd later sets connected to true.
            builder.setConnected(false);
            builder.tcpConnectStart();
            builder.connectFd(-1);
            // The server IP is taken from the socket address only when that address is resolved
            // and Tracer reports no TCP server IP yet. The same IP is also passed to
            // JNIEventBridge.mayAddIp.
            if (inetSocketAddress != null && !inetSocketAddress.isUnresolved() && !Tracer.hasTcpServerIp()) {
                String ipAddress = inetSocketAddress.getAddress().getHostAddress();
                builder.serverIP(ipAddress);
                JNIEventBridge.mayAddIp(ipAddress);
            }

            if (proxy != null) {
                // Any non-null proxy sets the flag, and ProxyUtils converts whether its type is
                // HTTP; a DIRECT or SOCKS proxy yields the flag for false.
                builder.httpProxy(ProxyUtils.toProxyFlag(Proxy.Type.HTTP.equals(proxy.type())));
            }

            appendLog("connectStart " + " socket ip : " + builder.getServerIP());
        }
    }

    @Override
    public void secureConnectStart() {
        if (null != builder) {
            builder.sslHandShakeBegin();
            appendLog("secureConnectStart");
        }
    }

    @Override
    public void secureConnectEnd() {
        if (null != builder) {
            builder.sslHandShakeEnd();
            appendLog("secureConnectEnd");
        }
    }

    @Override
    public void connectEnd(String protocol, String host) {
        if (null != builder) {
            builder.tcpConnectEnd();
            builder.protocolVersion(protocol);
            this.domain = host;
            appendLog("connectEnd");
        }
    }

    @Override
    public void connectFailed(String host) {
        if (null != builder) {
            this.domain = host;
            appendLog("connectFailed");
        }
    }

    @Override
    public void connectionAcquired(String host) {
        if (null != builder) {
            builder.setConnectionAcquireTime(System.currentTimeMillis());
            this.domain = host;
            appendLog("connectionAcquired");
        }
    }

    @Override
    public void exception(Call call, Exception exception) {
        if (null != builder) {
            // Request headers are copied from the call's request here, so the record carries them
            // even when the failure came before requestHeaderEnd.
            builder.exception(exception);
            setRequestHeader(call.request());
            reportTracerInfo(call);
        }
    }

    @Override
    public void connectionReuse() {
        // Reuse is inferred rather than reported: a call that measured neither DNS nor TCP connect
        // time did not open its own connection. For example, a call served from an existing
        // connection keeps both at 0 and is marked reused.
        if (null != builder && builder.getDnsTime() == 0 && builder.getTcpConnectTime() == 0) {
            builder.setConnectionReuse(true);
        }
    }

    @Override
    public void requestHeaderStart() {
        if (null != builder) {
            builder.requestStart();
            appendLog("requestHeaderStart");
        }
    }

    @Override
    public void requestHeaderEnd(Request request) {
        if (null != builder) {
            builder.setRequestHeaderEndTime(System.currentTimeMillis());
            appendLog("requestHeaderEnd");
            setRequestHeader(request);
        }
    }

    @Override
    public void requestBodyStart() {
        if (null != builder) {
            builder.setRequestBodyStart(System.currentTimeMillis());
            appendLog("requestBodyStart");
        }
    }

    @Override
    public void requestBodyEnd(long requestBodySize) {
        if (null != builder) {
            builder.requestEnd();
            appendLog("requestBodyEnd");
            builder.sendBytes(requestBodySize);
        }
    }

    @Override
    public void responseHeadersStart() {
        if (null != builder) {
            // When requestBodyEnd never ran, for example for a request without a body, the request
            // end is stamped here, so the request phase still closes before the first response
            // byte.
            if (builder.getRequestEndTime() == 0) {
                builder.requestEnd();
            }

            builder.firstPackage();
            appendLog("responseHeadersStart");
        }
    }

    @Override
    public void responseHeadersEnd(Response response) {

        if (null != builder) {
            builder.finishHeaders();

            if (response != null) {
                int code = response.code();
                appendLog("requestHeadersEnd , code : " + code);
                builder.statusCode(code);

                Headers headers = response.headers();
                if (headers != null) {
                    Set<String> headerNames = headers.names();
                    // Each header name is stored once, with the single value Headers.get returns
                    // for it.
                    for (String key : headerNames) {
                        builder.responseHeader(key, headers.get(key));
                    }
                }
            }
        }
    }

    @Override
    public void responseBodyStart() {
        if (null != builder) {
            builder.setResponseBodyStart(System.currentTimeMillis());
            appendLog("responseBodyStart");
        }
    }

    @Override
    public void responseBodyEnd(long responseBodySize) {
        if (null != builder) {
            builder.responseEnd();
            appendLog("responseBodyEnd");
            builder.receivedBytes(responseBodySize);
        }
    }

    @Override
    public void callEnd(Call call) {
        if (null != builder) {
            // The connection is marked established, then reuse is checked again before the read
            // end is stamped and the record is reported.
            builder.setConnected(true);
            connectionReuse();
            appendLog("callEnd");
            builder.readEnd();
            reportTracerInfo(call);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (null != builder) {
            builder.exception(ioe);
            appendLog("callFailed");
            reportTracerInfo(call);
        }
    }

    /**
     * Runs on each terminal callback. build() is called twice: once for the JSON in the log and
     * once for the state given to Tracer.addState. If building the JSON fails, the error is logged
     * and json stays null in the log text.
     */
    private void reportTracerInfo(Call call) {
        // 用连接实际使用的域名校正记录的url
        verifyUrl(getRightDomain(call));

        String json = null;
        try {
            json = builder.build().toJSONObject().toString();
        } catch (JSONException e) {
            DebugLogger.error("reportTracerInfo JSONException : " + e.toString());
        } catch (Exception e) {
            DebugLogger.error("reportTracerInfo Exception : " + e.toString());
        }

        mLogMsg.append("connectionReuse : ").append(builder.isConnectionReuse()).append(LINE)
                .append("exception : ").append(builder.getException()).append(LINE)
                .append("call : ").append(call).append(LINE)
                .append("tracer info : ").append(json).append(LINE)
                .append("----------------------------------------------");

        DebugLogger.debug(TAG, mLogMsg.toString());

        Tracer.addState(builder.build());
    }

    /**
     * @param place 打印log的位置
     */
    private void appendLog(String place) {
        // Example: a fetch start of 1000 ms and a current time of 1250 ms give the line
        // "250ms,dnsEnd".
        long start = builder.getFetchStartTime();
        long elapsed = System.currentTimeMillis() - start;
        String text = new StringBuilder().append(elapsed).append(MS).append(place).toString();
        mLogMsg.append(text).append(LINE);
    }

    private void verifyUrl(String realDomain) {
        if (!TextUtils.isEmpty(realDomain)) {
            String originalUrl = builder.getUrl();

            try {
                String realDomainInUrl = new URL(originalUrl).getHost();

                if (!realDomain.equals(realDomainInUrl)) {
                    String newUrl = originalUrl.replaceAll(realDomainInUrl, realDomain);
                    DebugLogger.info("verifyUrl replace originalUrl : " + originalUrl + " with newUrl : " + newUrl);
                    builder.url(newUrl);
                }
            } catch (MalformedURLException e) {
                DebugLogger.error("verifyUrl MalformedURLException : " + e.toString());
            } catch (Exception e) {
                DebugLogger.error("verifyUrl Exception : " + e.toString());
            }
        }
    }

    /**
     * Prefers the host of the call's latest request and falls back to the domain field when
     * reflection yields nothing.
     */
    private String getRightDomain(Call call) {
        String realDomain = getDomainFromCall(call);
        DebugLogger.info("getDomainFromCall : " + realDomain);
        return TextUtils.isEmpty(realDomain) ? domain : realDomain;
    }

    /**
     * Any reflection failure is logged and becomes null, including a call that is not
     * okhttp3.RealCall or a missing class or field.
     */
    private String getDomainFromCall(Call call) {
        try {
            Request request = getLatestRequest(call);
            if (request == null) {
                return null;
            }
            HttpUrl httpUrl = request.url();
            return httpUrl != null ? httpUrl.host() : null;
        } catch (Exception e) {
            DebugLogger.error("getDomainFromCall Exception : " + e.toString());
            return null;
        }
    }

    /**
     * The request the call last connected for (after redirects), read from the call's transmitter
     * (OkHttp 3.14).
     */
    private Request getLatestRequest(Call call) throws
            ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        if (call == null) {
            return null;
        }
        // Both fields are read reflectively after setAccessible(true). A missing class or field
        // throws to getDomainFromCall, which handles it.
        Class clazz = Class.forName(REAL_CALL_CLAZZ);
        Field transmitterField = clazz.getDeclaredField(TRANSMITTER_FIELD);
        transmitterField.setAccessible(true);
        Object transmitter = transmitterField.get(call);
        if (transmitter == null) {
            return null;
        }
        Field requestField = transmitter.getClass().getDeclaredField("request");
        requestField.setAccessible(true);
        return (Request) requestField.get(transmitter);
    }

    /**
     * Copies request headers into the builder, one value per name. requestHeaderEnd passes the
     * sent request; exception passes the call's request.
     */
    private void setRequestHeader(Request request) {
        if (request != null && request.headers() != null) {
            Headers headers = request.headers();
            Set<String> headerNames = headers.names();
            for (String key : headerNames) {
                builder.requestHeader(key, headers.get(key));
            }
        }
    }
}
