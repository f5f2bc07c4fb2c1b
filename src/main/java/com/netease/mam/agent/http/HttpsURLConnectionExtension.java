/*
 * Wraps one HttpsURLConnection plus a list of spare connections, and forwards every setter and
 * getter to whichever of them is current, so callers see a single connection. The first connect(),
 * or any call that needs the server, starts the trace. It then tries current and, after each
 * IOException, copies the request settings onto the next spare and tries again, until one connects
 * or none is left. The hostname verifier and socket factory are pushed to the spares when they are
 * set, not at switch time. Status and headers are reported once, and the body stream reports its
 * byte count and read end.
 */
package com.netease.mam.agent.http;

import com.netease.mam.agent.tracer.Tracer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.security.Principal;
import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTPS connection handed out in place of url.openConnection() while the agent runs. The wrapped connection is used first; when it cannot connect, the
 * connections opened to the host's other ips take over in turn with the same request settings.
 * The call is traced (url, dns time, response code and headers, bytes read) and reported when the
 * body has been read or the call failed.
 */
public class HttpsURLConnectionExtension extends HttpsURLConnection {
    /**
     * Library label passed to Tracer.fetchStart for every transaction started here.
     */
    private static final String LIBRARY = "urlconnection";
    /**
     * URL of the first connection. getURL keeps returning it after a switch, so callers never see
     * a spare's address.
     */
    private final URL primaryUrl;
    /**
     * Own copy of the spares, consumed from the front by switchToNext. The caller's list is never
     * changed.
     */
    private final List<HttpsURLConnection> alternatives;
    /**
     * Passed to Tracer.dnsTime as given; it may be null.
     */
    private final Long dnsTime;
    /**
     * The connection every call is forwarded to. Only switchToNext replaces it.
     */
    private HttpsURLConnection current;
    /**
     * Set on the first connect() call even when that call ends in an exception. This reports the
     * trace start once, and makes ensureConnected stop connecting from then on.
     */
    private boolean connectedOnce;
    /**
     * Guards traceResponse so that status and headers are reported once per wrapper.
     */
    private boolean responseTraced;

    public HttpsURLConnectionExtension(HttpsURLConnection connection, List<HttpsURLConnection> alternatives, Long dnsTime) {
        // The superclass gets the same URL. Its own connection state is bypassed, because every
        // overridden call is forwarded to current.
        super(connection.getURL());
        this.primaryUrl = connection.getURL();
        this.current = connection;
        // A null list means no failover, so the first connect error is final.
        this.alternatives = alternatives == null ? new ArrayList<HttpsURLConnection>() : new ArrayList<>(alternatives);
        this.dnsTime = dnsTime;
    }

    @Override
    public void connect() throws IOException {
        // The trace start runs on the first call only, keyed by this wrapper's identity hash. A
        // repeated connect() therefore retries without opening a second transaction.
        if (!connectedOnce) {
            connectedOnce = true;
            Tracer.fetchStart(System.identityHashCode(this), LIBRARY);
            Tracer.url(primaryUrl.toString());
            Tracer.dnsTime(dnsTime);
        }
        IOException last = null;
        // Example: with two spares, if current and the first spare both throw, the second spare is
        // tried. If it throws too, switchToNext returns false, and that last exception is reported
        // and rethrown.
        while (true) {
            try {
                current.connect();
                return;
            } catch (IOException e) {
                last = e;
                if (!switchToNext()) {
                    Tracer.exception(e);
                    throw last;
                }
            }
        }
    }

    /**
     * Moves to the next ip connection, giving it the request settings of the one that failed;
     * false when none is left.
     */
    private boolean switchToNext() {
        // With no spares left, connect stops and reports the latest exception.
        if (alternatives.isEmpty()) {
            return false;
        }
        HttpsURLConnection failed = current;
        // Spares are taken in list order and never put back, so each one is tried at most once.
        HttpsURLConnection next = alternatives.remove(0);
        // If the spare rejects the method, it keeps its own method and the switch still goes
        // ahead.
        try {
            next.setRequestMethod(failed.getRequestMethod());
        } catch (Exception ignored) {
        }
        // Timeouts, the input and output flags, caching and redirect handling are copied. The
        // verifier and socket factory are not copied here, because their setters already gave them
        // to every spare.
        next.setConnectTimeout(failed.getConnectTimeout());
        next.setReadTimeout(failed.getReadTimeout());
        next.setDoInput(failed.getDoInput());
        next.setDoOutput(failed.getDoOutput());
        next.setUseCaches(failed.getUseCaches());
        next.setInstanceFollowRedirects(failed.getInstanceFollowRedirects());
        // Reading or adding request properties throws IllegalStateException on a connected
        // connection. The copy then stops where it is, and the switch still goes ahead.
        try {
            for (Map.Entry<String, List<String>> header : failed.getRequestProperties().entrySet()) {
                // Null keys and Host are skipped. addRequestProperty appends, so copying Host
                // would add a value next to whatever Host the spare already carries.
                if (header.getKey() == null || "Host".equalsIgnoreCase(header.getKey())) {
                    continue;
                }
                for (String value : header.getValue()) {
                    next.addRequestProperty(header.getKey(), value);
                }
            }
        } catch (IllegalStateException ignored) {
        }
        current = next;
        // Tells Tracer that a switch happened (httpDns true) and which host the spare's URL names.
        Tracer.httpDns(true);
        Tracer.ip(next.getURL().getHost());
        return true;
    }

    /**
     * Every method that needs the server calls this, so a caller that reads without calling
     * connect() still gets the trace start and failover. After the first connect() attempt it does
     * nothing.
     */
    private void ensureConnected() throws IOException {
        if (!connectedOnce) {
            connect();
        }
    }

    @Override
    public void disconnect() {
        // Only the connection in use is closed; spares that were never reached are left as they
        // are.
        current.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return current.usingProxy();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        ensureConnected();
        try {
            InputStream in = current.getInputStream();
            // The response is reported before the stream is handed out. The wrapper stream then
            // reports the bytes read and the read end.
            traceResponse();
            return new TracingInputStream(in);
        } catch (IOException e) {
            // An IOException here, such as the one thrown for an error status, is reported and
            // rethrown unchanged.
            Tracer.exception(e);
            throw e;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        ensureConnected();
        // Output goes straight to the connection in use; request body bytes are not counted.
        return current.getOutputStream();
    }

    @Override
    public InputStream getErrorStream() {
        // No connect or trace step here. The error body is returned unwrapped, so its bytes are
        // not counted and no read end is reported from it.
        return current.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        ensureConnected();
        try {
            int code = current.getResponseCode();
            traceResponse();
            return code;
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
    }

    /**
     * Reports response end, status, and the first value of each header. The null key, which
     * HttpURLConnection uses for the status line, is skipped. If an IOException occurs while
     * reading these, the report ends quietly, and since responseTraced is already set it is not
     * tried again.
     */
    private void traceResponse() {
        if (responseTraced) {
            return;
        }
        responseTraced = true;
        try {
            Tracer.responseEnd();
            Tracer.status(current.getResponseCode());
            for (Map.Entry<String, List<String>> header : current.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    Tracer.responseHeader(header.getKey(), header.getValue().get(0));
                }
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public String getResponseMessage() throws IOException {
        ensureConnected();
        return current.getResponseMessage();
    }

    @Override
    public URL getURL() {
        return primaryUrl;
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        current.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return current.getRequestMethod();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        // Headers set here go to current only and are traced as they are set; spares receive them
        // by copy in switchToNext.
        current.setRequestProperty(key, value);
        Tracer.requestHeader(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        current.addRequestProperty(key, value);
        Tracer.requestHeader(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return current.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return current.getRequestProperties();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        current.setConnectTimeout(timeout);
    }

    @Override
    public int getConnectTimeout() {
        return current.getConnectTimeout();
    }

    @Override
    public void setReadTimeout(int timeout) {
        current.setReadTimeout(timeout);
    }

    @Override
    public int getReadTimeout() {
        return current.getReadTimeout();
    }

    @Override
    public void setDoInput(boolean doinput) {
        current.setDoInput(doinput);
    }

    @Override
    public boolean getDoInput() {
        return current.getDoInput();
    }

    @Override
    public void setDoOutput(boolean dooutput) {
        current.setDoOutput(dooutput);
    }

    @Override
    public boolean getDoOutput() {
        return current.getDoOutput();
    }

    @Override
    public void setUseCaches(boolean usecaches) {
        current.setUseCaches(usecaches);
    }

    @Override
    public boolean getUseCaches() {
        return current.getUseCaches();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        current.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return current.getInstanceFollowRedirects();
    }

    @Override
    public void setIfModifiedSince(long ifmodifiedsince) {
        current.setIfModifiedSince(ifmodifiedsince);
    }

    @Override
    public long getIfModifiedSince() {
        return current.getIfModifiedSince();
    }

    @Override
    public void setAllowUserInteraction(boolean allowuserinteraction) {
        current.setAllowUserInteraction(allowuserinteraction);
    }

    @Override
    public boolean getAllowUserInteraction() {
        return current.getAllowUserInteraction();
    }

    @Override
    public void setChunkedStreamingMode(int chunklen) {
        current.setChunkedStreamingMode(chunklen);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        current.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        current.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public String getHeaderField(String name) {
        return current.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int n) {
        return current.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return current.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return current.getHeaderFields();
    }

    @Override
    public long getHeaderFieldDate(String name, long defaultValue) {
        return current.getHeaderFieldDate(name, defaultValue);
    }

    @Override
    public int getHeaderFieldInt(String name, int defaultValue) {
        return current.getHeaderFieldInt(name, defaultValue);
    }

    @Override
    public long getHeaderFieldLong(String name, long defaultValue) {
        return current.getHeaderFieldLong(name, defaultValue);
    }

    @Override
    public String getContentType() {
        return current.getContentType();
    }

    @Override
    public String getContentEncoding() {
        return current.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return current.getContentLength();
    }

    @Override
    public long getContentLengthLong() {
        return current.getContentLengthLong();
    }

    @Override
    public long getDate() {
        return current.getDate();
    }

    @Override
    public long getExpiration() {
        return current.getExpiration();
    }

    @Override
    public long getLastModified() {
        return current.getLastModified();
    }

    @Override
    public Object getContent() throws IOException {
        ensureConnected();
        return current.getContent();
    }

    @Override
    public Permission getPermission() throws IOException {
        return current.getPermission();
    }

    @Override
    public String toString() {
        return current.toString();
    }

    /**
     * Counts the body and closes the transaction at its end (or when closed early).
     */
    private static final class TracingInputStream extends FilterInputStream {
        /**
         * Bytes read so far, reported once by finish.
         */
        private long count;
        /**
         * Makes finish report only once, even when end of stream is followed by close().
         */
        private boolean finished;

        TracingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b == -1) {
                // -1 means end of stream, and reaching it reports the transaction end without
                // waiting for close().
                finish();
            } else {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int off, int len) throws IOException {
            // FilterInputStream.read(byte[]) calls this form, so reads through either overload are
            // counted.
            int n = super.read(buffer, off, len);
            if (n == -1) {
                finish();
            } else {
                count += n;
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            // Closing early still reports the bytes read up to that point; for example, closing
            // after 512 of 2048 bytes reports 512.
            finish();
            super.close();
        }

        private void finish() {
            if (!finished) {
                finished = true;
                Tracer.bytesReceived(count);
                Tracer.readEnd();
            }
        }
    }

    @Override
    public String getCipherSuite() {
        // TLS details come from the connection in use, so after a switch they describe the spare's
        // handshake.
        return current.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return current.getLocalCertificates();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return current.getServerCertificates();
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return current.getPeerPrincipal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return current.getLocalPrincipal();
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier verifier) {
        // The verifier goes to current and to every spare, except spares that already hold an
        // HttpsHostnameVerifier. Those keep it, so their check against the added host names stays
        // in place.
        current.setHostnameVerifier(verifier);
        for (HttpsURLConnection alternative : alternatives) {
            HostnameVerifier own = alternative.getHostnameVerifier();
            if (own instanceof HttpsHostnameVerifier) {
                continue;
            }
            alternative.setHostnameVerifier(verifier);
        }
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        // Read from current only, so after a switch this returns whatever the spare holds, which
        // may be its own HttpsHostnameVerifier.
        return current.getHostnameVerifier();
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory factory) {
        // The factory goes to every spare, so any switch keeps the same TLS socket setup.
        current.setSSLSocketFactory(factory);
        for (HttpsURLConnection alternative : alternatives) {
            alternative.setSSLSocketFactory(factory);
        }
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return current.getSSLSocketFactory();
    }
}
