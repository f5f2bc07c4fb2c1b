/*
 * Maps whether a proxy was used to the integer flag 1 (HTTP proxy) or 0 (direct).
 */
package com.netease.mam.agent.util;

/**
 * Proxy flag of a transaction: 1 through an HTTP proxy, 0 direct.
 */
public class ProxyUtils {
    public static final int PROXY_NONE = 0;
    public static final int PROXY_HTTP = 1;

    public static int toProxyFlag(boolean useProxy) {
        return useProxy ? PROXY_HTTP : PROXY_NONE;
    }
}
