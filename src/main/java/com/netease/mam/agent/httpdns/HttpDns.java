/*
 * Single-method contract that maps a host name to address strings, like Dns.
 */
package com.netease.mam.agent.httpdns;

import java.util.List;

/**
 * An HTTP-DNS resolver (addresses from an HTTP service instead of the system resolver).
 */
public interface HttpDns {
    List<String> lookup(String host);
}
