/*
 * Logs OkHttp call, connection and DNS lifecycle events to logcat with the request host and the
 * current thread id, and is meant to be shared as one EventListener. Every override first checks
 * its required parameters, then hands the event to the base EventListener, and logs only inside a
 * DEBUG guard; because DEBUG is a false constant, nothing is logged unless that constant is
 * changed. Hosts come from getHostFromCall. A failed connection also asks the IpManager singleton
 * which DnsType it has recorded for the host, so the log shows which resolution source produced
 * the failing address.
 */
package com.talriza.chat.net.dns.event;

import android.util.Log;

import com.talriza.chat.net.dns.internal.IpManager;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
public final class DnsEventListener extends EventListener {

    /**
     * Compile-time switch for all logging here; the guarded blocks, including their URL and thread
     * lookups, run only when this is true.
     */
    private static final boolean DEBUG = false;

    private static String TAG = "DnsEventListener";

    /**
     * Holds no per-call state, so this one instance can be registered for every call; the private
     * constructor keeps it the only instance.
     */
    public static final DnsEventListener INSTANCE = new DnsEventListener();

    private DnsEventListener() {
    }

    public final String getTAG() {
        return TAG;
    }

    public final boolean getDEBUG() {
        return DEBUG;
    }

    @Override
    public void callEnd(Call call) {
        // checkNotNullParameter throws if call is null, before the base listener sees the event;
        // every override opens with the same checks for its non-null parameters.
        Intrinsics.checkNotNullParameter(call, "call");
        super.callEnd(call);
        if (DEBUG) {
            String host = getHostFromCall(call);
            Thread currentThread = Thread.currentThread();
            Intrinsics.areEqual(currentThread, "Thread.currentThread()");
            Log.v(TAG, "callEnd : " + host + ",Thread id : " + currentThread.getId());
            // The full URL is logged on a second line so the host above can be matched to the
            // exact request path.
            Log.v(TAG, "callEnd : " + call.request().url());
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(ioe, "ioe");
        super.callFailed(call, ioe);
        String host = getHostFromCall(call);
        if (DEBUG) {
            Thread currentThread = Thread.currentThread();
            Intrinsics.areEqual(currentThread, "Thread.currentThread()");
            Log.v(TAG, "callFailed : " + host + ",Thread id : " + currentThread.getId());
            Log.v(TAG, "callFailed : " + call.request().url());
        }
    }

    @Override
    public void callStart(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        super.callStart(call);
        if (DEBUG) {
            String host = getHostFromCall(call);
            Thread currentThread = Thread.currentThread();
            Intrinsics.areEqual(currentThread, "Thread.currentThread()");
            Log.v(TAG, "callStart : " + host + ",Thread id : " + currentThread.getId());
            Log.v(TAG, "callStart : " + call.request().url());
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(inetSocketAddress, "inetSocketAddress");
        Intrinsics.checkNotNullParameter(proxy, "proxy");
        // protocol is passed on without a null check because OkHttp declares it nullable for this
        // event.
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        if (DEBUG) {
            String host = getHostFromCall(call);
            Thread currentThread = Thread.currentThread();
            Intrinsics.areEqual(currentThread, "Thread.currentThread()");
            Log.v(TAG, "connectEnd : " + host + ",Thread id : " + currentThread.getId());
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(inetSocketAddress, "inetSocketAddress");
        Intrinsics.checkNotNullParameter(proxy, "proxy");
        Intrinsics.checkNotNullParameter(ioe, "ioe");
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // The name comes from the socket address rather than the request URL;
        // InetSocketAddress.getHostName may fall back to a reverse lookup when the address was
        // built from a bare IP.
        String hostName = inetSocketAddress.getHostName();

        if (DEBUG) {
            String address = String.valueOf(inetSocketAddress.getAddress());
            String url = String.valueOf(call.request().url());
            IpManager instance = IpManager.Companion.getInstance();
            Intrinsics.areEqual(hostName, "hostName");
            // getDomainDnsType returns null for a domain IpManager has no status for, and
            // String.valueOf turns that into the text "null" instead of failing.
            String dnsType = String.valueOf(instance.getDomainDnsType(hostName));
            Thread currentThread = Thread.currentThread();
            Intrinsics.areEqual(currentThread, "Thread.currentThread()");
            // One line joins host, resolved address, URL and recorded DNS type, so a single entry
            // shows which resolution path led to the failed connect.
            Log.v(TAG, "connect failed, host : " + hostName + ",address : " + address + ",url : " + url + ",dnsType : " + dnsType + ",Thread id : " + currentThread.getId());
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(inetSocketAddress, "inetSocketAddress");
        Intrinsics.checkNotNullParameter(proxy, "proxy");
        super.connectStart(call, inetSocketAddress, proxy);
        if (DEBUG) {
            String host = getHostFromCall(call);
            Thread currentThread = Thread.currentThread();
            Intrinsics.areEqual(currentThread, "Thread.currentThread()");
            Log.v(TAG, "connectStart : " + host + ",Thread id : " + currentThread.getId());
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(domainName, "domainName");
        Intrinsics.checkNotNullParameter(inetAddressList, "inetAddressList");
        super.dnsEnd(call, domainName, inetAddressList);
        if (DEBUG) {
            String host = getHostFromCall(call);
            Thread currentThread = Thread.currentThread();
            Intrinsics.areEqual(currentThread, "Thread.currentThread()");
            Log.v(TAG, "dnsEnd : " + host + ",Thread id : " + currentThread.getId());
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(domainName, "domainName");
        super.dnsStart(call, domainName);
        if (DEBUG) {
            String host = getHostFromCall(call);
            Thread currentThread = Thread.currentThread();
            Intrinsics.areEqual(currentThread, "Thread.currentThread()");
            Log.v(TAG, "dnsStart : " + host + ",Thread id : " + currentThread.getId());
        }
    }


    /**
     * Reads the host from the request URL and returns null if that throws, so an exception there
     * does not escape the event callback and the log just shows "null".
     */
    private final String getHostFromCall(Call call) {
        String host = null;
        try {
            host = call.request().url().host();
        } catch (Exception unused) {
        }
        return host;
    }
}
